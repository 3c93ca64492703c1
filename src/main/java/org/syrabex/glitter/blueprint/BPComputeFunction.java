package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * A one-argument maths function applied to a value. Only the kind is recorded; the runner
 * computes it, with the trigonometric kinds in degrees as the compile-time versions are.
 */
public final class BPComputeFunction implements BPItemI {
	private final BPItemI value_;
	private final Type type_;
	private final CompileObjectMark parseMark_;

	public BPComputeFunction(BPItemI value, Type type, CompileObjectMark parseMark) {
		value_ = value;
		type_ = type;
		parseMark_ = parseMark;
	}

	@Override
	public void queryItem(ItemUserI user) {
		user.setIsComputeFunction(type_, value_, parseMark_);
	}

	/**
	 * FLOOR, CEILING and ROUND give whole numbers; the others give doubles.
	 */
	public static enum Type {
		FLOOR, CEILING, ROUND,
		ABS, SQUARE_ROOT,
		SIN, ASIN, COS, ACOS, TAN, ATAN,
		NATURAL_LOG, LOG_10, TEN_POWER, E_POWER
	}
}
