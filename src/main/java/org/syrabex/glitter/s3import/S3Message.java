package org.syrabex.glitter.s3import;

/** A Scratch broadcast. Blocks name it by id; scripts of this tool name a message by its text. */
public final class S3Message {
	private final String name_;

	S3Message(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}
}
