package onion.fx;

import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/** A block of text runs that wraps at a fixed width; each call adds one run. */
public class FXStyledText {

  private static final double HEADING_SCALE = 1.5;

  private final TextFlow base_;
  private double normalSize_ = Font.getDefault().getSize();

  public FXStyledText(TextFlow base, double width) {
    this.base_ = base;
    base.setPrefWidth(width);
    base.setMaxWidth(width);
    // Keeps the block its own height, so a card or stack centres it rather than stretching it.
    base.setMaxHeight(Region.USE_PREF_SIZE);
  }

  /** Applies to the runs added after it. */
  public FXStyledText setNormalFontSize(double size) {
    normalSize_ = size;
    return this;
  }

  /** A heading ends its line, so the text after it starts below. */
  public FXStyledText heading(String text) {
    return add(text + "\n", FontWeight.BOLD, normalSize_ * HEADING_SCALE);
  }

  public FXStyledText normal(String text) {
    return add(text, FontWeight.NORMAL, normalSize_);
  }

  public FXStyledText bold(String text) {
    return add(text, FontWeight.BOLD, normalSize_);
  }

  private FXStyledText add(String text, FontWeight weight, double size) {
    Text run = new Text(text);
    run.setFont(Font.font(Font.getDefault().getFamily(), weight, size));
    base_.getChildren().add(run);
    return this;
  }
}
