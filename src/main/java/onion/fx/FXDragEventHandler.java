package onion.fx;

import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;

/** Handles a drag-and-drop event on a toolkit shape. */
public interface FXDragEventHandler extends EventHandler<DragEvent> {
}
