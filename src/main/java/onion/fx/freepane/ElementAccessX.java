/*
 * Handle for one element of a free-pane layer, linked to its neighbours through previous_ and
 * next_. It holds a current DisplayObject, which starts as NULL_OBJECT and is replaced by a setAs
 * call. Z-order moves, bounds, view updates and removal are passed to that object together with
 * the element's layer, and adjuster requests are passed to the parent pane. After removeLinkFX the
 * element is marked removed, and further refreshBoundsFX, updateViewFX or removeLinkFX calls
 * throw.
 */
package onion.fx.freepane;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

import onion.fx.freepane.support.ZFP_GeneralResizeObjectAdjuster;
import onion.fx.freepane.support.ZFP_PivotAdjuster;
import onion.fx.freepane.support.ZFP_PivotCornerAdjuster;
import onion.general.OSpan;
import onion.general.OWorld;

import org.syrabex.onion.walnut.base.FXPolygonData;
import org.syrabex.solar.general.Debug;

public final class ElementAccessX {

  final FXFreePaneX parent_;
  private ElementAccessX previous_;
  private ElementAccessX next_;

  final DragSetX dragSetIfUsed_;
  private boolean connectToDragSet_ = true;
  final ZFP_Selection asSelection_;
  final FPLayerX layer_;
  private boolean removed_ = false;
  private ZFP_BoundsDebug boundsDebugMaybeNull_;
  private Circle debugCircleMaybeNull_;

  private double markWorldX_, markWorldY_;
  /**
   * Replaced by each setAs call and reset to NULL_OBJECT on clear, so the delegating methods call
   * it without null checks.
   */
  private DisplayObject currentObject_ = DisplayObject.NULL_OBJECT;

  /**
   * Links this element after previous by setting previous.next_ only. If previous already had a
   * successor, that link is overwritten and this element's next_ stays null.
   */
  ElementAccessX(final FXFreePaneX parent, FPLayerX layer, DragSetX dragSetIfUsed, ElementAccessX previous) {
    this.parent_ = parent;
    this.layer_ = layer;
    this.dragSetIfUsed_ = dragSetIfUsed;
    this.previous_ = previous;
    if (previous != null) {
      previous.next_ = this;
    }

    asSelection_ = new ZFP_Selection() {

      @Override
      public void clearAllSelectionFX() {
      }
    };
  }

  final ZFP_PivotAdjuster requestMyPivotAdjuster() {
    return parent_.requestMyPivotAdjuster();
  }

  final ZFP_PivotAdjuster requestMyPivotAdjuster(boolean allowShear) {
    return parent_.requestMyPivotAdjuster(allowShear);
  }

  final ZFP_GeneralResizeObjectAdjuster requestMyResizeAdjuster() {
    return parent_.requestMyResizeAdjuster();
  }

  final ZFP_PivotCornerAdjuster requestMyCornerAdjuster() {
    return parent_.requestMyCornerAdjuster();
  }

  final ZFP_PivotAdjuster requestSimpleScalePivotAdjuster() {
    return parent_.requestSimpleScalePivotAdjuster();
  }

  final ZFP_TwoPointObjectAdjuster requestMyTwoPointAdjuster() {
    return parent_.requestMyTwoPointAdjuster();
  }

  /**
   * Drops the parent's adjusters for this element but, unlike clearCurrentFX, leaves the display
   * object in place.
   */
  void childNotifyIsClearedFX() {
    // todo - if the parent is a DragSet,
    // then we may need to remove this element from the Drag Set
    // As this element is no longer valid in the Drag Set
    // Notify parent that their adjusters for this object may need to be removed..
    // (Presumably parent no longer links to this particular object -
    // children may link elsewhere)
    parent_.clearAdjustersForThisElementFX(this);
  }

  public void moveBehind(ElementAccessX other) {
    // Moves relative to the other element's display object within this element's layer.
    currentObject_.doMoveBehind(other.currentObject_, layer_);
  }

  public void moveToFrontFX() { // TODO - should this support other elements in same parent? Or is this a "last in group?"
    currentObject_.doMoveToFrontFX(layer_);
  }

  public void moveToBackFX() { // TODO - should this support other elements in same parent? Or is this a "last in group?"
    currentObject_.doMoveToBackFX(layer_);
  }

  public void moveBackFX(int numberOfSteps) {
    currentObject_.doMoveBackFX(layer_, numberOfSteps);
  }

  public void raiseUpFX(int numberOfSteps) {
    currentObject_.doMoveForwardFX(layer_, numberOfSteps);
  }

  public void markInLayerReorderer() {
    currentObject_.doMarkInLayerReorder(layer_);
  }

  /**
   * Order matters: the object is told it is removed while still current, then reset, then the
   * parent drops its adjusters. The element stays linked, so a later setAs call can give it a new
   * shape.
   */
  public ElementAccessX clearCurrentFX() {
    currentObject_.objectRemovedFX(layer_);
    currentObject_ = DisplayObject.NULL_OBJECT;
    parent_.clearAdjustersForThisElementFX(this);
    return this;
  }

  /**
   * Clears first, then unlinks. By the time removeLinkFX calls removeCurrentObjectFX, that call
   * only reaches NULL_OBJECT.
   */
  public void removeFromLayerFX() {
    clearCurrentFX();
    removeLinkFX();
  }

  /**
   * Rotates the vector by the angle and offsets it by the pivot. For example, vector (1,0) at 90°
   * (sin 1, cos 0) around pivot (5,5) gives x = 0 + 5 = 5, and getRotatedY gives y = 1 + 5 = 6.
   */
  private static final double getRotatedX(double pivotX, double vectorX, double vectorY, double sinAngle, double cosAngle) {
    final double rotVectorX = (cosAngle * vectorX) - (sinAngle * vectorY);
    return rotVectorX + pivotX;
  }

  private static final double getRotatedY(double pivotY, double vectorX, double vectorY, double sinAngle, double cosAngle) {
    final double rotVectorY = (sinAngle * vectorX) + (cosAngle * vectorY);
    return rotVectorY + pivotY;
  }

  ElementAccessX getNext() {
    return next_;
  }

  void doClearSelectionFX() {
    // todo
    Debug.println("CLearing selection");
  }

  void refreshBoundsFX(FXFreePaneX parent) {
    checkRemoved();
    currentObject_.refreshBoundsFX(parent);
  }
  // For interactable debugging of dragging objects and dragsets - may or may not be used etc.

  void checkSecondaryDragStartedFX(ElementAccessX source) {

  }

  void checkSecondaryDraggingFX(ElementAccessX source, double viewDeltaX, double viewDeltaY) {
  }

  void checkSecondaryDragFinishedFX(ElementAccessX source, double viewDeltaX, double viewDeltaY) {
  }

  public final boolean isConnectedToDragSet() {
    return connectToDragSet_;
  }

  public ElementAccessX setConnectToDragSet(boolean connect) {
    this.connectToDragSet_ = connect;
    return this;
  }

  /**
   * Each setAs call replaces the current object without calling objectRemovedFX on the previous
   * one; clearCurrentFX is the method that does that step.
   */
  public GeneralRect setAsGeneral() {
    GeneralRect result = new GeneralRect(this, layer_, parent_);
    currentObject_ = result.getDisplayObjectAccess();
    return result;
  }

  public CanvasWindow setAsCanvasWindow(FXCanvasWindowDisplaySource objectUser) {
    CanvasWindow result = new CanvasWindow(objectUser, this, layer_, parent_);
    currentObject_ = result.getDisplayObjectAccess();
    return result;
  }

  public GeneralCircle setAsGeneralCircle() {
    // Built with the arguments 0, 0, 10 and can be reshaped afterwards through the returned
    // object.
    GeneralCircle result = new GeneralCircle(0, 0, 10, this, layer_, parent_);
    currentObject_ = result.getDisplayObjectAccess();
    return result;
  }

  public GeneralPoly setAsGeneralPolygon(FXPolygonData polygonData) {
    GeneralPoly result = new GeneralPoly(polygonData, this, layer_, parent_,
            parent_.getAsViewConverter());
    currentObject_ = result.getDisplayObjectAccess();
    return result;
  }

  public ViewRect setAsViewSizedRect() {
    ViewRect result = new ViewRect(this, layer_, parent_);
    currentObject_ = result.getDisplayObjectAccess();
    return result;
  }

  /**
   * Creates the marker only once and adds it to the overlay pane. It is placed right away through
   * updateViewFX, so that call throws if the element was removed.
   */
  public ElementAccessX showDebugFX() {
    if (debugCircleMaybeNull_ == null) {
      debugCircleMaybeNull_ = new Circle();
      debugCircleMaybeNull_.setStroke(Color.BLACK);
      debugCircleMaybeNull_.setFill(null);
      debugCircleMaybeNull_.setRadius(5);
      parent_.getOverlayPaneChildren().add(debugCircleMaybeNull_);
      updateViewFX();
    }
    return this;
  }

  public void updateViewFX() {
    checkRemoved();
    // The view is updated before the debug marker is placed, so the marker follows the new
    // position.
    currentObject_.updateViewFX(this, parent_);
    if (debugCircleMaybeNull_ != null) {
      currentObject_.placeDebugMarkerFX(debugCircleMaybeNull_, parent_);
    }
  }

  void removeCurrentObjectFX() {
    currentObject_.objectRemovedFX(layer_);
    currentObject_ = DisplayObject.NULL_OBJECT;
  }

  /**
   * checkRemoved comes first, so a second removal throws. The neighbours are joined before the
   * parent is told, and the parent receives the old neighbours: removing B from A<->B<->C sets
   * A.next_ to C and C.previous_ to A, then passes (B, A, C). Only after that are the element's
   * own links cleared and the element marked removed.
   */
  void removeLinkFX() {
    checkRemoved();
    if (boundsDebugMaybeNull_ != null) {
      boundsDebugMaybeNull_.removeFX();
      boundsDebugMaybeNull_ = null;
    }
    if (debugCircleMaybeNull_ != null) {
      parent_.getOverlayPaneChildren().remove(debugCircleMaybeNull_);
      debugCircleMaybeNull_ = null;
    }
    if (previous_ != null) {
      previous_.next_ = next_;
    }
    if (next_ != null) {
      next_.previous_ = previous_;
    }
    parent_.childElementIsRemoved(this, previous_, next_);
    previous_ = null;
    next_ = null;
    removeCurrentObjectFX();
    removed_ = true;
  }

  final void checkRemoved() {
    if (removed_) {
      throw new RuntimeException("Element has been removed");
    }
  }

  /**
   * Widens the given world span by this element's bounds. Unlike the view methods, this one does
   * not check for removal.
   */
  void addBoundsToFX(OSpan<OWorld> worldBounds) {
    currentObject_.addBoundsToFX(worldBounds);
  }
}
