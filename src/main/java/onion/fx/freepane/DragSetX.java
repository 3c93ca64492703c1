package onion.fx.freepane;

import java.util.ArrayList;
import java.util.List;

import onion.fx.FXSimpleDragUser;

/**
 * Shapes that move together. A shape joins when it is set on an element made with this set; hand
 * the set to a shape's setDraggableFX to drag them all by that shape.
 */
public final class DragSetX implements FXSimpleDragUser {

  private final List<FPShape<?>> shapes_ = new ArrayList<>();

  void addFX(FPShape<?> shape) {
    shapes_.add(shape);
  }

  void removeFX(FPShape<?> shape) {
    shapes_.remove(shape);
  }

  @Override
  public void dragByFX(double worldDX, double worldDY) {
    for (FPShape<?> shape : new ArrayList<>(shapes_)) {
      if (shape.element_.isConnectedToDragSet()) {
        shape.dragByFX(worldDX, worldDY);
      }
    }
  }
}
