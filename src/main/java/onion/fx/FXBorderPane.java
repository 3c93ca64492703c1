/*
 * Hands out elements that fill the centre or bottom region of one BorderPane, each writing
 * straight into its region, and lets callers empty the centre or move keyboard focus into it.
 */
package onion.fx;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

import onion.fx.system.FXSpecs;

/** A centre that takes the spare room, with a strip along the bottom. */
public class FXBorderPane {

  private final BorderPane base_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXBorderPane(BorderPane base, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
  }

  public FXElement createCenterElement() {
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        base_.setCenter(component);
      }

      @Override
      public void removeComponentFX(Node component) {
        // Clears only when this element's node is still the centre, so removing a node that has
        // since been replaced by another does not wipe the newer one.
        if (base_.getCenter() == component) {
          base_.setCenter(null);
        }
      }
    }, parentStage_, specs_);
  }

  public FXElement createSouthElement() {
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        base_.setBottom(component);
      }

      @Override
      public void removeComponentFX(Node component) {
        // Same rule as for the centre: a bottom strip set later by another element survives this
        // removal.
        if (base_.getBottom() == component) {
          base_.setBottom(null);
        }
      }
    }, parentStage_, specs_);
  }

  /**
   * Empties the centre whichever element filled it; any centre element made earlier can still fill
   * it again.
   */
  public FXBorderPane clearCenterFX() {
    base_.setCenter(null);
    return this;
  }

  /** Focuses the centre when there is one, so keys reach what is shown there. */
  public void requestFocusFX() {
    Node center = base_.getCenter();
    if (center != null) {
      center.requestFocus();
    } else {
      base_.requestFocus();
    }
  }
}
