package org.syrabex.glitter.script.library;

/**
 * goSprite given the sprite's name; it is found the same way as for distanceToSprite.
 */
final class GoTowardsDirectionSpriteByName extends DistanceTargetType.DistanceTargetTypeObjectOfName
{
	GoTowardsDirectionSpriteByName()
	{
	}
}
