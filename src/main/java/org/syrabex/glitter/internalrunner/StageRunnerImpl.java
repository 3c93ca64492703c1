package org.syrabex.glitter.internalrunner;

import org.syrabex.glitter.internalrunner.analytics.ObjectInfoI;
import org.syrabex.solar.general.SimpleVector;

/** The running objects of a run. It comes with the preview runner's run. */
public abstract class StageRunnerImpl implements IRRootObject {

  public abstract void getObjectInfo(SimpleVector<ObjectInfoI> store);
}
