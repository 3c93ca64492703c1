package onion.fx;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import onion.fx.system.FXSpecs;

/** A window of the toolkit: a JavaFX stage with the specs its controls share. */
public class FXStage {

  private final Stage base_;
  private final FXSpecs specs_;
  private final StackPane content_ = new StackPane();

  public FXStage(Stage base, FXSpecs specs) {
    this.base_ = base;
    this.specs_ = specs;
    base.setScene(new Scene(content_));
  }

  public Stage getBaseFX() {
    return base_;
  }

  public FXSpecs getSpecs() {
    return specs_;
  }

  /** The element that fills the window. */
  public FXElement getContentElementFX() {
    return new FXElementImpl(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        content_.getChildren().setAll(component);
      }

      @Override
      public void removeComponentFX(Node component) {
        content_.getChildren().remove(component);
      }
    }, this, specs_);
  }

  public FXStage setTitleFX(String title) {
    base_.setTitle(title);
    return this;
  }

  public FXStage showFX() {
    base_.sizeToScene();
    base_.show();
    return this;
  }
}
