package org.syrabex.glitter.script.general;

import org.syrabex.glitter.script.library.StandardGTypes;

/**
 * "Glitter": the system's own object. Its member "effect" is the same object as the "effect"
 * variable, so "Glitter.effect.ghost" and "effect.ghost" are one attribute.
 */
public final class GlitterAccessVariable extends AbstractSystemAccessVariable
{
	public GlitterAccessVariable(EffectVariable effectVariable)
	{
		super(new InstanceVariableI[]
		{
			new Member("effect", StandardGTypes.OBJECT_TYPE, effectVariable)
		}, StandardGTypes.OBJECT_TYPE);
	}
}
