package org.syrabex.glitter.gui.compile;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javafx.stage.Stage;

import onion.fx.FXBorderPane;
import onion.fx.FXElement;
import onion.fx.FXStage;
import onion.fx.FXTextArea;
import onion.fx.support.FXUtil;

import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.glitter.blueprint.mpu.BPMPUProject;
import org.syrabex.glitter.c64.compiled.GC64Build;
import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.c64runner.C64PaneRunnerBP;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.mpu.compiled.GMPUBuild;
import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.mpurunner.MPUPaneRunnerBP;
import org.syrabex.glitter.project.StageOnlyProjectBundle;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.language.ErrorTracker;

/**
 * The main window's side of a C64 or MPU project's compile pane: the compile's progress goes to
 * the main window's status, and Spawn opens the build in a runner window of its own, with the
 * runner's log below it.
 */
public abstract class TargetWindowUser<Q extends StageOnlyProjectBundle, B, P> implements StageTargetPaneUserI<Q, B, P> {

  /** What of the main window the pane users need. */
  public static record Links(FXStage owner, ApplicationHub hub, Consumer<String> status,
      BiConsumer<String, String> textCopy, Runnable closed) {
  }

  /** Makes the blueprint of a build; null, with the reasons in errors, when it cannot run. */
  protected static interface BlueprintMakerI<B, P> {
    P create(B build, ErrorTracker errors, AlgorithmCallback callback) throws AlgorithmHaltedException;
  }

  private final Links links_;
  private final BlueprintMakerI<B, P> blueprintMaker_;
  /** Makes the runner pane in a window's element, logging to the window's log. */
  private final BiFunction<FXElement, SimpleLogger, TargetRunnerI<P>> runnerMaker_;

  TargetWindowUser(Links links, BlueprintMakerI<B, P> blueprintMaker,
      BiFunction<FXElement, SimpleLogger, TargetRunnerI<P>> runnerMaker) {
    links_ = links;
    blueprintMaker_ = blueprintMaker;
    runnerMaker_ = runnerMaker;
  }

  private void report(Q project, String what) {
    links_.status().accept(project.getName() + ": " + what);
  }

  @Override public void compilationStarted(Q project) { report(project, "compiling"); }
  @Override public void compilationFinished(Q currentProject, B build) { report(currentProject, "build ready"); }
  @Override public void compilationHalted(Q project) { report(project, "compile halted"); }
  @Override public void compilationFailed(Q project, Exception e) { report(project, "compile failed: " + e.getMessage()); }
  @Override public void buildErrorsFound(Q project) { report(project, "errors found"); }

  @Override
  public void requestSpawnTextCopyFX(String title, String text) {
    links_.textCopy().accept(title, text);
  }

  @Override
  public void buildClosedFX() {
    links_.closed().run();
  }

  /** The blueprint is made on a worker first. */
  @Override
  public void requestSpawnFX(B build, int targetIndex) {
    links_.hub().getThreads().doTask(callback -> {
      final BasicErrorTracker errors = new BasicErrorTracker();
      final P blueprint = blueprintMaker_.create(build, errors, callback);
      FXUtil.fxRun(() -> {
        if (blueprint == null) {
          links_.status().accept("Spawn failed: " + errors.getMessages()[0].getVerboseDescription());
        } else {
          requestSpawnBPFX(blueprint, targetIndex);
        }
      });
    });
  }

  @Override
  public void requestSpawnBPFX(P bprintcopy, int buildIndex) {
    final Stage window = new Stage();
    window.initOwner(links_.owner().getBaseFX());
    // The runner's content comes later than the window's first sizing.
    window.setMinWidth(640);
    window.setMinHeight(640);
    final FXStage stage = new FXStage(window, links_.owner().getSpecs());
    final FXBorderPane layout = stage.getContentElementFX().setBorderLayout();
    final FXTextArea logText = layout.createSouthElement().setTextArea(60, 6).setEditable(false);
    final SimpleLogger log = new SimpleLogger() {
      @Override public void log(String toLog) { FXUtil.fxRun(() -> logText.appendTextFX(toLog + "\n")); }
      @Override public void logError(String message) { log("ERROR:" + message); }
      @Override public void logException(String message, Exception e) { log("EXCEPTION:" + message + "(" + e.getMessage() + ")"); }
    };
    TargetRunnerI.startLoggedFX(runnerMaker_.apply(layout.createCenterElement(), log), bprintcopy, log,
        error -> log.logError(error.getMark().toSimpleString() + " " + error.getMessage()), false);
    stage.setTitleFX("Run " + buildIndex).showFX();
  }

  /** A runner window has no compile pane to generate from, so a request to is only logged. */
  private static Runnable logGenerateRequest(SimpleLogger log) {
    return () -> log.log("Generate in the compile pane to run a newer build");
  }

  /** The C64 pane user: a spawned build runs in an emulator pane of its own. */
  public static final class C64 extends TargetWindowUser<C64GlitterProjectBundle, GC64Build, BPC64Project>
      implements CompileMainPane.C64PaneUserI {
    public C64(Links links) {
      super(links, GC64Build::createRunnableBlueprint,
          (target, log) -> new C64PaneRunnerBP(target, logGenerateRequest(log)::run, links.hub(), log)::startFX);
    }
  }

  /** The MPU pane user: a spawned build shows in an MPU runner pane of its own. */
  public static final class MPU extends TargetWindowUser<MPUGlitterProjectBundle, GMPUBuild, BPMPUProject>
      implements CompileMainPane.MPUPaneUserI {
    public MPU(Links links) {
      super(links, (build, errors, callback) -> build.createBlueprint(),
          (target, log) -> new MPUPaneRunnerBP(target, logGenerateRequest(log)::run, links.hub(), log)::startFX);
    }
  }
}
