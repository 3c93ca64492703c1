// Stand-in for the 6502 program builder's code target (no 6502 code is generated or emulated):
// the operations of one routine, in order. Values are two-byte numbers on a stack.
package org.syrabex.jumpled.appbuild;

import org.syrabex.jumpled.targetruntime.JTargetRuntimeOperationI;

public interface JCodeI {

  /** Operations on the values on top of the stack; the right operand is on top. */
  public static enum Operation {
    ADD, SUBTRACT, MULTIPLY, DIVIDE, MOD, SHIFT_LEFT, SHIFT_RIGHT, LESS_THAN, GREATER_THAN, EQUALS,
    AND, OR, BIT_AND, BIT_OR, BIT_XOR, NOT, RANDOM
  }

  /** A place in the code that jumps go to. */
  public static final class Label {
    int address_ = -1;
  }

  // Values: each pushes one, or takes its operands off the stack and pushes the result.
  public void pushNumber(int value);
  public void loadVariable(int variable);
  public void storeVariable(int variable);
  /** Replaces the address on top with the byte stored there. */
  public void peek();
  /** Stores the value on top at the address under it. */
  public void poke();
  public void operate(Operation operation);

  // Flow: jumps within the routine, calls and threads of other routines.
  public void placeLabel(Label label);
  public void jump(Label label);
  /** Takes the value on top and jumps when it is zero. */
  public void jumpIfZero(Label label);
  public void call(JCodeI routine);
  /** Runs the routine beside the calling one, as a thread of its own. */
  public void startThread(JCodeI routine);
  public void returnFromRoutine();
  /** Lets the other threads run until the next frame. */
  public void yieldFrame();
  public void stopProgram();

  /** An operation the debugger carries out when the program reaches it. */
  public void runtimeOperation(JTargetRuntimeOperationI.Kind kind, String text);
}
