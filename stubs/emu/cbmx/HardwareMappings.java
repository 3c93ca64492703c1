// Stand-in for the emulator's key mappings (no 6502 is emulated): which key of a machine's
// keyboard matrix (row and column) a key of this computer's keyboard stands for.
package emu.cbmx;

import java.util.EnumMap;
import java.util.Map;

import javafx.scene.input.KeyCode;

public final class HardwareMappings {

  /** Set in a looked up position when the machine needs shift held as well, as for cursor up. */
  public static final int WITH_SHIFT = 64;

  /** The C64 matrix row by row, eight columns each; "-" where no key of this keyboard fits. */
  public static final HardwareMappings C64_MAPPING = new HardwareMappings(new String[] {
      "BACK_SPACE ENTER RIGHT F7 F1 F3 F5 DOWN",
      "DIGIT3 W A DIGIT4 Z S E SHIFT",
      "DIGIT5 R D DIGIT6 C F T X",
      "DIGIT7 Y G DIGIT8 B H U V",
      "DIGIT9 I J DIGIT0 M K O N",
      "PLUS P L MINUS PERIOD COLON AT COMMA",
      "- ASTERISK SEMICOLON HOME - EQUALS - SLASH",
      "DIGIT1 BACK_QUOTE CONTROL DIGIT2 SPACE ALT Q ESCAPE" },
      // The C64 has no cursor left or up keys: they are right and down with shift.
      Map.of(KeyCode.LEFT, KeyCode.RIGHT, KeyCode.UP, KeyCode.DOWN));

  private final Map<KeyCode, Integer> positions_ = new EnumMap<>(KeyCode.class);

  private HardwareMappings(String[] rows, Map<KeyCode, KeyCode> shifted) {
    for (int row = 0; row < rows.length; row++) {
      String[] keys = rows[row].split(" ");
      for (int column = 0; column < keys.length; column++) {
        if (!keys[column].equals("-")) {
          positions_.put(KeyCode.valueOf(keys[column]), row * 8 + column);
        }
      }
    }
    shifted.forEach((key, base) -> positions_.put(key, positions_.get(base) | WITH_SHIFT));
  }

  /** Row times eight plus column, with WITH_SHIFT added where needed; -1 for a key not on it. */
  public int lookup(KeyCode key) {
    Integer position = positions_.get(key);
    return position == null ? -1 : position;
  }
}
