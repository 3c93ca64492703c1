package org.syrabex.glitter.gui.compile;

/** The runner shown in the compile pane. */
public interface RunnerPanelI {

  /** For a target with no runner in this build. */
  public static final RunnerPanelI NULL_RUNNER_PANEL = new RunnerPanelI() {
    public void requestFocusFX() {}
    public void clearCurrentFX() {}
    public void doGreenFlagFX() {}
    public void doPausePlayFX() {}
    public boolean isPausedFX() { return false; }
    public void showDebugFX() {}
  };

  public void requestFocusFX();

  public void clearCurrentFX();

  public void doGreenFlagFX();

  public void doPausePlayFX();

  public boolean isPausedFX();

  public void showDebugFX();
}
