package org.syrabex.glitter.internalrunner;

import java.util.function.Consumer;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import onion.fx.FXElement;
import onion.fx.support.FXUtil;

/** The speech area under the runner: what sprites say or think, and the answer field for ask. */
public class SayAskBox {

  private final Label speech_ = new Label();
  private final Label question_ = new Label();
  private final TextField answer_ = new TextField();

  public SayAskBox(FXElement target) {
    showAnswerField(false);
    target.setComponentFX(new VBox(4, speech_, question_, answer_));
  }

  private void showAnswerField(boolean isShown) {
    for (javafx.scene.Node n : new javafx.scene.Node[] { question_, answer_ }) {
      n.setVisible(isShown);
      n.setManaged(isShown);
    }
  }

  /** Safe off the FX thread. One line a speaker. */
  public void showSpeech(String text) {
    FXUtil.fxRun(() -> {
      if (!text.equals(speech_.getText())) {
        speech_.setText(text);
      }
    });
  }

  /** Safe off the FX thread: shows the question, and hands on what is typed when Enter is pressed. */
  public void ask(String question, Consumer<String> answerUser) {
    FXUtil.fxRun(() -> {
      question_.setText(question);
      answer_.clear();
      showAnswerField(true);
      answer_.setOnAction(e -> {
        showAnswerField(false);
        answerUser.accept(answer_.getText());
      });
      answer_.requestFocus();
    });
  }

  /** The field as a person types into it. */
  public TextField getAnswerFieldFX() {
    return answer_;
  }
}
