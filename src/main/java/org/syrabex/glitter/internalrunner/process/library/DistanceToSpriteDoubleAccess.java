package org.syrabex.glitter.internalrunner.process.library;

import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.internalrunner.process.access.ProcessDoubleAccess;

/**
 * The distance from the running sprite to the given sprite.
 */
public final class DistanceToSpriteDoubleAccess extends ProcessDoubleAccess
{
	private final BaseSpriteIndexType spriteIndex_;

	public DistanceToSpriteDoubleAccess(BaseSpriteIndexType spriteIndex)
	{
		spriteIndex_ = spriteIndex;
	}
}
