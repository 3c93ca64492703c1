// Stand-in for the base library's InSetLookup: a reusable set of the whole numbers 0 to size-1.
package org.syrabex.solar.general;

public class InSetLookup {

  private final boolean[] inSet_;
  private final int[] members_;
  private int size_;

  /** Holds the values 0 to capacity-1; starts empty. */
  public InSetLookup(int capacity) {
    inSet_ = new boolean[capacity];
    members_ = new int[capacity];
  }

  /** Empties the set in time proportional to its size, not its capacity. */
  public void setEmpty() {
    for (int i = 0; i < size_; i++) {
      inSet_[members_[i]] = false;
    }
    size_ = 0;
  }

  /** Adds the value; adding a value already in the set changes nothing. */
  public void addValue(int value) {
    if (!inSet_[value]) {
      inSet_[value] = true;
      members_[size_++] = value;
    }
  }

  public boolean isInSet(int value) {
    return inSet_[value];
  }

  public boolean isNotInSet(int value) {
    return !inSet_[value];
  }

  /** The number of distinct values in the set. */
  public int size() {
    return size_;
  }
}
