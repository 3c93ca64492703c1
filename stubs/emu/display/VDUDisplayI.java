// Stand-in for the emulator's display interface (no 6502 is emulated): told when the memory it
// shows may have changed, with a way to read it.
package emu.display;

import java.util.function.IntUnaryOperator;

public interface VDUDisplayI {
  public void memoryChanged(IntUnaryOperator readByte);
}
