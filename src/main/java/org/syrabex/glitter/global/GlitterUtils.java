package org.syrabex.glitter.global;

import org.syrabex.glitter.blueprint.BPRotationStyle;
import org.syrabex.glitter.general.GRotateStyle;
import org.syrabex.solar.general.SimpleStringBuffer;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * Small helpers shared by the compiler, the build and the importer.
 */
public final class GlitterUtils {

	/**
	 * Words of the script language, which an imported name may not take as it is.
	 */
	private static final String[] RESERVED_WORDS = { "import", "as", "int", "double", "string", "boolean", "when",
			"block", "turbo", "constructor", "new", "this", "if", "else", "repeat", "while", "forever", "waitUntil",
			"waitWhile", "promise", "then", "fail", "broadcast", "broadcastAndWait", "netBroadcast", "goToScene",
			"stop", "pause", "break", "yield", "deleteClone", "true", "false" };

	private GlitterUtils() {
	}

	/**
	 * Wraps an index into 0..count-1, so stepping past the last costume comes back to the first
	 * and -1 is the last. With no costumes the index is 0.
	 */
	public static int sanatiseCostumeIndex(int index, int count) {
		if (count <= 0) {
			return 0;
		}
		final int result = index % count;
		return (result < 0) ? result + count : result;
	}

	public static BPRotationStyle fromGRotate(GRotateStyle style) {
		switch (style) {
		case LEFT_RIGHT:
			return BPRotationStyle.LEFT_RIGHT;
		case NONE:
			return BPRotationStyle.NONE;
		default:
			return BPRotationStyle.NORMAL;
		}
	}

	/**
	 * Turns a name from elsewhere (an imported sprite or variable name) into one the script
	 * language accepts: letters, digits and underscores, not starting with a digit and not a word
	 * of the language. The buffer is cleared and reused, so the caller must not hold on to it.
	 */
	public static String getSanitizedID(String original, SimpleStringBuffer workBuffer) {
		workBuffer.clear();
		final int length = original.length();
		for (int i = 0; i < length; i++) {
			final char c = original.charAt(i);
			if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '_')) {
				workBuffer.append(c);
			} else {
				workBuffer.append('_');
			}
		}
		String result = workBuffer.toString();
		if (result.isEmpty() || Character.isDigit(result.charAt(0))) {
			result = "_" + result;
		}
		for (String word : RESERVED_WORDS) {
			if (word.equals(result)) {
				return result + "_";
			}
		}
		return result;
	}

	/**
	 * target = target mod right. With isDivisorSigned the result takes the divisor's sign, as the
	 * scripts' modulo does (-1 mod 3 is 2); otherwise the dividend's, as Java's remainder. Two whole
	 * numbers stay whole; a zero divisor gives NaN.
	 */
	public static void scratchModGRuntime(GRuntimeValue target, GRuntimeValue right, boolean isDivisorSigned) {
		if ((target.getKind() == GRuntimeValue.Kind.INT) && (right.getKind() == GRuntimeValue.Kind.INT)
				&& (right.getIntValue() != 0)) {
			final long divisor = right.getIntValue();
			long result = target.getIntValue() % divisor;
			if (isDivisorSigned && (result != 0) && ((result < 0) != (divisor < 0))) {
				result += divisor;
			}
			target.setAsInt(result, target.getMark());
		} else {
			final double divisor = right.getDoubleValue();
			double result = target.getDoubleValue() % divisor;
			if (isDivisorSigned && (result != 0) && ((result < 0) != (divisor < 0))) {
				result += divisor;
			}
			target.setAsDouble(result, target.getMark());
		}
	}
}
