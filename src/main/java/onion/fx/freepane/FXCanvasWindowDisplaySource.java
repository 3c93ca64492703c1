package onion.fx.freepane;

import javafx.scene.canvas.GraphicsContext;

/** Paints what a canvas window shows. */
public interface FXCanvasWindowDisplaySource {

  /** The graphics context is set to world coordinates, so paint where things are in the world. */
  public void paintFX(GraphicsContext gc);
}
