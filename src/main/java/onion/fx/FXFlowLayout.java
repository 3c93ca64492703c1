/*
 * Wraps a FlowPane whose children stay in the order their elements were created, by putting each
 * element's node through an FXSlotList over the pane's children; orientation and centring can be
 * set before or after elements are filled.
 */
package onion.fx;

import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.layout.FlowPane;

import onion.fx.system.FXSpecs;

/** Elements that wrap onto new rows (or columns) when they run out of room. */
public class FXFlowLayout {

  private final FlowPane base_;
  private final FXSlotList slots_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXFlowLayout(FlowPane base, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.slots_ = new FXSlotList(base.getChildren());
    this.parentStage_ = parentStage;
    this.specs_ = specs;
    // Fixed left to right, so rows start at the left even when the scene is right to left.
    base.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
  }

  public FXFlowLayout setIsHorizontalOrientation() {
    base_.setOrientation(Orientation.HORIZONTAL);
    return this;
  }

  public FXFlowLayout setCenterElements() {
    base_.setAlignment(Pos.CENTER);
    return this;
  }

  public FXElement newElement() {
    return new FXElementImpl(slots_.newSlot(), parentStage_, specs_);
  }
}
