// Stand-in for the base library's AccessStoreX: named entities of one kind (variables, for
// example), looked up by name.
package org.syrabex.solar.language;

import java.util.HashMap;

import org.syrabex.solar.exceptions.ParsingException;

public class AccessStoreX<T> {

  private final String kind_;
  private final HashMap<String, T> entries_ = new HashMap<String, T>();

  /** kind names the entities in errors, e.g. "variable". */
  public AccessStoreX(String kind) {
    this.kind_ = kind;
  }

  /** Sets the entry, replacing any entry of the same name. */
  public void force(String name, T value) {
    entries_.put(name, value);
  }

  public T get(String name) throws ParsingException {
    T found = entries_.get(name);
    if (found == null) {
      throw ParsingException.createObjectNotFound(kind_, name);
    }
    return found;
  }
}
