package org.syrabex.glitter.script.general;

import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * "backdrop": the name of the stage's current backdrop. Every object may read it and switch the
 * backdrop by assigning a name to it.
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BackdropNameVariable extends AbstractAppItemVariable
{
	// Made before INSTANCE, which is built with it.
	private static final BPItemI BACKDROP_NAME = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK)
			.setAsBackdropName();

	public static final BackdropNameVariable INSTANCE = new BackdropNameVariable();

	private BackdropNameVariable()
	{
		super(StandardGTypes.STRING_TYPE, BACKDROP_NAME);
	}

	@Override
	public ExpressionTargetI useAsAssignmentTargetForAppSpace(ExpressionTargetI resultUser, boolean isMessy,
			GSExecutionEnvironmentI environment) throws ParsingException
	{
		return new AttributeSetTarget(resultUser, StandardGTypes.STRING_TYPE, isMessy, environment,
				(commands, value, valueMark) -> commands.addSetBackdropByName(value, valueMark));
	}
}
