package org.syrabex.glitter.script.library;

/**
 * goSprite given the sprite itself; it is found the same way as for distanceToSprite.
 */
final class GoTowardsDirectionSprite extends DistanceTargetType.DistanceTargetTypeObject
{
	GoTowardsDirectionSprite()
	{
	}
}
