package org.syrabex.glitter.walnut.json.s3.base;

/** Makes the nested blocks of a Scratch 3 project file as the reader meets them. */
public interface S3JSONBuilderI {
	S3TargetJSONBlock createTargetBlock();

	S3BlockJSONBlock createBlockBlock();
}
