/*
 * Keeps a dashed grey outline on the overlay around the pane's content bounds. updateFX is
 * registered as a pane follower and also runs once at construction. It places the outline at the
 * view position of the world bounds' minimum corner, with a size equal to the world span times the
 * pane's scale.
 */
package onion.fx.freepane;

import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import onion.general.OSpan;
import onion.general.OWorld;

/** A dashed outline on the overlay around everything on the pane, kept up to date. */
public final class ZFP_BoundsDebug {

  private final FXFreePaneX pane_;
  private final Rectangle outline_ = new Rectangle();
  private final Runnable update_ = this::updateFX;

  ZFP_BoundsDebug(FXFreePaneX pane) {
    this.pane_ = pane;
    outline_.setFill(null);
    outline_.setStroke(Color.GRAY);
    outline_.getStrokeDashArray().addAll(4.0, 4.0);
    // The outline does not take mouse events, so drags reach the handles and shapes under it.
    outline_.setMouseTransparent(true);
    pane.getOverlayPaneChildren().add(outline_);
    pane.addFollowerFX(update_);
    updateFX();
  }

  private void updateFX() {
    OSpan<OWorld> bounds = pane_.getContentBoundsFX();
    // With no content the outline is hidden and keeps its last size.
    outline_.setVisible(!bounds.isEmpty());
    if (!bounds.isEmpty()) {
      outline_.setX(pane_.toViewX(bounds.getMinX()));
      outline_.setY(pane_.toViewY(bounds.getMinY()));
      outline_.setWidth((bounds.getMaxX() - bounds.getMinX()) * pane_.getScale());
      outline_.setHeight((bounds.getMaxY() - bounds.getMinY()) * pane_.getScale());
    }
  }

  public void removeFX() {
    pane_.getOverlayPaneChildren().remove(outline_);
    // Without this the pane would go on calling updateFX after the outline is gone.
    pane_.removeFollowerFX(update_);
  }
}
