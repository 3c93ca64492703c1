package org.syrabex.glitter.internalrunner.process.access;

/**
 * A number the runner reads while it runs a process.
 */
public abstract class ProcessDoubleAccess
{
	protected ProcessDoubleAccess()
	{
	}
}
