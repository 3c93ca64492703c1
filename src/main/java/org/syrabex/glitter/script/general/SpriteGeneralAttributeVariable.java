/*
 * Exposes five built-in sprite attributes (x, y, direction, size and costume index) as script
 * variables that compile down to blueprint items. Each instance pairs the owning sprite's index
 * with a shared `Type` strategy that knows how to read, set and change its attribute. On a read,
 * the executing object is compared with the owner: the owner gets this instance, which emits a
 * local read, and any other object gets an `ExternalAccessExpression` that reads through the
 * sprite index. Plain assignment and op-assignment are allowed only from the owner. They produce
 * `SetValueExpression` or `ChangeValueExpression` statements, which compute the value first and
 * then let the `Type` add a command to the current immediate command set.
 */
package org.syrabex.glitter.script.general;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.script.OpAssignmentHandler;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AbstractSimpleScratchExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

/**
 * Instances are immutable and can only be made through the five factories, since the constructor
 * is private.
 */
public final class SpriteGeneralAttributeVariable extends AbstractGeneralExpression implements GeneralVariableI,
		AppExpressionI, CompiledAppExpressionI
{
	/**
	 * The sprite whose attribute this is; its related `ObjectIndex` is compared with the executing
	 * object to choose local or external access.
	 */
	private final BaseSpriteIndexType containingObjectIndex_;
	/**
	 * One of the shared static strategy constants below, so every instance for the same attribute
	 * holds the same object.
	 */
	private final Type type_;

	private SpriteGeneralAttributeVariable(BaseSpriteIndexType containingObjectIndex, Type type)
	{
		containingObjectIndex_ = containingObjectIndex;
		type_ = type;
	}

	/**
	 * This hook and the next two do nothing: the attribute keeps no usage state, so method calls,
	 * assignments and build-pass notices are simply dropped.
	 */
	@Override
	public void informMethodCalledOn(String methodName, MacroExScopeMark userScope)
	{
	}

	@Override
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace)
	{
	}

	@Override
	public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope)
	{
	}

	/**
	 * Reports app space unconditionally; the attribute has no macro-time value and exists only
	 * while the app runs.
	 */
	@Override
	public final void queryExSpace(GSExecutionSpaceStateUser user)
	{
		user.setIsApp();
	}

	/**
	 * The `Type` constants are declared further down, but Java runs all static initializers when
	 * the class loads, before any factory can run, so the argument is never null here.
	 */
	public static final SpriteGeneralAttributeVariable createSpriteX(
			BaseSpriteIndexType containingObjectIndex)
	{
		return new SpriteGeneralAttributeVariable(containingObjectIndex, X_POS_TYPE);
	}

	public static final SpriteGeneralAttributeVariable createSpriteY(
			BaseSpriteIndexType containingObjectIndex)
	{
		return new SpriteGeneralAttributeVariable(containingObjectIndex, Y_POS_TYPE);
	}

	public static final SpriteGeneralAttributeVariable createSpriteHeading(
			BaseSpriteIndexType containingObjectIndex)
	{
		return new SpriteGeneralAttributeVariable(containingObjectIndex, HEADING_TYPE);
	}

	public static final SpriteGeneralAttributeVariable createSpriteSize(
			BaseSpriteIndexType containingObjectIndex)
	{
		return new SpriteGeneralAttributeVariable(containingObjectIndex, SIZE_TYPE);
	}

	public static final SpriteGeneralAttributeVariable createSpriteCostumeIndex(
			BaseSpriteIndexType containingObjectIndex)
	{
		return new SpriteGeneralAttributeVariable(containingObjectIndex, COSTUME_INDEX_TYPE);
	}

	/**
	 * Strategy for the x coordinate: reads and writes use `DOUBLE_TYPE`. A set first marks the
	 * command set as a general app target at the value's mark, then adds the set-x command.
	 */
	private static final Type X_POS_TYPE = new Type()
	{

		@Override
		public String getAttributeID()
		{
			return "x position";
		}

		@Override
		public String getGlitterVariableName()
		{
			return "spriteX";
		}

		@Override
		public String getScratchSetCommand()
		{
			return "xpos:";
		}

		@Override
		public GTypeI getResultType()
		{
			return StandardGTypes.DOUBLE_TYPE;
		}

		@Override
		public BPItemI createExternalBlueprint(BaseSpriteIndexType myObjectIndex)
		{
			return StandardBPExpressions.createGetObjectSpriteX(myObjectIndex,
					CompileObjectMark.NULL_MARK);
		}

		@Override
		public BPItemI createLocalBlueprint()
		{
			return StandardBPExpressions.SPRITE_X;
		}

		@Override
		public void createSetLocalBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem,
				CompileObjectMark valueMark)
		{
			commandSet.setAsGeneralAppTarget(valueMark).addSetSpriteX(valueItem);
		}

		@Override
		public void createChangeLocalBlueprint(BPImmediateCommandSetTargetI commandSet,
				OpAssignmentHandler handler, BPItemI valueItem)
		{
			handler.createBPAdjustSpriteX(commandSet, valueItem);
		}
	};

	/**
	 * Strategy for the heading, built the same way as the x strategy but with the direction
	 * getters, setter and adjust call.
	 */
	private static final Type HEADING_TYPE = new Type()
	{

		@Override
		public String getAttributeID()
		{
			return "direction";
		}

		@Override
		public String getGlitterVariableName()
		{
			return "direction";
		}

		@Override
		public String getScratchSetCommand()
		{
			return "heading:";
		}

		@Override
		public GTypeI getResultType()
		{
			return StandardGTypes.DOUBLE_TYPE;
		}

		@Override
		public void createSetLocalBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem,
				CompileObjectMark valueMark)
		{
			commandSet.setAsGeneralAppTarget(valueMark).addSetHeading(valueItem);
		}

		@Override
		public void createChangeLocalBlueprint(BPImmediateCommandSetTargetI commandSet,
				OpAssignmentHandler handler, BPItemI valueItem)
		{
			handler.createBPAdjustSpriteDirection(commandSet, valueItem);
		}

		@Override
		public BPItemI createExternalBlueprint(BaseSpriteIndexType myObjectIndex)
		{
			return StandardBPExpressions.createGetObjectHeading(myObjectIndex, CompileObjectMark.NULL_MARK);
		}

		@Override
		public BPItemI createLocalBlueprint()
		{
			return StandardBPExpressions.SPRITE_HEADING;
		}

	};

	/**
	 * Strategy for the sprite size; reads are `DOUBLE_TYPE`, and changes go through the handler's
	 * size adjustment.
	 */
	private static final Type SIZE_TYPE = new Type()
	{

		@Override
		public String getAttributeID()
		{
			return "size";
		}

		@Override
		public String getGlitterVariableName()
		{
			return "size";
		}

		@Override
		public String getScratchSetCommand()
		{
			return "setSizeTo:";
		}

		@Override
		public GTypeI getResultType()
		{
			return StandardGTypes.DOUBLE_TYPE;
		}

		@Override
		public void createSetLocalBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem,
				CompileObjectMark valueMark)
		{
			commandSet.setAsGeneralAppTarget(valueMark).addSetSize(valueItem);
		}

		@Override
		public void createChangeLocalBlueprint(BPImmediateCommandSetTargetI commandSet,
				OpAssignmentHandler handler, BPItemI valueItem)
		{
			handler.createBPAdjustSpriteSize(commandSet, valueItem);
		}

		@Override
		public BPItemI createExternalBlueprint(BaseSpriteIndexType myObjectIndex)
		{
			return StandardBPExpressions.createGetObjectSize(myObjectIndex, CompileObjectMark.NULL_MARK);
		}

		@Override
		public BPItemI createLocalBlueprint()
		{
			return StandardBPExpressions.SPRITE_SIZE;
		}

	};

	/**
	 * Strategy for the costume index. It is the only one of the five whose result type is
	 * `INT_TYPE` rather than `DOUBLE_TYPE`.
	 */
	private static final Type COSTUME_INDEX_TYPE = new Type()
	{
		@Override
		public String getAttributeID()
		{
			return "costume #";
		}

		@Override
		public String getGlitterVariableName()
		{
			return "costumeIndex";
		}

		@Override
		public String getScratchSetCommand()
		{
			return "lookLike:";
		}

		@Override
		public GTypeI getResultType()
		{
			return StandardGTypes.INT_TYPE;
		}

		@Override
		public void createSetLocalBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem,
				CompileObjectMark valueMark)
		{
			commandSet.setAsGeneralAppTarget(valueMark).addSetCostumeByIndex(valueItem, 1, valueMark);
		}

		@Override
		public void createChangeLocalBlueprint(BPImmediateCommandSetTargetI commandSet,
				OpAssignmentHandler handler, BPItemI valueItem)
		{
			handler.createBPAdjustCostumeIndex(commandSet, valueItem);
		}

		@Override
		public BPItemI createExternalBlueprint(BaseSpriteIndexType myObjectIndex)
		{
			return StandardBPExpressions.createGetObjectCostumeIndexOfSprite(myObjectIndex, 1,
					CompileObjectMark.NULL_MARK);
		}

		@Override
		public BPItemI createLocalBlueprint()
		{

			Debug.println("DOING CREATE GET MY COSTUME INDEX");
			// Unlike the other strategies, which return a shared constant, this builds a new item
			// on every call.
			return StandardBPExpressions.createGetMyCostumeIndexIndex(1, CompileObjectMark.NULL_MARK);
		}

	};

	/**
	 * Strategy for the y coordinate, mirroring the x strategy with the y getters and setter.
	 */
	private static final Type Y_POS_TYPE = new Type()
	{

		@Override
		public String getAttributeID()
		{
			return "y position";
		}

		@Override
		public String getGlitterVariableName()
		{
			return "spriteY";
		}

		@Override
		public String getScratchSetCommand()
		{
			return "ypos:";
		}

		@Override
		public GTypeI getResultType()
		{
			return StandardGTypes.DOUBLE_TYPE;
		}

		@Override
		public BPItemI createExternalBlueprint(BaseSpriteIndexType myObjectIndex)
		{
			return StandardBPExpressions.createGetObjectSpriteY(myObjectIndex,
					CompileObjectMark.NULL_MARK);
		}

		@Override
		public BPItemI createLocalBlueprint()
		{
			return StandardBPExpressions.SPRITE_Y;
		}

		@Override
		public void createSetLocalBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem,
				CompileObjectMark valueMark)
		{
			commandSet.setAsGeneralAppTarget(valueMark).addSetSpriteY(valueItem);
		}

		@Override
		public void createChangeLocalBlueprint(BPImmediateCommandSetTargetI commandSet,
				OpAssignmentHandler handler, BPItemI valueItem)
		{
			handler.createBPAdjustSpriteY(commandSet, valueItem);
		}
	};

	/**
	 * `ObjectIndex` values are compared by reference, so the same object must be represented by
	 * the same index instance for the owner to get local access.
	 */
	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment)
	{
		// Reading from another object goes through an external lookup of the owning sprite
		if (environment.getExecutionObjectIndex() != containingObjectIndex_.getRelatedObjectIndex())
		{
			// Both branches report the attribute's own result type; only the expression that
			// produces the value differs.
			target.setAppSpace(new ExternalAccessExpression(type_, containingObjectIndex_),
					type_.getResultType(), usageError);
		}
		else
		{
			// The owner reads through this instance, whose `calculateBlueprintValue` emits the
			// local read blueprint.
			target.setAppSpace(this, type_.getResultType(), usageError);
		}
	}

	/**
	 * The environment and callback are ignored; the result depends only on the strategy, for
	 * example `SPRITE_X` for the x attribute.
	 */
	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment,
			AlgorithmCallback callback)
	{
		return type_.createLocalBlueprint();
	}

	/**
	 * Read-only expression for a sprite attribute accessed from another object. It holds the same
	 * strategy and sprite index as the variable it came from.
	 */
	private static final class ExternalAccessExpression extends AbstractSimpleScratchExpression implements
			AppExpressionI, CompiledAppExpressionI
	{
		private final BaseSpriteIndexType containingObjectIndex_;
		private final Type type_;

		public ExternalAccessExpression(Type type, BaseSpriteIndexType containingObjectIndex)
		{
			type_ = type;
			containingObjectIndex_ = containingObjectIndex;
		}

		@Override
		public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment)
		{
			// A fresh external lookup item is built on each evaluation, with `NULL_MARK`, so no
			// source position is attached to it.
			return type_.createExternalBlueprint(containingObjectIndex_);
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
		{
			// Already in final compiled form, so it returns itself.
			return this;
		}
	}

	/**
	 * No bookkeeping is needed when the attribute is used as an app variable.
	 */
	@Override
	public void informBeingUsedAsAppVariableBeforeBuildPass()
	{
	}

	/**
	 * The scope and environment are not consulted; the general access expression is always this
	 * same instance.
	 */
	@Override
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException
	{
		return this;
	}

	/**
	 * A bare attribute read cannot stand alone as a statement, so converting it to one always
	 * fails.
	 */
	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		throw GlitterCompileErrors.createExpressionCannotBeAStatement();
	}

	/**
	 * The variable is already its own compiled expression.
	 */
	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		return this;
	}

	/**
	 * Attributes carry no instance members, so member lookups get the null access object whatever
	 * name is asked for.
	 */
	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName)
	{
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}

	/**
	 * Unlike op-assignment below, a non-owner caller here is rejected by throwing, which this
	 * method's signature allows.
	 */
	@Override
	public ExpressionTargetI useAsAssignmentTargetForAppSpace(ExpressionTargetI resultUser,
			boolean isMessy, GSExecutionEnvironmentI exectutionEnvironment) throws ParsingException
	{
		ObjectIndex callerObjectIndex = exectutionEnvironment.getExecutionObjectIndex();

		if (callerObjectIndex != containingObjectIndex_.getRelatedObjectIndex())
		{
			throw GlitterCompileErrors.createObjectVariablesNotAssignableInContext(type_
					.getGlitterVariableName());
		}
		else
		{
			// The returned target accepts the right-hand side in either macro or app space and
			// turns it into a set statement typed `VOID_TYPE`, since an assignment yields no
			// value.
			return new AbstractGeneralExpressionTarget()
			{
				@Override
				public void setMacroSpace(MacroExpressionI macroResult, GTypeI type,
						ErrorTarget expressionError)
				{
					// Checks the assigned value's type against the attribute's result type,
					// passing `isMessy` through, before the statement is built.
					GlitterCompileErrors.checkInvalidTypes(type_.getResultType(), type, isMessy,
							expressionError, exectutionEnvironment);
					try
					{
						// A macro-space value is first converted to an app expression at the
						// current parse mark, and only then finalized.
						CompiledAppExpressionI value = macroResult.convertToAppExpression(
								expressionError.createParseMark()).createAppExpressionFinal();

						resultUser.setAppSpace(new SetValueExpression(value, type_,
								expressionError.createParseMark()), StandardGTypes.VOID_TYPE,
								expressionError);
					}
					catch (ParsingException e)
					{
						// `setMacroSpace` cannot throw `ParsingException`, so conversion failures
						// are attached to the expression's error target instead.
						e.updateError(expressionError);
					}
				}

				@Override
				public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError)
				{
					GlitterCompileErrors.checkInvalidTypes(type_.getResultType(), type, isMessy,
							expressionError, exectutionEnvironment);
					try
					{
						// App-space values need only finalizing, with no macro conversion step.
						CompiledAppExpressionI value = result.createAppExpressionFinal();

						resultUser.setAppSpace(new SetValueExpression(value, type_,
								expressionError.createParseMark()), StandardGTypes.VOID_TYPE,
								expressionError);
					}
					catch (ParsingException e)
					{
						e.updateError(expressionError);
					}
				}
			};
		}
	}

	/**
	 * This method declares no `ParsingException`, so a non-owner caller gets its error written to
	 * `operationError` and receives `NULL_TARGET`.
	 */
	@Override
	public ExpressionTargetI useAsOpAssignmentTargetForScratch(final OpAssignmentHandler handler,
			final ExpressionTargetI resultUser, final GSExecutionEnvironmentI exectutionEnvironment,
			ErrorTarget operationError)
	{
		final ObjectIndex callerObjectIndex = exectutionEnvironment.getExecutionObjectIndex();
		// As with plain assignment, only the owner may change its attribute.
		if (callerObjectIndex != containingObjectIndex_.getRelatedObjectIndex())
		{
			GlitterCompileErrors.createObjectVariablesNotAssignableInContext(type_.getGlitterVariableName())
					.updateError(operationError);
			return ExpressionTargetI.NULL_TARGET;
		}
		// Mirrors the plain-assignment target, but wraps the value in a change statement that
		// applies the handler's operation to the current attribute.
		return new AbstractGeneralExpressionTarget()
		{
			@Override
			public void setMacroSpace(MacroExpressionI macroResult, GTypeI type,
					ErrorTarget expressionError)
			{
				// This type check takes no `isMessy` flag, unlike the one in plain assignment.
				GlitterCompileErrors.checkInvalidTypes(type_.getResultType(), type, expressionError,
						exectutionEnvironment);

				try
				{
					CompiledAppExpressionI value = macroResult.convertToAppExpression(
							expressionError.createParseMark()).createAppExpressionFinal();

					// The handler captured from the enclosing call decides how the value is
					// combined with the attribute.
					resultUser.setAppSpace(new ChangeValueExpression(callerObjectIndex, handler, value,
							type_), StandardGTypes.VOID_TYPE, expressionError);
				}
				catch (ParsingException e)
				{
					// Failures go to the expression's error target because this override cannot
					// throw `ParsingException`.
					e.updateError(expressionError);
				}
			}

			@Override
			public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError)
			{
				GlitterCompileErrors.checkInvalidTypes(type_.getResultType(), type, expressionError,
						exectutionEnvironment);

				try
				{
					// The same wrapping is used for a value that is already in app space.
					CompiledAppExpressionI value = result.createAppExpressionFinal();

					resultUser.setAppSpace(new ChangeValueExpression(callerObjectIndex, handler, value,
							type_), StandardGTypes.VOID_TYPE, expressionError);
				}
				catch (ParsingException e)
				{
					e.updateError(expressionError);
				}
			}
		};
	}

	/**
	 * Compiled set statement. It is usable only as a statement, so asking for it as an expression
	 * fails.
	 */
	private static final class SetValueExpression extends AbstractGeneralExpression implements
			AppExpressionI, CompiledAppStatementI
	{
		private final CompiledAppExpressionI value_;
		private final Type type_;
		private final CompileObjectMark valueMark_;

		public SetValueExpression(CompiledAppExpressionI value, Type type, CompileObjectMark valueMark)
		{
			value_ = value;
			type_ = type;
			valueMark_ = valueMark;
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
		{
			return this;
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
		{
			throw GlitterCompileErrors.createExpressionMustBeAStatement();
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException
		{
			// The value's blueprint is computed before the set command is added. If the callback
			// halts, `AlgorithmHaltedException` propagates and no command is added.
			BPItemI valueItem = value_.calculateBlueprintValue(data, algorithmCallback);

			// `valueMark_` is the assignment's parse mark, which lets the set command report
			// errors at the source position.
			type_.createSetLocalBlueprint(data.getCurrentImmedateCommandSet(), valueItem, valueMark_);
		}
	}

	/**
	 * Compiled op-assignment statement, which hands the arithmetic to the handler through the
	 * strategy. Like the set statement, it cannot be used as an expression.
	 */
	private static final class ChangeValueExpression extends AbstractGeneralExpression implements
			AppExpressionI, CompiledAppStatementI
	{
		private final CompiledAppExpressionI value_;
		private final OpAssignmentHandler handler_;
		private final ObjectIndex callerObjectIndex_;
		private final Type type_;

		public ChangeValueExpression(ObjectIndex callerObjectIndex, OpAssignmentHandler handler,
				CompiledAppExpressionI value, Type type)
		{
			callerObjectIndex_ = callerObjectIndex;
			handler_ = handler;
			value_ = value;
			type_ = type;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException
		{
			// As with a set, the operand is evaluated first and then passed to the strategy.
			BPItemI valueItem = value_.calculateBlueprintValue(data, algorithmCallback);

			type_.createChangeLocalBlueprint(data.getCurrentImmedateCommandSet(), handler_, valueItem);
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
		{
			return this;
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
		{
			throw GlitterCompileErrors.createExpressionMustBeAStatement();
		}
	}

	/**
	 * Per-attribute strategy. `createLocalBlueprint` reads the running sprite's own attribute and
	 * `createExternalBlueprint` reads another sprite's through its index.
	 * `createSetLocalBlueprint` replaces the value, while `createChangeLocalBlueprint` defers to
	 * an `OpAssignmentHandler`.
	 */
	private static interface Type
	{
		public String getAttributeID();

		public String getGlitterVariableName();

		public String getScratchSetCommand();

		public GTypeI getResultType();

		public BPItemI createExternalBlueprint(BaseSpriteIndexType myObjectIndex);

		public BPItemI createLocalBlueprint();

		public void createChangeLocalBlueprint(BPImmediateCommandSetTargetI commandSet,
				OpAssignmentHandler handler, BPItemI valueItem);

		public void createSetLocalBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem,
				CompileObjectMark valueMark);
	}
}
