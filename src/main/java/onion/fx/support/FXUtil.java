package onion.fx.support;

import javafx.application.Platform;

public final class FXUtil {

  private FXUtil() {
  }

  /** Runs the code on the JavaFX thread: at once when already there, later otherwise. */
  public static void fxRun(Runnable code) {
    if (Platform.isFxApplicationThread()) {
      code.run();
    } else {
      Platform.runLater(code);
    }
  }
}
