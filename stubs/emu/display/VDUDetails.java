// Stand-in for the emulator's VDUDetails (no 6502 is emulated): where a video chip's text screen
// and colour registers sit in memory.
package emu.display;

public final class VDUDetails {

  private final int columns_;
  private final int rows_;
  private final int screenAddress_;
  private final int borderRegister_;
  private final int backgroundRegister_;

  public VDUDetails(int columns, int rows, int screenAddress, int borderRegister, int backgroundRegister) {
    this.columns_ = columns;
    this.rows_ = rows;
    this.screenAddress_ = screenAddress;
    this.borderRegister_ = borderRegister;
    this.backgroundRegister_ = backgroundRegister;
  }

  public int getColumns() {
    return columns_;
  }

  public int getRows() {
    return rows_;
  }

  public int getScreenAddress() {
    return screenAddress_;
  }

  public int getBorderRegister() {
    return borderRegister_;
  }

  public int getBackgroundRegister() {
    return backgroundRegister_;
  }
}
