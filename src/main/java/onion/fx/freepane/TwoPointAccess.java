package onion.fx.freepane;

import onion.fx.FXDragEventHandler;
import onion.fx.FXMouseEventHandler;
import onion.fx.FXSimpleDragUser;
import onion.fx.FXWorldCanvasOperation;
import onion.general.OPoint;
import onion.general.OWorld;

import org.syrabex.onion.event.fx.event.TwoPointKiosk;
import org.syrabex.onion.event.fx.listeners.TwoPointListener;

/**
 * Interface to help with the manipulation of a (selectable) VISUAL element. The
 * VISUAL element may be based on a two point control - perhaps with properties
 * like length and rotation around the center.
 *
 * Used when the shape represents some connection between two points - like the
 * endpoints of a line, or corners of a bounding rectangle / circle
 *
 * todo - make it possible for implementations to resize even less than two
 * points?
 *
 */
public interface TwoPointAccess {

  public abstract TwoPointAccess setPointA(FreePoint point);

  public abstract TwoPointAccess setPointB(FreePoint point);

  public abstract TwoPointAccess setPointA(double x, double y, TwoPointListener excludeThisTwoPointListener);

  public abstract TwoPointAccess setPointB(double x, double y, TwoPointListener excludeThisTwoPointListener);

  public abstract TwoPointAccess setPoints(double ax, double ay, double bx, double by, TwoPointListener excludeThisTwoPointListener);

  public abstract TwoPointAccess setPoints(OPoint<OWorld> top, OPoint<OWorld> bottom, TwoPointListener excludeThisTwoPointListener);

  public abstract TwoPointAccess setPointA(OPoint<OWorld> point, TwoPointListener excludeThisTwoPointListener);

  public abstract TwoPointAccess setPointB(OPoint<OWorld> point, TwoPointListener excludeThisTwoPointListener);

  public abstract AdjustConnectionI linkObjectAdjusterFX();

  /**
   * Should correspond to when the mouse is released...
   */
  public abstract void unlinkObjectAdjusterFX();

  /**
   * Return the x coordinate of the center of the two points
   */
  public abstract double getCenterX();

  /**
   * Returns the y coordinate of the center of the two points.
   */
  public abstract double getCenterY();

  /**
   * Return the distance between the two points - in order to get the true
   * length of the line represented by the two points
   * 
   * @return the distance / length between the two points
   */
  public abstract double getLength();

  /**
   * Return the rotation of the line representing the two points, relative to the
   * top left of the parent
   * 
   * @return the rotation of the line
   */
  public abstract double getRotationAroundCenter();

  /**
   * Shift both points so that the center is the new x and y coordinates
   * 
   * @param newCenterX
   * @param newCenterY
   * @param excludeThisTwoPointListener
   * @return this
   */
  public abstract TwoPointAccess setCenter(double newCenterX, double newCenterY, TwoPointListener excludeThisTwoPointListener);

  /**
   * Sets the rotation around the center. This makes no change to the center,
   * only changes the location of the two points relative to the center
   * 
   * @param newDegrees the new rotation in degrees
   * @param excludeThisTwoPointListener
   * @return this
   */
  public abstract TwoPointAccess setRotationAroundCenter(double newDegrees, TwoPointListener excludeThisTwoPointListener);

  /**
   * Sets the rectangle points using a center and a size, based on those points
   * matching up with the edges of a rectangle with the given width and height
   * 
   * @param centreX
   * @param centreY
   * @param width
   * @param height
   * @param excludeThisTwoPointListener
   * @return this
   */
  public abstract TwoPointAccess setCenterBased(double centreX, double centreY, double width, double height, TwoPointListener excludeThisTwoPointListener);

  /**
   * Same as {@link #setCenterBased} but this method makes it clear
   * it is used with rectangles.
   *
   * TODO - implement as default method?
   *
   * @param centreX
   * @param centreY
   * @param width
   * @param height
   * @param excludeThisTwoPointListener
   * @return this
   */
  public abstract TwoPointAccess setRectCenter(double centreX, double centreY, double width, double height, TwoPointListener excludeThisTwoPointListener);

  /**
   * Sets the length from the current first to current second point... Actually
   * repositions the second point.
   * 
   * @param newLength the new length
   * @param excludeThisTwoPointListener
   * @return this
   */
  public abstract TwoPointAccess setLength(double newLength, TwoPointListener excludeThisTwoPointListener);

  /**
   * Shift point a, then shift b by the same amount, so that the distance between
   * a and b is retained
   * 
   * @param newPointAX the new x coordinate of the first point
   * @param newPointAY the new y coordinate of the first point
   * @param excludeThisTwoPointListener
   */
  public abstract void setPointAShiftB(double newPointAX, double newPointAY, TwoPointListener excludeThisTwoPointListener);

  public abstract double getLeftX();

  public abstract double getRightX();

  public abstract double getPointAX();

  public abstract double getPointBX();

  public abstract double getBottomY();

  public abstract double getTopY();

  public abstract double getPointAY();

  public abstract double getPointBY();

  public abstract double getWidth();

  public abstract double getHeight();

  /**
   * Set the bounds of the rectangle described by the first and second point
   * without a rotation / skew
   * 
   * @param newLeft left x of the rectangle
   * @param newTop top y
   * @param width width of the rectangle
   * @param height height of the rectangle
   * @param excludeThisTwoPointListener two point listener to exclude here....
   * @return this - {@link TwoPointAccess}
   */
  public default TwoPointAccess setRectBounds(double newLeft, double newTop, double width, double height,
          TwoPointListener excludeThisTwoPointListener) {
    setPointA(newLeft, newTop, excludeThisTwoPointListener);
    setPointB(newLeft + width, newTop + height, excludeThisTwoPointListener);
    return this;
  }

  public abstract TwoPointAccess setRectBounds(double newLeft, double newTop, double newRight, double newBottom, double rotationDegrees, double skewDegrees,
          TwoPointListener excludeThisTwoPointListener);

  public abstract TwoPointKiosk getListenerKiosk();

  public abstract TwoPointAccess setVisibleFX(boolean visible);

  public abstract TwoPointAccess setOnDragOver(FXDragEventHandler fxDragEventHandler);

  public abstract TwoPointAccess setOnDragDropped(FXDragEventHandler fxDragEventHandler);

  public abstract TwoPointAccess setOnMouseMoved(FXMouseEventHandler fxMouseEventHandler);

  public abstract TwoPointAccess setOnMouseDragged(FXMouseEventHandler fxMouseEventHandler);

  public abstract TwoPointAccess setOnMouseExited(FXMouseEventHandler fxMouseEventHandler);

  public abstract TwoPointAccess setOnMousePressed(FXMouseEventHandler fxMouseEventHandler);

  public abstract TwoPointAccess setOnMouseReleased(FXMouseEventHandler fxMouseEventHandler);

  public abstract TwoPointAccess setOnMouseClicked(FXMouseEventHandler fxMouseEventHandler);

  /**
   * Sets the size of the shape represented by this VISUAL
   * 
   * @param newWidth new width of the rectangle (or rectangle bounding box)
   *   represented by this VISUAL
   * @param newHeight new height of the rectangle / bounding box
   * @param excludeThisTwoPointListener two point listener to exclude - for
   *   instance the controlling listener, so that it does not recompute the same
   *   thing afterwards
   * @return this - so that calls can be chained together
   */
  public abstract TwoPointAccess setSizeFX(double newWidth, double newHeight, TwoPointListener excludeThisTwoPointListener);

  /**
   * Clears things so that the VISUAL is not being controlled any longer
   * 
   */
  public abstract void disengageFX();

  /**
   * Obtains an FXWorldCanvasOperation that can be used to draw the first point
   * with the specified custom functionality for drawing (for instance adding
   * arrowheads or other features)
   * 
   * TODO - differentiate between FirstPointDrawer and SecondPointDrawer?
   * Currently BOTH are drawn...
   * 
   * @return fxWorldCanvasOperation appearing at the end of the line.
   */
  public abstract FXWorldCanvasOperation formCanvasOperation();

  /**
   * Sets the given user to be the one that is dragged along with the given
   * coordinates being dragged
   * 
   * @param user
   * @return this for chaining
   */
  public abstract TwoPointAccess setDraggableFX(FXSimpleDragUser user);

  /**
   * Copy the bounds etc. of this to the given TwoPointAccess target.
   * 
   * @param other
   */
  public abstract void copyTo(TwoPointAccess other);

  /**
   * @return a NEW OPoint representing the first point of this.
   */
  public abstract OPoint<OWorld> getFreshStart();

  /**
   * @return a NEW OPoint representing the second point of this.
   */
  public abstract OPoint<OWorld> getFreshEnd();
}
