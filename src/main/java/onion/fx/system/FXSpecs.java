package onion.fx.system;

import onion.fx.FXStage;

/** What the toolkit shares between windows: the record of the last user interaction. */
public class FXSpecs {

  private FXStage lastInteractionStage_;
  private long lastInteractionTime_;

  public synchronized void registerInteraction(FXStage stage) {
    this.lastInteractionStage_ = stage;
    this.lastInteractionTime_ = System.currentTimeMillis();
  }

  public synchronized FXStage getLastInteractionStage() {
    return lastInteractionStage_;
  }

  public synchronized long getLastInteractionTime() {
    return lastInteractionTime_;
  }
}
