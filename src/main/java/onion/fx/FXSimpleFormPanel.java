/*
 * Lays out a two-column form in a GridPane and gives the grid to the supplied target when
 * constructed. Column 0 holds labels and never grows; column 1 holds each element's component and
 * takes all spare width. Each newElement or newUnlabledElement call claims the next row and
 * returns an FXElementImpl whose target puts any component later set on it into column 1 of that
 * row.
 */
package onion.fx;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import onion.fx.system.FXSpecs;

public final class FXSimpleFormPanel {

  private final GridPane myGrid_;
  /**
   * Next free row. It only ever increases, so removing an element leaves its row empty and that
   * row is not handed out again.
   */
  private int row_ = 0;
  private final FXStage parentStage_;
  private final Insets insets_;
  private final HPos labelAlignment_;
  private final FXSpecs specs_;

  public FXSimpleFormPanel(Insets insets, HPos labelAlignment,
      FXElementTarget target, FXStage parentStage,
      FXSpecs specs) {
    this.labelAlignment_ = labelAlignment;
    this.insets_ = insets;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
    myGrid_ = new GridPane();

    ColumnConstraints c1 = new ColumnConstraints();
    c1.setHgrow(Priority.NEVER);
    ColumnConstraints c2 = new ColumnConstraints();
    c2.setHgrow(Priority.ALWAYS);
    myGrid_.getColumnConstraints().addAll(c1, c2);
    target.setComponentFX(myGrid_);
  }

  public FXElement newUnlabledElement() {
    // The row is copied into a local so the anonymous target keeps it after later calls advance
    // row_. For example, the first call gets row 0 and leaves row_ at 1.
    int myRow = row_;
    this.row_++;
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        myGrid_.add(component, 1, myRow);
        // Replaces the position set by add with the same cell and adds left alignment, horizontal
        // growth and the shared insets.
        GridPane.setConstraints(component, 1, myRow, 1, 1, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.NEVER, insets_);
      }

      @Override
      public void removeComponentFX(Node component) {
        myGrid_.getChildren().remove(component);
      }
    }, parentStage_, specs_);
  }

  public FXElement newElement(String label) {
    int myRow = row_;
    this.row_++;
    Label labelNode = new Label(label);
    // Negative infinity is the JavaFX value for "use preferred size", so the label is not shrunk
    // below its text width when the form narrows.
    labelNode.setMinWidth(Double.NEGATIVE_INFINITY);
    myGrid_.add(labelNode, 0, myRow);
    //TODO: Alignment of label?
    GridPane.setConstraints(labelNode, 0, myRow, 1, 1, labelAlignment_, VPos.CENTER, Priority.NEVER, Priority.NEVER, insets_);
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        myGrid_.add(component, 1, myRow);
        GridPane.setConstraints(component, 1, myRow, 1, 1, HPos.LEFT, VPos.CENTER, Priority.ALWAYS, Priority.NEVER, insets_);
      }

      @Override
      public void removeComponentFX(Node component) {
        myGrid_.getChildren().remove(component);
        // The label shares this element's row, so it is removed together with the component.
        myGrid_.getChildren().remove(labelNode);
      }
    }, parentStage_, specs_);
  }

  public void addEndElement() {
  }
}
