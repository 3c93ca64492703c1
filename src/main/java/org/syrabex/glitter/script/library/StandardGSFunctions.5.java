/*
 * Turns built-in script calls for sound, motion, randomness, maths and runtime queries into
 * blueprint items and blueprint commands. Each nested class is a node that works as its own
 * compiled form. Expression nodes return themselves from createAppExpressionFinal and throw a
 * compile error naming the function from convertToCompiledScratchStatement, and statement nodes do
 * the reverse. During blueprint execution a node first evaluates its argument expressions with
 * calculateBlueprintValue against the shared ExecuteBlueprintGeneralData, in argument order. It
 * then returns a StandardBPExpressions item, or records a command on that data or on an immediate
 * command set. Calls with no arguments are singletons that return one shared constant item.
 */
package org.syrabex.glitter.script.library;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.SoundAccessExpressionI;
import org.syrabex.glitter.script.lang.expression.SpriteAccessExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Holds only the nested node classes and keeps no state of its own.
 */
public class StandardGSFunctions {

/**
 * Base for statements that write their command through ExecuteBlueprintGeneralData rather than
 * through a command set passed in by the caller. Each subclass is its own compiled statement and
 * cannot be used as a value. Subclasses supply executeToBlueprint.
 */
static private abstract class SimpleNonImmediateStatement extends AbstractGeneralExpression
  implements AppExpressionI, CompiledAppStatementI
{
  /**
   * Used only in the misuse error from createAppExpressionFinal and plays no part in execution.
   */
  private final String glitterFunctionName_;
  
  protected SimpleNonImmediateStatement(String glitterFunctionName)
  {
    glitterFunctionName_ = glitterFunctionName;
  }

  
  /**
   * Returns the node itself because it already implements CompiledAppStatementI, so no separate
   * compiled object is built. It is final so that no subclass can change this.
   */
  @Override
  public final CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    return this;
  }

  /**
   * Always throws, so putting a statement-only call such as playSound inside an expression fails
   * at compile time with this function's name in the error.
   */
  @Override
  public final CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAnExpression(glitterFunctionName_);
  }
}

/////////////////////////////////////////////////////////////////////
////////////////      CUSTOM CALLS
/////////////////////////////////////////////////////////////////////

static final class AppPlaySoundAndWaitWithStringCall extends SimpleNonImmediateStatement 
  implements AppExpressionI, CompiledAppStatementI
{
  /**
   * Expression that yields the sound's name. It is evaluated on every executeToBlueprint call, not
   * once when the node is built.
   */
  private final CompiledAppExpressionI targetSoundNameExpression_;
  /**
   * Source position of the script call, handed on to the command this node records.
   */
  private final CompileObjectMark parseMark_;
  
  /**
   * The name "playSoundAndWait" only appears in the misuse error.
   */
  AppPlaySoundAndWaitWithStringCall(CompiledAppExpressionI targetSoundNameExpression, CompileObjectMark parseMark)
  {
    super("playSoundAndWait");
    targetSoundNameExpression_ = targetSoundNameExpression;
    parseMark_ = parseMark;
  }
  
  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates the name before anything is recorded, so a halt raised while evaluating it leaves
    // data without a new command.
    BPItemI nameValue = targetSoundNameExpression_.calculateBlueprintValue(data, algorithmCallback);
    // Unlike the non-waiting variant, this goes straight to data and does not go through the
    // current immediate command set.
    data.addPlaySoundAndWaitString(nameValue, parseMark_);
  }
}

/**
 * Non-waiting counterpart of AppPlaySoundAndWaitWithStringCall that takes the sound as a name
 * expression.
 */
static final class AppPlaySoundWithStringCall extends SimpleNonImmediateStatement
  implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI targetSoundNameExpression_;
  private final CompileObjectMark parseMark_;
  
  AppPlaySoundWithStringCall(CompiledAppExpressionI targetSoundNameExpression, CompileObjectMark parseMark)
  {
    super("playSound");

    targetSoundNameExpression_ = targetSoundNameExpression;
    parseMark_ = parseMark;
  }
  
  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    BPItemI nameValue = targetSoundNameExpression_.calculateBlueprintValue(data, algorithmCallback);
    // Marks the current immediate command set as a general app target with this call's mark, then
    // adds the play command to the object that setAsGeneralAppTarget returns. The add must follow
    // the marking because it is called on that call's result.
    data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(parseMark_).addPlaySoundString(nameValue, parseMark_);
  }
}

/**
 * Variant that takes a sound access expression instead of a name string and leaves it to that
 * expression to emit the play-and-wait command.
 */
public static final class PlaySoundAndWaitCall extends SimpleNonImmediateStatement 
  implements AppExpressionI, CompiledAppStatementI
{
  private final SoundAccessExpressionI soundExpression_;
  private final CompileObjectMark parseMark_;
  
  public PlaySoundAndWaitCall(SoundAccessExpressionI soundExpression, CompileObjectMark parseMark)
  {
    super("playSoundAndWait");
    soundExpression_ = soundExpression;
    parseMark_ = parseMark;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates nothing here; the sound expression receives data and the mark and builds the
    // command itself.
    soundExpression_.createPlayAndWaitSound(data, parseMark_);
  }
}

/**
 * Non-waiting counterpart of PlaySoundAndWaitCall, also driven entirely by its sound access
 * expression.
 */
public static final class PlaySoundCall extends SimpleNonImmediateStatement 
  implements AppExpressionI, CompiledAppStatementI
{
  private final SoundAccessExpressionI soundExpression_;
  private final CompileObjectMark parseMark_;
  
  public PlaySoundCall(SoundAccessExpressionI soundExpression, CompileObjectMark parseMark)
  {
    super("playSound");
    soundExpression_ = soundExpression;
    parseMark_ = parseMark;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Delegates fully, whereas AppPlaySoundWithStringCall routes through the current immediate
    // command set itself.
    soundExpression_.createPlaySound(data, parseMark_);
  }
}

/**
 * Expression node for the distance to a sprite given by a name expression. It accepts use only as
 * a value.
 */
static final class DistanceToSpriteCallWithString extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI targetSpriteNameExpression_;
  private final CompileObjectMark parseMark_;
  
  DistanceToSpriteCallWithString(CompiledAppExpressionI targetSpriteNameExpression, CompileObjectMark parseMark)
  {
    targetSpriteNameExpression_ = targetSpriteNameExpression;
    parseMark_ = parseMark;
  }

  /**
   * Always throws, because this call only produces a value. The error names it "distanceTo".
   */
  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("distanceTo");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Does not look up the sprite here. It evaluates the name to a blueprint item and wraps it in
    // a new DistanceToSpriteViaName on every evaluation.
    BPItemI spriteNameValue = targetSpriteNameExpression_.calculateBlueprintValue(environment, callback);
    return new StandardBPExpressions.DistanceToSpriteViaName(spriteNameValue, parseMark_);
  }
}

/**
 * Takes no arguments and holds no fields, so the single INSTANCE serves every use.
 */
static private final class DistanceToMouseCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static DistanceToMouseCall INSTANCE = new DistanceToMouseCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("mouseDistance");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Ignores environment and callback and always returns the same shared constant item.
    return StandardBPExpressions.DISTANCE_TO_MOUSE;
  }
}

/**
 * Argumentless singleton like DistanceToMouseCall. It is valid only as a value.
 */
static private final class TouchingEdgeCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static TouchingEdgeCall INSTANCE = new TouchingEdgeCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("touchingEdge");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Returns the same shared constant item every time and evaluates nothing.
    return StandardBPExpressions.IS_TOUCHING_EDGE;
  }
  
}

/**
 * Argumentless singleton that extends AbstractGeneralExpression, unlike the sprite-related calls,
 * which extend AbstractAppExpression.
 */
static private final class GetUserNameCall extends AbstractGeneralExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static GetUserNameCall INSTANCE = new GetUserNameCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("getUserName");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Constant item; the environment is not consulted here.
    return StandardBPExpressions.GET_USER_NAME;
  }  
}

/**
 * Its constructor is private, so INSTANCE is the only object of this type.
 */
public static final class GetFoundHostCountCall extends AbstractGeneralExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static GetFoundHostCountCall INSTANCE = new GetFoundHostCountCall();
  
  private GetFoundHostCountCall(){}

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("foundHostCount");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Always returns the shared FOUND_HOST_COUNT item.
    return StandardBPExpressions.FOUND_HOST_COUNT;
  }  
}

/**
 * Argumentless singleton that is valid only as a value and yields the shared IS_CLONE item.
 */
static private final class IsCloneCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static IsCloneCall INSTANCE = new IsCloneCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("isClone");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    return StandardBPExpressions.IS_CLONE;
  }
  
}

/**
 * Argumentless singleton that yields the shared IS_SERVER item and rejects statement use under the
 * name "isServer".
 */
static private final class IsServerCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static IsServerCall INSTANCE = new IsServerCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("isServer");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    return StandardBPExpressions.IS_SERVER;
  }
  
}

/**
 * Argumentless singleton that yields the shared IS_CLIENT item and rejects statement use under the
 * name "isClient".
 */
static private final class IsClientCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static IsClientCall INSTANCE = new IsClientCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("isClient");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    return StandardBPExpressions.IS_CLIENT;
  }
  
}

/**
 * Two-argument expression for a random whole number. Both bounds stay as expressions until
 * evaluation.
 */
static private final class RandomIntCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI from_;
  private final CompiledAppExpressionI to_;
  
  private RandomIntCall(CompiledAppExpressionI from, CompiledAppExpressionI to)
  {
    from_ = from;
    to_ = to;
  }

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("randomInt");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  /**
   * Evaluates from, then to, and wraps both items without checking or reordering them. For
   * randomInt(1, 10) the new RandomValueRangeInt holds the items for 1 and 10, in that order.
   */
  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Argument order is kept, so any effects of evaluating from happen before those of to.
    BPItemI fromValue = from_.calculateBlueprintValue(environment, callback);
    BPItemI toValue = to_.calculateBlueprintValue(environment, callback);
    return new StandardBPExpressions.RandomValueRangeInt(fromValue, toValue);
  }
  
}

/**
 * Same shape as RandomIntCall, but it builds a RandomValueRangeFloat and reports the name "random"
 * in its error.
 */
static private final class RandomDoubleCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI from_;
  private final CompiledAppExpressionI to_;
  
  private RandomDoubleCall(CompiledAppExpressionI from, CompiledAppExpressionI to)
  {
    from_ = from;
    to_ = to;
  }

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("random");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // From is evaluated before to, the same as in RandomIntCall.
    BPItemI fromValue = from_.calculateBlueprintValue(environment, callback);
    BPItemI toValue = to_.calculateBlueprintValue(environment, callback);
    return new StandardBPExpressions.RandomValueRangeFloat(fromValue, toValue);
  }
  
}

/**
 * Two-argument power expression that keeps its parse mark so the built item carries the call's
 * position.
 */
static private final class PowerCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI x_;
  private final CompiledAppExpressionI y_;
  private final CompileObjectMark parseMark_;
  
  private PowerCall(CompiledAppExpressionI x, CompiledAppExpressionI y, CompileObjectMark parseMark)
  {
    x_ = x;
    y_ = y;
    parseMark_ = parseMark;
  }

  /**
   * Evaluates x, then y, and leaves building the item to createPower rather than calling a
   * constructor directly, unlike the random calls.
   */
  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    BPItemI xValue = x_.calculateBlueprintValue(environment, algorithmCallback);
    BPItemI yValue = y_.calculateBlueprintValue(environment, algorithmCallback);
    return StandardBPExpressions.createPower(xValue, yValue, parseMark_);
  }

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }
  
}

/**
 * Two-argument atan2 expression with the same shape as PowerCall.
 */
static private final class ATan2Call extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI x_;
  private final CompiledAppExpressionI y_;
  private final CompileObjectMark parseMark_;
  
  private ATan2Call(CompiledAppExpressionI x, CompiledAppExpressionI y, CompileObjectMark parseMark)
  {
    x_ = x;
    y_ = y;
    parseMark_ = parseMark;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates x before y and passes them to createATan2 in that order. Which one acts as the
    // numerator is decided by that factory.
    BPItemI xValue = x_.calculateBlueprintValue(environment, algorithmCallback);
    BPItemI yValue = y_.calculateBlueprintValue(environment, algorithmCallback);
    return StandardBPExpressions.createATan2(xValue, yValue, parseMark_);
  }

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }
  
}

/**
 * Immediate statement whose command set is handed in by the caller rather than taken from data.
 */
private static final class GoToCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI x_;
  private final CompiledAppExpressionI y_;

  private GoToCall(CompiledAppExpressionI x, CompiledAppExpressionI y)
  {
    super("goXY");
    x_ = x;
    y_ = y;
  }

  /**
   * Both coordinates are evaluated before the command set is touched.
   */
  @Override
  public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    BPItemI xValue = x_.calculateBlueprintValue(environment, callback);
    BPItemI yValue = y_.calculateBlueprintValue(environment, callback);
    // Uses NULL_MARK because this node stores no parse mark of its own. It marks the set as a
    // general app target and then adds the move to the object that call returns.
    commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addGoToXY(xValue, yValue);
  }
}

/**
 * Timed glide statement that is recorded through data, unlike the immediate goXY, which writes to
 * a given command set.
 */
private static final class GlideToCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI x_;
  private final CompiledAppExpressionI y_;
  private final CompiledAppExpressionI time_;

  private GlideToCall(CompiledAppExpressionI x, CompiledAppExpressionI y, CompiledAppExpressionI time)
  {
    super("glideTo");
    x_ = x;
    y_ = y;
    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates x, y and time in that order, then adds a single glide command once all three are
    // ready.
    BPItemI xValue = x_.calculateBlueprintValue(data, algorithmCallback);
    BPItemI yValue = y_.calculateBlueprintValue(data, algorithmCallback);
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    data.addGlideToXY(xValue, yValue, timeValue);
  }
}

/**
 * Glide toward a sprite chosen by a sprite access expression, which builds the command itself.
 */
private static final class GlideToSpriteCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI time_;
  private final SpriteAccessExpressionI targetSpriteExpression_;

  private GlideToSpriteCall(SpriteAccessExpressionI targetSpriteExpression, CompiledAppExpressionI time)
  {
    super("glideToSprite");

    targetSpriteExpression_ = targetSpriteExpression;
    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Only the time is evaluated here. The sprite expression receives the time item and data and
    // decides how to record the glide.
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    targetSpriteExpression_.createGlideToCommand(timeValue, data);
  }
}

/**
 * Timed glide to a random spot, with time as its only argument.
 */
private static final class GlideToRandomCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI time_;

  private GlideToRandomCall(CompiledAppExpressionI time)
  {
    super("glideToRandom");

    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates the time, then adds one command to data.
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    data.addGlideToRandom(timeValue);
  }
}

/**
 * Timed glide to the mouse, with the same shape as GlideToRandomCall.
 */
private static final class GlideToMouseCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI time_;

  private GlideToMouseCall(CompiledAppExpressionI time)
  {
    super("glideToMouse");

    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates the time, then records the glide through data.
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    data.addGlideToMouse(timeValue);
  }
}

/**
 * Immediate move to a sprite. The target sprite expression writes the command into the command set
 * it is given.
 */
static final class GoToSpriteCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI
{
  private final SpriteAccessExpressionI targetSpriteExpression_;
  
  GoToSpriteCall(SpriteAccessExpressionI targetSpriteExpression)
  {
    super("goSprite");
    targetSpriteExpression_ = targetSpriteExpression;
  }

  @Override
  public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Evaluates nothing itself and passes both the command set and the environment to the sprite
    // expression.
    targetSpriteExpression_.createGoToCommand(commandSet, environment);
  }  
}

/**
 * Immediate turn toward a sprite, with the same delegation pattern as GoToSpriteCall.
 */
static final class PointToSpriteCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI
{
  private final SpriteAccessExpressionI targetSpriteExpression_;
  
  PointToSpriteCall(SpriteAccessExpressionI targetSpriteExpression)
  {
    super("pointSprite");
    targetSpriteExpression_ = targetSpriteExpression;
  }

  @Override
  public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // The sprite expression builds the point command in the supplied command set.
    targetSpriteExpression_.createPointToCommand(commandSet, environment);
  }  
}

/**
 * Turn statement. It implements CompiledAppStatementI but not AppExpressionI, unlike the other
 * nodes here.
 */
private static final class CompiledTurn extends AbstractSimpleStatement implements CompiledAppStatementI
{
  private final CompiledAppExpressionI angle_;
  private final boolean turnRight_;
  
  private CompiledTurn(CompiledAppExpressionI angle, boolean turnRight)
  {
    // The flag picks the error name. For example, false gives "turnLeft".
    super(turnRight?"turnRight":"turnLeft");
    angle_ = angle;
    // Kept so that execution passes the same direction to addSpriteTurn.
    turnRight_ = turnRight;
  }

  @Override
  public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // The angle is evaluated first. It then goes to addSpriteTurn along with the direction flag,
    // on the set marked with NULL_MARK because this node holds no parse mark.
    BPItemI angleValue = angle_.calculateBlueprintValue(environment, callback);
    commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSpriteTurn(turnRight_, angleValue);
  }  
}
}
