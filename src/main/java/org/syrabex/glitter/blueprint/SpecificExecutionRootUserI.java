package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.c64.compiled.SpecificExceuteRootC64EnvironmentI;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * Each querySpecifics call invokes exactly one of these, chosen by the kind of root data.
 */
public interface SpecificExecutionRootUserI {
	public void setIsStandard(StandardExecuteBlueprintRootData root) throws AlgorithmHaltedException;
	public void setIsC64(SpecificExceuteRootC64EnvironmentI root) throws AlgorithmHaltedException;
}
