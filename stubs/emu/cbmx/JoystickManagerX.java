// Stand-in for the emulator's joystick ports (no 6502 is emulated): hands each key to the
// joysticks plugged in, port 1 first.
package emu.cbmx;

import javafx.scene.input.KeyCode;

public final class JoystickManagerX {

  private final SingleJoystick[] ports_;

  public JoystickManagerX(SingleJoystick[] ports) {
    this.ports_ = ports;
  }

  public boolean keyPressed(KeyCode keycode, boolean withShift) {
    boolean used = false;
    for (SingleJoystick port : ports_) {
      used |= port.keyPressed(keycode);
    }
    return used;
  }

  public boolean keyReleased(KeyCode keycode, boolean withShift) {
    boolean used = false;
    for (SingleJoystick port : ports_) {
      used |= port.keyReleased(keycode);
    }
    return used;
  }

  /** What the joystick in the port (1 or 2) holds; 0 for a port with none. */
  public int getPortState(int port) {
    return port <= ports_.length ? ports_[port - 1].getState() : 0;
  }
}
