package org.syrabex.onion.event.fx.listeners;

import onion.fx.freepane.TwoPointAccess;

/** Told when a two-point shape's points, rotation or size change. */
public interface TwoPointListener {

  public void twoPointsChangedFX(TwoPointAccess source);
}
