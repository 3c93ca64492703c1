/*
 * Gathers runtime and compile messages into two stores kept side by side: a vector of error
 * objects guarded by its own lock, and an observable list of display rows that backs a ListView.
 * Messages come in through addRuntimeError, either directly or through the ErrorTracker adapter,
 * which wraps each Message first. transferErrors later copies the vector to the hub, or clears the
 * hub's record when the vector is empty.
 */
package org.syrabex.glitter.internalrunner.error;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;

import onion.fx.FXElement;
import onion.fx.support.FXUtil;

import org.syrabex.glitter.general.RuntimeErrorTracker;
import org.syrabex.glitter.general.SimpleAppError;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.Message;

/**
 * The error list beside the console: each error with its file, line and character. It is the
 * compile pane's ErrorTracker, and hands what it holds to the hub when the pane closes.
 */
public class RuntimeErrorPanel implements RuntimeErrorTracker {

  private final SimpleVector<SimpleAppError> errors_ = new SimpleVector<SimpleAppError>();
  private final ObservableList<String> rows_ = FXCollections.observableArrayList();

  private final ErrorTracker asErrorTracker_ = new ErrorTracker() {
    @Override
    public void addMessage(Message message) {
      addRuntimeError(new SimpleAppError(message.isError(), message.getText(), message.getMark()));
    }

    @Override
    public boolean isHadError() {
      synchronized (errors_) {
        // True when any held entry is an error; warnings alone, or an empty panel, give false.
        return errors_.stream().anyMatch(SimpleAppError::isError);
      }
    }
  };

  public RuntimeErrorPanel(FXElement target) {
    target.setComponentFX(new ListView<String>(rows_));
  }

  public ErrorTracker getAsErrorTracker() {
    return asErrorTracker_;
  }

  /** Safe off the FX thread: the row is added on it. */
  @Override
  public void addRuntimeError(SimpleAppError error) {
    synchronized (errors_) {
      errors_.addElement(error);
    }
    CompileObjectMark m = error.getMark();
    String row = (error.isError() ? "Error: " : "Warning: ") + m.getFileName() + " line " + m.getLine()
        + ", char " + m.getCharacter() + ": " + error.getMessage();
    // rows_ backs the ListView, so it is changed only on the FX thread; the row text is built
    // beforehand so the lambda captures a finished string.
    FXUtil.fxRun(() -> rows_.add(row));
  }

  public void clearFX() {
    synchronized (errors_) {
      errors_.clear();
    }
    rows_.clear();
  }

  public void transferErrors(ApplicationHub hub) {
    synchronized (errors_) {
      if (errors_.isEmpty()) {
        hub.clearLastAppCompileErrors();
      } else {
        hub.setLastAppCompileErrors(errors_.copyInto(new SimpleAppError[errors_.size()]));
      }
    }
  }
}
