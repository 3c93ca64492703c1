package org.syrabex.glitter.mpuproject;

import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.StageOnlyProjectBundle;
import org.syrabex.glitter.walnut.project.base.AppProjectData;
import org.syrabex.solar.exceptions.FailedException;

/**
 * A microcontroller (MPU) project on disk: the app project file with the kind "mpu", and the
 * stage's script, which drives the board.
 */
public class MPUGlitterProjectBundle extends StageOnlyProjectBundle {

  public MPUGlitterProjectBundle(GlitterProjectBundle base) throws FailedException {
    super(base, AppProjectData.KIND_MPU);
  }
}
