package onion.fx.freepane.support;

import onion.fx.freepane.FPShape;
import onion.fx.freepane.FXFreePaneX;

/** A handle on each corner of a shape; dragging one resizes the shape about the opposite corner. */
public final class ZFP_PivotCornerAdjuster extends ZFP_HandleAdjuster {

  public ZFP_PivotCornerAdjuster(FXFreePaneX pane) {
    super(pane, CORNERS);
  }

  @Override
  protected void handleMovedFX(FPShape<?> target, int index, double x, double y) {
    int opposite = (index + 2) % 4;
    double pivotX = handleX(target, opposite), pivotY = handleY(target, opposite);
    // The handle's offset from the pivot, in the frame, spans the whole new width and height.
    double spanX = target.frameX(target.getCenterX() + x - pivotX, target.getCenterY() + y - pivotY);
    double spanY = target.frameY(target.getCenterX() + x - pivotX, target.getCenterY() + y - pivotY);
    target.setCenterBased((x + pivotX) / 2, (y + pivotY) / 2, spanX / (2 * shareX(index)), spanY / (2 * shareY(index)), null);
  }
}
