package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.StandardBPTypes;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.script.access.AbstractSystemGType;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * The types the script language defines. Each is a single instance, so types compare by
 * reference. A value supplies its own type, any, and the wider types it converts to without
 * loss: a small number supplies the larger number types, every plain value supplies a string
 * (what say and join print), and a dynamic value (only typed when the program runs) supplies the
 * plain types a script value can be read as.
 */
public final class StandardGTypes {

	private static enum Kind {
		VOID, ANY, BOOLEAN, UBYTE, USHORT, INT, DOUBLE, STRING, DYNAMIC, SPRITE, OBJECT, SOUND, SCENE, NET
	}

	public static final GTypeI VOID_TYPE = new StandardType(Kind.VOID, "void");
	public static final GTypeI ANY_TYPE = new StandardType(Kind.ANY, "any");
	public static final GTypeI BOOLEAN_TYPE = new StandardType(Kind.BOOLEAN, "boolean");
	public static final GTypeI UBYTE_TYPE = new StandardType(Kind.UBYTE, "ubyte");
	public static final GTypeI USHORT_TYPE = new StandardType(Kind.USHORT, "ushort");
	public static final GTypeI INT_TYPE = new StandardType(Kind.INT, "int");
	public static final GTypeI DOUBLE_TYPE = new StandardType(Kind.DOUBLE, "double");
	public static final GTypeI STRING_TYPE = new StandardType(Kind.STRING, "string");
	public static final GTypeI SCRATCH_DYNAMIC = new StandardType(Kind.DYNAMIC, "dynamic");
	public static final GTypeI SPRITE_TYPE = new StandardType(Kind.SPRITE, "sprite");
	/**
	 * An object found while the program runs, such as by findSprite.
	 */
	public static final GTypeI OBJECT_TYPE = new StandardType(Kind.OBJECT, "object");
	public static final GTypeI SOUND_TYPE = new StandardType(Kind.SOUND, "sound");
	public static final GTypeI SCENE_TYPE = new StandardType(Kind.SCENE, "scene");
	public static final GTypeI NET_TYPE = new StandardType(Kind.NET, "net");

	/**
	 * The types a declaration may name, such as "int count;".
	 */
	private static final GTypeI[] DECLARABLE_TYPES = { INT_TYPE, DOUBLE_TYPE, STRING_TYPE, BOOLEAN_TYPE, UBYTE_TYPE,
			USHORT_TYPE, SPRITE_TYPE, ANY_TYPE };

	private StandardGTypes() {
	}

	/**
	 * The type a declaration names, such as "int" in "int count;".
	 */
	public static GTypeI getType(String typeName) throws ParsingException {
		for (GTypeI type : DECLARABLE_TYPES) {
			if (type.getNormalTypeName().equals(typeName)) {
				return type;
			}
		}
		throw ParsingException.createObjectNotFound("type", typeName);
	}

	/**
	 * Numbers, strings, booleans and values typed only at run time: the values sloppy mode lets
	 * mix.
	 */
	public static boolean isPlainValueType(GTypeI type) {
		if (!(type instanceof StandardType)) {
			return false;
		}
		switch (((StandardType) type).kind_) {
		case ANY:
		case BOOLEAN:
		case UBYTE:
		case USHORT:
		case INT:
		case DOUBLE:
		case STRING:
		case DYNAMIC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Gives target the length of a string known while compiling, as an int.
	 */
	public static void setAsStringLengthMacro(ExpressionTargetI target, CompiledMacroExpressionI stringExpression,
			ErrorTarget functionError) {
		target.setMacroSpace(new StringLengthMacro(stringExpression, functionError.createParseMark()), INT_TYPE,
				functionError);
	}

	private static final class StringLengthMacro extends AbstractGeneralCompiledMacroExpression {
		private final CompiledMacroExpressionI string_;
		private final CompileObjectMark parseMark_;

		private StringLengthMacro(CompiledMacroExpressionI string, CompileObjectMark parseMark) {
			string_ = string;
			parseMark_ = parseMark;
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
			string_.calculateMacroValueInto(environment, target);
			target.setAsInt(target.getStringValue().length(), parseMark_);
		}
	}

	private static final class StandardType extends AbstractSystemGType {
		private final Kind kind_;
		private final String name_;

		private StandardType(Kind kind, String name) {
			kind_ = kind;
			name_ = name;
		}

		@Override
		public String getNormalTypeName() {
			return name_;
		}

		@Override
		public boolean isStrictlyNumberType() {
			switch (kind_) {
			case UBYTE:
			case USHORT:
			case INT:
			case DOUBLE:
				return true;
			default:
				return false;
			}
		}

		@Override
		public boolean isCanSupply(GTypeI requiredType) {
			if (requiredType == this) {
				return true;
			}
			// A sprite's own type is asked for only by its own values.
			if (!(requiredType instanceof StandardType)) {
				return false;
			}
			final Kind required = ((StandardType) requiredType).kind_;
			if (required == Kind.ANY) {
				return kind_ != Kind.VOID;
			}
			switch (kind_) {
			case BOOLEAN:
				return (required == Kind.STRING) || (required == Kind.DYNAMIC);
			case UBYTE:
				return (required == Kind.USHORT) || isWiderNumberOrText(required);
			case USHORT:
				return isWiderNumberOrText(required);
			case INT:
				return (required == Kind.DOUBLE) || (required == Kind.STRING) || (required == Kind.DYNAMIC);
			case DOUBLE:
			case STRING:
				return (required == Kind.STRING) || (required == Kind.DYNAMIC);
			case DYNAMIC:
				// Not the whole number types, so arithmetic on dynamic values is done in doubles.
				return (required == Kind.DOUBLE) || (required == Kind.STRING) || (required == Kind.BOOLEAN);
			case SPRITE:
				return required == Kind.OBJECT;
			default:
				return false;
			}
		}

		private static boolean isWiderNumberOrText(Kind required) {
			return (required == Kind.INT) || (required == Kind.DOUBLE) || (required == Kind.STRING)
					|| (required == Kind.DYNAMIC);
		}

		@Override
		public BPTypeI toBlueprint() {
			switch (kind_) {
			case UBYTE:
				return StandardBPTypes.UBYTE_TYPE;
			case USHORT:
			case INT:
				return StandardBPTypes.INT_TYPE;
			case DOUBLE:
				return StandardBPTypes.DOUBLE_TYPE;
			default:
				return StandardBPTypes.ANY_TYPE;
			}
		}

		@Override
		public boolean isJSONQuoted() {
			return kind_ == Kind.STRING;
		}

		@Override
		public String getJSONDefaultValue() {
			switch (kind_) {
			case STRING:
				return "";
			case BOOLEAN:
				return "false";
			case ANY:
			case DYNAMIC:
			case UBYTE:
			case USHORT:
			case INT:
			case DOUBLE:
				return "0";
			default:
				return super.getJSONDefaultValue();
			}
		}

		@Override
		public GRuntimeValue getDefaultValueRuntime() {
			final GRuntimeValue result = new GRuntimeValue();
			switch (kind_) {
			case STRING:
				return result.setAsString("", null);
			case BOOLEAN:
				return result.setAsBoolean(false, null);
			case DOUBLE:
				return result.setAsDouble(0, null);
			case ANY:
			case DYNAMIC:
			case UBYTE:
			case USHORT:
			case INT:
				return result.setAsInt(0, null);
			default:
				return result;
			}
		}

		@Override
		public void checkAsBlockParameterType() throws ParsingException {
			if (!isPlainValueType(this)) {
				super.checkAsBlockParameterType();
			}
		}
	}
}
