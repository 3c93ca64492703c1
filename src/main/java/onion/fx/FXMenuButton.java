/*
 * Wraps a JavaFX MenuButton so a drop-down menu can be built by chaining calls, since each setter
 * and adder returns the same wrapper. Action items made from a label or a graphic call the specs'
 * registerInteraction with the owning stage, then run the supplied SimpleAction. Sub-menus are
 * plain JavaFX Menu items added to the button and handed back wrapped as FXMenu, so later items go
 * into the nested menu.
 */
package onion.fx;

import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;

import onion.fx.system.FXSpecs;
import onion.fx.system.GeneralMenuToFXMenu;

import org.syrabex.solar.general.SimpleAction;

public class FXMenuButton {

  private final MenuButton base_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXMenuButton(MenuButton base, FXStage parentStage,
      FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
  }

  public FXMenuButton setText(String text) {
    base_.setText(text);
    return this;
  }

  public FXMenuButton setGraphic(Node graphic) {
    base_.setGraphic(graphic);
    return this;
  }

  public FXMenuButton addItem(MenuItem mi) {
    base_.getItems().add(mi);
    return this;
  }

  /**
   * On each click the stage is registered with specs_ first and the action runs second; the
   * graphic overload below keeps the same order.
   */
  public FXMenuButton addItem(String itemLabel, SimpleAction action) {
    MenuItem mi = new MenuItem(itemLabel);
    mi.setOnAction((e) -> {
      specs_.registerInteraction(parentStage_);
      action.doAction();
    });
    return addItem(mi);
  }

  /**
   * Returns the sub-menu wrapper instead of this, so a chain continues on the sub-menu. The Menu
   * is already attached to the button, so items added through the result later still show up under
   * it.
   */
  public FXMenu addSubMenu(String label) {
    Menu base = new Menu(label);
    FXMenu result = new GeneralMenuToFXMenu(base);
    addItem(base);
    return result;
  }

  public FXMenuButton addItem(Node graphic, SimpleAction action) {
    MenuItem mi = new MenuItem();
    mi.setGraphic(graphic);
    mi.setOnAction((e) -> {
      specs_.registerInteraction(parentStage_);
      action.doAction();
    });
    return addItem(mi);
  }

  public FXMenuButton addSeparator() {
    base_.getItems().add(new SeparatorMenuItem());
    return this;
  }

  public FXMenuButton setDisableFX(boolean disable) {
    base_.setDisable(disable);
    return this;
  }

  /**
   * Each call builds a fresh Tooltip that replaces any earlier one.
   */
  public FXMenuButton setToolTip(String t) {
    base_.setTooltip(new Tooltip(t));
    return this;
  }
}
