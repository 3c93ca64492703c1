package org.syrabex.glitter.s3import;

/**
 * A Scratch list. The script language has no lists, so a list is reported and its blocks are
 * left out; it is kept so that its name can be given in those reports.
 */
public final class S3List {
	private final String scratchName_;

	S3List(String scratchName) {
		scratchName_ = scratchName;
	}

	public String getScratchName() {
		return scratchName_;
	}
}
