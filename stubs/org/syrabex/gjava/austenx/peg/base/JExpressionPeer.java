// Stand-in for the script language's parser library: the peers of expressions.
package org.syrabex.gjava.austenx.peg.base;

/**
 * The parser builds an expression top down: it asks a slot for the kind of node, then fills the
 * node's child slots, then calls end() on the node when it has one. A node with a single child
 * returns that child's slot and has no end().
 */
public interface JExpressionPeer {

  /**
   * A slot that the parser fills with exactly one of the create calls. Positions are those of the
   * node's first token, except for infix nodes (the operator) and for ".name" (the name), which is
   * where the compiler's own errors about them belong.
   */
  public interface Indirect {

    public void createInteger(long value, int line, int character);

    public void createDouble(double value, int line, int character);

    /** The value has its escapes already resolved. */
    public void createString(String value, int line, int character);

    public void createBoolean(boolean value, int line, int character);

    public void createVariable(String name, int line, int character);

    public void createThis(int line, int character);

    /** "( inner )"; returns the slot of the inner expression. */
    public Indirect createParenthesised(int line, int character);

    /** symbol is "-", "!" or "~"; returns the slot of the operand. */
    public Indirect createUnaryOperation(String symbol, int line, int character);

    /** symbol as written, e.g. "+", "<=", "&&". */
    public BinaryOperationPatternPeer createBinaryOperation(String symbol, int line, int character);

    /** "name(arguments)": a library function or a custom block of the file. */
    public CallPatternPeer createCall(String name, int line, int character);

    /** "new SpriteName(arguments)". */
    public CallPatternPeer createNew(String spriteName, int line, int character);

    /** "object.name"; returns the slot of the object. */
    public Indirect createMemberAccess(String name, int line, int character);

    /** "object.name(arguments)". */
    public MethodCallPatternPeer createMethodCall(String name, int line, int character);

    /** "target = value". */
    public AssignmentPatternPeer createAssignment(int line, int character);

    /** symbol as written, e.g. "+=", "<<=". */
    public OpAssignOperationPatternPeer createOpAssignOperation(String symbol, int line, int character);
  }

  public interface BinaryOperationPatternPeer {

    public Indirect getJExpressionForLeft();

    public Indirect getJExpressionForRight();

    public void end();
  }

  /** Positional arguments always come before named ones. */
  public interface CallPatternPeer {

    public Indirect addJExpressionForArguments();

    /** "name: value"; the position is that of the name. */
    public Indirect addJExpressionForNamedArguments(String name, int nameLine, int nameCharacter);

    public void end();
  }

  /** The object is asked for before the arguments. */
  public interface MethodCallPatternPeer extends CallPatternPeer {

    public Indirect getJExpressionForObject();
  }

  public interface AssignmentPatternPeer {

    public VariableReferencePeer.Indirect getVariableReferenceForTarget();

    public Indirect getJExpressionForValue();

    public void end();
  }

  public interface OpAssignOperationPatternPeer {

    public VariableReferencePeer.Indirect getVariableReferenceForTarget();

    public Indirect getJExpressionForAdjustment();

    public void end();
  }
}
