package onion.fx;

import javafx.scene.control.CheckBox;

import onion.fx.system.FXSpecs;

public class FXCheckBox {

  private final CheckBox base_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;
  private SimpleActionFX onChange_;
  // Set while the state is changed without telling the listener.
  private boolean quiet_ = false;

  public FXCheckBox(CheckBox base, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
    // onAction comes only from the user; the selection listener also sees changes made in code.
    base.setOnAction((e) -> specs_.registerInteraction(parentStage_));
    base.selectedProperty().addListener((ov, was, now) -> {
      SimpleActionFX a = onChange_;
      if (!quiet_ && a != null) {
        a.doActionFX();
      }
    });
  }

  /** With fireChange false, the selection-changed action is not run for this change. */
  public FXCheckBox setIsSelectedFX(boolean selected, boolean fireChange) {
    quiet_ = !fireChange;
    try {
      base_.setSelected(selected);
    } finally {
      quiet_ = false;
    }
    return this;
  }

  /** Replaces any earlier action. */
  public FXCheckBox setOnSelectionChanged(SimpleActionFX action) {
    onChange_ = action;
    return this;
  }

  public boolean isSelected() {
    return base_.isSelected();
  }
}
