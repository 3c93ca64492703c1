/*
 * Wraps a JavaFX TabPane and creates non-closable tabs as FXTab wrappers. The selected JavaFX Tab
 * is mapped back to its FXTab through the Tab's user data.
 */
package onion.fx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import onion.fx.system.FXSpecs;

public class FXTabPane {

  private final TabPane base_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXTabPane(TabPane base, FXStage parentStage,
      FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
    base_.focusedProperty().addListener(new ChangeListener<Boolean>() {
      @Override
      public void changed(ObservableValue<? extends Boolean> ov, Boolean t, Boolean focused) {
      }
    });
  }

  public FXTabPane setTabChangedFX(
      final SimpleActionFX actionFX) {
    // Each call adds another listener, and none is ever removed. The listener ignores the old and
    // new tab values and only runs the action.
    base_.getSelectionModel().selectedItemProperty().addListener((ov, oldTab, newTab) -> actionFX.doActionFX());
    return this;
  }

  void onion_showTab(Tab tab) {
    base_.selectionModelProperty().get().select(tab); // TODO - fix this!
  }

  public FXTab getCurrentTab() {
    Tab selectedItem = base_.getSelectionModel().getSelectedItem();
    if (selectedItem != null) {
      // Expects the FXTab wrapper to be stored as the Tab's user data. The result is null when
      // nothing is selected, and the cast fails if some other object is stored there.
      return (FXTab) selectedItem.getUserData();
    } else {
      return null;
    }
  }

  public FXTab createFixedTab(String name) {
    Tab baseTab = new Tab(name);
    baseTab.setClosable(false);
    // The Tab is added to the pane before its FXTab wrapper is built around it.
    base_.getTabs().add(baseTab);
    return new FXTab(baseTab, this, parentStage_, specs_);
  }

  public FXTabPane clearAllTabs() {
    base_.getTabs().clear();
    return this;
  }

  public FXTabPane setDisableFX(boolean b) {
    base_.setDisable(b);
    return this;
  }
}
