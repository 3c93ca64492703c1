// Stand-in for the script language's parser library: the peers of statements and of the items at
// file level.
package org.syrabex.gjava.austenx.peg.base;

/**
 * The parser asks a statement list for one construct at a time, fills the construct's children,
 * then calls its end(). A construct with a single child returns that child and has no end(); a
 * construct without children is a single call.
 */
public interface JStatementPeer {

  /** The events a "when" block can wait for. */
  public enum EventType {
    FLAG, MESSAGE, KEY, BACKDROP, TIMER, LOUDNESS, CLICKED, CLONE_START, SCENE_START,
    SERVER_STARTED, SERVER_FAILED, SERVER_LOST, CLIENT_STARTED, CLIENT_FAILED, CLIENT_FOUND, CLIENT_LOST
  }

  public enum StopType {
    THIS_SCRIPT, ALL, OTHER_SCRIPTS
  }

  /**
   * A statement list; each create call appends one construct. The file's root list receives the
   * variable definitions, events, custom blocks and constructors; the other lists receive
   * everything but events, custom blocks and constructors. Positions are those of the construct's
   * first token.
   */
  public interface Indirect {

    /**
     * "type name;" or "type name = value;", at file level or in a body. Both positions are given
     * because an unknown type and a repeated name are reported at different places.
     */
    public VariableDefinitionPatternPeer createVariableDefinition(String type, int typeLine, int typeCharacter,
        String name, int nameLine, int nameCharacter);

    /** name is the string of MESSAGE, KEY, BACKDROP and SCENE_START, otherwise null. */
    public EventPatternPeer createEvent(EventType type, String name, int line, int character);

    public BlockDefinitionPatternPeer createBlockDefinition(String name, boolean turbo, int line, int character);

    public BlockDefinitionPatternPeer createConstructor(int line, int character);

    /** "expression;"; returns the slot of the expression. */
    public JExpressionPeer.Indirect createExpressionStatement(int line, int character);

    public IfPatternPeer createIf(int line, int character);

    public RepeatPatternPeer createRepeat(int line, int character);

    public WhilePatternPeer createWhile(int line, int character);

    /** Returns the body. */
    public Indirect createForever(int line, int character);

    /** Returns the slot of the condition. */
    public JExpressionPeer.Indirect createWaitUntil(int line, int character);

    /** Returns the slot of the condition. */
    public JExpressionPeer.Indirect createWaitWhile(int line, int character);

    public PromisePatternPeer createPromise(int line, int character);

    public void createBroadcast(String message, boolean andWait, int line, int character);

    public void createNetBroadcast(String message, int line, int character);

    public void createGoToScene(String scene, int line, int character);

    public void createStop(StopType type, int line, int character);

    public void createPause(int line, int character);

    public void createBreak(int line, int character);

    public void createYield(int line, int character);

    public void createDeleteClone(int line, int character);
  }

  public interface VariableDefinitionPatternPeer {

    /** Asked for only when there is an initial value. */
    public JExpressionPeer.Indirect getJExpressionForInitialValue();

    public void end();
  }

  public interface EventPatternPeer {

    /** Asked for only by TIMER and LOUDNESS, the events that compare against a value. */
    public JExpressionPeer.Indirect getJExpressionForValue();

    public Indirect getJStatementForBody();

    public void end();
  }

  /** A custom block or a constructor: the parameters in order, then the body. */
  public interface BlockDefinitionPatternPeer {

    public BlockParameterDefPatternPeer addBlockParameterDefForParameters(String type, int typeLine,
        int typeCharacter, String name, int nameLine, int nameCharacter);

    public Indirect getJStatementForBody();

    public void end();
  }

  public interface IfPatternPeer {

    public JExpressionPeer.Indirect getJExpressionForCondition();

    public Indirect getJStatementForThen();

    /** Asked for only when there is an else branch; "else if" puts a single if into it. */
    public Indirect getJStatementForElse();

    public void end();
  }

  public interface RepeatPatternPeer {

    public JExpressionPeer.Indirect getJExpressionForCount();

    public Indirect getJStatementForBody();

    public void end();
  }

  public interface WhilePatternPeer {

    public JExpressionPeer.Indirect getJExpressionForCondition();

    public Indirect getJStatementForBody();

    public void end();
  }

  /** The then and fail branches are each optional and asked for only when written. */
  public interface PromisePatternPeer {

    public Indirect getJStatementForBody();

    public Indirect getJStatementForThen();

    public Indirect getJStatementForFail();

    public void end();
  }
}
