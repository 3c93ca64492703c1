package org.syrabex.glitter.project;

import java.io.File;

import org.syrabex.solar.exceptions.FailedException;

/**
 * A project whose target runs one program, a stage and no sprites (a C64 or an MPU board): the
 * app project file, with the kind that names the target.
 */
public abstract class StageOnlyProjectBundle {

  private final GlitterProjectBundle base_;

  protected StageOnlyProjectBundle(GlitterProjectBundle base, String kind) throws FailedException {
    String baseKind = base.getData().getKindValue();
    if (!kind.equals(baseKind)) {
      throw new FailedException(base.getName() + " is a project of the kind \"" + baseKind + "\", not \"" + kind + "\"");
    }
    if (base.getData().getSpritesValue().length > 0) {
      throw new FailedException("A " + kind + " project is a stage alone, but " + base.getName() + " has sprites");
    }
    this.base_ = base;
  }

  /** The project file as an app project's, which the stage's compile reads. */
  public GlitterProjectBundle getBase() {
    return base_;
  }

  public String getName() {
    return base_.getName();
  }

  public File getFolder() {
    return base_.getFolder();
  }

  /** The stage's script file, where errors of what has no place of its own are reported. */
  public String getScriptFileName() {
    return base_.getData().getStageValue().getScriptValue();
  }
}
