/*
 * Wraps one JavaFX tab: its elements set the tab's content, and making it active is passed on to
 * the owning FXTabPane.
 */
package onion.fx;

import javafx.scene.Node;
import javafx.scene.control.Tab;

import onion.fx.system.FXSpecs;

/** A tab of an FXTabPane; it is stored as its JavaFX tab's user data. */
public class FXTab {

  private final Tab base_;
  private final FXTabPane parent_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXTab(Tab base, FXTabPane parent, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.parent_ = parent;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
    // Stored on the tab, so code holding only the JavaFX tab can get this wrapper back.
    base.setUserData(this);
  }

  public FXElement createElement() {
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        base_.setContent(component);
      }

      @Override
      public void removeComponentFX(Node component) {
        // Clears the content whatever node is passed, without checking that it is the current one.
        base_.setContent(null);
      }
    }, parentStage_, specs_);
  }

  public FXTab setActiveTabFX() {
    parent_.onion_showTab(base_);
    return this;
  }
}
