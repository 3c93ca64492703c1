/*
 * Builds a free pane with one layer and three elements, then prints the layer's back-to-front
 * order after each reordering. It then reshapes the rectangle through its TwoPointAccess view and
 * removes the polygon before showing the pane in a window. The console output traces how element
 * calls move nodes within the layer.
 */
package onion.fx.freepane;

import java.util.List;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import onion.fx.FXStage;
import onion.fx.system.FXSpecs;

import org.syrabex.onion.walnut.base.FXPolygonData;

/** The free pane example of the README: three shapes on a layer, reordered, reshaped and removed. */
public final class FreePaneExample extends Application {

  public static void main(String[] args) {
    launch(FreePaneExample.class, args);
  }

  @Override
  public void start(Stage primaryStage) {
    FXFreePaneX pane = new FXFreePaneX(480, 320);
    FPLayerX layer = pane.addLayerFX();
    ElementAccessX rectElement = pane.addElementFX(layer);
    GeneralRect rect = rectElement.setAsGeneral();
    rect.getNodeFX().setFill(Color.CORNFLOWERBLUE);
    ElementAccessX circleElement = pane.addElementFX(layer);
    GeneralCircle circle = circleElement.setAsGeneralCircle();
    circle.setCenterBased(270, 190, 110, 110, null);
    circle.getNodeFX().setFill(Color.ORANGE);
    ElementAccessX polyElement = pane.addElementFX(layer);
    GeneralPoly poly = polyElement.setAsGeneralPolygon(new FXPolygonData().addPoint(330, 40).addPoint(440, 120).addPoint(340, 150));
    poly.getNodeFX().setFill(Color.MEDIUMSEAGREEN);
    // The index in this list picks the printed name in report, so both lists must keep the same
    // order.
    List<Node> names = List.of(rect.getNodeFX(), circle.getNodeFX(), poly.getNodeFX());
    report("placed", layer, names);
    circleElement.moveBehind(rectElement);
    report("circle behind rectangle", layer, names);
    circleElement.raiseUpFX(1);
    report("circle one step forward", layer, names);
    circleElement.showDebugFX();
    TwoPointAccess twoPoints = rect;
    // With no setViewFX call the view has scale 1 and offset 0, so these world points are also
    // view pixels.
    twoPoints.setPoints(60, 60, 300, 200, null);
    twoPoints.setRotationAroundCenter(60, null);
    // %.0f rounds each value to a whole number.
    System.out.printf("rectangle: centre %.0f,%.0f length %.0f rotation %.0f%n", twoPoints.getCenterX(), twoPoints.getCenterY(),
            twoPoints.getLength(), twoPoints.getRotationAroundCenter());
    polyElement.removeFromLayerFX();
    report("polygon removed", layer, names);
    FXStage stage = new FXStage(primaryStage, new FXSpecs());
    // The pane's root becomes the window's content; every printed step has run before the window
    // shows.
    stage.getContentElementFX().setComponentFX(pane.getNodeFX());
    stage.setTitleFX("Free pane").showFX();
  }

  private static void report(String step, FPLayerX layer, List<Node> nodes) {
    StringBuilder order = new StringBuilder(step + ", back to front:");
    for (Node node : layer.getNodesFX()) {
      // A node that is not in nodes makes indexOf return -1, and get then throws
      // IndexOutOfBoundsException.
      order.append(' ').append(List.of("rectangle", "circle", "polygon").get(nodes.indexOf(node)));
    }
    System.out.println(order);
  }
}
