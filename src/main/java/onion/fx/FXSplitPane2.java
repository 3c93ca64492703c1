package onion.fx;

import javafx.scene.control.SplitPane;
import javafx.scene.layout.StackPane;

import onion.fx.system.FXSpecs;

/**
 * Two elements split by a movable divider. Each side is a holder pane made up front, so the
 * divider position holds whichever side is filled first.
 */
public class FXSplitPane2 {

  private final SplitPane base_;
  private final StackPane first_ = new StackPane();
  private final StackPane second_ = new StackPane();
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXSplitPane2(SplitPane base, double dividerPosition, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
    base.getItems().setAll(first_, second_);
    base.setDividerPositions(dividerPosition);
  }

  /** Lets the divider move over content that would otherwise refuse to shrink. */
  public FXSplitPane2 setIsIgnoreChildrenMinSize() {
    first_.setMinSize(0, 0);
    second_.setMinSize(0, 0);
    return this;
  }

  public FXElement createFirst() {
    return createSide(first_);
  }

  public FXElement createSecond() {
    return createSide(second_);
  }

  private FXElement createSide(StackPane holder) {
    return new FXElementImpl(FXElementTarget.createHolder(holder), parentStage_, specs_);
  }
}
