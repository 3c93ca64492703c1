package org.syrabex.glitter.internalrunner;

/** Numbers every event fire of a run, so a listener can tell one fire from the next. */
public final class EventFireIndexSource {
  private long nextEventFireIndex_ = 1;

  public synchronized long getNextEventFireIndex() {
    return nextEventFireIndex_++;
  }
}
