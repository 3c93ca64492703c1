package org.syrabex.glitter.gui.compile;

/**
 * What the compile pane tells the main window about a project whose target runs a stage alone;
 * the C64 and MPU pane users are this with their own types.
 *
 * @param <Q> the project
 * @param <B> the target's build
 * @param <P> the blueprint made from it
 */
public interface StageTargetPaneUserI<Q, B, P> {

  public void compilationStarted(Q project);

  public void requestSpawnFX(B build, int targetIndex);

  public void requestSpawnTextCopyFX(String title, String text);

  public void compilationFinished(Q currentProject, B build);

  public void compilationHalted(Q project);

  public void compilationFailed(Q project, Exception e);

  public void buildErrorsFound(Q project);

  public void buildClosedFX();

  public void requestSpawnBPFX(P bprintcopy, int buildIndex);
}
