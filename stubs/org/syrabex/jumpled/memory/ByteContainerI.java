// Stand-in for the 6502 program builder's ByteContainerI (no 6502 code is generated or emulated):
// blocks of bytes, each with the address it belongs at.
package org.syrabex.jumpled.memory;

public interface ByteContainerI {

  /** Given each block and its address in turn; returns false to skip the blocks after it. */
  public static interface BlockUserI {
    public boolean useBlock(ByteBlock data, int address);
  }

  public void useData(BlockUserI user);
}
