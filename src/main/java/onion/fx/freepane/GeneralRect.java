package onion.fx.freepane;

import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/** A rectangle whose two points are its opposite corners. */
public final class GeneralRect extends FPShape<Rectangle> {

  GeneralRect(ElementAccessX element, FPLayerX layer, FXFreePaneX pane) {
    super(new Rectangle(), element, layer, pane, pane.getAsViewConverter());
    getNodeFX().setFill(Color.LIGHTGRAY);
    getNodeFX().setStroke(Color.BLACK);
    setPoints(0, 0, 100, 100, null);
    showFX();
  }

  @Override
  void sizeNodeFX(double viewWidth, double viewHeight) {
    getNodeFX().setX(-Math.abs(viewWidth) / 2);
    getNodeFX().setY(-Math.abs(viewHeight) / 2);
    getNodeFX().setWidth(Math.abs(viewWidth));
    getNodeFX().setHeight(Math.abs(viewHeight));
  }

  /** Handles on both corners. */
  @Override
  public AdjustConnectionI linkObjectAdjusterFX() {
    return keepConnectionFX(element_.requestMyTwoPointAdjuster().linkFX(this));
  }

  /** Like linkPivotAdjusterFX, with a second handle below the centre that skews the rectangle. */
  public AdjustConnectionI linkShearAdjusterFX() {
    return keepConnectionFX(element_.requestMyPivotAdjuster(true).linkFX(this));
  }
}
