package onion.fx.freepane;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Translate;

/** A canvas that shows, inside its frame, what its source paints at world coordinates. */
public final class CanvasWindow extends FPShape<Canvas> {

  private final FXCanvasWindowDisplaySource source_;
  // The canvas draws from its corner; this puts its centre on the frame's centre.
  private final Translate corner_ = new Translate();

  CanvasWindow(FXCanvasWindowDisplaySource source, ElementAccessX element, FPLayerX layer, FXFreePaneX pane) {
    super(new Canvas(), element, layer, pane, pane.getAsViewConverter());
    this.source_ = source;
    getNodeFX().getTransforms().add(corner_);
    setPoints(0, 0, 100, 100, null);
    showFX();
  }

  @Override
  void sizeNodeFX(double viewWidth, double viewHeight) {
    getNodeFX().setWidth(Math.abs(viewWidth));
    getNodeFX().setHeight(Math.abs(viewHeight));
    corner_.setX(-Math.abs(viewWidth) / 2);
    corner_.setY(-Math.abs(viewHeight) / 2);
    repaintFX();
  }

  /** Paints again, for when what the source paints has changed. */
  public void repaintFX() {
    GraphicsContext gc = getNodeFX().getGraphicsContext2D();
    gc.setTransform(new Affine());
    gc.clearRect(0, 0, getNodeFX().getWidth(), getNodeFX().getHeight());
    // Canvas pixels back to world coordinates: undo the corner shift, the view scale, then the frame.
    Affine toWorld = new Affine();
    toWorld.appendScale(converter_.getScale(), converter_.getScale());
    toWorld.appendTranslation(Math.abs(getWidth()) / 2, Math.abs(getHeight()) / 2);
    toWorld.appendShear(-Math.tan(Math.toRadians(getFrameSkew())), 0);
    toWorld.appendRotation(-getFrameRotation());
    toWorld.appendTranslation(-getCenterX(), -getCenterY());
    gc.setTransform(toWorld);
    source_.paintFX(gc);
  }

  /** A handle on corner B that moves it while corner A stays. */
  @Override
  public AdjustConnectionI linkObjectAdjusterFX() {
    return keepConnectionFX(element_.requestMyCornerAdjuster().linkFX(this));
  }
}
