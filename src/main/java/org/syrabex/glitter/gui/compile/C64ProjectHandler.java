package org.syrabex.glitter.gui.compile;

import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.gui.compile.CompileMainPane.C64PaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;

/**
 * The compile pane's handler for a C64 project. The C64 target's compiler and runner are
 * not part of this build yet, so a compile reports that and ends.
 */
public class C64ProjectHandler extends AbsentTargetProjectHandler {

  public C64ProjectHandler(C64GlitterProjectBundle project, C64PaneUserI user, ApplicationHub hub) {
    super("C64", () -> user.compilationStarted(project), user::requestSpawnTextCopyFX, user::buildClosedFX);
  }
}
