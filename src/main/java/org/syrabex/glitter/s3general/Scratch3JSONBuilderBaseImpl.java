/*
 * The shared builder for Scratch 3 project JSON that reads every nested target and block in full,
 * making plain block objects and targets built with this same builder.
 */
package org.syrabex.glitter.s3general;

import org.syrabex.glitter.walnut.json.s3.base.S3BlockJSONBlock;
import org.syrabex.glitter.walnut.json.s3.base.S3JSONBuilderI;
import org.syrabex.glitter.walnut.json.s3.base.S3TargetJSONBlock;

/** The plain builder: every nested target and block is read in full. */
public final class Scratch3JSONBuilderBaseImpl implements S3JSONBuilderI {
	public static final Scratch3JSONBuilderBaseImpl INSTANCE = new Scratch3JSONBuilderBaseImpl();

	private Scratch3JSONBuilderBaseImpl() {
	}

	@Override
	public S3TargetJSONBlock createTargetBlock() {
		// The new target is handed this builder, so what it creates in turn comes from here too.
		return S3TargetJSONBlock.createDefault(this);
	}

	@Override
	public S3BlockJSONBlock createBlockBlock() {
		return new S3BlockJSONBlock();
	}
}
