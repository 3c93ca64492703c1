package org.syrabex.glitter.internalrunner.process;

import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.solar.general.SimpleVector;

/**
 * A run of commands for the runner, kept in the order they were added.
 */
public final class ProcessBlock
{
	private final SimpleVector<Command> commands_ = new SimpleVector<Command>();

	public ProcessBlock()
	{
	}

	public void addGoToSprite(BaseSpriteIndexType spriteIndex)
	{
		commands_.addElement(new Command(CommandType.GO_TO_SPRITE, spriteIndex));
	}

	public void addPointToSprite(BaseSpriteIndexType spriteIndex)
	{
		commands_.addElement(new Command(CommandType.POINT_TO_SPRITE, spriteIndex));
	}

	private static enum CommandType
	{
		GO_TO_SPRITE, POINT_TO_SPRITE
	}

	/**
	 * One command and the sprite it acts towards.
	 */
	private static final class Command
	{
		private final CommandType type_;
		private final BaseSpriteIndexType spriteIndex_;

		private Command(CommandType type, BaseSpriteIndexType spriteIndex)
		{
			type_ = type;
			spriteIndex_ = spriteIndex;
		}
	}
}
