package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.general.blueprint.BPItemI;

/**
 * Makes the blueprint node of a function from the blueprint items of its arguments, given in
 * argument order.
 */
public abstract class FunctionHandler
{
	public abstract BPItemI createItem(BPItemI... args);
}
