package onion.fx.freepane;

import javafx.scene.Node;
import javafx.scene.shape.Circle;

import onion.general.OSpan;
import onion.general.OWorld;

/** What an element shows: one node on the element's layer. */
public interface DisplayObject {

  /** An element showing nothing: its node is null, which a layer holds nowhere. */
  public static final DisplayObject NULL_OBJECT = new DisplayObject() {

    @Override
    public Node getNodeFX() {
      return null;
    }

    @Override
    public void objectRemovedFX(FPLayerX layer) {
    }

    @Override
    public void updateViewFX(ElementAccessX element, FXFreePaneX parent) {
    }

    @Override
    public void addBoundsToFX(OSpan<OWorld> worldBounds) {
    }

    @Override
    public void placeDebugMarkerFX(Circle marker, FXFreePaneX parent) {
    }
  };

  public Node getNodeFX();

  /** Takes the node off the layer. */
  public void objectRemovedFX(FPLayerX layer);

  /** Places the node for the current view. */
  public void updateViewFX(ElementAccessX element, FXFreePaneX parent);

  public void addBoundsToFX(OSpan<OWorld> worldBounds);

  public void placeDebugMarkerFX(Circle marker, FXFreePaneX parent);

  public default void refreshBoundsFX(FXFreePaneX parent) {
    parent.boundsChangedFX();
  }

  public default void doMoveBehind(DisplayObject other, FPLayerX layer) {
    layer.moveBehindFX(getNodeFX(), other.getNodeFX());
  }

  public default void doMoveToFrontFX(FPLayerX layer) {
    layer.moveToFX(getNodeFX(), Integer.MAX_VALUE);
  }

  public default void doMoveToBackFX(FPLayerX layer) {
    layer.moveToFX(getNodeFX(), 0);
  }

  public default void doMoveBackFX(FPLayerX layer, int numberOfSteps) {
    layer.moveByFX(getNodeFX(), -numberOfSteps);
  }

  public default void doMoveForwardFX(FPLayerX layer, int numberOfSteps) {
    layer.moveByFX(getNodeFX(), numberOfSteps);
  }

  public default void doMarkInLayerReorder(FPLayerX layer) {
    layer.markFX(getNodeFX());
  }
}
