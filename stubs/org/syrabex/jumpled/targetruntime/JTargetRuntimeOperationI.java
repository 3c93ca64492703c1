// Stand-in for the 6502 program builder's JTargetRuntimeOperationI (no 6502 code is generated or
// emulated): a debug operation of a built program and the address it was laid out at.
package org.syrabex.jumpled.targetruntime;

public interface JTargetRuntimeOperationI {

  public static enum Kind {
    HALT, START_LOGGING, STOP_LOGGING, DEBUG_TEXT
  }

  public Kind getKind();

  public int getAddress();

  /** The text a DEBUG_TEXT operation shows; empty for the others. */
  public String getText();
}
