package org.syrabex.glitter.internalrunner.process.access;

/**
 * A yes or no value the runner reads while it runs a process.
 */
public abstract class ProcessBooleanAccess
{
	protected ProcessBooleanAccess()
	{
	}
}
