package onion.fx;

import javafx.scene.Node;

import onion.fx.system.FXSpecs;

/**
 * Content built while hidden and shown later with doAddFX, so a window never shows it half
 * made. Once added, further content goes straight to the real place.
 */
public class FXDelayedElement {

  private final FXElementTarget target_;
  private final FXElement access_;
  private Node built_;
  private boolean added_ = false;

  public FXDelayedElement(FXElementTarget target, FXStage parentStage, FXSpecs specs) {
    this.target_ = target;
    this.access_ = new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        built_ = component;
        if (added_) {
          target_.setComponentFX(component);
        }
      }

      @Override
      public void removeComponentFX(Node component) {
        if (built_ == component) {
          built_ = null;
        }
        if (added_) {
          target_.removeComponentFX(component);
        }
      }
    }, parentStage, specs);
  }

  /** The element to build into. */
  public FXElement getAccess() {
    return access_;
  }

  /** Puts what was built into the real place; later calls do nothing. */
  public void doAddFX() {
    if (!added_) {
      added_ = true;
      if (built_ != null) {
        target_.setComponentFX(built_);
      }
    }
  }
}
