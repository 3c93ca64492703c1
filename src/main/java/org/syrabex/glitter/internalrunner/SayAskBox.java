package org.syrabex.glitter.internalrunner;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import onion.fx.FXElement;

/** The speech area under the runner: what sprites say or think, and the answer field for ask. */
public class SayAskBox {

  private final Label speech_ = new Label();
  private final TextField answer_ = new TextField();

  public SayAskBox(FXElement target) {
    answer_.setVisible(false);
    answer_.setManaged(false);
    target.setComponentFX(new VBox(4, speech_, answer_));
  }
}
