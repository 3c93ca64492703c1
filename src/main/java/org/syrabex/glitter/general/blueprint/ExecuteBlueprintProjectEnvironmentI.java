/*
 * Declares the one operation a blueprint environment offers: creating a tracking mark from a
 * label, value, type and parse mark.
 */
package org.syrabex.glitter.general.blueprint;

import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.solar.language.CompileObjectMark;

public interface ExecuteBlueprintProjectEnvironmentI {
	public BPTrack allocateTrackingMark(String label, BPItemI value, BPTypeI valueType, CompileObjectMark parseMark);
}
