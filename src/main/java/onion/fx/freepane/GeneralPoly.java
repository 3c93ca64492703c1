package onion.fx.freepane;

import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;

import onion.general.OSpan;
import onion.general.OWorld;

import org.syrabex.onion.walnut.base.FXPolygonData;

/**
 * A polygon whose two points start as the corners of its bounds; the corners then stretch the
 * polygon with them.
 */
public final class GeneralPoly extends FPShape<Polygon> {

  // Each corner as a share of the starting bounds, from -0.5 to 0.5 about their centre.
  private final double[] shareX_, shareY_;

  GeneralPoly(FXPolygonData data, ElementAccessX element, FPLayerX layer, FXFreePaneX pane, ViewConverterI converter) {
    super(new Polygon(), element, layer, pane, converter);
    getNodeFX().setFill(Color.LIGHTGRAY);
    getNodeFX().setStroke(Color.BLACK);
    OSpan<OWorld> bounds = new OSpan<>();
    for (int i = 0; i < data.getPointCount(); i++) {
      bounds.include(data.getX(i), data.getY(i));
    }
    shareX_ = new double[data.getPointCount()];
    shareY_ = new double[data.getPointCount()];
    double width = bounds.getMaxX() - bounds.getMinX(), height = bounds.getMaxY() - bounds.getMinY();
    for (int i = 0; i < shareX_.length; i++) {
      // A flat polygon keeps its corners on the centre line.
      shareX_[i] = width == 0 ? 0 : (data.getX(i) - bounds.getMinX()) / width - 0.5;
      shareY_[i] = height == 0 ? 0 : (data.getY(i) - bounds.getMinY()) / height - 0.5;
    }
    if (!bounds.isEmpty()) {
      setPoints(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY(), null);
    }
    showFX();
  }

  @Override
  void sizeNodeFX(double viewWidth, double viewHeight) {
    Double[] points = new Double[2 * shareX_.length];
    for (int i = 0; i < shareX_.length; i++) {
      points[2 * i] = shareX_[i] * viewWidth;
      points[2 * i + 1] = shareY_[i] * viewHeight;
    }
    getNodeFX().getPoints().setAll(points);
  }

  /** A corner handle that scales the polygon evenly about its centre. */
  @Override
  public AdjustConnectionI linkObjectAdjusterFX() {
    return keepConnectionFX(element_.requestSimpleScalePivotAdjuster().linkFX(this));
  }
}
