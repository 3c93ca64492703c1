package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.script.lang.expression.AbstractAppStatementExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * A command the running sprite carries out towards another sprite, such as going to it. A
 * statement only.
 */
abstract class SpriteStatement extends AbstractAppStatementExpression
{
	private final SpriteArgument sprite_;
	private final CompileObjectMark parseMark_;

	SpriteStatement(String functionName, SpriteArgument sprite, CompileObjectMark parseMark)
	{
		super(functionName);
		sprite_ = sprite;
		parseMark_ = parseMark;
	}

	@Override
	public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// The sprite is read first, so any commands its value needs come before this one.
		final DistanceTargetType.SpriteTarget target = sprite_.createTarget(data, callback);
		addCommand(target, data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(parseMark_));
	}

	abstract void addCommand(DistanceTargetType.SpriteTarget target,
			BPImmediateCommandSetTargetI.GeneralAppTargetI commands);
}
