package onion.fx.freepane;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/** A point at world coordinates shown as a handle on the pane's overlay; the user drags it. */
public final class FreePoint {

  private static final double RADIUS = 5;

  private final FXFreePaneX pane_;
  private final Circle handle_ = new Circle(RADIUS, Color.WHITE);
  private final List<Runnable> followers_ = new ArrayList<>();
  private final Runnable place_ = this::placeFX;
  private double x_, y_;

  public FreePoint(FXFreePaneX pane, double x, double y) {
    this.pane_ = pane;
    handle_.setStroke(Color.BLACK);
    handle_.setOnMouseDragged(this::draggedFX);
    pane.getOverlayPaneChildren().add(handle_);
    pane.addFollowerFX(place_);
    moveToFX(x, y);
  }

  public double getX() {
    return x_;
  }

  public double getY() {
    return y_;
  }

  /** Places the point from code; followers are told only of the user's drags. */
  public void moveToFX(double x, double y) {
    x_ = x;
    y_ = y;
    placeFX();
  }

  public void addFollowerFX(Runnable follower) {
    followers_.add(follower);
  }

  public void removeFX() {
    pane_.getOverlayPaneChildren().remove(handle_);
    pane_.removeFollowerFX(place_);
    followers_.clear();
  }

  private void placeFX() {
    handle_.setCenterX(pane_.toViewX(x_));
    handle_.setCenterY(pane_.toViewY(y_));
  }

  private void draggedFX(MouseEvent e) {
    // The overlay is not transformed, so the event's coordinates are view coordinates.
    moveToFX(pane_.toWorldX(e.getX()), pane_.toWorldY(e.getY()));
    for (Runnable follower : new ArrayList<>(followers_)) {
      follower.run();
    }
    e.consume();
  }
}
