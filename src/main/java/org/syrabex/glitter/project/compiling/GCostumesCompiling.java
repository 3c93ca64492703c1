package org.syrabex.glitter.project.compiling;

import java.io.File;

import org.syrabex.glitter.compiled.GCostumeBuild;
import org.syrabex.glitter.project.GlitterSprite;

/**
 * The costumes of a sprite (or the backdrops of the stage) while it is compiled. The order is
 * that of the project file, which fixes each costume's index.
 */
public final class GCostumesCompiling {
	private final GCostumeBuild[] built_;

	public GCostumesCompiling(GCostumeBuild[] built) {
		built_ = built;
	}

	/**
	 * File names are relative to the project folder, as the project file gives them; each costume
	 * is named after its file without the extension.
	 */
	public static GCostumesCompiling createFromFiles(File folder, String[] fileNames) {
		final GCostumeBuild[] built = new GCostumeBuild[fileNames.length];
		for(int i = 0; i < fileNames.length; i++) {
			built[i] = new GCostumeBuild(GlitterSprite.getResourceName(fileNames[i]), new File(folder, fileNames[i]));
		}
		return new GCostumesCompiling(built);
	}

	/**
	 * The same array on every call, so the frames variable and the build see the same costumes.
	 */
	public GCostumeBuild[] getBuilt() {
		return built_;
	}
}
