package org.syrabex.glitter.script.access;

import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * Base of the types the system defines, such as the standard types and the type of each sprite.
 * Such a type is a single value, not a number or a list, and cannot be made into an array;
 * subclasses give its name, what it supplies and its blueprint type.
 */
public abstract class AbstractSystemGType implements GTypeI {

	protected AbstractSystemGType() {
	}

	@Override
	public boolean isStrictlyNumberType() {
		return false;
	}

	/**
	 * The narrower of the two when one supplies the other, else the most general type both supply:
	 * a sprite for two sprite types, otherwise any.
	 */
	@Override
	public GTypeI getCommonAncestor(GTypeI other) {
		if (other.isCanSupply(this)) {
			return this;
		}
		if (isCanSupply(other)) {
			return other;
		}
		if (isCanSupply(StandardGTypes.SPRITE_TYPE) && other.isCanSupply(StandardGTypes.SPRITE_TYPE)) {
			return StandardGTypes.SPRITE_TYPE;
		}
		return StandardGTypes.ANY_TYPE;
	}

	@Override
	public boolean isScratchListType() {
		return false;
	}

	@Override
	public GTypeI getArrayVersion(int arrayStartIndex) throws ParsingException {
		throw GlitterCompileErrors.createTypeCannotBeAnArray();
	}

	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public GTypeI getComponentType() {
		return this;
	}

	@Override
	public boolean isJSONQuoted() {
		return false;
	}

	/**
	 * A reference to an object starts as no object.
	 */
	@Override
	public String getJSONDefaultValue() {
		return "null";
	}

	@Override
	public GRuntimeValue getDefaultValueRuntime() {
		return new GRuntimeValue();
	}

	/**
	 * Block parameters hold plain values at run time, which a system type is not.
	 */
	@Override
	public void checkAsBlockParameterType() throws ParsingException {
		throw new ParsingException("A block parameter cannot have the type " + getNormalTypeName());
	}

	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}
}
