// Stand-in for the 6502 program builder's JDataBuilderI (no 6502 code is generated or emulated):
// describes a program's design into the builder when a build asks for it.
package org.syrabex.jumpled.appbuild;

public interface JDataBuilderI {
  public void createData(JDataTargetI projectEnvironment);
}
