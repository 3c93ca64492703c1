// Stand-in for the 6502 program builder's ByteDataStore (no 6502 code is generated or emulated):
// the bytes a build made, as one block at its load address.
package org.syrabex.jumpled.memory;

public final class ByteDataStore implements ByteContainerI {

  private final ByteBlock block_;
  private final int address_;

  public ByteDataStore(ByteBlock block, int address) {
    this.block_ = block;
    this.address_ = address;
  }

  /** The bytes are made when the build is, so the handler is told at once. */
  public void getData(ByteDataHandlerCallBacki handler) {
    handler.byteDataStoreBuilt(this);
  }

  @Override
  public void useData(BlockUserI user) {
    user.useBlock(block_, address_);
  }

  @Override
  public String toString() {
    return block_.size() + " bytes at " + address_;
  }
}
