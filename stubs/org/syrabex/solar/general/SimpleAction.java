// Stand-in for the base library's SimpleAction: an action with no arguments.
package org.syrabex.solar.general;

public interface SimpleAction {
  public void doAction();
}
