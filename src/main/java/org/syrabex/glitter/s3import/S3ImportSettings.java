/*
 * Takes a snapshot of the two import options from the preferences when it is constructed.
 */
package org.syrabex.glitter.s3import;

import org.syrabex.glitter.walnut.prefs.base.PrefsData;

public final class S3ImportSettings {
	private final boolean includeOrphanCode_;
	private final boolean isCReateJITSVGAccess_;

	public S3ImportSettings(PrefsData prefs) {
		isCReateJITSVGAccess_ = prefs.getDefaultCreateJITAccessSVGValue();
		includeOrphanCode_ = prefs.getS3ImportOrphansValue();
	}

	public boolean isCreateJITSVGAccess() {
		return isCReateJITSVGAccess_;
	}

	public boolean isIncludeOrphanCode() {
		return includeOrphanCode_;
	}
}
