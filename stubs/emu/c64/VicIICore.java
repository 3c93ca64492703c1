// Stand-in for the emulator's C64 video chip (no 6502 is emulated, and no video chip either):
// only where the chip's text screen and colour registers are after a reset.
package emu.c64;

import emu.display.VDUDetails;

public final class VicIICore {

  private VicIICore() {
  }

  /** 40 by 25 characters from 1024, border colour at 53280, background at 53281. */
  public static VDUDetails createVDUDetails() {
    return new VDUDetails(40, 25, 1024, 53280, 53281);
  }
}
