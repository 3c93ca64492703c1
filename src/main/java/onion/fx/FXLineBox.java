package onion.fx;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import onion.fx.system.FXSpecs;

/** A row of elements; each grows with the row unless neverGrow was called just before it. */
public class FXLineBox {

  private final FXSlotList slots_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;
  private boolean nextNeverGrows_ = false;

  public FXLineBox(HBox base, FXStage parentStage, FXSpecs specs) {
    this.slots_ = new FXSlotList(base.getChildren());
    this.parentStage_ = parentStage;
    this.specs_ = specs;
  }

  /** Only the next element made keeps its preferred width. */
  public FXLineBox neverGrow() {
    nextNeverGrows_ = true;
    return this;
  }

  public FXElement newElement() {
    Priority grow = nextNeverGrows_ ? Priority.NEVER : Priority.ALWAYS;
    nextNeverGrows_ = false;
    FXElementTarget slot = slots_.newSlot();
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        HBox.setHgrow(component, grow);
        slot.setComponentFX(component);
      }

      @Override
      public void removeComponentFX(Node component) {
        slot.removeComponentFX(component);
      }
    }, parentStage_, specs_);
  }
}
