package org.syrabex.glitter.internalrunner.blueprint;

import java.util.HashMap;

import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.internalrunner.IREventManager;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * One running script of an object: a stack of frames, each a list of steps with its place. A
 * frame with a loop runs its steps again while the loop says so; waits are loops over no steps.
 * Each frame the process runs until a step or a loop pass yields.
 */
public final class IRProcess implements IREventManager.EventListener {
  private static final IRStep[] NO_STEPS = new IRStep[0];

  private final IRObject object_;
  private final IRStep[] body_;
  private final BPStructureSet.EventBlock triggerOrNull_;
  private final SimpleVector<Frame> frames_ = new SimpleVector<Frame>();
  private long eventFireIndex_;
  private boolean isRunning_;
  /** Runtime errors this script met; a promise fails when its value adds one. */
  private int errorCount_;

  IRProcess(IRObject object, IRStep[] body, BPStructureSet.EventBlock triggerOrNull) {
    object_ = object;
    body_ = body;
    triggerOrNull_ = triggerOrNull;
  }

  /** Decides, at the end of each pass of a frame, whether its steps run again. */
  public static interface Loop {
    public boolean again(IRProcess process);
  }

  /** The locals and parameters of one script run or block call. */
  static final class Scope {
    private final HashMap<Long, GRuntimeValue> locals_ = new HashMap<Long, GRuntimeValue>();
    final int parameterSet_;
    final GRuntimeValue[] parameters_;

    Scope(int parameterSet, GRuntimeValue[] parameters) {
      parameterSet_ = parameterSet;
      parameters_ = parameters;
    }
  }

  private static final class Frame {
    private final IRStep[] steps_;
    private final Loop loopOrNull_;
    private final boolean yieldEachPass_;
    private final boolean isTurbo_;
    private final Scope scope_;
    private int next_;

    private Frame(IRStep[] steps, Loop loopOrNull, boolean yieldEachPass, boolean isTurbo, Scope scope) {
      steps_ = steps;
      loopOrNull_ = loopOrNull;
      yieldEachPass_ = yieldEachPass;
      isTurbo_ = isTurbo;
      scope_ = scope;
    }
  }

  public IRObject getObject() {
    return object_;
  }

  public IRStageRunner getRunner() {
    return object_.getRunner();
  }

  BPStructureSet.EventBlock getTriggerOrNull() {
    return triggerOrNull_;
  }

  /** Reports a runtime error at the script's place; the script goes on. */
  public void error(String message, CompileObjectMark mark) {
    errorCount_++;
    getRunner().runtimeError(message, mark);
  }

  public int getErrorCount() {
    return errorCount_;
  }

  public boolean isRunning() {
    return isRunning_;
  }

  /** (Re)starts the script from its first step. */
  public void start(long eventFireIndex) {
    frames_.clear();
    eventFireIndex_ = eventFireIndex;
    isRunning_ = true;
    frames_.addElement(new Frame(body_, null, false, false, new Scope(0, null)));
  }

  /** Leaves the innermost loop of the running script or block, and any ifs inside it. */
  public void breakLoop() {
    while (!frames_.isEmpty() && (top().loopOrNull_ == null) && (top().scope_ == currentScope())
        && (frames_.size() > 1)) {
      frames_.remove(frames_.size() - 1);
    }
    if ((frames_.size() > 1) && (top().loopOrNull_ != null)) {
      frames_.remove(frames_.size() - 1);
    }
  }

  public void stop() {
    frames_.clear();
    isRunning_ = false;
  }

  /** Runs the steps in a frame of their own; a loop pass yields unless the frame is turbo. */
  public void pushLoop(IRStep[] steps, Loop loopOrNull, boolean isTurbo) {
    final boolean turbo = isTurbo || isTurbo();
    frames_.addElement(new Frame(steps, loopOrNull, !turbo, turbo, currentScope()));
  }

  /** Waits, a frame at a time, while the loop says so; waits yield even in a turbo block. */
  public void pushWait(Loop whileWaiting) {
    frames_.addElement(new Frame(NO_STEPS, whileWaiting, true, isTurbo(), currentScope()));
  }

  /** A block call: its steps with a scope of their own. */
  public void pushCall(IRStep[] steps, boolean isTurbo, int parameterSet, GRuntimeValue[] parameters) {
    final boolean turbo = isTurbo || isTurbo();
    frames_.addElement(new Frame(steps, null, !turbo, turbo, new Scope(parameterSet, parameters)));
  }

  private boolean isTurbo() {
    return !frames_.isEmpty() && top().isTurbo_;
  }

  private Frame top() {
    return frames_.get(frames_.size() - 1);
  }

  Scope currentScope() {
    return top().scope_;
  }

  /** A local variable of the running script or block, made on first use. */
  public GRuntimeValue getLocal(int space, int index) {
    return currentScope().locals_.computeIfAbsent(((long)space << 32) | index, k -> new GRuntimeValue());
  }

  /** A parameter of the nearest call of the block that the set belongs to. */
  public GRuntimeValue getParameter(int parameterSet, int index) {
    for (int i = frames_.size() - 1; i >= 0; i--) {
      Scope scope = frames_.elementAt(i).scope_;
      if (scope.parameterSet_ == parameterSet) {
        return scope.parameters_[index];
      }
    }
    return new GRuntimeValue();
  }

  /** Runs until the script yields or ends. */
  public void step() {
    while (isRunning_) {
      if (frames_.isEmpty()) {
        isRunning_ = false;
        return;
      }
      final Frame frame = top();
      if (frame.next_ < frame.steps_.length) {
        if (!frame.steps_[frame.next_++].run(this)) {
          return;
        }
      } else if ((frame.loopOrNull_ != null) && frame.loopOrNull_.again(this)) {
        frame.next_ = 0;
        if (frame.yieldEachPass_) {
          return;
        }
      } else {
        frames_.remove(frames_.size() - 1);
      }
    }
  }

  /** A deleted clone's script hears no more events. */
  @Override
  public boolean requestEvents(long eventFireIndex, int displayFrameIndex) {
    if (object_.isDeleted()) {
      return false;
    }
    start(eventFireIndex);
    return true;
  }

  @Override
  public boolean isStillRunning(long eventFireIndex) {
    return isRunning_ && (eventFireIndex_ == eventFireIndex);
  }
}
