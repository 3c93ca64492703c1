package org.syrabex.glitter.c64project;

import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.StageOnlyProjectBundle;
import org.syrabex.glitter.walnut.project.base.AppProjectData;
import org.syrabex.solar.exceptions.FailedException;

/** A C64 project on disk: the app project file with the kind "c64", and the stage's script. */
public class C64GlitterProjectBundle extends StageOnlyProjectBundle {

  public C64GlitterProjectBundle(GlitterProjectBundle base) throws FailedException {
    super(base, AppProjectData.KIND_C64);
  }
}
