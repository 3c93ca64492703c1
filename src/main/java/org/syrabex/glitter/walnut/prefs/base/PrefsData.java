package org.syrabex.glitter.walnut.prefs.base;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.syrabex.solar.language.ErrorOutput;

import shell.simple.reader.JSONReader;
import shell.simple.reader.JSONTargetI;

/**
 * The preferences, read from a JSON settings file; a missing file or key keeps the default.
 */
public class PrefsData implements JSONTargetI {

  private double runnerToCompileOptionsSplit_ = 0.6;
  private double compilePanelConsoleToErrorLogSplit_ = 0.35;
  private int maxLinesConsoleOutput_ = 1000;
  private boolean useLatestIREngine_ = true;
  /** Scratch 3 import: draw SVG costumes as each is written rather than all while reading. */
  private boolean defaultCreateJITAccessSVG_ = true;
  /** Scratch 3 import: keep stacks with no hat block, as blocks nothing calls. */
  private boolean s3ImportOrphans_ = true;

  /** Reads the settings file if there is one; errors in it go to the error output. */
  public static PrefsData readFrom(File settingsFile, ErrorOutput errors) throws IOException {
    PrefsData prefs = new PrefsData();
    if (settingsFile.isFile()) {
      new JSONReader(errors).buildObject(prefs, Files.readString(settingsFile.toPath()));
    }
    return prefs;
  }

  @Override
  public void buildFromJSON(Map<String, Object> values, ErrorOutput errors) {
    runnerToCompileOptionsSplit_ = JSONReader.getDouble(values, "runnerToCompileOptionsSplit", runnerToCompileOptionsSplit_);
    compilePanelConsoleToErrorLogSplit_ = JSONReader.getDouble(values, "compilePanelConsoleToErrorLogSplit", compilePanelConsoleToErrorLogSplit_);
    maxLinesConsoleOutput_ = (int) JSONReader.getDouble(values, "maxLinesConsoleOutput", maxLinesConsoleOutput_);
    useLatestIREngine_ = JSONReader.getBoolean(values, "useLatestIREngine", useLatestIREngine_);
    defaultCreateJITAccessSVG_ = JSONReader.getBoolean(values, "defaultCreateJITAccessSVG", defaultCreateJITAccessSVG_);
    s3ImportOrphans_ = JSONReader.getBoolean(values, "s3ImportOrphans", s3ImportOrphans_);
  }

  public double getRunnerToCompileOptionsSplit() {
    return runnerToCompileOptionsSplit_;
  }

  public double getCompilePanelConsoleToErrorLogSplit() {
    return compilePanelConsoleToErrorLogSplit_;
  }

  public int getMaxLinesConsoleOutputValue() {
    return maxLinesConsoleOutput_;
  }

  public boolean getUseLatestIREngineValue() {
    return useLatestIREngine_;
  }

  public boolean getDefaultCreateJITAccessSVGValue() {
    return defaultCreateJITAccessSVG_;
  }

  public boolean getS3ImportOrphansValue() {
    return s3ImportOrphans_;
  }
}
