// Stand-in for the emulator's key handler (no 6502 is emulated): where the emulator panel sends
// the keys typed into it; true when the key was used.
package emu.graphics;

import javafx.scene.input.KeyCode;

public interface EmuKeyHandlerFXI {
  public boolean keyPressed(KeyCode keycode, boolean withShift);

  public boolean keyReleased(KeyCode keycode, boolean withShift);
}
