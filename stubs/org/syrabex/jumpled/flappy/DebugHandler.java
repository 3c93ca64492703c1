// Stand-in for the 6502 program builder's debug handler for the emulator. No 6502 is emulated, so
// a program never reaches its debug operations: the handler keeps the latest build's operations
// and, when the program is started, says which of them stand loaded in memory.
package org.syrabex.jumpled.flappy;

import emu.c64.C64Base;

import org.syrabex.jumpled.targetruntime.JTargetRuntimeOperationI;
import org.syrabex.solar.general.SimpleLogger;

public class DebugHandler {

  /** The code byte of a debug operation in the laid out program. */
  private static final int OPERATION_CODE = 0x0C;

  private JTargetRuntimeOperationI[] operations_;
  private C64Base runner_;
  private SimpleLogger logger_;

  public DebugHandler(JTargetRuntimeOperationI[] operations) {
    this.operations_ = operations;
  }

  public synchronized void setRunner(C64Base runner, SimpleLogger logger) {
    this.runner_ = runner;
    this.logger_ = logger;
  }

  public synchronized void updateOperations(JTargetRuntimeOperationI[] operations) {
    this.operations_ = operations;
  }

  /** Called by the emulator when a program is started at the address. */
  public synchronized void programStarted(int address) {
    if (runner_ == null) {
      return;
    }
    for (JTargetRuntimeOperationI operation : operations_) {
      boolean loaded = runner_.readMemByte(operation.getAddress()) == OPERATION_CODE;
      logger_.log("Debug operation " + operation + (loaded ? "" : " is not loaded"));
    }
  }
}
