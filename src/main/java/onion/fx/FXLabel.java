package onion.fx;

import javafx.scene.control.Label;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class FXLabel {

  private final Label base_;

  public FXLabel(Label base) {
    this.base_ = base;
  }

  public FXLabel setText(String text) {
    base_.setText(text);
    return this;
  }

  /** Level 1 is the largest: the font grows by 1/level of the normal size. */
  public FXLabel setAsHeading(int level) {
    return setBoldScaled(1.0 + 1.0 / Math.max(1, level));
  }

  /** Larger than any heading level. */
  public FXLabel setAsProminentHeading() {
    return setBoldScaled(2.5);
  }

  private FXLabel setBoldScaled(double scale) {
    Font normal = Font.getDefault();
    base_.setFont(Font.font(normal.getFamily(), FontWeight.BOLD, normal.getSize() * scale));
    return this;
  }
}
