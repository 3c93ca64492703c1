package onion.fx;

import org.syrabex.solar.general.SimpleAction;

/** A sub-menu of a menu button. */
public interface FXMenu {
  public FXMenu addItem(String itemLabel, SimpleAction action);

  public FXMenu addSeparator();

  public FXMenu addSubMenu(String label);
}
