package org.syrabex.glitter.blueprint;

import java.io.File;

import org.syrabex.glitter.general.index.SoundIndex;

/**
 * A sound of a blueprint. Scripts play it by index or by name, so it carries both, and the audio
 * file to play.
 */
public final class BPSound {
	private final SoundIndex soundIndex_;
	private final String soundName_;
	private final File soundFile_;

	public BPSound(SoundIndex soundIndex, String soundName, File soundFile) {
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
}
