package onion.fx.freepane;

import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;

/** A circle whose two points are the corners of its bounding square; an ellipse when they span no square. */
public final class GeneralCircle extends FPShape<Ellipse> {

  GeneralCircle(double centreX, double centreY, double radius, ElementAccessX element, FPLayerX layer, FXFreePaneX pane) {
    super(new Ellipse(), element, layer, pane, pane.getAsViewConverter());
    getNodeFX().setFill(Color.LIGHTGRAY);
    getNodeFX().setStroke(Color.BLACK);
    setCenterBased(centreX, centreY, 2 * radius, 2 * radius, null);
    showFX();
  }

  @Override
  void sizeNodeFX(double viewWidth, double viewHeight) {
    getNodeFX().setRadiusX(Math.abs(viewWidth) / 2);
    getNodeFX().setRadiusY(Math.abs(viewHeight) / 2);
  }

  /** A corner handle that resizes the circle about its centre. */
  @Override
  public AdjustConnectionI linkObjectAdjusterFX() {
    return keepConnectionFX(element_.requestMyResizeAdjuster().linkFX(this));
  }
}
