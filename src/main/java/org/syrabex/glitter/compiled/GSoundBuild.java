package org.syrabex.glitter.compiled;

import java.io.File;

import org.syrabex.glitter.blueprint.BPSound;
import org.syrabex.glitter.general.index.SoundIndex;

/**
 * One sound of the project, as a sprite or the stage uses it. Sounds are numbered across the whole
 * project, so two objects that use the same sound share one index.
 */
public final class GSoundBuild {
	private final SoundIndex soundIndex_;
	private final String soundName_;
	private final File soundFile_;

	public GSoundBuild(SoundIndex soundIndex, String soundName, File soundFile) {
		soundIndex_ = soundIndex;
		soundName_ = soundName;
		soundFile_ = soundFile;
	}

	public SoundIndex getSoundIndex() {
		return soundIndex_;
	}

	public String getSoundName() {
		return soundName_;
	}

	public File getSoundFile() {
		return soundFile_;
	}

	public BPSound createBlueprint() {
		return new BPSound(soundIndex_, soundName_, soundFile_);
	}

	/**
	 * Keeps the order of the given array, so an array held in sound index order gives the
	 * project's sound table.
	 */
	public static BPSound[] buildBluePrint(GSoundBuild[] sounds) {
		final BPSound[] result = new BPSound[sounds.length];
		for(int i = 0; i < sounds.length; i++) {
			result[i] = sounds[i].createBlueprint();
		}
		return result;
	}
}
