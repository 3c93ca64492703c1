/*
 * Hosts a preview runner in a border-layout pane, which shows a heading in the center until a run
 * starts and a speech box in the south. startFX ends any previous run, then builds a stage,
 * network control, audio manager and stage runner from the project and hands a
 * BPBasedSimpleRunnerThread to the thread pool. Pause, green-flag, stop, focus and debug requests
 * are passed on to that thread or stage. Pause and breakpoint callbacks from running code pause
 * the thread, log to the output logger and notify the PaneRunnerUser on the FX thread.
 */
package org.syrabex.glitter.internalrunner;

import onion.fx.FXBorderPane;
import onion.fx.FXDelayedElement;
import onion.fx.FXElement;
import onion.fx.support.FXUtil;

import org.syrabex.glitter.blueprint.BPProject;
import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.glitter.general.RuntimeErrorTracker;
import org.syrabex.glitter.gui.compile.RunnerPanelI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.internalrunner.analytics.ObjectInfoI;
import org.syrabex.glitter.internalrunner.blueprint.IRBPBuilder;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.pretty.SimpleStringBufferBasedPrettyPrinter;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

public class AppPaneRunnerBP implements RunnerPanelI {

  /**
   * Its center holds the placeholder heading or the running stage, and its south holds the speech
   * box that is passed to each new stage.
   */
  private final FXBorderPane mainArea_;
  /**
   * Pool task handle for the current run; clearCurrentFX uses its presence to decide whether there
   * is a run to stop.
   */
  private TaskInterface currentRunnerTaskInterface_;
  /**
   * Stage of the latest run; clearCurrentFX does not reset it, so focus and debug requests still
   * reach it after a clear.
   */
  private RunnerStage currentStageObject_;
  @SuppressWarnings("unused") private final boolean optionsAdded_ = false;
  private BPBasedSimpleRunnerThread runnerThread_;
  private BPProject currentBuild_;
  private final PaneRunnerUser user_;
  private final ThreadPool threads_;
  private SimpleLogger debugLogger_;
  private final SayAskBox speechArea_;
  private IRNetworkControl currentNetControl_;
  private StageRunnerImpl currentStageRunner_;
  private IRAudioManager currentAudioManager_;
  private final ApplicationHub hub_;

  public AppPaneRunnerBP(FXElement target, final PaneRunnerUser user, ThreadPool threads, ApplicationHub hub) {
    user_=user;
    threads_ = threads;
    hub_ = hub;

    mainArea_ = target.setBorderLayout();
    mainArea_.createCenterElement().setAsLabel("Preview runner").setAsProminentHeading();
    speechArea_ = new SayAskBox(mainArea_.createSouthElement());
  }

  public void requestFocusFX() {
    // A local copy keeps the null check and the call on the same reference if a new run replaces
    // the field meanwhile.
    RunnerStage r = currentStageObject_;
    if (r!=null) {
      r.delatedRequestFocus(100);
    } else {
      mainArea_.requestFocusFX();
    }

  }

  @Override
  public final void doPausePlayFX() {
    // With no run nothing happens; otherwise the state left by the toggle is read back and
    // reported straight to the user.
    BPBasedSimpleRunnerThread r = runnerThread_;
    if (r!=null) {
      r.togglePaused();
      user_.pauseStateChangedFX(r.isPaused());
    }
  }

  /**
   * Called from the code callbacks in startFX; only a change from running to paused is reported,
   * and the report is posted to the FX thread instead of being called on the current thread.
   */
  private final void doSetPaused() {
    BPBasedSimpleRunnerThread r = runnerThread_;
    if ((r!=null) && !r.isPaused()) {
      r.setPaused(true);
      FXUtil.fxRun(() -> user_.pauseStateChangedFX(true));
    }
  }
  @Override
  public boolean isPausedFX() {
    BPBasedSimpleRunnerThread r = runnerThread_;
    if (r!=null) {
      return r.isPaused();
    } else {
      return false;
    }
  }

  /**
   * Network and audio are released whether or not a task existed, so a run whose task never
   * started still frees them.
   */
  public void clearCurrentFX() {
    if (currentRunnerTaskInterface_!=null) {
      currentRunnerTaskInterface_.stopTask();
      currentRunnerTaskInterface_ = null;
      currentBuild_ = null;
      runnerThread_ = null;
      currentStageRunner_ = null;
      mainArea_.clearCenterFX();
    }
    if (currentNetControl_!=null) {
      currentNetControl_.closeNet();
      currentNetControl_ = null;
    }
    if (currentAudioManager_ != null) {
      currentAudioManager_.disengage();
      currentAudioManager_ = null;
    }
    currentBuild_ = null;
  }

  public void startFX(BPProject newBuild, SimpleLogger outputLogger, RuntimeErrorTracker errorLog, DebugInfoTracker debugTracker, boolean autoGreenFlag) {
    // Clearing first releases the previous run's network and audio before new ones are built for
    // this project.
    clearCurrentFX();
    currentBuild_ = newBuild;
    final int framesPerSecond =  newBuild.getFramesPerSecond();
    // The stage renders into this delayed element, and the runner thread adds it to the scene when
    // its loop starts.
    FXDelayedElement delayed = mainArea_.createCenterElement().createDelayed();
    // The debug tracker is given the project's marks before the stage that receives the tracker is
    // built.
    debugTracker.setupFX(newBuild.getAllDebugMarks());
    currentStageObject_ = new RunnerStage(  delayed.getAccess(), newBuild.getNumberOfBaseSprites(), newBuild.getWindowWidth(), newBuild.getWindowHeight(),
                                            outputLogger, errorLog, speechArea_, debugTracker);
    final int numberOfMessages = newBuild.getNumberOfMessages();
    final IRNetworkControl netControl = currentNetControl_ = new IRNetworkControl(threads_, newBuild.getNumberOfNetVariables(), numberOfMessages, outputLogger);
    final IRAudioManager audioManager = currentAudioManager_ = new IRAudioManager(newBuild.getAllSounds());

    // A user preference chooses which IR engine the builder uses.
    IRBPBuilder irBuilder = new IRBPBuilder(currentStageObject_, newBuild, newBuild.getMaxThreadEstimate(), hub_.getPrefs().getUseLatestIREngineValue(), netControl, audioManager);

    StageRunnerThreadCallback threadCallback = new StageRunnerThreadCallback() {
      @Override
      public void codeRegistersPause(CompileObjectMark parseMark) {
        doSetPaused();
        outputLogger.log("Force pause:"+parseMark.toSimpleString());
      }

      @Override
      public void codeRegistersBreakpoint(CompileObjectMark parseMark) {
        doSetPaused();
        outputLogger.log("Force break:"+parseMark.toSimpleString());
        // currentStageRunner_ is set before the runner thread starts, so it is in place whenever a
        // breakpoint fires.
        ObjectInfoI[] infos = buildRunStateInfo();
        SimpleStringBufferBasedPrettyPrinter sb = new SimpleStringBufferBasedPrettyPrinter();
        for(ObjectInfoI vi : infos) {
          vi.appendTextInfo(sb);
        }

        outputLogger.log(sb.toString());
      }
    };
    StageRunnerImpl stageRunner = irBuilder.buildFromFX(currentBuild_, debugLogger_, threadCallback);
    currentStageRunner_ = stageRunner;

    // The stage runner is also the root object that the thread advances each frame.
    runnerThread_ = new BPBasedSimpleRunnerThread(currentStageObject_, stageRunner, framesPerSecond, delayed, outputLogger);

    // The thread is handed to the pool only after the stage, network, audio and stage runner all
    // exist.
    currentRunnerTaskInterface_ = threads_.doTask(runnerThread_);
    // With autoGreenFlag the green flag fires straight away, after the task has been submitted.
    if (autoGreenFlag) {
      doGreenFlagFX();
    }
  }

  private final ObjectInfoI[] buildRunStateInfo() {
    // Gathers each object's info into a growable vector, then copies it into an array of exactly
    // the gathered size.
    SimpleVector<ObjectInfoI> store = new SimpleVector<ObjectInfoI>();
    currentStageRunner_.getObjectInfo(store);
    return store.copyInto(new ObjectInfoI[store.size()]);
  }

  public void doGreenFlagFX() {
    if (runnerThread_!=null) {
      runnerThread_.doGreenFlagFX();
      // Focus is requested with a delay of 100 so that key input reaches the stage once the green
      // flag has fired.
      currentStageObject_.delatedRequestFocus(100);
    } else {
      // Without a run the request only prints a debug line.
      Debug.println("NO RUNNER AVAILABLE");
    }
  }

  public void doStopFX() {
    if (runnerThread_!=null) {
      runnerThread_.doStopFX();
    }
  }

  public static interface PaneRunnerUser {
    public void generateRequestedFX();
    public void pauseStateChangedFX(boolean value);
  }


  @Override
  public void showDebugFX() {
    if (currentStageObject_!=null) {
      currentStageObject_.showDebugFX();
    }

  }


}
