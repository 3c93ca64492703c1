package onion.fx;

import javafx.scene.control.TextArea;

public class FXTextArea {

  private final TextArea base_;

  public FXTextArea(TextArea base) {
    this.base_ = base;
  }

  public FXTextArea setEditable(boolean editable) {
    base_.setEditable(editable);
    return this;
  }

  public String getTextFX() {
    return base_.getText();
  }

  public FXTextArea setTextFX(String text) {
    base_.setText(text);
    return this;
  }

  public FXTextArea appendTextFX(String text) {
    base_.appendText(text);
    return this;
  }

  /** Moves the caret to the end as well, so the view stays there when the text changes again. */
  public FXTextArea scrollToEndFX() {
    base_.positionCaret(base_.getLength());
    base_.setScrollTop(Double.MAX_VALUE);
    return this;
  }
}
