package onion.fx;

import java.util.ArrayList;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

import onion.fx.system.FXSpecs;

/**
 * Elements in one line, a row unless made vertical. A grid rather than an HBox or VBox, because
 * it can centre single children and can change its direction after children are in it.
 * A weight above zero lets the element grow along the line; growing elements share the extra
 * room equally whatever their weights.
 */
public class FXLineBoxX {

  private final GridPane base_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;
  private final ArrayList<Slot> slots_ = new ArrayList<>();
  private boolean vertical_ = false;

  public FXLineBoxX(GridPane base, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
  }

  public FXLineBoxX setAlwaysVerticalFX() {
    vertical_ = true;
    layoutFX();
    return this;
  }

  public FXLineBoxX setAlwaysVerticalFX(int spacing) {
    base_.setHgap(spacing);
    base_.setVgap(spacing);
    return setAlwaysVerticalFX();
  }

  /** The child is stretched both ways to fill its place. */
  public FXElement newFillBothElement(double weight) {
    return newElement(new Slot(weight, true));
  }

  /** The child keeps its preferred size, centred in its place. */
  public FXElement newCenteredElement(double weight) {
    return newElement(new Slot(weight, false));
  }

  private FXElement newElement(Slot slot) {
    slots_.add(slot);
    layoutFX();
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        if (slot.node_ != null) {
          base_.getChildren().remove(slot.node_);
        }
        slot.node_ = component;
        base_.getChildren().add(component);
        layoutFX();
      }

      @Override
      public void removeComponentFX(Node component) {
        if (slot.node_ == component) {
          slot.node_ = null;
        }
        base_.getChildren().remove(component);
      }
    }, parentStage_, specs_);
  }

  private void layoutFX() {
    base_.getColumnConstraints().clear();
    base_.getRowConstraints().clear();
    // The one cross-line track takes all the room, so children can fill or be centred in it.
    if (vertical_) {
      base_.getColumnConstraints().add(column(true));
    } else {
      base_.getRowConstraints().add(row(true));
    }
    for (int i = 0; i < slots_.size(); i++) {
      Slot slot = slots_.get(i);
      if (vertical_) {
        base_.getRowConstraints().add(row(slot.weight_ > 0));
      } else {
        base_.getColumnConstraints().add(column(slot.weight_ > 0));
      }
      Node n = slot.node_;
      if (n != null) {
        Priority grow = slot.fill_ ? Priority.ALWAYS : Priority.NEVER;
        HPos h = slot.fill_ ? HPos.LEFT : HPos.CENTER;
        VPos v = slot.fill_ ? VPos.TOP : VPos.CENTER;
        GridPane.setConstraints(n, vertical_ ? 0 : i, vertical_ ? i : 0, 1, 1, h, v, grow, grow);
        GridPane.setFillWidth(n, slot.fill_);
        GridPane.setFillHeight(n, slot.fill_);
      }
    }
  }

  private static ColumnConstraints column(boolean grows) {
    ColumnConstraints c = new ColumnConstraints();
    c.setHgrow(grows ? Priority.ALWAYS : Priority.NEVER);
    return c;
  }

  private static RowConstraints row(boolean grows) {
    RowConstraints r = new RowConstraints();
    r.setVgrow(grows ? Priority.ALWAYS : Priority.NEVER);
    return r;
  }

  private static final class Slot {
    private final double weight_;
    private final boolean fill_;
    private Node node_;

    private Slot(double weight, boolean fill) {
      this.weight_ = weight;
      this.fill_ = fill;
    }
  }
}
