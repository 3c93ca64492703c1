/*
 * Keeps the world-to-view mapping (scale and offset) for a clipped pane, a stack of layers under
 * one overlay, a chain of elements from first to last, and one set of handle adjusters that every
 * shape shares. A view change, from setViewFX or from a resize, updates every element and then
 * runs the followers, which place overlay items from world coordinates. Shapes reach the mapping
 * through this class as their ViewConverterI, and reach the adjusters through the request methods.
 */
package onion.fx.freepane;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

import onion.fx.freepane.support.ZFP_GeneralResizeObjectAdjuster;
import onion.fx.freepane.support.ZFP_HandleAdjuster;
import onion.fx.freepane.support.ZFP_PivotAdjuster;
import onion.fx.freepane.support.ZFP_PivotCornerAdjuster;
import onion.general.OSpan;
import onion.general.OWorld;

/**
 * A pane on which elements sit on layers at world coordinates. The view shows the world scaled
 * and shifted; an overlay above every layer holds handles and debug marks in view coordinates.
 */
public final class FXFreePaneX implements ViewConverterI {

  private final Pane root_ = new Pane();
  private final Group overlay_ = new Group();
  // Overlay items placed from world coordinates, placed again when the view or content changes.
  private final List<Runnable> followers_ = new ArrayList<>();
  private final ZFP_PivotAdjuster pivot_ = new ZFP_PivotAdjuster(this, false, false);
  private final ZFP_PivotAdjuster shearPivot_ = new ZFP_PivotAdjuster(this, true, false);
  private final ZFP_PivotAdjuster scalePivot_ = new ZFP_PivotAdjuster(this, false, true);
  private final ZFP_PivotCornerAdjuster corner_ = new ZFP_PivotCornerAdjuster(this);
  private final ZFP_GeneralResizeObjectAdjuster resize_ = new ZFP_GeneralResizeObjectAdjuster(this);
  private final ZFP_TwoPointObjectAdjuster twoPoint_ = new ZFP_TwoPointObjectAdjuster(this);
  /**
   * All six adjusters in one list, so clearAdjustersForThisElementFX can check each; every shape
   * on the pane gets these same instances.
   */
  private final List<ZFP_HandleAdjuster> adjusters_ = List.of(pivot_, shearPivot_, scalePivot_, corner_, resize_, twoPoint_);
  /**
   * Ends of the element chain, both null on an empty pane; each new element is built with the
   * current last one as its neighbour.
   */
  private ElementAccessX first_, last_;
  private double scale_ = 1, offsetX_, offsetY_;

  public FXFreePaneX(double width, double height) {
    root_.setPrefSize(width, height);
    // The clip follows the pane's size, so content outside the view is cut off.
    Rectangle clip = new Rectangle();
    clip.widthProperty().bind(root_.widthProperty());
    clip.heightProperty().bind(root_.heightProperty());
    root_.setClip(clip);
    root_.getChildren().add(overlay_);
    // View-sized elements follow the pane's size.
    root_.widthProperty().addListener(o -> viewChangedFX());
    root_.heightProperty().addListener(o -> viewChangedFX());
  }

  public Pane getNodeFX() {
    return root_;
  }

  /** A new layer in front of the others. */
  public FPLayerX addLayerFX() {
    FPLayerX layer = new FPLayerX();
    // Inserted at the overlay's index, just below it, so handles and marks stay above every layer
    // while newer layers go above older ones.
    root_.getChildren().add(root_.getChildren().indexOf(overlay_), layer.getNodeFX());
    return layer;
  }

  public ElementAccessX addElementFX(FPLayerX layer) {
    return addElementFX(layer, null);
  }

  /** An element whose shapes join the drag set, when one is given. */
  public ElementAccessX addElementFX(FPLayerX layer, DragSetX dragSetOrNull) {
    last_ = new ElementAccessX(this, layer, dragSetOrNull, last_);
    if (first_ == null) {
      first_ = last_;
    }
    return last_;
  }

  void childElementIsRemoved(ElementAccessX element, ElementAccessX previous, ElementAccessX next) {
    // Moves the chain ends past a removed element; neither check matches an element in the middle.
    if (first_ == element) {
      first_ = next;
    }
    if (last_ == element) {
      last_ = previous;
    }
  }

  /** Shows the world at this many pixels per unit, its origin at (offsetX, offsetY) of the view. */
  public void setViewFX(double scale, double offsetX, double offsetY) {
    scale_ = scale;
    offsetX_ = offsetX;
    offsetY_ = offsetY;
    viewChangedFX();
  }

  private void viewChangedFX() {
    for (ElementAccessX element = first_; element != null; element = element.getNext()) {
      element.updateViewFX();
    }
    boundsChangedFX();
  }

  void boundsChangedFX() {
    // Runs over a copy, so a follower may add or remove followers while it runs.
    for (Runnable follower : new ArrayList<>(followers_)) {
      follower.run();
    }
  }

  void addFollowerFX(Runnable follower) {
    followers_.add(follower);
  }

  void removeFollowerFX(Runnable follower) {
    followers_.remove(follower);
  }

  /** Outlines everything on the pane until the outline is removed. */
  public ZFP_BoundsDebug showBoundsDebugFX() {
    return new ZFP_BoundsDebug(this);
  }

  OSpan<OWorld> getContentBoundsFX() {
    OSpan<OWorld> bounds = new OSpan<>();
    // Starts from a fresh span; elements add to it in chain order, and an empty pane returns it
    // untouched.
    for (ElementAccessX element = first_; element != null; element = element.getNext()) {
      element.addBoundsToFX(bounds);
    }
    return bounds;
  }

  ObservableList<Node> getOverlayPaneChildren() {
    return overlay_.getChildren();
  }

  ViewConverterI getAsViewConverter() {
    return this;
  }

  @Override
  public double toViewX(double worldX) {
    // Example: scale 2 and offset 10 put world 5 at view 20, and toWorldX maps 20 back to 5.
    return worldX * scale_ + offsetX_;
  }

  @Override
  public double toViewY(double worldY) {
    return worldY * scale_ + offsetY_;
  }

  @Override
  public double toWorldX(double viewX) {
    return (viewX - offsetX_) / scale_;
  }

  @Override
  public double toWorldY(double viewY) {
    return (viewY - offsetY_) / scale_;
  }

  @Override
  public double getScale() {
    return scale_;
  }

  ZFP_PivotAdjuster requestMyPivotAdjuster() {
    return pivot_;
  }

  ZFP_PivotAdjuster requestMyPivotAdjuster(boolean allowShear) {
    // A request that allows shear gets the separate shear pivot; both return the same shared
    // instance on every call.
    return allowShear ? shearPivot_ : pivot_;
  }

  ZFP_PivotAdjuster requestSimpleScalePivotAdjuster() {
    return scalePivot_;
  }

  ZFP_PivotCornerAdjuster requestMyCornerAdjuster() {
    return corner_;
  }

  ZFP_GeneralResizeObjectAdjuster requestMyResizeAdjuster() {
    return resize_;
  }

  ZFP_TwoPointObjectAdjuster requestMyTwoPointAdjuster() {
    return twoPoint_;
  }

  void clearAdjustersForThisElementFX(ElementAccessX element) {
    for (ZFP_HandleAdjuster adjuster : adjusters_) {
      // Each adjuster whose current target belongs to the element is unlinked; the others keep
      // their shapes.
      if (adjuster.getTargetOrNull() != null && adjuster.getTargetOrNull().element_ == element) {
        adjuster.unlinkFX();
      }
    }
  }
}
