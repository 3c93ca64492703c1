// Stand-in for the 6502 program builder's JDataTargetI (no 6502 code is generated or emulated):
// what a design is described into: where it loads, its variables and its routines.
package org.syrabex.jumpled.appbuild;

public interface JDataTargetI {
  public void setLoadAddress(int address);

  /** A two-byte variable with the value it starts with; returns its number. */
  public int addVariable(String name, int initialValue);

  /** A routine, to be filled through the code; the first routine starts at the load address. */
  public JCodeI addRoutine(String name);

  /** What the design could not express: the build then fails with these texts. */
  public void addFailure(String text);
}
