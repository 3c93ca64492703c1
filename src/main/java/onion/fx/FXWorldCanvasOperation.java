package onion.fx;

import javafx.scene.canvas.GraphicsContext;

/** Draws on a canvas whose graphics context is already set to world coordinates. */
public interface FXWorldCanvasOperation {

  public void drawFX(GraphicsContext gc);
}
