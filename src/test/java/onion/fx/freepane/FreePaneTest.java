/*
 * Drives a free pane with one layer on the FX thread: stacking order, where new shapes go,
 * removal, two-point geometry, dragging a corner handle and moving a drag set.
 */
package onion.fx.freepane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import onion.fx.FXTestSupport;

import org.junit.jupiter.api.Test;
import org.syrabex.onion.walnut.base.FXPolygonData;

class FreePaneTest {

  private static final double E = 1e-9;

  /**
   * JUnit makes a new instance for each test, so each test starts from a fresh 400 by 300 pane
   * with one layer.
   */
  private final FXFreePaneX pane_ = new FXFreePaneX(400, 300);
  private final FPLayerX layer_ = pane_.addLayerFX();

  /**
   * Lists the shapes' nodes in the given order, to compare with the layer's back-to-front node
   * list.
   */
  private List<Node> nodes(FPShape<?>... shapes) {
    return List.of(shapes).stream().<Node>map(FPShape::getNodeFX).toList();
  }

  @Test
  void shapesMoveBetweenOthersOnTheirLayer() throws Exception {
    FXTestSupport.onFX(() -> {
      ElementAccessX a = pane_.addElementFX(layer_), b = pane_.addElementFX(layer_);
      ElementAccessX c = pane_.addElementFX(layer_), d = pane_.addElementFX(layer_);
      GeneralRect rect = a.setAsGeneral();
      GeneralCircle circle = b.setAsGeneralCircle();
      GeneralPoly poly = c.setAsGeneralPolygon(new FXPolygonData().addPoint(0, 0).addPoint(10, 0).addPoint(5, 8));
      CanvasWindow window = d.setAsCanvasWindow(gc -> gc.fillRect(0, 0, 1, 1));
      // Starting from rect, circle, poly, window, the circle goes just behind the rect, to index
      // 0.
      b.moveBehind(a);
      assertEquals(nodes(circle, rect, poly, window), layer_.getNodesFX());
      // Raising by two moves the circle from index 0 past rect and poly to index 2.
      b.raiseUpFX(2);
      assertEquals(nodes(rect, poly, circle, window), layer_.getNodesFX());
      d.moveToBackFX();
      assertEquals(nodes(window, rect, poly, circle), layer_.getNodesFX());
      // A count beyond the top stops at the front: window ends up last before the rect is brought
      // in front of it.
      d.raiseUpFX(99);
      a.moveToFrontFX();
      assertEquals(nodes(poly, circle, window, rect), layer_.getNodesFX());
      // Moving rect back by 99 stops at the back; then poly steps back one, below rect.
      a.moveBackFX(99);
      c.moveBackFX(1);
      assertEquals(nodes(poly, rect, circle, window), layer_.getNodesFX());
    });
  }

  @Test
  void newShapesGoInFrontOfTheMarkInOrder() throws Exception {
    FXTestSupport.onFX(() -> {
      ElementAccessX a = pane_.addElementFX(layer_), b = pane_.addElementFX(layer_);
      GeneralRect back = a.setAsGeneral(), front = b.setAsGeneral();
      // Marking a puts new shapes just in front of it, each after the one made before it, while
      // front stays on top.
      a.markInLayerReorderer();
      GeneralCircle first = pane_.addElementFX(layer_).setAsGeneralCircle();
      GeneralCircle second = pane_.addElementFX(layer_).setAsGeneralCircle();
      assertEquals(nodes(back, first, second, front), layer_.getNodesFX());
    });
  }

  @Test
  void removedElementIsGoneFromLayerAndPane() throws Exception {
    FXTestSupport.onFX(() -> {
      ElementAccessX a = pane_.addElementFX(layer_), b = pane_.addElementFX(layer_), c = pane_.addElementFX(layer_);
      GeneralRect rect = a.setAsGeneral();
      b.setAsGeneralCircle().setRectCenter(500, 500, 10, 10, null);
      GeneralRect last = c.setAsGeneral();
      b.removeFromLayerFX();
      assertEquals(nodes(rect, last), layer_.getNodesFX());
      assertEquals(100, pane_.getContentBoundsFX().getMaxX(), E);
      assertThrows(RuntimeException.class, b::updateViewFX);
      a.removeFromLayerFX();
      // Clearing c's shape also takes it off the layer, leaving the layer and the content bounds
      // empty.
      c.clearCurrentFX();
      assertEquals(List.of(), layer_.getNodesFX());
      assertTrue(pane_.getContentBoundsFX().isEmpty());
    });
  }

  @Test
  void twoPointsGiveCentreLengthAndRotation() throws Exception {
    FXTestSupport.onFX(() -> {
      TwoPointAccess rect = pane_.addElementFX(layer_).setAsGeneral();
      // Points (10, 20) and (40, 60): dx 30 and dy 40 give a length of 50 about the centre (25,
      // 40).
      rect.setPoints(10, 20, 40, 60, null);
      assertEquals(25, rect.getCenterX(), E);
      assertEquals(40, rect.getCenterY(), E);
      assertEquals(50, rect.getLength(), E);
      assertEquals(Math.toDegrees(Math.atan2(40, 30)), rect.getRotationAroundCenter(), E);
      // Turning to -90 keeps centre and length, so A lies half the length, 25, past the centre in
      // y: (25, 65).
      rect.setRotationAroundCenter(-90, null);
      assertEquals(25, rect.getCenterX(), E);
      assertEquals(40, rect.getCenterY(), E);
      assertEquals(50, rect.getLength(), E);
      assertEquals(-90, rect.getRotationAroundCenter(), E);
      assertEquals(25, rect.getPointAX(), E);
      assertEquals(65, rect.getPointAY(), E);
      // The frame turned with the points, so they still span a 30 by 40 rectangle.
      assertEquals(30, rect.getWidth(), E);
      // B at (25, 55) is 10 from A and still lies in the -90 direction from it.
      rect.setPointB(25, 55, null);
      assertEquals(10, rect.getLength(), E);
      assertEquals(-90, rect.getRotationAroundCenter(), E);
    });
  }

  @Test
  void cornerHandleResizesAboutTheOppositeCorner() throws Exception {
    FXTestSupport.onFX(() -> {
      pane_.setViewFX(2, 10, 0);
      CanvasWindow window = pane_.addElementFX(layer_).setAsCanvasWindow(gc -> gc.fillRect(0, 0, 1, 1));
      window.setRotationAroundCenter(135, null);
      double ax = window.getPointAX(), ay = window.getPointAY();
      window.linkObjectAdjusterFX();
      // Handle 2 of the corner adjuster is on point B; drag it to world (ax, ay + 50).
      Node handle = pane_.getOverlayPaneChildren().get(2);
      // Events carry view coordinates, so the world target is converted through the pane's view.
      double viewX = pane_.toViewX(ax), viewY = pane_.toViewY(ay + 50);
      handle.fireEvent(new MouseEvent(MouseEvent.MOUSE_DRAGGED, viewX, viewY, viewX, viewY, MouseButton.PRIMARY, 1, false, false,
              false, false, true, false, false, false, false, false, null));
      // Point A, the corner opposite the dragged one, stays put while B lands on the target.
      assertEquals(ax, window.getPointAX(), E);
      assertEquals(ay, window.getPointAY(), E);
      assertEquals(ax, window.getPointBX(), E);
      assertEquals(ay + 50, window.getPointBY(), E);
    });
  }

  @Test
  void dragSetMovesItsConnectedShapes() throws Exception {
    FXTestSupport.onFX(() -> {
      DragSetX set = new DragSetX();
      GeneralRect rect = pane_.addElementFX(layer_, set).setAsGeneral();
      // This element is not tied to the set, so its circle stays when the set is dragged.
      ElementAccessX loose = pane_.addElementFX(layer_, set).setConnectToDragSet(false);
      GeneralCircle circle = pane_.addElementFX(layer_, set).setAsGeneralCircle();
      GeneralCircle stays = loose.setAsGeneralCircle();
      set.dragByFX(5, -5);
      // The rect's centre x, 50 before, and the circle's centre y, 0 before, shift by (5, -5).
      assertEquals(55, rect.getCenterX(), E);
      assertEquals(-5, circle.getCenterY(), E);
      assertEquals(0, stays.getCenterX(), E);
    });
  }
}
