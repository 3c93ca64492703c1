// Stand-in for the base library's IntVector: a growable list of ints.
package org.syrabex.solar.general;

import java.util.Arrays;

public class IntVector {

  private int[] values_ = new int[8];
  private int size_;

  public void addElement(int value) {
    if (size_ == values_.length) {
      values_ = Arrays.copyOf(values_, size_ * 2);
    }
    values_[size_++] = value;
  }

  public int get(int index) {
    if (index < 0 || index >= size_) {
      throw new IndexOutOfBoundsException("Index " + index + " out of " + size_);
    }
    return values_[index];
  }

  public int size() {
    return size_;
  }

  public void clear() {
    size_ = 0;
  }
}
