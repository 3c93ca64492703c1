/*
 * Keeps the sprite index that a touching test is made against, set once at construction.
 */
package org.syrabex.glitter.internalrunner.process.library;

import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.internalrunner.process.access.ProcessBooleanAccess;

/**
 * Whether the running sprite touches the given sprite.
 */
public final class TouchingSpriteBooleanAccess extends ProcessBooleanAccess
{
	private final BaseSpriteIndexType spriteIndex_;

	/**
	 * The index is stored as given, with no check made here.
	 */
	public TouchingSpriteBooleanAccess(BaseSpriteIndexType spriteIndex)
	{
		spriteIndex_ = spriteIndex;
	}
}
