package org.syrabex.glitter.gui.compile;

import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.gui.compile.CompileMainPane.MPUPaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;

/**
 * The compile pane's handler for a MPU project. The MPU target's compiler and runner are
 * not part of this build yet, so a compile reports that and ends.
 */
public class MPUProjectHandler extends AbsentTargetProjectHandler {

  public MPUProjectHandler(MPUGlitterProjectBundle project, MPUPaneUserI user, ApplicationHub hub) {
    super("MPU", () -> user.compilationStarted(project), user::requestSpawnTextCopyFX, user::buildClosedFX);
  }
}
