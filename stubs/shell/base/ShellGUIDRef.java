// Stand-in for the shell library's ShellGUIDRef: a reference to an object by its GUID, possibly
// not set.
package shell.base;

import java.util.Objects;

public final class ShellGUIDRef {

  private final String guid_;

  /** A reference that is not set. */
  public ShellGUIDRef() {
    this(null);
  }

  public ShellGUIDRef(String guid) {
    this.guid_ = guid;
  }

  /** Whether the reference names an object. */
  public boolean isSet() {
    return guid_ != null && !guid_.isEmpty();
  }

  public String getGUID() {
    return guid_;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ShellGUIDRef && Objects.equals(guid_, ((ShellGUIDRef) o).guid_);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(guid_);
  }

  @Override
  public String toString() {
    return isSet() ? guid_ : "(not set)";
  }
}
