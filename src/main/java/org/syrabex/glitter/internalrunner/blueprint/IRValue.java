package org.syrabex.glitter.internalrunner.blueprint;

import org.syrabex.solar.language.GRuntimeValue;

/** A blueprint value as the runner reads it. The result may be a variable's own holder: read it, don't change it. */
public interface IRValue {
  public GRuntimeValue get(IRProcess process);
}
