/*
 * Compiles a blueprint's command sets into arrays of IRStep that the runner executes, and caches
 * each array by the identity of its set. A StepList receives the set's commands as callbacks and
 * appends one step per command; value expressions are compiled once through a shared
 * IRValueCompiler and only evaluated when a step runs in a process. A step returns true to let its
 * process carry on with the next step and false to yield. Waiting commands push a wait whose
 * predicate stays true while the wait lasts, and blocks push their compiled body as a loop whose
 * repeat condition is checked after each pass. Some bodies are compiled while the enclosing set is
 * compiled, others the first time their step runs, so compile is synchronized.
 */
package org.syrabex.glitter.internalrunner.blueprint;

import java.util.IdentityHashMap;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

import javafx.scene.paint.Color;

import org.syrabex.glitter.blueprint.AbstractBPObject;
import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPContinuousBlockSet;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.BPRotationStyle;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.LocalFunctionIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.general.index.SoundIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.internalrunner.IRNetworkControl;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * Turns the blueprint's command sets into the runner's steps, once per set: the sets replay the
 * calls they were made with onto a StepList, one small step a command.
 */
public final class IRCompiler {
  /**
   * Keyed by object identity, not equals: two distinct sets with the same commands are compiled
   * separately, and a set reached again gets the same array.
   */
  private final IdentityHashMap<Object, IRStep[]> compiled_ = new IdentityHashMap<Object, IRStep[]>();
  private final IRValueCompiler values_ = new IRValueCompiler();
  /**
   * Shared empty body, used for null entries and for an if with no else branch.
   */
  private static final IRStep[] NO_STEPS = new IRStep[0];

  public synchronized IRStep[] compile(BCommandSet commands) {
    IRStep[] result = compiled_.get(commands);
    if (result == null) {
      StepList list = new StepList();
      // The set replays its commands onto the list. Nested blocks such as the branches of an if
      // call back into compile while this thread holds the lock, which Java's reentrant monitors
      // allow.
      commands.queryCommands(list);
      result = list.toArray();
      compiled_.put(commands, result);
    }
    return result;
  }

  /**
   * Same cache as above, for continuous block sets. It is reached both while building a list and
   * from addContinousBlock.
   */
  private synchronized IRStep[] compile(BPContinuousBlockSet block) {
    IRStep[] result = compiled_.get(block);
    if (result == null) {
      StepList list = new StepList();
      block.queryCommands(list);
      result = list.toArray();
      compiled_.put(block, result);
    }
    return result;
  }

  IRStep[][] getEventScripts(AbstractBPObject object) {
    return compileAll(object.getEventBlocks());
  }

  IRStep[][] getFunctions(AbstractBPObject object) {
    return compileAll(object.getFunctions());
  }

  /**
   * Keeps the position of each set, so an index into the object's functions or event blocks also
   * indexes the result; a null set becomes an empty body rather than a gap.
   */
  private IRStep[][] compileAll(BCommandSet[] sets) {
    IRStep[][] result = new IRStep[sets.length][];
    for (int i = 0; i < sets.length; i++) {
      result[i] = (sets[i] == null) ? NO_STEPS : compile(sets[i]);
    }
    return result;
  }

  public IRValue value(BPItemI item) {
    return values_.compile(item);
  }

  /**
   * The three helpers evaluate a value in the given process and read it as a number, text or truth
   * value.
   */
  static double num(IRValue value, IRProcess p) {
    return value.get(p).getDoubleValue();
  }

  static String text(IRValue value, IRProcess p) {
    return value.get(p).getStringValue();
  }

  static boolean truth(IRValue value, IRProcess p) {
    return value.get(p).getBooleanValue();
  }

  /** A fresh copy of each value, for a call's parameters. */
  static GRuntimeValue[] copyAll(IRValue[] values, IRProcess p) {
    // The values are evaluated in the caller's process when the call step runs, so the callee sees
    // the argument values as they were at that moment.
    GRuntimeValue[] result = new GRuntimeValue[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = new GRuntimeValue();
      values[i].get(p).copyTo(result[i], null);
    }
    return result;
  }

  /** Seconds from now, as the runner's clock counts. */
  static long deadline(double seconds) {
    // Compared against System.nanoTime by the waits. For example 1.5 seconds gives now plus
    // 1,500,000,000 ns; zero or negative seconds give a deadline already passed, so a wait on it
    // ends the first time it is checked.
    return System.nanoTime() + (long)(seconds * 1e9);
  }

  static Color toColour(GRuntimeValue value) {
    // Text is read as a web colour name or code; text that Color.web cannot parse gives black
    // instead of an exception.
    if (value.getKind() == GRuntimeValue.Kind.STRING) {
      try {
        return Color.web(value.getStringValue());
      } catch (IllegalArgumentException e) {
        return Color.BLACK;
      }
    }
    // A number is read as 0xRRGGBB and only its low 24 bits count. For example 16744448 is
    // 0xFF8000, giving red 255, green 128 and blue 0.
    long rgb = value.getIntValue();
    return Color.rgb((int)(rgb >> 16) & 255, (int)(rgb >> 8) & 255, (int)rgb & 255);
  }

  /**
   * The steps of one command set. Commands of an object act on the running process's object;
   * the mark given with setAsGeneralAppTarget is where their runtime errors are reported.
   */
  private final class StepList implements BCommandSet.CommandTargetI, BCommandSet.GeneralAppYieldingTargetI,
      BPImmediateCommandSetTargetI, BPImmediateCommandSetTargetI.GeneralAppTargetI,
      BPImmediateCommandSetTargetI.C64TargetI {
    /**
     * The steps in the order the set replayed its commands.
     */
    private final SimpleVector<IRStep> steps_ = new SimpleVector<IRStep>();
    /**
     * Stays NULL_MARK until one of the setAs...Target calls gives a mark.
     */
    private CompileObjectMark mark_ = CompileObjectMark.NULL_MARK;

    IRStep[] toArray() {
      // Copies into an array of exactly the right size.
      return steps_.copyInto(new IRStep[steps_.size()]);
    }

    private void add(IRStep step) {
      steps_.addElement(step);
    }

    /** A command that never yields. */
    private void act(Consumer<IRProcess> action) {
      // Returning true lets the process go straight on to the next step.
      steps_.addElement(p -> {
        action.accept(p);
        return true;
      });
    }

    private IRValue v(BPItemI item) {
      return value(item);
    }

    private IRValue[] v(BPItemI[] items) {
      IRValue[] result = new IRValue[items.length];
      for (int i = 0; i < items.length; i++) {
        result[i] = value(items[i]);
      }
      return result;
    }

    /** Glides the object to where target gives, over the seconds, a frame at a time. */
    private void glide(ToDoubleFunction<IRProcess> targetX, ToDoubleFunction<IRProcess> targetY, BPItemI timeValue) {
      // Compiled once here; evaluated each time the glide starts.
      IRValue time = v(timeValue);
      act(p -> {
        IRObject o = p.getObject();
        // Start and target are read once at the start, so a moving target such as the mouse or
        // another sprite is glided to where it was then.
        double fromX = o.getX(), fromY = o.getY(), toX = targetX.applyAsDouble(p), toY = targetY.applyAsDouble(p);
        long start = System.nanoTime();
        // Negative times count as zero.
        double nanos = Math.max(0, num(time, p)) * 1e9;
        p.pushWait(q -> {
          // The fraction of the time passed, capped at 1. For a 2 second glide checked after 0.5
          // seconds it is 0.25, placing the object a quarter of the way. A zero time gives 1 at
          // once, so the object jumps. The wait ends on the check that moves it exactly onto the
          // target.
          double done = (nanos <= 0) ? 1 : Math.min(1, (System.nanoTime() - start) / nanos);
          o.moveTo(fromX + (toX - fromX) * done, fromY + (toY - fromY) * done);
          return done < 1;
        });
      });
    }

    private void speak(BPItemI textValue, BPItemI durationValueOrNull, boolean isThinking) {
      IRValue text = v(textValue);
      // With no duration the speech stays up and the script goes on at once.
      IRValue duration = (durationValueOrNull == null) ? null : v(durationValueOrNull);
      act(p -> {
        IRObject o = p.getObject();
        // The speech shows at once; with a duration the wait clears it with say(null, false) when
        // the deadline passes, before the wait ends.
        o.say(text(text, p), isThinking);
        if (duration != null) {
          long end = deadline(num(duration, p));
          p.pushWait(q -> {
            if (System.nanoTime() < end) {
              return true;
            }
            o.say(null, false);
            return false;
          });
        }
      });
    }

    private void promise(BPItemI expressionValue, BCommandSet thenOrNull, BCommandSet failOrNull) {
      IRValue promised = v(expressionValue);
      add(p -> {
        // Whether the expression failed is judged by the process's error count growing while it is
        // evaluated, not by an exception.
        int errorsBefore = p.getErrorCount();
        promised.get(p);
        // A failed evaluation runs the fail branch and anything else runs the then branch; a null
        // branch means nothing further runs.
        BCommandSet next = (p.getErrorCount() > errorsBefore) ? failOrNull : thenOrNull;
        if (next != null) {
          // The chosen branch is compiled the first time this step reaches it, then taken from the
          // cache, and pushed to run once with no repeat condition.
          p.pushLoop(compile(next), null, false);
        }
        return true;
      });
    }

    // ---- commands that may yield

    @Override
    public void addContinousBlock(BPContinuousBlockSet block) {
      // A continuous block's steps are copied into this list instead of being pushed as a loop, so
      // they run as part of this body.
      for (IRStep step : compile(block)) {
        add(step);
      }
    }

    @Override
    public BCommandSet.GeneralAppYieldingTargetI setAsGeneralAppYieldingTarget(CompileObjectMark parseMark) {
      // Later commands that capture mark_ report their errors at this mark.
      mark_ = parseMark;
      return this;
    }

    @Override
    public void addWaitUntil(BPItemI conditionalValue) {
      IRValue c = v(conditionalValue);
      // The wait lasts while the predicate is true, so waiting until a condition means waiting
      // while it is false; the condition is evaluated in the waiting process q.
      act(p -> p.pushWait(q -> !truth(c, q)));
    }

    @Override
    public void addWaitWhile(BPItemI conditionalValue) {
      IRValue c = v(conditionalValue);
      act(p -> p.pushWait(q -> truth(c, q)));
    }

    @Override
    public void addWaitTime(BPItemI timeValue) {
      IRValue time = v(timeValue);
      act(p -> {
        long end = deadline(num(time, p));
        // The deadline is fixed when the step runs, so the time value is read once per wait.
        p.pushWait(q -> System.nanoTime() < end);
      });
    }

    @Override
    public void addYield() {
      // Does nothing but yield, ending the process's turn for this frame.
      add(p -> false);
    }

    @Override
    public void addGlideToXY(BPItemI xValue, BPItemI yValue, BPItemI timeValue) {
      IRValue x = v(xValue), y = v(yValue);
      glide(p -> num(x, p), p -> num(y, p), timeValue);
    }

    @Override
    public void addGlideToSprite(BaseSpriteIndexType spriteIndex, BPItemI timeValue) {
      int index = spriteIndex.getValue();
      // The sprite index is fixed when compiling; the sprite itself and its position are looked up
      // when the glide starts.
      glide(p -> p.getRunner().getSprite(index).getX(), p -> p.getRunner().getSprite(index).getY(), timeValue);
    }

    @Override
    public void addGlideToRandom(BPItemI timeValue) {
      // A random point on the stage: with a width of 480, (random − 0.5) × 480 lies from −240 up
      // to just under 240.
      glide(p -> (Math.random() - 0.5) * p.getRunner().getWidth(), p -> (Math.random() - 0.5) * p.getRunner().getHeight(),
          timeValue);
    }

    @Override
    public void addGlideToMouse(BPItemI timeValue) {
      glide(p -> p.getRunner().getView().getMouseX(), p -> p.getRunner().getView().getMouseY(), timeValue);
    }

    @Override
    public void addBroadcastAndWait(MessageIndex messageIndex) {
      act(p -> {
        // broadcast returns a value naming this firing; the wait lasts while the scripts it
        // started are still running.
        long fire = p.getRunner().broadcast(messageIndex);
        p.pushWait(q -> q.getRunner().getEvents().isBroadcastStillRunning(messageIndex, fire));
      });
    }

    @Override
    public void addCallLocalBlock(LocalFunctionIndex index, boolean isTurbo, BPItemI[] arguments,
        VariableSetIndex variableSetIndex, CompileObjectMark parseMark) {
      IRValue[] args = v(arguments);
      int function = index.getLookupIndex();
      int set = variableSetIndex.getValue();
      // The function is looked up by its lookup index on the running process's own object when the
      // step runs.
      act(p -> p.pushCall(p.getObject().getFunction(function), isTurbo, set, copyAll(args, p)));
    }

    @Override
    public void addSayNormal(BPItemI textValue, BPItemI durationValue) {
      speak(textValue, durationValue, false);
    }

    @Override
    public void addThinkNormal(BPItemI textValue, BPItemI durationValue) {
      speak(textValue, durationValue, true);
    }

    @Override
    public void addAskNormal(BPItemI textValue) {
      IRValue text = v(textValue);
      act(p -> {
        // A one-element array lets the answer callback set a flag that the wait reads.
        boolean[] answered = new boolean[1];
        IRStageRunner runner = p.getRunner();
        // The answer is stored on the runner before the flag is set.
        runner.getView().getSpeechArea().ask(text(text, p), answer -> {
          runner.setAnswer(answer);
          answered[0] = true;
        });
        p.pushWait(q -> !answered[0]);
      });
    }

    @Override
    public void addSimplePause(CompileObjectMark parseMark) {
      add(p -> {
        // The pause is reported to the runner's callback and the process then yields.
        p.getRunner().getCallback().codeRegistersPause(parseMark);
        return false;
      });
    }

    /** "break;", which the language allows only inside a loop. */
    @Override
    public void addSimpleBreak(CompileObjectMark parseMark) {
      // Leaves the innermost loop of the process and carries on in the same turn.
      act(IRProcess::breakLoop);
    }

    @Override
    public void addStopThisScript() {
      add(p -> {
        // Yields after stopping, so no further step of this script runs in this turn.
        p.stop();
        return false;
      });
    }

    @Override
    public void addStopAllObjectScripts() {
      add(p -> {
        p.getObject().stopAll();
        return false;
      });
    }

    @Override
    public void addStopAllScripts() {
      add(p -> {
        p.getRunner().receiveStopAll();
        return false;
      });
    }

    @Override
    public void addDeleteClone() {
      add(p -> {
        // On an object that is not a clone the command does nothing and the script carries on.
        if (!p.getObject().isClone()) {
          return true;
        }
        p.getObject().delete();
        return false;
      });
    }

    @Override
    public void addIfBlock(BPItemI conditionalValue, BCommandSet trueCommands) {
      // The compiled branches are captured by ifElse below.
      ifElse(conditionalValue, compile(trueCommands), NO_STEPS);
    }

    @Override
    public void addIfElseBlock(BPItemI conditionalValue, BCommandSet trueCommands, BCommandSet falseCommands) {
      ifElse(conditionalValue, compile(trueCommands), compile(falseCommands));
    }

    /** Both branches are compiled here, so running the if only picks one. */
    private void ifElse(BPItemI conditionalValue, IRStep[] yes, IRStep[] no) {
      IRValue c = v(conditionalValue);
      // The chosen branch is pushed to run once, with no repeat condition.
      act(p -> p.pushLoop(truth(c, p) ? yes : no, null, false));
    }

    @Override
    public void addPromiseWithThenBlock(BPItemI expressionValue, BCommandSet thenCommands) {
      promise(expressionValue, thenCommands, null);
    }

    @Override
    public void addPromiseWithFailBlock(BPItemI expressionValue, BCommandSet failCommands) {
      promise(expressionValue, null, failCommands);
    }

    @Override
    public void addPromiseWithThenAndFailBlock(BPItemI expressionValue, BCommandSet thenCommands,
        BCommandSet failCommands) {
      promise(expressionValue, thenCommands, failCommands);
    }

    @Override
    public void addForeverBlock(BCommandSet commands, boolean isStrongThread) {
      // The repeat condition is always true, so the loop ends only by break or stop. The body is
      // compiled when the forever step first runs.
      act(p -> p.pushLoop(compile(commands), q -> true, isStrongThread));
    }

    @Override
    public void addRepeatCountBlock(BPItemI loopCountValue, BCommandSet commands, boolean isStrongThread,
        CompileObjectMark parseMark) {
      IRValue count = v(loopCountValue);
      act(p -> {
        // The count is rounded once, when the loop starts: 2.6 repeats 3 times. With left at 3,
        // the checks after each pass give 2, 1 and then 0, so the body runs exactly three times; a
        // count of zero or less pushes nothing. The array lets the condition lambda count down.
        long[] left = { Math.round(num(count, p)) };
        if (left[0] > 0) {
          p.pushLoop(compile(commands), q -> --left[0] > 0, isStrongThread);
        }
      });
    }

    @Override
    public void addWhileLoopBlock(BPItemI conditionalValue, BCommandSet commands, boolean isStrongThread) {
      IRValue c = v(conditionalValue);
      act(p -> {
        // The condition is tested once before the first pass, so a loop whose condition starts
        // false pushes nothing; after that the condition is tested after each pass.
        if (truth(c, p)) {
          p.pushLoop(compile(commands), q -> truth(c, q), isStrongThread);
        }
      });
    }

    @Override
    public void addPlaySoundStringAndWait(BPItemI nameValue, CompileObjectMark parseMark) {
      IRValue name = v(nameValue);
      act(p -> {
        // The wait lasts as many seconds as play returns for this sound.
        long end = deadline(p.getRunner().getAudio().play(text(name, p), p, parseMark));
        p.pushWait(q -> System.nanoTime() < end);
      });
    }

    @Override
    public void addPlaySoundAndWait(SoundIndex soundIndex, CompileObjectMark parseMark) {
      act(p -> {
        long end = deadline(p.getRunner().getAudio().play(soundIndex, p, parseMark));
        p.pushWait(q -> System.nanoTime() < end);
      });
    }

    @Override
    public void addGoScene(SceneIndex sceneIndex, CompileObjectMark parseMark) {
      add(p -> {
        // Yields after changing the scene, so the rest of this script waits for a later turn.
        p.getRunner().goToScene(sceneIndex);
        return false;
      });
    }

    // ---- commands that run without yielding

    @Override
    public void addError(String message, CompileObjectMark parseMark) {
      // The error is reported when the step runs, not when the set is compiled.
      act(p -> p.error(message, parseMark));
    }

    @Override
    public void addTrack(BPTrack track, BPItemI value) {
      IRValue tracked = v(value);
      // The tracked value is shown as text under the track's mark index.
      act(p -> p.getRunner().getView().getDebugTracker().showTrackedValue(track.getMarkIndex().getValue(), text(tracked, p)));
    }

    @Override
    public void addIfBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands) {
      // The same if forms for continuous block sets; both branches are compiled here too.
      ifElse(conditionalValue, compile(trueCommands), NO_STEPS);
    }

    @Override
    public void addIfElseBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands,
        BPContinuousBlockSet falseCommands) {
      ifElse(conditionalValue, compile(trueCommands), compile(falseCommands));
    }

    private String join(IRValue[] values, IRProcess p) {
      // The texts are joined with no separator: "a" and "b" print as "ab".
      StringBuilder text = new StringBuilder();
      for (IRValue value : values) {
        text.append(text(value, p));
      }
      return text.toString();
    }

    @Override
    public void addPrint(BPItemI[] values) {
      IRValue[] printed = v(values);
      // print goes to the runner's output; lprint below goes to standard output.
      act(p -> p.getRunner().print(join(printed, p)));
    }

    @Override
    public void addLPrint(BPItemI[] values) {
      IRValue[] printed = v(values);
      act(p -> System.out.println(join(printed, p)));
    }

    @Override
    public void addBroadcast(MessageIndex messageIndex) {
      // Starts the receivers and carries on at once, unlike broadcast and wait.
      act(p -> p.getRunner().broadcast(messageIndex));
    }

    @Override
    public void addSetFileVariable(int index, BPItemI value, CompileObjectMark parseMark) {
      IRValue set = v(value);
      // The value is copied into the running object's variable slot at that index; copy errors are
      // reported at the given mark.
      act(p -> set.get(p).copyTo(p.getObject().getVariable(index), parseMark));
    }

    @Override
    public void addSetLocalVariable(VariableSpaceIndex space, int index, BPItemI value, CompileObjectMark parseMark) {
      IRValue set = v(value);
      int spaceValue = space.getValue();
      // Writes into the process's local variable space at that index.
      act(p -> set.get(p).copyTo(p.getLocal(spaceValue, index), parseMark));
    }

    @Override
    public BPImmediateCommandSetTargetI.GeneralAppTargetI setAsGeneralAppTarget(CompileObjectMark parseMark) {
      mark_ = parseMark;
      return this;
    }

    @Override
    public BPImmediateCommandSetTargetI.C64TargetI setAsC64Target(CompileObjectMark parseMark) {
      // Each setAs...Target call only records the mark and returns this list, so every command
      // kind is added to the same list.
      mark_ = parseMark;
      return this;
    }

    // ---- motion

    @Override
    public void addMoveForward(BPItemI distance) {
      IRValue d = v(distance);
      act(p -> p.getObject().moveForward(num(d, p)));
    }

    @Override
    public void addSpriteTurn(boolean isTurnRight, BPItemI angle) {
      IRValue a = v(angle);
      // Turning right adds the angle and turning left subtracts it: from direction 90, a left turn
      // of 30 gives 60.
      act(p -> p.getObject().setDirection(p.getObject().getDirection() + (isTurnRight ? 1 : -1) * num(a, p)));
    }

    @Override
    public void addSetHeading(BPItemI heading) {
      IRValue h = v(heading);
      act(p -> p.getObject().setDirection(num(h, p)));
    }

    /** An angle counts anticlockwise from the right, as in maths. */
    @Override
    public void addSetAngle(BPItemI angle) {
      IRValue a = v(angle);
      // Converted to a heading: an angle of 0 gives direction 90 and an angle of 90 gives
      // direction 0.
      act(p -> p.getObject().setDirection(90 - num(a, p)));
    }

    @Override
    public void addGoToXY(BPItemI x, BPItemI y) {
      IRValue xv = v(x), yv = v(y);
      act(p -> p.getObject().moveTo(num(xv, p), num(yv, p)));
    }

    @Override
    public void addGoToMouse() {
      act(p -> p.getObject().moveTo(p.getRunner().getView().getMouseX(), p.getRunner().getView().getMouseY()));
    }

    @Override
    public void addGoToRandom() {
      act(p -> p.getObject().moveTo((Math.random() - 0.5) * p.getRunner().getWidth(),
          (Math.random() - 0.5) * p.getRunner().getHeight()));
    }

    @Override
    public void addGoToSprite(BaseSpriteIndexType spriteIndex) {
      int index = spriteIndex.getValue();
      act(p -> {
        // The other sprite is looked up when the step runs, so its current position is used.
        IRObject other = p.getRunner().getSprite(index);
        p.getObject().moveTo(other.getX(), other.getY());
      });
    }

    @Override
    public void addPointToMouse() {
      act(p -> p.getObject().pointTowards(p.getRunner().getView().getMouseX(), p.getRunner().getView().getMouseY()));
    }

    @Override
    public void addPointToSprite(BaseSpriteIndexType spriteIndex) {
      int index = spriteIndex.getValue();
      act(p -> {
        IRObject other = p.getRunner().getSprite(index);
        p.getObject().pointTowards(other.getX(), other.getY());
      });
    }

    /** The named sprite, or null after reporting that none has the name. */
    private IRObject named(IRValue name, IRProcess p, CompileObjectMark mark) {
      // The name is evaluated in the running process; a null result is already reported, so
      // callers only skip the move or turn.
      String spriteName = text(name, p);
      IRObject other = p.getRunner().findSpriteOrNull(spriteName);
      if (other == null) {
        p.error("No sprite is named " + spriteName, mark);
      }
      return other;
    }

    @Override
    public void addGoToSpriteByName(BPItemI spriteName) {
      IRValue name = v(spriteName);
      // mark_ is copied when the command is added, so the step keeps the mark current at that
      // point even if a later setAs...Target call changes mark_.
      CompileObjectMark mark = mark_;
      act(p -> {
        IRObject other = named(name, p, mark);
        if (other != null) {
          p.getObject().moveTo(other.getX(), other.getY());
        }
      });
    }

    @Override
    public void addPointToSpriteByName(BPItemI spriteName) {
      IRValue name = v(spriteName);
      CompileObjectMark mark = mark_;
      act(p -> {
        IRObject other = named(name, p, mark);
        if (other != null) {
          p.getObject().pointTowards(other.getX(), other.getY());
        }
      });
    }

    @Override
    public void addSetSpriteX(BPItemI x) {
      IRValue xv = v(x);
      // Only x changes; y is read from the object as it is now.
      act(p -> p.getObject().moveTo(num(xv, p), p.getObject().getY()));
    }

    @Override
    public void addSetSpriteY(BPItemI y) {
      IRValue yv = v(y);
      act(p -> p.getObject().moveTo(p.getObject().getX(), num(yv, p)));
    }

    @Override
    public void addCheckEdgeBounce() {
      act(p -> p.getObject().bounceOffEdge());
    }

    @Override
    public void addSetNormalRotate() {
      // The rotation style fields are set directly, so the change shows when the sprite is next
      // drawn.
      act(p -> p.getObject().rotationStyle_ = BPRotationStyle.NORMAL);
    }

    @Override
    public void addSetLeftRightRotate() {
      act(p -> p.getObject().rotationStyle_ = BPRotationStyle.LEFT_RIGHT);
    }

    @Override
    public void addSetNoRotate() {
      act(p -> p.getObject().rotationStyle_ = BPRotationStyle.NONE);
    }

    // ---- looks

    @Override
    public void addSaySimple(BPItemI text) {
      // A say with no duration, so no wait is pushed.
      speak(text, null, false);
    }

    @Override
    public void addShowSprite() {
      act(p -> p.getObject().isVisible_ = true);
    }

    @Override
    public void addHideSprite() {
      act(p -> p.getObject().isVisible_ = false);
    }

    @Override
    public void addNextCostume() {
      // Only asks for the next index; what happens past the last costume is left to setCostume.
      act(p -> p.getObject().setCostume(p.getObject().getCostume() + 1));
    }

    @Override
    public void addNextBackdrop() {
      act(p -> {
        IRObject stage = p.getRunner().getStage();
        stage.setCostume(stage.getCostume() + 1);
        // The runner is told after the stage's costume changes, so it can react to the new
        // backdrop.
        p.getRunner().backdropChanged();
      });
    }

    @Override
    public void addSetCostumeByIndex(BPItemI index, int firstCostumeIndex, CompileObjectMark parseMark) {
      IRValue i = v(index);
      // The script's index is rounded and made zero-based: 3 with a first costume index of 1
      // selects costume 2.
      act(p -> p.getObject().setCostume((int)Math.round(num(i, p)) - firstCostumeIndex));
    }

    @Override
    public void addSetCostumeByName(BPItemI name, CompileObjectMark parseMark) {
      IRValue n = v(name);
      act(p -> setCostumeByName(p, p.getObject(), text(n, p), parseMark));
    }

    private void setCostumeByName(IRProcess p, IRObject o, String name, CompileObjectMark mark) {
      // A negative index means no costume has the name; the error is reported and the costume is
      // left unchanged.
      int index = o.findCostume(name);
      if (index < 0) {
        p.error("No costume is named " + name, mark);
      } else {
        o.setCostume(index);
      }
    }

    @Override
    public void addSetBackdropByName(BPItemI name, CompileObjectMark parseMark) {
      IRValue n = v(name);
      act(p -> {
        setCostumeByName(p, p.getRunner().getStage(), text(n, p), parseMark);
        p.getRunner().backdropChanged();
      });
    }

    @Override
    public void addSetSize(BPItemI size) {
      IRValue s = v(size);
      // Sizes below zero are stored as zero.
      act(p -> p.getObject().size_ = Math.max(0, num(s, p)));
    }

    @Override
    public void addAddToSize(BPItemI change) {
      IRValue c = v(change);
      act(p -> p.getObject().size_ = Math.max(0, p.getObject().getSize() + num(c, p)));
    }

    @Override
    public void addSetGhostEffect(BPItemI value) {
      IRValue g = v(value);
      // The ghost value is stored as given, with no clamping here.
      act(p -> p.getObject().ghost_ = num(g, p));
    }

    @Override
    public void addChangeGhostEffect(BPItemI change) {
      IRValue c = v(change);
      act(p -> p.getObject().ghost_ += num(c, p));
    }

    @Override
    public void addToFront() {
      // Integer.MAX_VALUE asks for the frontmost layer; going to the back asks for position 1.
      act(p -> p.getRunner().moveLayer(p.getObject(), Integer.MAX_VALUE));
    }

    @Override
    public void addToBack() {
      act(p -> p.getRunner().moveLayer(p.getObject(), 1));
    }

    @Override
    public void addLayerStep(BPItemI layerCount, boolean isForward) {
      IRValue c = v(layerCount);
      act(p -> {
        IRStageRunner runner = p.getRunner();
        // The count is rounded and added to the object's current position: an object at 4 going
        // back 2 steps is asked to move to 2.
        int steps = (int)Math.round(num(c, p));
        runner.moveLayer(p.getObject(), runner.getObjects().indexOf(p.getObject()) + (isForward ? steps : -steps));
      });
    }

    /** The run draws every frame, so this only yields to let the frame be drawn. */
    @Override
    public void addDisplayUpdate(CompileObjectMark parseMark) {
      add(p -> false);
    }

    // ---- sound

    @Override
    public void addPlaySoundString(BPItemI name, CompileObjectMark parseMark) {
      IRValue n = v(name);
      act(p -> p.getRunner().getAudio().play(text(n, p), p, parseMark));
    }

    // ---- pen

    @Override
    public void addSetPenDown() {
      act(p -> p.getObject().setPenDown(true));
    }

    @Override
    public void addSetPenUp() {
      act(p -> p.getObject().setPenDown(false));
    }

    @Override
    public void addClearGraphics() {
      // The clear is queued as a pen operation over the whole canvas, so it runs in order with the
      // pen drawing around it.
      act(p -> p.getRunner().addPenOperation(gc -> gc.clearRect(0, 0, gc.getCanvas().getWidth(), gc.getCanvas().getHeight())));
    }

    @Override
    public void addStampCostume() {
      act(p -> p.getObject().stamp());
    }

    @Override
    public void addSetPenColour(BPItemI colour) {
      IRValue c = v(colour);
      act(p -> p.getObject().setPenColour(toColour(c.get(p))));
    }

    @Override
    public void addSetPenSize(BPItemI size) {
      IRValue s = v(size);
      // Pen sizes below 1 become 1: a size of 0.5 draws as 1.
      act(p -> p.getObject().penSize_ = Math.max(1, num(s, p)));
    }

    @Override
    public void addChangePenSize(BPItemI change) {
      IRValue c = v(change);
      act(p -> p.getObject().penSize_ = Math.max(1, p.getObject().penSize_ + num(c, p)));
    }

    /** Hue, saturation, brightness and transparency are 0 to 100, as on a colour wheel. */
    private void penPart(BPItemI valueItem, int part, boolean isChange, double scale) {
      IRValue value = v(valueItem);
      // Part 0 is hue, 1 saturation, 2 brightness and 3 transparency; the value is scaled, then
      // set or added depending on isChange.
      act(p -> p.getObject().setPenPart(part, num(value, p) * scale, isChange));
    }

    @Override
    public void addSetPenHueTo(BPItemI hue) {
      penPart(hue, 0, false, 1);
    }

    @Override
    public void addChangePenHue(BPItemI change) {
      penPart(change, 0, true, 1);
    }

    /** The older colour numbers run from 0 to 200 round the wheel. */
    @Override
    public void addSetPenHueToS2(BPItemI hue) {
      // The scale of 0.5 maps the older numbers onto the newer range: 200 becomes 100.
      penPart(hue, 0, false, 0.5);
    }

    @Override
    public void addChangePenHueS2(BPItemI change) {
      penPart(change, 0, true, 0.5);
    }

    @Override
    public void addSetPenSaturationTo(BPItemI saturation) {
      penPart(saturation, 1, false, 1);
    }

    @Override
    public void addChangePenSaturation(BPItemI change) {
      penPart(change, 1, true, 1);
    }

    @Override
    public void addSetPenBrightness(BPItemI brightness) {
      penPart(brightness, 2, false, 1);
    }

    @Override
    public void addChangePenBrightness(BPItemI change) {
      penPart(change, 2, true, 1);
    }

    /** Shade is the older name of brightness. */
    @Override
    public void addSetPenShade(BPItemI shade) {
      // Shade maps onto part 2, the same part as brightness.
      penPart(shade, 2, false, 1);
    }

    @Override
    public void addChangePenShade(BPItemI change) {
      penPart(change, 2, true, 1);
    }

    @Override
    public void addSetPenTransparency(BPItemI transparency) {
      penPart(transparency, 3, false, 1);
    }

    @Override
    public void addChangePenTransparency(BPItemI change) {
      penPart(change, 3, true, 1);
    }

    // ---- control and sensing

    @Override
    public void addResetTimer() {
      act(p -> p.getRunner().resetTimer());
    }

    @Override
    public void addStopOtherScripts() {
      act(p -> {
        // Stops every process of this object except the one running this step, which carries on.
        for (IRProcess other : p.getObject().getProcesses()) {
          if (other != p) {
            other.stop();
          }
        }
      });
    }

    @Override
    public void addSelfClone() {
      act(p -> p.getRunner().addClone(p.getObject()));
    }

    @Override
    public void addCloneSprite(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
      int index = spriteIndex.getValue();
      // The sprite to clone is looked up when the step runs.
      act(p -> p.getRunner().addClone(p.getRunner().getSprite(index)));
    }

    @Override
    public void addConstructNewSprite(BaseSpriteIndexType spriteIndex, BPItemI[] arguments, CompileObjectMark parseMark) {
      IRValue[] args = v(arguments);
      int index = spriteIndex.getValue();
      // Constructs a new object from the sprite with fresh copies of the argument values.
      act(p -> p.getRunner().construct(p.getRunner().getSprite(index), copyAll(args, p)));
    }

    // ---- debug

    @Override
    public void addDumpMyVars() {
      act(p -> p.getRunner().dump(p.getObject()));
    }

    @Override
    public void addDumpStageVars() {
      act(p -> p.getRunner().dump(p.getRunner().getStage()));
    }

    @Override
    public void addDumpAllVars() {
      // Dumps each object the runner holds, in its order.
      act(p -> p.getRunner().getObjects().forEach(o -> p.getRunner().dump(o)));
    }

    @Override
    public void addSetStageVariable(int index, BPItemI value) {
      IRValue set = v(value);
      CompileObjectMark mark = mark_;
      // Writes the stage's variable no matter which object runs the script; errors are reported at
      // the mark current when the command was added.
      act(p -> set.get(p).copyTo(p.getRunner().getStage().getVariable(index), mark));
    }

    // ---- network

    @Override
    public void addHostAsync(BPItemI port, BPItemI maxConnections) {
      IRValue portValue = v(port), max = v(maxConnections);
      // Casting truncates the numbers: a port of 8080.7 becomes 8080.
      act(p -> p.getRunner().getNetControl().hostAsync((int)num(portValue, p), (int)num(max, p)));
    }

    @Override
    public void addConnectAsync(BPItemI port) {
      IRValue portValue = v(port);
      act(p -> p.getRunner().getNetControl().connectAsync((int)num(portValue, p)));
    }

    @Override
    public void addSetNetID(BPItemI netID) {
      IRValue id = v(netID);
      act(p -> p.getRunner().getNetControl().setNetID(text(id, p)));
    }

    @Override
    public void addStartAdvertise() {
      // Without a port argument the default discovery port is used; discovery below does the same.
      act(p -> p.getRunner().getNetControl().startAdvertise(IRNetworkControl.DEFAULT_DISCOVERY_PORT));
    }

    @Override
    public void addStartAdvertise(BPItemI port) {
      IRValue portValue = v(port);
      act(p -> p.getRunner().getNetControl().startAdvertise((int)num(portValue, p)));
    }

    @Override
    public void addStopAdvertise() {
      act(p -> p.getRunner().getNetControl().stopAdvertise());
    }

    @Override
    public void addStartHostDiscover() {
      act(p -> p.getRunner().getNetControl().startDiscover(IRNetworkControl.DEFAULT_DISCOVERY_PORT));
    }

    @Override
    public void addStartHostDiscover(BPItemI port) {
      IRValue portValue = v(port);
      act(p -> p.getRunner().getNetControl().startDiscover((int)num(portValue, p)));
    }

    @Override
    public void addStopHostDiscover() {
      act(p -> p.getRunner().getNetControl().stopDiscover());
    }

    @Override
    public void addClearFoundHosts() {
      act(p -> p.getRunner().getNetControl().clearFoundHosts());
    }

    @Override
    public void addJoinFoundHost(BPItemI hostIndex) {
      IRValue index = v(hostIndex);
      // The host index is truncated to an int.
      act(p -> p.getRunner().getNetControl().joinFoundHost((int)num(index, p)));
    }

    @Override
    public void addNetBroadcast(MessageIndex messageIndex) {
      act(p -> {
        // The message is broadcast locally and then its lookup index is sent over the network.
        p.getRunner().broadcast(messageIndex);
        p.getRunner().getNetControl().netBroadcast(messageIndex.getLookupIndex());
      });
    }

    // ---- C64: a C64 project has a runner of its own

    /** The C64 commands have no counterpart in this runner: they say so. */
    private void notInThisRunner(String command) {
      // The mark is captured now, so the error names where this command was added.
      CompileObjectMark mark = mark_;
      act(p -> p.error(command + " is not available in this runner", mark));
    }

    @Override
    public void addPokeBlock(BPItemI address, BPItemI value, CompileObjectMark parseMark) {
      // This and the other C64 commands compile to a step that reports the error when run; their
      // arguments are not evaluated.
      notInThisRunner("poke");
    }

    @Override
    public void addDebugHaltBlock(CompileObjectMark parseMark) {
      notInThisRunner("debugHalt");
    }

    @Override
    public void addStartLogging(CompileObjectMark parseMark) {
      notInThisRunner("startLogging");
    }

    @Override
    public void addStopLogging(CompileObjectMark parseMark) {
      notInThisRunner("stopLogging");
    }

    @Override
    public void addDebug(String text, CompileObjectMark parseMark) {
      notInThisRunner("debug");
    }
  }
}
