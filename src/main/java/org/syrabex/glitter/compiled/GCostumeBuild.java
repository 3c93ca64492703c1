package org.syrabex.glitter.compiled;

import java.io.File;

import org.syrabex.glitter.blueprint.BPCostume;

/**
 * One costume (or backdrop) of a sprite or the stage: the name scripts use for it and its image
 * file.
 */
public final class GCostumeBuild {
	private final String costumeName_;
	private final File imageFile_;

	public GCostumeBuild(String costumeName, File imageFile) {
		costumeName_ = costumeName;
		imageFile_ = imageFile;
	}

	public String getCostumeName() {
		return costumeName_;
	}

	public File getImageFile() {
		return imageFile_;
	}

	/**
	 * One blueprint costume per costume, in the same order, so costume indexes carry over.
	 */
	public static BPCostume[] buildBluePrint(GCostumeBuild[] costumes) {
		final BPCostume[] result = new BPCostume[costumes.length];
		for(int i = 0; i < costumes.length; i++) {
			result[i] = new BPCostume(costumes[i].costumeName_, costumes[i].imageFile_);
		}
		return result;
	}
}
