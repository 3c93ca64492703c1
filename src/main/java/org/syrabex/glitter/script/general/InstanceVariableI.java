package org.syrabex.glitter.script.general;

import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;

/**
 * A member of a built-in object, as in "net.hostCount": its name, its type and the expression
 * that reads it.
 */
public interface InstanceVariableI
{
	public GTypeI getType();

	public boolean isMatchingName(String name);

	public AppExpressionI formExpression();
}
