package org.syrabex.glitter.blueprint.library;

import org.syrabex.glitter.blueprint.StandardBPTypes;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Equality of two values of any type; how unlike types compare is the runner's business.
 */
public final class BPGeneralEquals implements BPItemI {
	private final BPItemI left_;
	private final BPItemI right_;

	public BPGeneralEquals(BPItemI left, BPItemI right) {
		left_ = left;
		right_ = right;
	}

	@Override
	public void queryItem(ItemUserI user) {
		user.setIsBinaryOperation(StandardBPExpressions.Operator.EQUALS, left_, right_, StandardBPTypes.ANY_TYPE,
				CompileObjectMark.NULL_MARK);
	}
}
