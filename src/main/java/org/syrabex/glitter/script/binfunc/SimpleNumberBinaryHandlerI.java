package org.syrabex.glitter.script.binfunc;

import org.syrabex.solar.language.GRuntimeValue;

/**
 * The compile-time computation of a numeric operator. left and right are left unchanged and the
 * result goes into target, which is never one of the two operands.
 */
public interface SimpleNumberBinaryHandlerI
{
	public void doInto(GRuntimeValue left, GRuntimeValue right, GRuntimeValue target);
}
