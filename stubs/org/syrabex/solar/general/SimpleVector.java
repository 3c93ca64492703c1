// Stand-in for the base library's SimpleVector: a growable list with the vector-style names its
// callers use.
package org.syrabex.solar.general;

import java.util.ArrayList;

public class SimpleVector<T> extends ArrayList<T> {

  public void addElement(T element) {
    add(element);
  }

  public T elementAt(int index) {
    return get(index);
  }

  public T[] copyInto(T[] target) {
    return toArray(target);
  }

  /** Whether an element equals() the given one. */
  public boolean containsByEquality(T element) {
    return indexOfByEqualityQuiet(element) >= 0;
  }

  /** The index of the first element that equals() the given one, or -1 when there is none. */
  public int indexOfByEqualityQuiet(T element) {
    return indexOf(element);
  }
}
