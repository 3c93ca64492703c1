package org.syrabex.glitter.gui.compile;

import java.io.IOException;

import onion.fx.FXElement;
import onion.fx.support.FXUtil;

import org.syrabex.glitter.gui.compile.CompileMainPane.AppPaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.internalrunner.AppPaneRunnerBP;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.walnut.json.base.S2SpriteJSONBlock;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.Message;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

/** The compile pane's handler for an app project: sprites and a stage run by the preview runner. */
public class AppProjectHandler extends AbstractProjectHandler {

  private final GlitterProjectBundle project_;
  private final AppPaneUserI user_;
  private final ApplicationHub hub_;

  public AppProjectHandler(GlitterProjectBundle project, AppPaneUserI user, ApplicationHub hub) {
    this.project_ = project;
    this.user_ = user;
    this.hub_ = hub;
  }

  @Override
  public TaskInterface startCompileFX(ThreadPool threads, CompilePaneParentI parent) {
    user_.compilationStarted(project_);
    parent.getErrorPanel().clearFX();
    final ErrorTracker errors = parent.getAsErrorTracker();
    return threads.doTask(callback -> {
      try {
        parent.appendMessage("Compiling " + project_.getName());
        readScript(project_.getData().getStageValue(), parent, errors);
        for (S2SpriteJSONBlock sprite : project_.getData().getSpritesValue()) {
          callback.queryPleaseStop();
          readScript(sprite, parent, errors);
        }
      } catch (AlgorithmHaltedException e) {
        FXUtil.fxRun(() -> {
          parent.compileFailedFX(CompileMainPane.BUILD_HALTED_HEADING_TEXT);
          user_.compilationHalted(project_);
        });
        throw e;
      }
      FXUtil.fxRun(() -> {
        if (errors.isHadError()) {
          parent.compileFailedFX(CompileMainPane.BUILD_ERRORS_HEADING_TEXT);
          user_.buildErrorsFound(project_);
        } else {
          parent.compileFinishedFX(isAutoGenerateFX());
        }
      });
    });
  }

  private void readScript(S2SpriteJSONBlock sprite, CompilePaneParentI parent, ErrorTracker errors) {
    String script = sprite.getScriptValue();
    parent.appendMessage("Reading " + sprite.getNameValue() + " (" + script + ")");
    try {
      project_.readText(script);
    } catch (IOException e) {
      errors.addMessage(new Message(true, "Cannot read the script: " + e.getMessage(), new CompileObjectMark(script, 0, 0)));
    }
  }

  @Override
  public void generateCurrentFX(CompilePaneParentI parent) {
    parent.appendMessage("Nothing has been built to generate yet");
  }

  @Override
  public void spawnCurrentFX() {
  }

  @Override
  public void exportAllCurrentFX() {
  }

  @Override
  public void spawnInfoFX(String text) {
    user_.requestSpawnTextCopyFX("Console of " + project_.getName(), text);
  }

  @Override
  public void buildClosedFX() {
    user_.buildClosedFX();
  }

  @Override
  public RunnerPanelI createRunnerPane(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    return new AppPaneRunnerBP(target, new AppPaneRunnerBP.PaneRunnerUser() {
      @Override
      public void generateRequestedFX() {
        generateCurrentFX(parent);
      }

      @Override
      public void pauseStateChangedFX(boolean value) {
        parent.pauseStateChangedFX(value);
      }
    }, hub_.getThreads(), hub_);
  }

  @Override
  public ExportPanelI createExportPanel(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    target.setAsLabel("This project has no exporters");
    return ExportPanelI.NULL_EXPORT_PANEL;
  }
}
