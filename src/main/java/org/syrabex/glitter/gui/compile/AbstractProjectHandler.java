package org.syrabex.glitter.gui.compile;

/** What every project handler keeps the same way: the pane's auto generate and auto flag choices. */
abstract class AbstractProjectHandler implements ProjectHandlerI {

  private boolean autoGenerate_;
  private boolean autoFlag_;

  @Override
  public boolean isAutoGenerateFX() {
    return autoGenerate_;
  }

  @Override
  public void setIsAutoGenerateFX(boolean autoGenerate) {
    autoGenerate_ = autoGenerate;
  }

  @Override
  public boolean isAutoFlagFX() {
    return autoFlag_;
  }

  @Override
  public void setIsAutoFlagFX(boolean autoFlag) {
    autoFlag_ = autoFlag;
  }
}
