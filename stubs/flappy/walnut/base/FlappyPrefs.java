// Stand-in for the emulator's settings (no 6502 is emulated): the colours the screen has after
// a reset, as C64 colour numbers 0 to 15.
package flappy.walnut.base;

import java.util.Map;

import org.syrabex.solar.language.ErrorOutput;

import shell.simple.reader.JSONReader;
import shell.simple.reader.JSONTargetI;

public final class FlappyPrefs implements JSONTargetI {

  private int borderColour_ = 14;
  private int backgroundColour_ = 6;

  @Override
  public void buildFromJSON(Map<String, Object> values, ErrorOutput errors) {
    borderColour_ = readColour(values, "borderColour", borderColour_, errors);
    backgroundColour_ = readColour(values, "backgroundColour", backgroundColour_, errors);
  }

  private static int readColour(Map<String, Object> values, String key, int defaultValue, ErrorOutput errors) {
    int colour = (int) JSONReader.getDouble(values, key, defaultValue);
    if (colour < 0 || colour > 15) {
      errors.addError(key + " must be a colour number from 0 to 15, not " + colour);
      return defaultValue;
    }
    return colour;
  }

  public int getBorderColour() {
    return borderColour_;
  }

  public int getBackgroundColour() {
    return backgroundColour_;
  }
}
