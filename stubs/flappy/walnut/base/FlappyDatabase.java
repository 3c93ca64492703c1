// Stand-in for the emulator's settings store (no 6502 is emulated): the settings read from one
// JSON file; a missing file gives the defaults, and what is wrong in it goes to the tracker.
package flappy.walnut.base;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

import shell.simple.reader.JSONReader;

public final class FlappyDatabase {

  private final FlappyPrefs prefs_;

  private FlappyDatabase(FlappyPrefs prefs) {
    this.prefs_ = prefs;
  }

  public static FlappyDatabase load(File file, ErrorTracker errors) {
    FlappyPrefs prefs = new FlappyPrefs();
    GeneralCommonErrorOutput output = new GeneralCommonErrorOutput(file.getName(), errors);
    if (file.isFile()) {
      try {
        new JSONReader(output).buildObject(prefs, Files.readString(file.toPath()));
      } catch (IOException e) {
        output.addError("Cannot read the emulator settings: " + e.getMessage());
      }
    }
    return new FlappyDatabase(prefs);
  }

  public FlappyPrefs getPrefs() {
    return prefs_;
  }
}
