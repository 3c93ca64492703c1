/*
 * A white rectangle added to a layer as a backdrop and sized to the pane's node. updateViewFX
 * copies the pane's current width and height onto it, and addBoundsToFX maps the rectangle's
 * corners back to world coordinates through the pane. The debug marker sits at the rectangle's
 * middle.
 */
package onion.fx.freepane;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;

import onion.general.OSpan;
import onion.general.OWorld;

/** A rectangle that covers the whole view whatever the zoom and pan, as a backdrop. */
public final class ViewRect implements DisplayObject {

  private final Rectangle rect_ = new Rectangle();
  private final FXFreePaneX pane_;

  ViewRect(ElementAccessX element, FPLayerX layer, FXFreePaneX pane) {
    this.pane_ = pane;
    rect_.setFill(Color.WHITE);
    layer.addFX(rect_);
    // Sized at once, since a new Rectangle has zero width and height until the first view update.
    updateViewFX(element, pane);
  }

  public DisplayObject getDisplayObjectAccess() {
    return this;
  }

  /** The JavaFX node, for styling. */
  @Override
  public Rectangle getNodeFX() {
    return rect_;
  }

  @Override
  public void objectRemovedFX(FPLayerX layer) {
    layer.removeFX(rect_);
  }

  @Override
  public void updateViewFX(ElementAccessX element, FXFreePaneX parent) {
    rect_.setWidth(parent.getNodeFX().getWidth());
    rect_.setHeight(parent.getNodeFX().getHeight());
  }

  @Override
  public void addBoundsToFX(OSpan<OWorld> worldBounds) {
    // The corners (0, 0) and (width, height) are view coordinates, so they go through toWorldX and
    // toWorldY before they widen the world bounds.
    worldBounds.include(pane_.toWorldX(0), pane_.toWorldY(0));
    worldBounds.include(pane_.toWorldX(rect_.getWidth()), pane_.toWorldY(rect_.getHeight()));
  }

  @Override
  public void placeDebugMarkerFX(Circle marker, FXFreePaneX parent) {
    // Uses the rectangle's own size and leaves the parent argument unused.
    marker.setCenterX(rect_.getWidth() / 2);
    marker.setCenterY(rect_.getHeight() / 2);
  }
}
