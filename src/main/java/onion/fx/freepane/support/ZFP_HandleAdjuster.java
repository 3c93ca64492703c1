package onion.fx.freepane.support;

import onion.fx.freepane.AdjustConnectionI;
import onion.fx.freepane.FPShape;
import onion.fx.freepane.FXFreePaneX;
import onion.fx.freepane.FreePoint;
import onion.fx.freepane.TwoPointAccess;

import org.syrabex.onion.event.fx.listeners.TwoPointListener;

/**
 * Handles on a free pane's overlay that reshape one shape at a time. The pane keeps one adjuster
 * of each kind; linking it to a shape takes its handles from the shape it had before.
 */
public abstract class ZFP_HandleAdjuster implements TwoPointListener {

  /** The four corners of a frame, as shares of its width and height. */
  protected static final double[] CORNERS = {-0.5, -0.5, 0.5, -0.5, 0.5, 0.5, -0.5, 0.5};

  private final FXFreePaneX pane_;
  // Where each handle sits: pairs of shares of the frame's width and height about its centre.
  private final double[] shares_;
  private final FreePoint[] handles_;
  private FPShape<?> targetOrNull_;

  protected ZFP_HandleAdjuster(FXFreePaneX pane, double... shares) {
    this.pane_ = pane;
    this.shares_ = shares;
    this.handles_ = new FreePoint[shares.length / 2];
  }

  public final AdjustConnectionI linkFX(FPShape<?> target) {
    unlinkFX();
    targetOrNull_ = target;
    for (int i = 0; i < handles_.length; i++) {
      final int index = i;
      final FreePoint handle = new FreePoint(pane_, 0, 0);
      handle.addFollowerFX(() -> handleMovedFX(target, index, handle.getX(), handle.getY()));
      handles_[i] = handle;
    }
    target.getListenerKiosk().addListener(this);
    twoPointsChangedFX(target);
    return () -> {
      if (targetOrNull_ == target) {
        unlinkFX();
      }
    };
  }

  public final FPShape<?> getTargetOrNull() {
    return targetOrNull_;
  }

  public final void unlinkFX() {
    if (targetOrNull_ != null) {
      targetOrNull_.getListenerKiosk().removeListener(this);
      for (FreePoint handle : handles_) {
        handle.removeFX();
      }
      targetOrNull_ = null;
    }
  }

  /** Puts the handles back on the shape after any change, the handles' own included. */
  @Override
  public final void twoPointsChangedFX(TwoPointAccess source) {
    for (int i = 0; i < handles_.length; i++) {
      handles_[i].moveToFX(handleX(targetOrNull_, i), handleY(targetOrNull_, i));
    }
  }

  protected final double shareX(int index) {
    return shares_[2 * index];
  }

  protected final double shareY(int index) {
    return shares_[2 * index + 1];
  }

  /** Where the handle belongs on the shape as it is now. */
  protected final double handleX(FPShape<?> target, int index) {
    return target.worldX(shareX(index) * target.getWidth(), shareY(index) * target.getHeight());
  }

  protected final double handleY(FPShape<?> target, int index) {
    return target.worldY(shareX(index) * target.getWidth(), shareY(index) * target.getHeight());
  }

  /** The user dragged a handle to (x, y) in world coordinates: reshape the target by this adjuster's rule. */
  protected abstract void handleMovedFX(FPShape<?> target, int index, double x, double y);
}
