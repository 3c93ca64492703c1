package onion.fx;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

/** Handles a mouse event on a toolkit shape. */
public interface FXMouseEventHandler extends EventHandler<MouseEvent> {
}
