package onion.fx.freepane.support;

import onion.fx.freepane.FPShape;
import onion.fx.freepane.FXFreePaneX;

/**
 * Turns, skews or scales a shape about its centre, the pivot. Turning uses a handle above the
 * centre; with shear allowed a handle below it slants the frame sideways. A scaling adjuster has a
 * handle on each corner and keeps the shape's proportions.
 */
public final class ZFP_PivotAdjuster extends ZFP_HandleAdjuster {

  private static final double MAX_SKEW = 80;

  private final boolean scaleOnly_;

  public ZFP_PivotAdjuster(FXFreePaneX pane, boolean allowShear, boolean scaleOnly) {
    super(pane, scaleOnly ? CORNERS : allowShear ? new double[] {0, -0.5, 0, 0.5} : new double[] {0, -0.5});
    this.scaleOnly_ = scaleOnly;
  }

  @Override
  protected void handleMovedFX(FPShape<?> target, int index, double x, double y) {
    double pivotX = target.getCenterX(), pivotY = target.getCenterY();
    double wasX = handleX(target, index) - pivotX, wasY = handleY(target, index) - pivotY;
    if (scaleOnly_) {
      double factor = Math.hypot(x - pivotX, y - pivotY) / Math.hypot(wasX, wasY);
      target.setSizeFX(target.getWidth() * factor, target.getHeight() * factor, null);
    } else if (index == 0) {
      double turn = Math.toDegrees(Math.atan2(y - pivotY, x - pivotX) - Math.atan2(wasY, wasX));
      target.setRotationAroundCenter(target.getRotationAroundCenter() + turn, null);
    } else if (target.frameY(x, y) * target.getHeight() > 0) {
      // The new slant puts the handle's frame point, straight below the centre, under the mouse;
      // it stops short of a right angle, which would flatten the frame.
      double slant = target.frameX(x, y) / target.frameY(x, y) + Math.tan(Math.toRadians(target.getFrameSkew()));
      double skew = Math.max(-MAX_SKEW, Math.min(MAX_SKEW, Math.toDegrees(Math.atan(slant))));
      double halfWidth = target.getWidth() / 2, halfHeight = target.getHeight() / 2;
      target.setRectBounds(pivotX - halfWidth, pivotY - halfHeight, pivotX + halfWidth, pivotY + halfHeight,
              target.getFrameRotation(), skew, null);
    }
  }
}
