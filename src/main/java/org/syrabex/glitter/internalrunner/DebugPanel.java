package org.syrabex.glitter.internalrunner;

import onion.fx.FXElement;
import onion.fx.FXLabel;

/** The Debug tab of the compile pane. */
public class DebugPanel {

  private final FXLabel status_;

  public DebugPanel(FXElement target) {
    status_ = target.setAsLabel("Debug mode is off");
  }

  /** Debug mode: the runner stops at breakpoints and shows its state here. */
  public void activateFX() {
    status_.setText("Debug mode is on");
  }
}
