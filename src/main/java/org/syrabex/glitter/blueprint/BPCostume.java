package org.syrabex.glitter.blueprint;

import java.io.File;

/**
 * A costume (or backdrop) of a blueprint: the name scripts use for it and its image file.
 */
public final class BPCostume {
	private final String costumeName_;
	private final File imageFile_;

	public BPCostume(String costumeName, File imageFile) {
		costumeName_ = costumeName;
		imageFile_ = imageFile;
	}

	public String getCostumeName() {
		return costumeName_;
	}

	public File getImageFile() {
		return imageFile_;
	}
}
