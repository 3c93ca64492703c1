package org.syrabex.glitter.internalrunner;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

import onion.fx.FXElement;
import onion.fx.FXLabel;
import onion.fx.support.FXUtil;

import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.solar.language.CompileObjectMark;

/** The Debug tab of the compile pane: the run's tracking marks and the values they last had. */
public class DebugPanel implements DebugInfoTracker {

  private final FXLabel status_;
  private final ObservableList<String> rows_ = FXCollections.observableArrayList();
  private CompileObjectMark[] marks_ = new CompileObjectMark[0];

  public DebugPanel(FXElement target) {
    Label status = new Label("Debug mode is off");
    status_ = new FXLabel(status);
    target.setComponentFX(new VBox(4, status, new ListView<String>(rows_)));
  }

  /** Debug mode: the runner stops at breakpoints and shows its state here. */
  public void activateFX() {
    status_.setText("Debug mode is on");
  }

  @Override
  public void setupFX(CompileObjectMark[] debugMarks) {
    marks_ = debugMarks;
    rows_.clear();
    for (CompileObjectMark m : debugMarks) {
      rows_.add(m.toSimpleString() + ": -");
    }
  }

  @Override
  public void showTrackedValue(int markIndex, String value) {
    FXUtil.fxRun(() -> {
      if (markIndex < rows_.size()) {
        rows_.set(markIndex, marks_[markIndex].toSimpleString() + ": " + value);
      }
    });
  }
}
