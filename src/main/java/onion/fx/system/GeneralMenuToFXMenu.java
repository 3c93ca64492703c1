/*
 * Adapts a JavaFX Menu to FXMenu. Each call appends an item, separator or submenu to the wrapped
 * menu in call order. addItem and addSeparator return this so calls can chain, while addSubMenu
 * returns a new adapter over the submenu.
 */
package onion.fx.system;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import onion.fx.FXMenu;

import org.syrabex.solar.general.SimpleAction;

/** An FXMenu over a JavaFX Menu. */
public class GeneralMenuToFXMenu implements FXMenu {

  private final Menu base_;

  public GeneralMenuToFXMenu(Menu base) {
    this.base_ = base;
  }

  @Override
  public FXMenu addItem(String itemLabel, SimpleAction action) {
    MenuItem mi = new MenuItem(itemLabel);
    // The JavaFX event is dropped because the action takes no arguments.
    mi.setOnAction((e) -> action.doAction());
    base_.getItems().add(mi);
    return this;
  }

  @Override
  public FXMenu addSeparator() {
    base_.getItems().add(new SeparatorMenuItem());
    return this;
  }

  @Override
  public FXMenu addSubMenu(String label) {
    Menu sub = new Menu(label);
    base_.getItems().add(sub);
    return new GeneralMenuToFXMenu(sub);
  }
}
