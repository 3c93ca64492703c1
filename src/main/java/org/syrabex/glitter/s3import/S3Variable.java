package org.syrabex.glitter.s3import;

/**
 * A Scratch variable: of the stage (seen by every object) or of one sprite. Scratch variables
 * hold numbers or texts; each becomes a double or a string, as its start value and the values
 * its own scripts set it to suggest.
 */
public final class S3Variable {
	private final String scratchName_;
	private final Object startValue_;
	private final int objectNumber_;
	private final String usedName_;
	private final char kind_;
	private final boolean isStage_;

	S3Variable(String scratchName, Object startValue, int objectNumber, String usedName, char kind, boolean isStage) {
		scratchName_ = scratchName;
		startValue_ = startValue;
		objectNumber_ = objectNumber;
		usedName_ = usedName;
		kind_ = kind;
		isStage_ = isStage;
	}

	/** Whether a start value calls for a text variable: a text that is not a number. */
	static boolean isTextValue(Object value) {
		return (value instanceof Boolean) || ((value instanceof String) && !((String) value).isBlank()
				&& !S3ScriptWriter.isNumber((String) value));
	}

	public String getScratchName() {
		return scratchName_;
	}

	public String getUsedName() {
		return usedName_;
	}

	/** The object the variable belongs to; only it may assign the variable, unless it is the stage. */
	public int getObjectNumber() {
		return objectNumber_;
	}

	/** A stage variable is a global, which every object may assign. */
	public boolean isStage() {
		return isStage_;
	}

	/** S3ScriptWriter.NUMBER or TEXT. */
	public char getKind() {
		return kind_;
	}

	public String createDeclaration() {
		final String value = (startValue_ instanceof Number)
				? S3ScriptWriter.numberLiteral(String.valueOf(((Number) startValue_).doubleValue()))
				: String.valueOf(startValue_);
		return (kind_ == S3ScriptWriter.TEXT) ? "string " + usedName_ + " = " + S3ScriptWriter.quote(value) + ";"
				: "double " + usedName_ + " = " + S3ScriptWriter.numberLiteral(value) + ";";
	}
}
