// Stand-in for the 6502 program builder's ByteDataHandlerCallBacki (no 6502 code is generated or
// emulated): told when the bytes of a store are ready.
package org.syrabex.jumpled.memory;

public interface ByteDataHandlerCallBacki {
  public void byteDataStoreBuilt(ByteContainerI memData);
}
