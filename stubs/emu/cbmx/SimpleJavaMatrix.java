// Stand-in for the emulator's keyboard matrix (no 6502 is emulated): holds which keys of the
// machine's matrix are down, as the keys typed into the emulator panel press them.
package emu.cbmx;

import javafx.scene.input.KeyCode;

public final class SimpleJavaMatrix {

  /** Where left shift sits in the C64 matrix: row 1, column 7. */
  private static final int SHIFT_POSITION = 15;

  private final HardwareMappings mapping_;
  private final int[] pressCount_ = new int[64];

  public SimpleJavaMatrix(HardwareMappings mapping) {
    this.mapping_ = mapping;
  }

  public boolean keyPressed(KeyCode keycode, boolean withShift) {
    return change(keycode, 1);
  }

  public boolean keyReleased(KeyCode keycode, boolean withShift) {
    return change(keycode, -1);
  }

  // Counted, as two keys of this keyboard (cursor up and shift) may hold the same machine key.
  private synchronized boolean change(KeyCode keycode, int step) {
    int position = mapping_.lookup(keycode);
    if (position < 0) {
      return false;
    }
    if ((position & HardwareMappings.WITH_SHIFT) != 0) {
      pressCount_[SHIFT_POSITION] = Math.max(0, pressCount_[SHIFT_POSITION] + step);
    }
    int key = position & 63;
    pressCount_[key] = Math.max(0, pressCount_[key] + step);
    return true;
  }

  /**
   * What the machine reads on the column port while the row port holds rowSelect: a row is
   * selected by a 0 bit, and a column reads 0 when a key of a selected row in it is down.
   */
  public synchronized int readColumns(int rowSelect) {
    int columns = 0xFF;
    for (int key = 0; key < 64; key++) {
      if (pressCount_[key] > 0 && (rowSelect & (1 << (key / 8))) == 0) {
        columns &= ~(1 << (key % 8));
      }
    }
    return columns;
  }
}
