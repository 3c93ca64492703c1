package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * How the argument of a sprite operation (distance, touching, point to, go to) names its sprite:
 * as a sprite itself, or by the sprite's name. The argument is read when the blueprint is made and
 * becomes a SpriteTarget, which writes the operation's node or command.
 */
abstract class DistanceTargetType
{
	/**
	 * For an argument known while compiling.
	 */
	abstract SpriteTarget createTarget(CompiledMacroExpressionI sprite, ExecuteBlueprintGeneralData data,
			AlgorithmCallback callback, CompileObjectMark parseMark) throws AlgorithmHaltedException;

	/**
	 * For an argument only known when the app runs.
	 */
	abstract SpriteTarget createTarget(CompiledAppExpressionI sprite, ExecuteBlueprintGeneralData data,
			AlgorithmCallback callback, CompileObjectMark parseMark) throws AlgorithmHaltedException;

	/**
	 * The argument is the sprite. A sprite known while compiling is referred to by its number; one
	 * only known when the app runs is looked up from its value, as a name is.
	 */
	static class DistanceTargetTypeObject extends DistanceTargetType
	{
		@Override
		SpriteTarget createTarget(CompiledMacroExpressionI sprite, ExecuteBlueprintGeneralData data,
				AlgorithmCallback callback, CompileObjectMark parseMark)
		{
			final GRuntimeValue value = sprite.calculateMacroValue(data.getEnvironment());
			// A name in quotes is looked up when the app runs, as the name form is.
			if (value.getKind() == GRuntimeValue.Kind.STRING)
			{
				return new ByName(StandardBPExpressions.createConstant(value, parseMark), parseMark);
			}
			return new ByIndex(toSpriteIndex(value), parseMark);
		}

		@Override
		SpriteTarget createTarget(CompiledAppExpressionI sprite, ExecuteBlueprintGeneralData data,
				AlgorithmCallback callback, CompileObjectMark parseMark) throws AlgorithmHaltedException
		{
			return new ByName(sprite.calculateBlueprintValue(data, callback), parseMark);
		}

		/**
		 * "this" gives the sprite index itself, while a sprite's name gives the sprite's number.
		 * The runner finds a sprite by its number, so the number alone is enough there.
		 */
		private static BaseSpriteIndexType toSpriteIndex(GRuntimeValue value)
		{
			final Object object = value.getObjectValue();
			if (object instanceof BaseSpriteIndexType)
			{
				return (BaseSpriteIndexType)object;
			}
			return new BaseSpriteIndexType((int)value.getIntValue(), null);
		}
	}

	/**
	 * The argument is the sprite's name, so the sprite is looked up when the app runs.
	 */
	static class DistanceTargetTypeObjectOfName extends DistanceTargetType
	{
		@Override
		SpriteTarget createTarget(CompiledMacroExpressionI spriteName, ExecuteBlueprintGeneralData data,
				AlgorithmCallback callback, CompileObjectMark parseMark) throws AlgorithmHaltedException
		{
			return new ByName(new CompiledMacroToAppExpression(spriteName, parseMark)
					.calculateBlueprintValue(data, callback), parseMark);
		}

		@Override
		SpriteTarget createTarget(CompiledAppExpressionI spriteName, ExecuteBlueprintGeneralData data,
				AlgorithmCallback callback, CompileObjectMark parseMark) throws AlgorithmHaltedException
		{
			return new ByName(spriteName.calculateBlueprintValue(data, callback), parseMark);
		}
	}

	/**
	 * A sprite as the blueprint refers to it.
	 */
	static interface SpriteTarget
	{
		public BPItemI createDistanceTo();

		public BPItemI createIsTouching();

		public void addGoTo(BPImmediateCommandSetTargetI.GeneralAppTargetI commands);

		public void addPointTo(BPImmediateCommandSetTargetI.GeneralAppTargetI commands);
	}

	private static final class ByIndex implements SpriteTarget
	{
		private final BaseSpriteIndexType index_;
		private final CompileObjectMark parseMark_;

		private ByIndex(BaseSpriteIndexType index, CompileObjectMark parseMark)
		{
			index_ = index;
			parseMark_ = parseMark;
		}

		@Override
		public BPItemI createDistanceTo()
		{
			return new StandardBPExpressions.DistanceToSprite(index_, parseMark_);
		}

		@Override
		public BPItemI createIsTouching()
		{
			return new StandardBPExpressions.TouchingSprite(index_, parseMark_);
		}

		@Override
		public void addGoTo(BPImmediateCommandSetTargetI.GeneralAppTargetI commands)
		{
			commands.addGoToSprite(index_);
		}

		@Override
		public void addPointTo(BPImmediateCommandSetTargetI.GeneralAppTargetI commands)
		{
			commands.addPointToSprite(index_);
		}
	}

	private static final class ByName implements SpriteTarget
	{
		private final BPItemI name_;
		private final CompileObjectMark parseMark_;

		private ByName(BPItemI name, CompileObjectMark parseMark)
		{
			name_ = name;
			parseMark_ = parseMark;
		}

		@Override
		public BPItemI createDistanceTo()
		{
			return new StandardBPExpressions.DistanceToSpriteViaName(name_, parseMark_);
		}

		@Override
		public BPItemI createIsTouching()
		{
			return new StandardBPExpressions.TouchingSpriteByName(name_, parseMark_);
		}

		@Override
		public void addGoTo(BPImmediateCommandSetTargetI.GeneralAppTargetI commands)
		{
			commands.addGoToSpriteByName(name_);
		}

		@Override
		public void addPointTo(BPImmediateCommandSetTargetI.GeneralAppTargetI commands)
		{
			commands.addPointToSpriteByName(name_);
		}
	}
}
