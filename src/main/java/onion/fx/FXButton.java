package onion.fx;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import onion.fx.system.FXSpecs;

public class FXButton {

  private final Button base_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXButton(Button base, SimpleActionFX action, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
    base.setOnAction((e) -> {
      specs_.registerInteraction(parentStage_);
      action.doActionFX();
    });
  }

  public FXButton setToolTipFX(String text) {
    base_.setTooltip(new Tooltip(text));
    return this;
  }

  /** A short description shown when the pointer rests on the button. */
  public FXButton setHint(String hint) {
    return setToolTipFX(hint);
  }

  public FXButton setDisableFX(boolean disable) {
    base_.setDisable(disable);
    return this;
  }

  /** A null image removes the graphic. */
  public FXButton setGraphicFX(Image image) {
    base_.setGraphic(image == null ? null : new ImageView(image));
    return this;
  }

  /**
   * Ctrl+key anywhere in the button's window fires the button. The accelerator lives on the
   * scene, so it follows the button when it is put into a scene later or moved to another.
   */
  public FXButton setQuickControlMnemonic(KeyCode key) {
    KeyCombination combination = new KeyCodeCombination(key, KeyCombination.CONTROL_DOWN);
    // fire() does nothing while the button is disabled.
    Runnable press = base_::fire;
    installFX(base_.getScene(), combination, press);
    base_.sceneProperty().addListener((ov, oldScene, newScene) -> {
      if (oldScene != null) {
        oldScene.getAccelerators().remove(combination, press);
      }
      installFX(newScene, combination, press);
    });
    return this;
  }

  private static void installFX(Scene scene, KeyCombination combination, Runnable press) {
    if (scene != null) {
      scene.getAccelerators().put(combination, press);
    }
  }
}
