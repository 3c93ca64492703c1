package onion.fx;

import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

import onion.base.OFileChooser;
import onion.fx.system.FXSpecs;

/** A window of the toolkit: a JavaFX stage with the specs its controls share. */
public class FXStage {

  private static final double DIALOG_WIDTH = 1000;
  private static final double DIALOG_HEIGHT = 700;

  private final Stage base_;
  private final FXSpecs specs_;
  private final StackPane content_ = new StackPane();

  public FXStage(Stage base, FXSpecs specs) {
    // -1 sizes the scene to its content when shown.
    this(base, specs, -1, -1);
  }

  private FXStage(Stage base, FXSpecs specs, double width, double height) {
    this.base_ = base;
    this.specs_ = specs;
    base.setScene(new Scene(content_, width, height));
  }

  public Stage getBaseFX() {
    return base_;
  }

  public FXSpecs getSpecs() {
    return specs_;
  }

  /** The element that fills the window. */
  public FXElement getContentElementFX() {
    return new FXElementImpl(FXElementTarget.createHolder(content_), this, specs_);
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

  /**
   * Opens a window owned by this one and returns the element that fills it. The window is
   * shown at once and filled afterwards, so its scene gets a fixed size rather than that of
   * its still empty content. A modal dialog blocks input to this window until it closes.
   */
  public FXElement requestGeneralDialog2FX(FXDialogUser user, boolean modal) {
    Stage dialogBase = new Stage();
    dialogBase.initOwner(base_);
    dialogBase.initModality(modal ? Modality.WINDOW_MODAL : Modality.NONE);
    FXStage dialog = new FXStage(dialogBase, specs_, DIALOG_WIDTH, DIALOG_HEIGHT);
    dialogBase.setOnShown((e) -> user.dialogCreatedFX());
    dialogBase.setOnCloseRequest((e) -> {
      if (!user.dialogCloseRequest()) {
        e.consume();
      }
    });
    dialogBase.show();
    return dialog.getContentElementFX();
  }

  public OFileChooser requestFileChooser(String title) {
    return new OFileChooser(base_, title);
  }
}
