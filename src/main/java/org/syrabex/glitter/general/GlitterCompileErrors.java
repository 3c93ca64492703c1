package org.syrabex.glitter.general;

import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorTarget;

/**
 * The compile errors of the script language in one place, so each one is worded the same
 * wherever it is found. The create methods give an exception for the caller to throw or report;
 * the set and check methods report straight to the error target given.
 */
public final class GlitterCompileErrors {

	private GlitterCompileErrors() {
	}

	public static ParsingException createFunctionCannotBeAStatement(String functionName) {
		return new ParsingException("The function " + functionName + " gives a value and cannot be used as a statement");
	}

	public static ParsingException createFunctionCannotBeAnExpression(String functionName) {
		return new ParsingException("The function " + functionName + " gives no value and cannot be used as an expression");
	}

	public static ParsingException createVariableCannotBeAStatement(String variableName) {
		return new ParsingException("The variable " + variableName + " cannot be used as a statement");
	}

	public static ParsingException createExpressionCannotBeAStatement() {
		return new ParsingException("This expression cannot be used as a statement");
	}

	public static ParsingException createExpressionMustBeAStatement() {
		return new ParsingException("This gives no value and must be used as a statement");
	}

	public static ParsingException createInstanceMethodNotFound(String methodName) {
		return ParsingException.createObjectNotFound("method", methodName);
	}

	public static ParsingException createInstanceVariableNotFound(String variableName) {
		return ParsingException.createObjectNotFound("instance variable", variableName);
	}

	public static ParsingException createExpressionHasNoInstanceVariables() {
		return new ParsingException("This expression has no instance variables");
	}

	public static ParsingException createNotASceneExpression() {
		return new ParsingException("This expression is not a scene");
	}

	public static ParsingException createExpressionIsNotAnObjectRef() {
		return new ParsingException("This expression does not name a sprite, so no new object can be made from it");
	}

	public static ParsingException createExpressionNotDirectAccess() {
		return new ParsingException("This expression cannot be used as a value by itself");
	}

	public static ParsingException createExpressionCannotProvideSprite() {
		return new ParsingException("This expression does not give a sprite");
	}

	public static ParsingException createExpressionCannotProvideSound() {
		return new ParsingException("This expression does not give a sound");
	}

	public static ParsingException createExpressionCannotProvideEarlyType() {
		return new ParsingException("The type of this expression is only known once it is built");
	}

	public static ParsingException createInvalidBinaryOpTypes(String symbol) {
		return new ParsingException("The operator " + symbol + " cannot be used on values of these types");
	}

	public static ParsingException createTypeCannotBeAnArray() {
		return new ParsingException("This type cannot be made into an array");
	}

	public static ParsingException createRequiresMacroSpace() {
		return new ParsingException("This can only be used at compile time (macro space)");
	}

	public static ParsingException createObjectVariablesNotAssignableInContext(String variableName) {
		return new ParsingException("The variable " + variableName + " can only be assigned by its own sprite");
	}

	public static ParsingException createNotImplementedYet() {
		return new ParsingException("This is not available for this kind of project");
	}

	public static ParsingException createNoConstructorDefinedForSprite(String spriteTypeName, String spriteName) {
		return new ParsingException("The sprite " + spriteName + " (type " + spriteTypeName + ") has no constructor");
	}

	public static ParsingException createExpectingNoArguments() {
		return new ParsingException("Expecting no arguments");
	}

	public static ParsingException createExpectingXArguments(int count) {
		return new ParsingException("Expecting at most " + count + (count == 1 ? " argument" : " arguments"));
	}

	public static ParsingException createBackdropNotFound(String backdropName) {
		return ParsingException.createObjectNotFound("backdrop", backdropName);
	}

	/**
	 * Reported rather than thrown: the broadcast is still built, only without a wait.
	 */
	public static void createCannotBroadcastNetAndWait(ErrorTarget error) {
		error.generalSemanticError("A net broadcast cannot wait for its scripts to finish");
	}

	public static void setRequiresAppSpace(ErrorTarget error) {
		error.generalSemanticError("This can only be used inside a script that runs in the app");
	}

	public static void setRequiresAppSpaceIfNotInStage(ErrorTarget error) {
		error.generalSemanticError("Outside the stage this can only be used inside a script that runs in the app");
	}

	public static void setExpressionRequiresMarcoSpace(ErrorTarget error) {
		error.generalSemanticError("This needs a value known at compile time (macro space)");
	}

	public static void setExpectingAtLeastArguments(int count, ErrorTarget error) {
		error.generalSemanticError("Expecting at least " + count + (count == 1 ? " argument" : " arguments"));
	}

	/**
	 * Reports, without throwing, when a value of givenType cannot stand where requiredType is
	 * asked for, so the caller still builds its result. Sloppy mode lets plain values (numbers,
	 * strings, booleans) mix. A dynamic value is only typed when the program runs, so it passes for
	 * any plain value here. A null type means its expression already failed and was reported.
	 */
	public static void checkInvalidTypes(GTypeI requiredType, GTypeI givenType, ErrorTarget error,
			GSExecutionEnvironmentI environment) {
		checkInvalidTypes(requiredType, givenType, false, error, environment);
	}

	/**
	 * A messy assignment also takes any number for any number type, losing what does not fit.
	 */
	public static void checkInvalidTypes(GTypeI requiredType, GTypeI givenType, boolean isMessy, ErrorTarget error,
			GSExecutionEnvironmentI environment) {
		checkInvalidTypes(requiredType, givenType, isMessy, environment.isSloppy(), error);
	}

	/**
	 * For a value handed on where no execution environment is known, judged as outside sloppy
	 * mode. False when the error was reported.
	 */
	public static boolean checkInvalidTypesStrictly(GTypeI requiredType, GTypeI givenType, ErrorTarget error) {
		return checkInvalidTypes(requiredType, givenType, false, false, error);
	}

	private static boolean checkInvalidTypes(GTypeI requiredType, GTypeI givenType, boolean isMessy, boolean isSloppy,
			ErrorTarget error) {
		if ((requiredType == null) || (givenType == null) || givenType.isCanSupply(requiredType)) {
			return true;
		}
		if ((givenType == StandardGTypes.SCRATCH_DYNAMIC) && StandardGTypes.isPlainValueType(requiredType)) {
			return true;
		}
		// Bytes and addresses (the C64's peek and poke) are written as whole numbers, since literals
		// are ints; what does not fit is cut where the value is used.
		if (((requiredType == StandardGTypes.UBYTE_TYPE) || (requiredType == StandardGTypes.USHORT_TYPE))
				&& givenType.isCanSupply(StandardGTypes.INT_TYPE)) {
			return true;
		}
		if (isMessy && requiredType.isStrictlyNumberType() && givenType.isStrictlyNumberType()) {
			return true;
		}
		if (isSloppy && StandardGTypes.isPlainValueType(requiredType)
				&& StandardGTypes.isPlainValueType(givenType)) {
			return true;
		}
		error.generalSemanticError("Expected a value of type " + requiredType.getNormalTypeName() + " but got "
				+ givenType.getNormalTypeName());
		return false;
	}
}
