package onion.fx.freepane;

import onion.fx.freepane.support.ZFP_HandleAdjuster;

/** A handle on each of a two-point shape's points, moving that point alone. */
public final class ZFP_TwoPointObjectAdjuster extends ZFP_HandleAdjuster {

  ZFP_TwoPointObjectAdjuster(FXFreePaneX pane) {
    super(pane, -0.5, -0.5, 0.5, 0.5);
  }

  @Override
  protected void handleMovedFX(FPShape<?> target, int index, double x, double y) {
    if (index == 0) {
      target.setPointA(x, y, null);
    } else {
      target.setPointB(x, y, null);
    }
  }
}
