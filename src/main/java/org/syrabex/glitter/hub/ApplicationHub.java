package org.syrabex.glitter.hub;

import org.syrabex.glitter.general.SimpleAppError;
import org.syrabex.glitter.walnut.prefs.base.PrefsData;
import org.syrabex.solar.thread.ThreadPool;

/** What the program's windows share: the worker threads, the preferences and the last errors. */
public class ApplicationHub {

  private static final SimpleAppError[] NO_ERRORS = new SimpleAppError[0];

  private final ThreadPool threads_ = new ThreadPool();
  private final PrefsData prefs_;
  private SimpleAppError[] lastAppCompileErrors_ = NO_ERRORS;

  public ApplicationHub(PrefsData prefs) {
    this.prefs_ = prefs;
  }

  public ThreadPool getThreads() {
    return threads_;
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
