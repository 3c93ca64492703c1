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
}
