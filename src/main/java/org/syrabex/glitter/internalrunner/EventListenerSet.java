package org.syrabex.glitter.internalrunner;

import org.syrabex.solar.general.SimpleVector;

/** The listeners of one event. A listener that refuses a request (a deleted clone's) leaves the set. */
public final class EventListenerSet {
  private final SimpleVector<IREventManager.EventListener> listeners_ = new SimpleVector<>();

  public void addListener(IREventManager.EventListener listener) {
    listeners_.addElement(listener);
  }

  /** isRepeat is true for a fire that repeats one already requested in the same frame. */
  public void requestEvents(long eventFireIndex, int displayFrameIndex, boolean isRepeat) {
    listeners_.removeIf(l -> !l.requestEvents(eventFireIndex, displayFrameIndex));
  }

  /** Whether any listener started by that fire is still running. */
  public boolean isStillRunning(long eventFireIndex) {
    for (IREventManager.EventListener l : listeners_) {
      if (l.isStillRunning(eventFireIndex)) {
        return true;
      }
    }
    return false;
  }
}
