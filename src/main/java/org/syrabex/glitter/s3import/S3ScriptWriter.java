package org.syrabex.glitter.s3import;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.syrabex.glitter.walnut.json.s3.base.S3BlockJSONBlock;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Turns the block stacks of one target into script text. A block that cannot be translated is
 * reported as an import error and its whole statement is left out, with a comment in its place,
 * so the rest of the script still compiles.
 */
final class S3ScriptWriter {
	static final char NUMBER = 'n';
	static final char TEXT = 't';
	static final char BOOLEAN = 'b';
	/** A literal from the file, such as "10", that may become a number or a text. */
	static final char LITERAL = 'l';
	/** A value whose kind is only known when the app runs, such as another sprite's variable. */
	static final char ANY = 'a';
	static final char STATEMENT = 's';
	static final char HAT = 'h';

	/** Translated text and what it gives; a literal keeps its raw text and, for messages, its id. */
	static final class Value {
		final char kind_;
		final String text_;
		final String idOrNull_;

		Value(char kind, String text, String idOrNull) {
			kind_ = kind;
			text_ = text;
			idOrNull_ = idOrNull;
		}

		Value(char kind, String text) {
			this(kind, text, null);
		}
	}

	/** Leaves out the statement being written; the error is already reported. */
	static final class SkipException extends Exception {
		private static final long serialVersionUID = 1L;

		SkipException(String message) {
			super(message, null, false, false);
		}
	}

	private final Scratch3Target target_;
	private final S3Environment environment_;
	private final Map<String, S3BlockJSONBlock> blocks_;
	private final String fileName_;
	private S3ProcDef procOrNull_;
	private int indent_;
	private int line_;

	S3ScriptWriter(Scratch3Target target, S3Environment environment, String fileName) {
		target_ = target;
		environment_ = environment;
		blocks_ = target.getBlocks();
		fileName_ = fileName;
	}

	Scratch3Target getTarget() {
		return target_;
	}

	S3Environment getEnvironment() {
		return environment_;
	}

	S3ProcDef getProcOrNull() {
		return procOrNull_;
	}

	/** Errors found from now on are marked at this line of the script file. */
	void setLine(int line) {
		line_ = line;
	}

	SkipException fail(String opcode, String why) {
		final String message = "The Scratch block " + opcode + " of " + target_.getScratchName() + " " + why;
		environment_.addImportError(message, new CompileObjectMark(fileName_, line_, 1));
		return new SkipException(opcode + " " + why);
	}

	/** A custom block's definition: its body is written with its parameters in scope. */
	String procedureBody(S3ProcDef proc, String firstIdOrNull) {
		procOrNull_ = proc;
		try {
			return body(firstIdOrNull);
		} finally {
			procOrNull_ = null;
		}
	}

	/** "{", the stack's statements one level further in, "}". */
	String body(String firstIdOrNull) {
		final StringBuilder result = new StringBuilder("{\n");
		indent_++;
		for(String id = firstIdOrNull; (id != null) && blocks_.containsKey(id); id = blocks_.get(id).getNextValue()) {
			result.append("  ".repeat(indent_)).append(statement(blocks_.get(id))).append('\n');
		}
		indent_--;
		return result.append("  ".repeat(indent_)).append('}').toString();
	}

	private String statement(S3BlockJSONBlock block) {
		try {
			final Value value = S3CommandManager.GLOBALS.translate(this, block);
			if(value.kind_ != STATEMENT) {
				throw fail(block.getOpcodeValue(), "gives a value and cannot stand alone");
			}
			return value.text_;
		} catch(SkipException e) {
			return "// Not imported: " + e.getMessage();
		}
	}

	/** A hat block and the stack under it, or a comment when the hat cannot be translated. */
	String script(S3BlockJSONBlock hat) {
		try {
			final Value value = S3CommandManager.GLOBALS.translate(this, hat);
			if(value.kind_ != HAT) {
				throw fail(hat.getOpcodeValue(), "is not a hat block");
			}
			return value.text_ + " " + body(hat.getNextValue());
		} catch(SkipException e) {
			return "// Script not imported: " + e.getMessage();
		}
	}

	/** A substack input, such as the inside of a loop. */
	String substack(S3BlockJSONBlock block, String name) {
		final Object input = block.getInputValue(name);
		return body((input instanceof String) ? (String) input : null);
	}

	/**
	 * What fills an input, or the field of that name: a literal, a colour as a number, a variable,
	 * or the translation of the block in it. An empty input is the empty literal.
	 */
	Value input(S3BlockJSONBlock block, String name) throws SkipException {
		final Object input = block.getInputValue(name);
		if(input == null) {
			final String field = block.getFieldValue(name);
			return new Value(LITERAL, (field == null) ? "" : field, block.getFieldIDValue(name));
		}
		if(input instanceof String) {
			final S3BlockJSONBlock inner = blocks_.get(input);
			if(inner == null) {
				return new Value(LITERAL, "");
			}
			// Menus are shadow blocks holding one field, such as the costume menu.
			if(inner.isShadowValue() && !S3CommandManager.GLOBALS.isKnown(inner.getOpcodeValue())
					&& (inner.getOnlyFieldValue() != null)) {
				return new Value(LITERAL, inner.getOnlyFieldValue());
			}
			return S3CommandManager.GLOBALS.translate(this, inner);
		}
		final List<?> primitive = (List<?>) input;
		final int type = ((Number) primitive.get(0)).intValue();
		final String raw = (primitive.size() > 1) ? String.valueOf(primitive.get(1)) : "";
		final String idOrNull = (primitive.size() > 2) ? String.valueOf(primitive.get(2)) : null;
		switch(type) {
			case 9:
				return new Value(NUMBER, colourNumber(raw));
			case 12:
				return variable(idOrNull, raw, block.getOpcodeValue());
			case 13:
				throw fail(block.getOpcodeValue(), "holds the list " + raw + " and the script language has no lists");
			default:
				return new Value(LITERAL, raw, idOrNull);
		}
	}

	Value variable(String id, String scratchName, String opcode) throws SkipException {
		final S3Variable variable = environment_.getVariableQuiet(id);
		if(variable == null) {
			throw fail(opcode, "names the variable " + scratchName + ", which is not in the file");
		}
		return new Value(variable.getKind(), variable.getUsedName());
	}

	/** The value as the given kind (NUMBER, TEXT, BOOLEAN or ANY) would have it in script text. */
	String as(Value value, char kind, String opcode) throws SkipException {
		if((value.kind_ == kind) || (value.kind_ == ANY) || (kind == ANY && value.kind_ != LITERAL)) {
			return value.text_;
		}
		if(value.kind_ == LITERAL) {
			switch(kind) {
				case NUMBER:
					return numberLiteral(value.text_);
				case BOOLEAN:
					// Scratch reads an empty condition as false.
					if(value.text_.isEmpty() || value.text_.equals("false")) {
						return "false";
					}
					if(value.text_.equals("true")) {
						return "true";
					}
					break;
				case TEXT:
					return quote(value.text_);
				default:
					return isNumber(value.text_) ? numberLiteral(value.text_) : quote(value.text_);
			}
		} else if(kind == TEXT) {
			return "(\"\" + " + value.text_ + ")";
		}
		throw fail(opcode, "puts " + describe(value.kind_) + " where " + describe(kind) + " is wanted");
	}

	private static String describe(char kind) {
		return (kind == NUMBER) ? "a number" : (kind == BOOLEAN) ? "a condition" : "a text";
	}

	/** The kind a value of this input will have, for choosing a variable's or parameter's type. */
	char guessKind(S3BlockJSONBlock block, String name) {
		final Object input = block.getInputValue(name);
		if(input instanceof String) {
			final S3BlockJSONBlock inner = blocks_.get(input);
			return (inner == null) ? LITERAL : S3CommandManager.GLOBALS.getKind(inner.getOpcodeValue());
		}
		if(input instanceof List) {
			final String raw = (((List<?>) input).size() > 1) ? String.valueOf(((List<?>) input).get(1)) : "";
			return (raw.isBlank() || isNumber(raw)) ? NUMBER : TEXT;
		}
		return LITERAL;
	}

	static boolean isNumber(String text) {
		try {
			return !text.isBlank() && Double.isFinite(Double.parseDouble(text.trim()));
		} catch(NumberFormatException e) {
			return false;
		}
	}

	/** Scratch reads a text that is no number as 0. */
	static String numberLiteral(String text) {
		if(!isNumber(text)) {
			return "0";
		}
		final BigDecimal value = BigDecimal.valueOf(Double.parseDouble(text.trim())).stripTrailingZeros();
		return (value.signum() == 0) ? "0" : value.toPlainString();
	}

	static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\t", "\\t") + '"';
	}

	/** "#ff0000" as the number 16711680, the form the colour functions take. */
	private static String colourNumber(String hex) {
		try {
			return String.valueOf(Integer.parseInt(hex.replace("#", ""), 16) & 0xffffff);
		} catch(NumberFormatException e) {
			return "0";
		}
	}
}
