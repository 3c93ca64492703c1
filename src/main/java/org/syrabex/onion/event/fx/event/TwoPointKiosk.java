package org.syrabex.onion.event.fx.event;

import java.util.ArrayList;
import java.util.List;

import onion.fx.freepane.TwoPointAccess;

import org.syrabex.onion.event.fx.listeners.TwoPointListener;

/** Where the listeners of one two-point shape sign up, and are told of its changes. */
public final class TwoPointKiosk {

  private final List<TwoPointListener> listeners_ = new ArrayList<>();

  public void addListener(TwoPointListener listener) {
    listeners_.add(listener);
  }

  public void removeListener(TwoPointListener listener) {
    listeners_.remove(listener);
  }

  /** A copy is walked, as a listener may sign off while being told. */
  public void tellAllFX(TwoPointAccess source, TwoPointListener exclude) {
    for (TwoPointListener listener : new ArrayList<>(listeners_)) {
      if (listener != exclude) {
        listener.twoPointsChangedFX(source);
      }
    }
  }
}
