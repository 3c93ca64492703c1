/*
 * Keeps a shape's frame (centre, signed width and height, rotation and skew in degrees) as the one
 * stored state and derives the rest from it: points A and B, the bounds, and the node's place,
 * rotation and shear in view coordinates. Every setter ends in setFrameFX, which stores the six
 * values, refreshes the element's view and the pane's bounds once the shape is shown, and then
 * tells the kiosk. A subclass only sizes its node through sizeNodeFX and must call showFX at the
 * end of its constructor. The mouse handlers installed here move the shape through whichever drag
 * user was set.
 */
package onion.fx.freepane;

import javafx.scene.Node;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Circle;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Shear;
import javafx.scene.transform.Translate;

import onion.fx.FXDragEventHandler;
import onion.fx.FXMouseEventHandler;
import onion.fx.FXSimpleDragUser;
import onion.fx.FXWorldCanvasOperation;
import onion.general.OPoint;
import onion.general.OSpan;
import onion.general.OWorld;

import org.syrabex.onion.event.fx.event.TwoPointKiosk;
import org.syrabex.onion.event.fx.listeners.TwoPointListener;

/**
 * A shape an element shows, placed by a frame in world units: a centre, a width and a height,
 * turned by a rotation and slanted by a skew around the centre. Its two points are the frame's
 * corners, so setting them sets the size and centre and keeps rotation and skew. Width and
 * height are signed: negative when point B lies left of or above point A in the frame.
 */
public abstract class FPShape<N extends Node> implements DisplayObject, TwoPointAccess, FXSimpleDragUser {

  final ElementAccessX element_;
  final FXFreePaneX pane_;
  final ViewConverterI converter_;
  private final N node_;
  private final Translate place_ = new Translate();
  private final Rotate rotate_ = new Rotate();
  private final Shear shear_ = new Shear();
  private final TwoPointKiosk kiosk_ = new TwoPointKiosk();
  /**
   * The frame in world units and degrees, all zero until a setter runs, so a new shape has A and B
   * on the centre.
   */
  private double centreX_, centreY_, width_, height_, rotation_, skew_;
  /**
   * Null means mouse drags on the node are left to other handlers.
   */
  private FXSimpleDragUser dragUserOrNull_;
  private AdjustConnectionI adjustConnectionOrNull_;
  /**
   * Scene position of the last press or drag step; each drag step moves by the difference from it.
   */
  private double lastSceneX_, lastSceneY_;
  // Off the layout until the subclass is built, and again once taken off the layer.
  private boolean shown_;

  FPShape(N node, ElementAccessX element, FPLayerX layer, FXFreePaneX pane, ViewConverterI converter) {
    this.node_ = node;
    this.element_ = element;
    this.pane_ = pane;
    this.converter_ = converter;
    // JavaFX applies a node's transforms last to first, so local points are sheared, then rotated,
    // then placed at the centre, in the same order that worldX and worldY use.
    node.getTransforms().addAll(place_, rotate_, shear_);
    // Recorded on every press, whether or not a drag user is set, so the first drag step is
    // measured from the press point.
    node.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
      lastSceneX_ = e.getSceneX();
      lastSceneY_ = e.getSceneY();
    });
    node.addEventHandler(MouseEvent.MOUSE_DRAGGED, this::draggedFX);
    // The node joins the layer at once, but its transforms stay at zero until showFX.
    layer.addFX(node);
    if (element.dragSetIfUsed_ != null) {
      element.dragSetIfUsed_.addFX(this);
    }
  }

  /** Ends a subclass's constructor, once its own fields are set. */
  final void showFX() {
    // Set before the update so that every later setFrameFX also refreshes the element and the
    // pane's bounds.
    shown_ = true;
    updateViewFX(element_, pane_);
  }

  public DisplayObject getDisplayObjectAccess() {
    return this;
  }

  /** The JavaFX node, for styling. */
  @Override
  public N getNodeFX() {
    return node_;
  }

  /** Sizes the node, centred on its origin; the frame's place, rotation and skew are set already. */
  abstract void sizeNodeFX(double viewWidth, double viewHeight);

  @Override
  public void updateViewFX(ElementAccessX element, FXFreePaneX parent) {
    // Only the centre goes through the view offset; width and height are just scaled and can reach
    // sizeNodeFX negative. Example: scale 2, offset 10, centre 5 and width 30 place the node at 20
    // and size it 60.
    place_.setX(converter_.toViewX(centreX_));
    place_.setY(converter_.toViewY(centreY_));
    rotate_.setAngle(rotation_);
    shear_.setX(Math.tan(Math.toRadians(skew_)));
    sizeNodeFX(width_ * converter_.getScale(), height_ * converter_.getScale());
  }

  @Override
  public void objectRemovedFX(FPLayerX layer) {
    // Cleared first, so later setters stop refreshing a node that is no longer on a layer.
    shown_ = false;
    layer.removeFX(node_);
    if (element_.dragSetIfUsed_ != null) {
      element_.dragSetIfUsed_.removeFX(this);
    }
  }

  @Override
  public void addBoundsToFX(OSpan<OWorld> worldBounds) {
    for (int corner = 0; corner < 4; corner++) {
      // corner % 2 and corner / 2 step through the sign pairs (-,-), (+,-), (-,+), (+,+) of half
      // width and half height, so all four frame corners reach the bounds, not just A and B.
      double x = (corner % 2 - 0.5) * width_, y = (corner / 2 - 0.5) * height_;
      worldBounds.include(worldX(x, y), worldY(x, y));
    }
  }

  /** The debug marker sits on the centre, the pivot of rotation and skew. */
  @Override
  public void placeDebugMarkerFX(Circle marker, FXFreePaneX parent) {
    marker.setCenterX(converter_.toViewX(centreX_));
    marker.setCenterY(converter_.toViewY(centreY_));
  }

  // Frame coordinates (origin at the centre, before rotation and skew) to world coordinates.
  public final double worldX(double frameX, double frameY) {
    // Skew slants x by tan(skew) times y before the turn, the same matrix the node's shear and
    // rotate transforms apply.
    double turn = Math.toRadians(rotation_), slanted = frameX + Math.tan(Math.toRadians(skew_)) * frameY;
    return centreX_ + Math.cos(turn) * slanted - Math.sin(turn) * frameY;
  }

  public final double worldY(double frameX, double frameY) {
    double turn = Math.toRadians(rotation_), slanted = frameX + Math.tan(Math.toRadians(skew_)) * frameY;
    return centreY_ + Math.sin(turn) * slanted + Math.cos(turn) * frameY;
  }

  public final double frameX(double worldX, double worldY) {
    double turn = Math.toRadians(rotation_), dx = worldX - centreX_, dy = worldY - centreY_;
    // Undoes worldX: turning back gives the slanted x and the y, and then the slant tan(skew)
    // times y is taken off.
    return Math.cos(turn) * dx + Math.sin(turn) * dy - Math.tan(Math.toRadians(skew_)) * frameY(worldX, worldY);
  }

  public final double frameY(double worldX, double worldY) {
    double turn = Math.toRadians(rotation_);
    // The y part of the reverse turn; the shear leaves y alone, so no skew term is needed.
    return Math.cos(turn) * (worldY - centreY_) - Math.sin(turn) * (worldX - centreX_);
  }

  /** Rotation of the frame in degrees, clockwise on screen. */
  public final double getFrameRotation() {
    return rotation_;
  }

  public final double getFrameSkew() {
    return skew_;
  }

  /**
   * Before showFX only the fields and the kiosk change, which keeps sizeNodeFX away from subclass
   * fields that are not yet set; exclude goes to the kiosk unchanged.
   */
  private TwoPointAccess setFrameFX(double centreX, double centreY, double width, double height, double rotation, double skew,
          TwoPointListener exclude) {
    centreX_ = centreX;
    centreY_ = centreY;
    width_ = width;
    height_ = height;
    rotation_ = rotation;
    skew_ = skew;
    if (shown_) {
      element_.updateViewFX();
      element_.refreshBoundsFX(pane_);
    }
    kiosk_.tellAllFX(this, exclude);
    return this;
  }

  /**
   * Adding the centre before frameX and frameY cancels its subtraction inside them, so only B
   * minus A counts, measured with the old rotation and skew, which stay. Example at rotation 0 and
   * skew 0: A 60,60 and B 300,200 give centre 180,130, width 240, height 140 and length about 278.
   */
  @Override
  public TwoPointAccess setPoints(double ax, double ay, double bx, double by, TwoPointListener exclude) {
    // The frame width and height are B - A taken back through the rotation and skew.
    double width = frameX(centreX_ + bx - ax, centreY_ + by - ay), height = frameY(centreX_ + bx - ax, centreY_ + by - ay);
    return setFrameFX((ax + bx) / 2, (ay + by) / 2, width, height, rotation_, skew_, exclude);
  }

  @Override
  public TwoPointAccess setPoints(OPoint<OWorld> a, OPoint<OWorld> b, TwoPointListener exclude) {
    return setPoints(a.getX(), a.getY(), b.getX(), b.getY(), exclude);
  }

  @Override
  public TwoPointAccess setPointA(double x, double y, TwoPointListener exclude) {
    // B is read before the change because setPoints moves the centre; A moves and B stays where it
    // is in the world.
    return setPoints(x, y, getPointBX(), getPointBY(), exclude);
  }

  @Override
  public TwoPointAccess setPointB(double x, double y, TwoPointListener exclude) {
    return setPoints(getPointAX(), getPointAY(), x, y, exclude);
  }

  @Override
  public TwoPointAccess setPointA(OPoint<OWorld> point, TwoPointListener exclude) {
    return setPointA(point.getX(), point.getY(), exclude);
  }

  @Override
  public TwoPointAccess setPointB(OPoint<OWorld> point, TwoPointListener exclude) {
    return setPointB(point.getX(), point.getY(), exclude);
  }

  @Override
  public TwoPointAccess setPointA(FreePoint point) {
    return setPointA(point.getX(), point.getY(), null);
  }

  @Override
  public TwoPointAccess setPointB(FreePoint point) {
    return setPointB(point.getX(), point.getY(), null);
  }

  @Override
  public double getPointAX() {
    // A and B are opposite frame corners: A at minus half width and height, B at plus.
    return worldX(-width_ / 2, -height_ / 2);
  }

  @Override
  public double getPointAY() {
    return worldY(-width_ / 2, -height_ / 2);
  }

  @Override
  public double getPointBX() {
    return worldX(width_ / 2, height_ / 2);
  }

  @Override
  public double getPointBY() {
    return worldY(width_ / 2, height_ / 2);
  }

  @Override
  public double getLeftX() {
    // Only A and B count here, so a rotated or skewed frame can reach past these edges;
    // addBoundsToFX uses all four corners.
    return Math.min(getPointAX(), getPointBX());
  }

  @Override
  public double getRightX() {
    return Math.max(getPointAX(), getPointBX());
  }

  @Override
  public double getTopY() {
    return Math.min(getPointAY(), getPointBY());
  }

  @Override
  public double getBottomY() {
    return Math.max(getPointAY(), getPointBY());
  }

  @Override
  public double getWidth() {
    return width_;
  }

  @Override
  public double getHeight() {
    return height_;
  }

  @Override
  public double getCenterX() {
    return centreX_;
  }

  @Override
  public double getCenterY() {
    return centreY_;
  }

  @Override
  public double getLength() {
    return Math.hypot(getPointBX() - getPointAX(), getPointBY() - getPointAY());
  }

  @Override
  public double getRotationAroundCenter() {
    // Direction from A to B in degrees from atan2, between -180 and 180, and 0 when A and B
    // coincide.
    return Math.toDegrees(Math.atan2(getPointBY() - getPointAY(), getPointBX() - getPointAX()));
  }

  @Override
  public TwoPointAccess setCenter(double newCenterX, double newCenterY, TwoPointListener exclude) {
    return setFrameFX(newCenterX, newCenterY, width_, height_, rotation_, skew_, exclude);
  }

  /** Turns the whole frame, so the line from A to B points at the new angle. */
  @Override
  public TwoPointAccess setRotationAroundCenter(double newDegrees, TwoPointListener exclude) {
    // The rotation turns every frame point around the centre, so adding the difference turns the A
    // to B line by exactly that much. Example: A to B at 30 degrees with rotation 0 and newDegrees
    // 60 sets the rotation to 30; centre and length stay.
    return setFrameFX(centreX_, centreY_, width_, height_, rotation_ + newDegrees - getRotationAroundCenter(), skew_, exclude);
  }

  @Override
  public TwoPointAccess setCenterBased(double centreX, double centreY, double width, double height, TwoPointListener exclude) {
    return setFrameFX(centreX, centreY, width, height, rotation_, skew_, exclude);
  }

  @Override
  public TwoPointAccess setRectCenter(double centreX, double centreY, double width, double height, TwoPointListener exclude) {
    return setCenterBased(centreX, centreY, width, height, exclude);
  }

  @Override
  public TwoPointAccess setSizeFX(double newWidth, double newHeight, TwoPointListener exclude) {
    return setCenterBased(centreX_, centreY_, newWidth, newHeight, exclude);
  }

  @Override
  public TwoPointAccess setLength(double newLength, TwoPointListener exclude) {
    // A stays and B moves along the current A to B direction; a negative length puts B on the
    // other side of A.
    double length = getLength(), turn = Math.toRadians(rotation_);
    // With A and B together there is no direction: go along the frame's rotation.
    double dirX = length == 0 ? Math.cos(turn) : (getPointBX() - getPointAX()) / length;
    double dirY = length == 0 ? Math.sin(turn) : (getPointBY() - getPointAY()) / length;
    return setPointB(getPointAX() + dirX * newLength, getPointAY() + dirY * newLength, exclude);
  }

  @Override
  public void setPointAShiftB(double newPointAX, double newPointAY, TwoPointListener exclude) {
    // Moving the centre by A's shift moves B by the same amount, so size, rotation and skew stay.
    setCenter(centreX_ + newPointAX - getPointAX(), centreY_ + newPointAY - getPointAY(), exclude);
  }

  @Override
  public TwoPointAccess setRectBounds(double newLeft, double newTop, double newRight, double newBottom, double rotationDegrees,
          double skewDegrees, TwoPointListener exclude) {
    // Left, top, right and bottom are frame edges before rotation and skew, not world bounds; a
    // right value below left gives a negative width.
    return setFrameFX((newLeft + newRight) / 2, (newTop + newBottom) / 2, newRight - newLeft, newBottom - newTop, rotationDegrees,
            skewDegrees, exclude);
  }

  @Override
  public void copyTo(TwoPointAccess other) {
    // Passed as the unturned frame edges plus rotation and skew, which FPShape's setRectBounds
    // turns back into this same centre and size.
    other.setRectBounds(centreX_ - width_ / 2, centreY_ - height_ / 2, centreX_ + width_ / 2, centreY_ + height_ / 2, rotation_, skew_,
            null);
  }

  @Override
  public OPoint<OWorld> getFreshStart() {
    // A new point on each call, built from the current frame.
    return new OPoint<>(getPointAX(), getPointAY());
  }

  @Override
  public OPoint<OWorld> getFreshEnd() {
    return new OPoint<>(getPointBX(), getPointBY());
  }

  @Override
  public TwoPointKiosk getListenerKiosk() {
    return kiosk_;
  }

  /** Keeps the connection so that unlinkObjectAdjusterFX can end it. */
  final AdjustConnectionI keepConnectionFX(AdjustConnectionI connection) {
    // One adjuster connection per shape: the previous one is unlinked before the new one is kept.
    unlinkObjectAdjusterFX();
    adjustConnectionOrNull_ = connection;
    return connection;
  }

  /** Rotates the shape with a handle above its centre. */
  public AdjustConnectionI linkPivotAdjusterFX() {
    // The pane hands out one pivot adjuster for all shapes; linking it here replaces this shape's
    // earlier connection.
    return keepConnectionFX(element_.requestMyPivotAdjuster().linkFX(this));
  }

  @Override
  public void unlinkObjectAdjusterFX() {
    // Null after unlinking, so repeated calls do nothing.
    if (adjustConnectionOrNull_ != null) {
      adjustConnectionOrNull_.unlinkFX();
      adjustConnectionOrNull_ = null;
    }
  }

  @Override
  public void disengageFX() {
    // Drops the handles and the drag user, but leaves handlers set through the setOn methods in
    // place.
    unlinkObjectAdjusterFX();
    dragUserOrNull_ = null;
  }

  @Override
  public TwoPointAccess setDraggableFX(FXSimpleDragUser userOrNull) {
    // A DragSetX here drags every shape in the set by this one; null stops drags.
    dragUserOrNull_ = userOrNull;
    return this;
  }

  /** Moves the shape by this much; hand the shape to its own setDraggableFX to drag it alone. */
  @Override
  public void dragByFX(double worldDX, double worldDY) {
    setCenter(centreX_ + worldDX, centreY_ + worldDY, null);
  }

  private void draggedFX(MouseEvent e) {
    if (dragUserOrNull_ != null) {
      // Scene pixels divided by the scale give world units: at scale 2 a 10 pixel move drags by 5.
      // The event is consumed only when a drag user exists, so otherwise it goes on to other
      // handlers.
      double dx = (e.getSceneX() - lastSceneX_) / converter_.getScale(), dy = (e.getSceneY() - lastSceneY_) / converter_.getScale();
      lastSceneX_ = e.getSceneX();
      lastSceneY_ = e.getSceneY();
      dragUserOrNull_.dragByFX(dx, dy);
      e.consume();
    }
  }

  /** Draws the line from A to B with a dot at each end. */
  @Override
  public FXWorldCanvasOperation formCanvasOperation() {
    return (GraphicsContext gc) -> {
      // The context is in world units at the pane's scale, so a radius of 3 / scale draws a 3
      // pixel dot.
      double ax = getPointAX(), ay = getPointAY(), bx = getPointBX(), by = getPointBY(), dot = 3 / converter_.getScale();
      gc.strokeLine(ax, ay, bx, by);
      gc.fillOval(ax - dot, ay - dot, 2 * dot, 2 * dot);
      gc.fillOval(bx - dot, by - dot, 2 * dot, 2 * dot);
    };
  }

  @Override
  public TwoPointAccess setVisibleFX(boolean visible) {
    // A hidden node keeps its frame and still counts in addBoundsToFX.
    node_.setVisible(visible);
    return this;
  }

  @Override
  public TwoPointAccess setOnDragOver(FXDragEventHandler handler) {
    node_.setOnDragOver(handler);
    return this;
  }

  @Override
  public TwoPointAccess setOnDragDropped(FXDragEventHandler handler) {
    node_.setOnDragDropped(handler);
    return this;
  }

  @Override
  public TwoPointAccess setOnMouseMoved(FXMouseEventHandler handler) {
    node_.setOnMouseMoved(handler);
    return this;
  }

  @Override
  public TwoPointAccess setOnMouseDragged(FXMouseEventHandler handler) {
    node_.setOnMouseDragged(handler);
    return this;
  }

  @Override
  public TwoPointAccess setOnMouseExited(FXMouseEventHandler handler) {
    node_.setOnMouseExited(handler);
    return this;
  }

  @Override
  public TwoPointAccess setOnMousePressed(FXMouseEventHandler handler) {
    // Each setOn call replaces the node's earlier handler of that kind, but the press and drag
    // handlers added in the constructor are separate and stay.
    node_.setOnMousePressed(handler);
    return this;
  }

  @Override
  public TwoPointAccess setOnMouseReleased(FXMouseEventHandler handler) {
    node_.setOnMouseReleased(handler);
    return this;
  }

  @Override
  public TwoPointAccess setOnMouseClicked(FXMouseEventHandler handler) {
    node_.setOnMouseClicked(handler);
    return this;
  }
}
