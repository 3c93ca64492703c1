package onion.fx.freepane.support;

import onion.fx.freepane.FPShape;
import onion.fx.freepane.FXFreePaneX;

/** A handle on each corner of a shape; dragging one resizes the shape about its centre. */
public final class ZFP_GeneralResizeObjectAdjuster extends ZFP_HandleAdjuster {

  public ZFP_GeneralResizeObjectAdjuster(FXFreePaneX pane) {
    super(pane, CORNERS);
  }

  @Override
  protected void handleMovedFX(FPShape<?> target, int index, double x, double y) {
    target.setSizeFX(target.frameX(x, y) / shareX(index), target.frameY(x, y) / shareY(index), null);
  }
}
