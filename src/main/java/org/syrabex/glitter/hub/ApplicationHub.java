package org.syrabex.glitter.hub;

import java.io.File;

import flappy.walnut.base.FlappyDatabase;

import org.syrabex.glitter.general.SimpleAppError;
import org.syrabex.glitter.walnut.prefs.base.PrefsData;
import org.syrabex.jumpled.appbuild.JProjectBuild;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.thread.TaskScheduler;
import org.syrabex.solar.thread.ThreadPool;

/** What the program's windows share: the worker threads, the preferences and the last errors. */
public class ApplicationHub {

  private static final SimpleAppError[] NO_ERRORS = new SimpleAppError[0];

  /** The C64 emulator's settings, beside the preferences. */
  private static final File EMULATOR_SETTINGS_FILE = new File(System.getProperty("user.home"), ".script-game-tool-c64.json");

  private final ThreadPool threads_ = new ThreadPool();
  private final TaskScheduler scheduler_ = new TaskScheduler();
  /** One program builder serves the C64 and MPU runners of every window. */
  private final JProjectBuild c64Compiler_ = new JProjectBuild();
  private final PrefsData prefs_;
  private SimpleAppError[] lastAppCompileErrors_ = NO_ERRORS;

  public ApplicationHub(PrefsData prefs) {
    this.prefs_ = prefs;
  }

  public ThreadPool getThreads() {
    return threads_;
  }

  public TaskScheduler getScheduler() {
    return scheduler_;
  }

  public JProjectBuild getC64Compiler() {
    return c64Compiler_;
  }

  /** Read each time, so a changed settings file counts at the next emulator. */
  public FlappyDatabase getFlappyPrefs(ErrorTracker errorTracker) {
    return FlappyDatabase.load(EMULATOR_SETTINGS_FILE, errorTracker);
  }

  public PrefsData getPrefs() {
    return prefs_;
  }

  public synchronized void setLastAppCompileErrors(SimpleAppError[] errors) {
    lastAppCompileErrors_ = errors;
  }

  public synchronized void clearLastAppCompileErrors() {
    lastAppCompileErrors_ = NO_ERRORS;
  }

  public synchronized SimpleAppError[] getLastAppCompileErrors() {
    return lastAppCompileErrors_;
  }
}
