// Stand-in for the emulator's joystick (no 6502 is emulated): holds the directions and the fire
// button that the keys given to it press.
package emu.cbmx;

import java.util.Map;

import javafx.scene.input.KeyCode;

public final class SingleJoystick {

  public static final int UP = 1;
  public static final int DOWN = 2;
  public static final int LEFT = 4;
  public static final int RIGHT = 8;
  public static final int FIRE = 16;

  private final Map<KeyCode, Integer> keys_;
  private int state_;

  private SingleJoystick(Map<KeyCode, Integer> keys) {
    this.keys_ = keys;
  }

  /** A port with no joystick: it takes no keys. */
  public static SingleJoystick createEmpty() {
    return new SingleJoystick(Map.of());
  }

  /** Driven by the cursor keys, with control as fire. */
  public static SingleJoystick createCursorCtrl() {
    return new SingleJoystick(Map.of(KeyCode.UP, UP, KeyCode.DOWN, DOWN, KeyCode.LEFT, LEFT, KeyCode.RIGHT, RIGHT,
        KeyCode.CONTROL, FIRE));
  }

  public synchronized boolean keyPressed(KeyCode keycode) {
    Integer bit = keys_.get(keycode);
    if (bit != null) {
      state_ |= bit;
    }
    return bit != null;
  }

  public synchronized boolean keyReleased(KeyCode keycode) {
    Integer bit = keys_.get(keycode);
    if (bit != null) {
      state_ &= ~bit;
    }
    return bit != null;
  }

  /** The directions and fire held now, one bit each (UP, DOWN, LEFT, RIGHT, FIRE). */
  public synchronized int getState() {
    return state_;
  }
}
