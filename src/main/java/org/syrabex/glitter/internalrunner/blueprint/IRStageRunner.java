/*
 * Holds every running object of a run and drives it one frame at a time. setObjects fills the
 * object list with the stage at index 0, whose order is both the drawing order and the click and
 * colour order, and registers flag, message, key and scene scripts with the event manager. Other
 * triggers, such as timer, backdrop, clone start and click, are found by scanning the objects'
 * processes when they happen. primaryTimestep drains the view's keys and clicks and the network
 * events, starts due timer scripts, steps each process, drops deleted objects and hands the frame
 * to the view. Clones are added by addClone and construct, and removed again when deleted or on
 * stop-all.
 */
package org.syrabex.glitter.internalrunner.blueprint;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Consumer;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.syrabex.glitter.blueprint.BPConstructorDef;
import org.syrabex.glitter.blueprint.BPEventInfo;
import org.syrabex.glitter.blueprint.BPSprite;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.general.SimpleAppError;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.internalrunner.IRAudioManager;
import org.syrabex.glitter.internalrunner.IREventManager;
import org.syrabex.glitter.internalrunner.IRNetworkControl;
import org.syrabex.glitter.internalrunner.ObjectBreakpointReachedException;
import org.syrabex.glitter.internalrunner.RunnerStage;
import org.syrabex.glitter.internalrunner.StageRunnerImpl;
import org.syrabex.glitter.internalrunner.StageRunnerThreadCallback;
import org.syrabex.glitter.internalrunner.analytics.ObjectInfoI;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.solar.pretty.SimpleStringBufferBasedPrettyPrinter;

/**
 * The running objects of a run, the stage first and then the sprites back layer first. Every
 * call comes on the runner thread, or under its lock.
 */
public final class IRStageRunner extends StageRunnerImpl {
  private final RunnerStage view_;
  private final IREventManager events_;
  private final StageRunnerThreadCallback callback_;
  private final IRNetworkControl netControl_;
  private final IRAudioManager audio_;
  /**
   * Index 0 is always the stage, and the sprites and clones follow from back to front; getStage,
   * clicked and moveLayer rely on that order.
   */
  private final SimpleVector<IRObject> objects_ = new SimpleVector<IRObject>();
  /** The base sprites, by sprite index. */
  private IRObject[] sprites_;
  private final IRCompiler compiler_;
  /**
   * Drawing queued while scripts run in a frame, handed to the view in showFrame and then cleared.
   */
  private final SimpleVector<Consumer<GraphicsContext>> penOperations_ = new SimpleVector<>();
  /**
   * Counts primary timesteps and is passed to the event manager with each queued event.
   */
  private int frameIndex_;
  private long timerStartNanos_ = System.nanoTime();
  private String answer_ = "";
  /**
   * Compared by identity, one entry per process, so each timer script starts at most once between
   * resets.
   */
  private final Set<IRProcess> timerScriptsStarted_ = Collections.newSetFromMap(new IdentityHashMap<>());
  private int sceneIndex_;
  /** In scene index order. */
  private final String[] sceneNames_;

  /** What other runners sent: network events start scripts, net messages broadcast here too. */
  private final IRNetworkControl.NetEventUserI netEvents_ = new IRNetworkControl.NetEventUserI() {
    @Override
    public void netEvent(BPEventInfo.EventKind kind) {
      // A net event starts the scripts of that kind on every object.
      fire(kind, null);
    }

    @Override
    public void netVariableChanged(int netVariableIndex, GRuntimeValue value) {
      // Net variables are only logged here; the value is dropped.
      print("A net variable came that this runner does not keep: " + netVariableIndex);
    }

    @Override
    public void netMessage(int messageIndex) {
      broadcast(new MessageIndex(messageIndex));
    }
  };

  /**
   * setObjects must run before any other call, since getStage and the sprite lookups read what it
   * stores.
   */
  IRStageRunner(RunnerStage view, IREventManager events, StageRunnerThreadCallback callback,
      IRNetworkControl netControl, IRAudioManager audio, IRCompiler compiler, String[] sceneNames) {
    view_ = view;
    events_ = events;
    callback_ = callback;
    netControl_ = netControl;
    audio_ = audio;
    compiler_ = compiler;
    sceneNames_ = sceneNames;
  }

  /**
   * Meant to be called once; a second call would append a second stage and register every script
   * again.
   */
  void setObjects(IRObject stage, IRObject[] spritesBackToFront, IRObject[] spritesByIndex) {
    objects_.addElement(stage);
    for (IRObject sprite : spritesBackToFront) {
      objects_.addElement(sprite);
    }
    sprites_ = spritesByIndex;
    // Scripts are registered only after the whole list is built.
    for (IRObject o : objects_) {
      listenFor(o);
    }
  }

  /** Registers the object's flag, message, key and scene start scripts with the event manager. */
  private void listenFor(IRObject object) {
    // A script with no trigger is never registered; it runs only if something starts it directly.
    for (IRProcess p : object.getProcesses()) {
      BPStructureSet.EventBlock trigger = p.getTriggerOrNull();
      if (trigger == null) {
        continue;
      }
      switch (trigger.getKind()) {
        case FLAG:
          events_.addFlagListener(p);
          break;
        case MESSAGE:
          events_.addBroadcastListener(trigger.getMessageOrNull(), p);
          break;
        case KEY:
          events_.addKeyPressedListener(trigger.getNameOrNull(), p);
          break;
        case SCENE_START:
          // Each scene whose name equals the trigger's name gets the script, so a name that
          // matches no scene registers nothing.
          for (int i = 0; i < sceneNames_.length; i++) {
            if (sceneNames_[i].equals(trigger.getNameOrNull())) {
              events_.addSceneStartListener(new SceneIndex(i), p);
            }
          }
          break;
        // Timer, backdrop, clone start, click and other kinds are not registered; they are found
        // by scanning when their moment comes.
        default:
          break;
      }
    }
  }

  public RunnerStage getView() {
    return view_;
  }

  public IREventManager getEvents() {
    return events_;
  }

  public IRCompiler getCompiler() {
    return compiler_;
  }

  public IRNetworkControl getNetControl() {
    return netControl_;
  }

  public IRAudioManager getAudio() {
    return audio_;
  }

  public StageRunnerThreadCallback getCallback() {
    return callback_;
  }

  public int getWidth() {
    return view_.getWidth();
  }

  public int getHeight() {
    return view_.getHeight();
  }

  public int getFrameIndex() {
    return frameIndex_;
  }

  public IRObject getStage() {
    return objects_.elementAt(0);
  }

  /** Every running object, the stage first, then back layer to front. */
  public SimpleVector<IRObject> getObjects() {
    return objects_;
  }

  public IRObject getSprite(int spriteIndex) {
    // Only base sprites are in this array, so a clone is never returned.
    return sprites_[spriteIndex];
  }

  /** The sprite (not a clone) with the name; null when none has it. */
  public IRObject findSpriteOrNull(String name) {
    // Checks only base sprites, in index order, with an exact and case-sensitive match; the first
    // match wins.
    for (IRObject s : sprites_) {
      if (s.getName().equals(name)) {
        return s;
      }
    }
    return null;
  }

  public double getTimerSeconds() {
    return (System.nanoTime() - timerStartNanos_) / 1e9;
  }

  public void resetTimer() {
    timerStartNanos_ = System.nanoTime();
    // Clearing the set lets each timer script fire again once the new count passes its time.
    timerScriptsStarted_.clear();
  }

  /** Starts each timer script whose time the timer has passed since it was last reset. */
  private void startTimerScripts() {
    for (IRObject o : objects_.toArray(new IRObject[0])) {
      for (IRProcess p : o.getProcesses()) {
        BPStructureSet.EventBlock trigger = p.getTriggerOrNull();
        // The threshold is worked out again each frame with the script's own process, and the test
        // is strictly greater: with a threshold of 2, a reading of exactly 2.0 does not start it,
        // but a later reading of 2.016 does.
        if ((trigger != null) && (trigger.getKind() == BPEventInfo.EventKind.TIMER) && !timerScriptsStarted_.contains(p)
            && (getTimerSeconds() > compiler_.value(trigger.getValueOrNull()).get(p).getDoubleValue())) {
          timerScriptsStarted_.add(p);
          // A fresh fire index makes isStillRunning false for anyone still waiting on the script's
          // earlier fire.
          p.start(events_.getEventFireIndexSource().getNextEventFireIndex());
        }
      }
    }
  }

  public int getSceneIndex() {
    return sceneIndex_;
  }

  public void goToScene(SceneIndex scene) {
    sceneIndex_ = scene.getLookupIndex();
    // The scene index changes at once, while the scene's start scripts are only queued for the
    // event manager.
    events_.queueStartScene(scene, frameIndex_);
  }

  /** Whether a pixel of the colour, of the backdrop or a sprite in front of it, lies under the object's bounds. */
  public boolean isColourUnder(IRObject object, Color colour) {
    // Samples one point per unit across the bounds, ends included: an object at (0, 0) with half
    // sizes of 2 is tested at x and y from -2 to 2, which is 25 points. colourAt leaves the object
    // itself out, so only what lies under it counts.
    for (double y = object.getY() - object.getHalfHeight(); y <= object.getY() + object.getHalfHeight(); y++) {
      for (double x = object.getX() - object.getHalfWidth(); x <= object.getX() + object.getHalfWidth(); x++) {
        if (isNear(colourAt(x, y, object), colour)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Whether the object's own costume shows the colour. */
  public boolean isColourIn(IRObject object, Color colour) {
    Image image = object.getImageOrNull();
    // With no costume image, or an image that gives no pixel reader, nothing matches.
    if (image == null || image.getPixelReader() == null) {
      return false;
    }
    // Every pixel of the costume is read until one matches.
    for (int y = 0; y < (int)image.getHeight(); y++) {
      for (int x = 0; x < (int)image.getWidth(); x++) {
        if (isNear(image.getPixelReader().getColor(x, y), colour)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean isNear(Color a, Color b) {
    // Only the sampled colour's opacity is checked; each channel must be within 0.05, so a red of
    // 0.50 matches 0.54 but not 0.56.
    return (a.getOpacity() > 0.5) && Math.abs(a.getRed() - b.getRed()) < 0.05
        && Math.abs(a.getGreen() - b.getGreen()) < 0.05 && Math.abs(a.getBlue() - b.getBlue()) < 0.05;
  }

  /** The colour shown at a stage point, leaving out one object; transparent where nothing is. */
  private Color colourAt(double x, double y, IRObject leftOut) {
    // Walks from the front object to the stage at index 0, so the first opaque hit is the one
    // shown on top.
    for (int i = objects_.size() - 1; i >= 0; i--) {
      IRObject o = objects_.elementAt(i);
      Image image = o.getImageOrNull();
      if ((o == leftOut) || !o.isVisible() || (image == null) || (image.getPixelReader() == null)) {
        continue;
      }
      double px, py;
      if (o.isStage()) {
        // Stage points are centred with y upward, and the backdrop is stretched over the whole
        // stage: on a 480 by 360 stage with a 960 by 720 image, (0, 0) maps to pixel (480, 360).
        px = (x + getWidth() / 2.0) * image.getWidth() / getWidth();
        py = (getHeight() / 2.0 - y) * image.getHeight() / getHeight();
      } else {
        // A sprite's image is centred on its position and scaled by size percent: at x 10 with
        // size 200 and an image 50 wide, point x 20 maps to 10 * 100 / 200 + 25 = 30.
        px = (x - o.getX()) * 100 / o.getSize() + image.getWidth() / 2;
        py = (o.getY() - y) * 100 / o.getSize() + image.getHeight() / 2;
      }
      // A point outside this image, or a pixel of opacity 0.5 or less, lets the object behind it
      // be tried.
      if ((px >= 0) && (py >= 0) && (px < image.getWidth()) && (py < image.getHeight())) {
        Color c = image.getPixelReader().getColor((int)px, (int)py);
        if (c.getOpacity() > 0.5) {
          return c;
        }
      }
    }
    // Transparent has opacity 0, so isNear never matches it.
    return Color.TRANSPARENT;
  }

  public String getAnswer() {
    return answer_;
  }

  void setAnswer(String answer) {
    answer_ = answer;
  }

  public void print(String text) {
    view_.getOutputLogger().log(text);
  }

  /** Reported with the script's place; the run goes on. */
  public void runtimeError(String message, CompileObjectMark mark) {
    view_.getErrorLog().addRuntimeError(new SimpleAppError(true, message, mark));
  }

  /** Starts the message's scripts; returns the fire, to wait for them. */
  public long broadcast(MessageIndex message) {
    // The returned fire index is what a caller waits on to see the message's scripts finish.
    return events_.queueBroadcast(message, frameIndex_);
  }

  public void addPenOperation(Consumer<GraphicsContext> operation) {
    penOperations_.addElement(operation);
  }

  /** Starts the scripts of the given kind of every object, or of the one object given. */
  public void fire(BPEventInfo.EventKind kind, IRObject onlyOrNull) {
    // Loops over a snapshot of the object list; each script started gets a fresh fire index, and a
    // script that is already running restarts from its first step.
    for (IRObject o : objects_.toArray(new IRObject[0])) {
      if ((onlyOrNull == null) || (onlyOrNull == o)) {
        for (IRProcess p : o.getProcesses()) {
          BPStructureSet.EventBlock trigger = p.getTriggerOrNull();
          if ((trigger != null) && (trigger.getKind() == kind)) {
            p.start(events_.getEventFireIndexSource().getNextEventFireIndex());
          }
        }
      }
    }
  }

  /** Starts the scripts that wait for the stage's new backdrop. */
  public void backdropChanged() {
    // Backdrop triggers must name the new costume exactly; a trigger with no name never matches.
    String backdrop = getStage().getCostumeName();
    for (IRObject o : objects_.toArray(new IRObject[0])) {
      for (IRProcess p : o.getProcesses()) {
        BPStructureSet.EventBlock trigger = p.getTriggerOrNull();
        if ((trigger != null) && (trigger.getKind() == BPEventInfo.EventKind.BACKDROP)
            && backdrop.equals(trigger.getNameOrNull())) {
          p.start(events_.getEventFireIndexSource().getNextEventFireIndex());
        }
      }
    }
  }

  /** A new instance of the sprite, made as a clone that runs the sprite's constructor with the arguments. */
  public IRObject construct(IRObject sprite, GRuntimeValue[] arguments) {
    // The clone is made first, so its clone start scripts are already started before the
    // constructor runs.
    IRObject made = addClone(sprite);
    BPConstructorDef constructor = ((BPSprite)sprite.getBlueprint()).getConstructorOrNull();
    if (constructor != null) {
      // A process with no body, started with fire index 0, carries the constructor as a block call
      // whose scope holds the arguments as the constructor's parameters. step runs it at once
      // until it yields or ends, so a constructor that waits has not finished when the clone is
      // returned.
      IRProcess process = made.addProcess(new IRStep[0]);
      process.start(0);
      process.pushCall(compiler_.compile(constructor.getCommands()), constructor.isTurbo(),
          constructor.getVariableSetIndex().getValue(), arguments);
      process.step();
    }
    return made;
  }

  /** Writes the object's state and variables to the console. */
  public void dump(IRObject object) {
    SimpleStringBufferBasedPrettyPrinter text = new SimpleStringBufferBasedPrettyPrinter();
    object.appendTextInfo(text);
    print(text.toString().trim());
  }

  /** The clone goes just behind its parent and hears the same events. */
  public IRObject addClone(IRObject parent) {
    // Inserting at the parent's index pushes the parent one place forward: a parent at index 3
    // ends at 4 with the clone at 3. If the parent is not in the list, indexOf gives -1 and the
    // clone goes to index 1, the back sprite.
    IRObject clone = parent.createClone(compiler_.getEventScripts(parent.getBlueprint()));
    objects_.add(Math.max(1, objects_.indexOf(parent)), clone);
    // The clone's scripts are registered before its clone start scripts are fired, and the fire is
    // limited to the clone.
    listenFor(clone);
    fire(BPEventInfo.EventKind.CLONE_START, clone);
    return clone;
  }

  /** Moves a sprite to a new place among the sprites, 1 being the back. */
  public void moveLayer(IRObject sprite, int newPosition) {
    // Removing first makes the size count only the other objects, so the clamp works on them: with
    // the stage and three sprites, position 10 becomes 3, the front, and 0 becomes 1, the back.
    objects_.remove(sprite);
    objects_.add(Math.max(1, Math.min(newPosition, objects_.size())), sprite);
  }

  @Override
  public void receiveGreenFlag() {
    // The timer is reset before the green flags go out, so timer scripts can fire again in the new
    // run.
    resetTimer();
    events_.transferGreenFlags(frameIndex_);
  }

  @Override
  public void receiveStopAll() {
    // A snapshot is needed because clones are removed from the list inside the loop; base sprites
    // and the stage stay.
    for (IRObject o : objects_.toArray(new IRObject[0])) {
      o.stopAll();
      o.say(null, false);
      if (o.isClone()) {
        o.delete();
        objects_.remove(o);
      }
    }
    audio_.stopAll();
    // Shows a frame at once so the cleared speech and stopped state appear without waiting for a
    // timestep.
    showFrame();
  }

  @Override
  public void primaryTimestep() throws ObjectBreakpointReachedException {
    // Input is taken in a fixed order before any script runs: keys, then clicks, then network
    // events, then timer scripts.
    events_.clearMessageLookup();
    for (String key = view_.pollKeyPress(); key != null; key = view_.pollKeyPress()) {
      events_.transferKeyPressed(key, frameIndex_);
    }
    for (double[] click = view_.pollClick(); click != null; click = view_.pollClick()) {
      clicked(click[0], click[1]);
    }
    netControl_.transferEvents(netEvents_);
    startTimerScripts();
    // A snapshot of the list, so clones made while stepping are not stepped until the next frame.
    for (IRObject o : objects_.toArray(new IRObject[0])) {
      for (IRProcess p : o.getProcesses()) {
        // Checked before each process, since an earlier process may have deleted this object
        // during the same loop.
        if (!o.isDeleted()) {
          p.step();
        }
      }
    }
    // Deleted objects leave the list only after all stepping, so the snapshot above stays
    // consistent.
    objects_.removeIf(IRObject::isDeleted);
    showFrame();
    // The index advances after the frame is shown, so events queued during this frame carry the
    // old index.
    frameIndex_++;
  }

  /** The front sprite under the click hears it; the stage when none is there. */
  private void clicked(double x, double y) {
    // Stops before index 0, so the stage is only the fallback.
    for (int i = objects_.size() - 1; i > 0; i--) {
      if (objects_.elementAt(i).isTouchingPoint(x, y)) {
        fire(BPEventInfo.EventKind.CLICKED, objects_.elementAt(i));
        return;
      }
    }
    fire(BPEventInfo.EventKind.CLICKED, getStage());
  }

  private void showFrame() {
    SimpleVector<RunnerStage.SpriteView> views = new SimpleVector<RunnerStage.SpriteView>();
    StringBuilder speech = new StringBuilder();
    for (IRObject o : objects_) {
      RunnerStage.SpriteView view = o.createViewOrNull();
      if (view != null) {
        views.addElement(view);
      }
      if (o.getSayTextOrNull() != null) {
        // Each speaking object adds a line such as "Cat: hello" or "Cat thinks: hmm".
        speech.append(o.getName()).append(o.isThinking() ? " thinks: " : ": ").append(o.getSayTextOrNull())
            .append('\n');
      }
    }
    // The queued drawing is copied before the clear, so the view gets this frame's operations
    // while new ones start an empty queue.
    SimpleVector<Consumer<GraphicsContext>> pen = new SimpleVector<>();
    pen.addAll(penOperations_);
    penOperations_.clear();
    view_.showFrame(getStage().getImageOrNull(), views, pen);
    view_.getSpeechArea().showSpeech(speech.toString().trim());
  }

  @Override
  public void getObjectInfo(SimpleVector<ObjectInfoI> store) {
    // Includes the stage and every clone still in the list.
    store.addAll(objects_);
  }
}
