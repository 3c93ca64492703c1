package org.syrabex.glitter.project;

import java.io.File;

import org.syrabex.glitter.walnut.json.base.S2SpriteJSONBlock;

/**
 * A sprite (or the stage) of an app project on disk: its entry in the project file, and the
 * folder the files it names are in.
 */
public final class GlitterSprite {
	private final S2SpriteJSONBlock data_;
	private final File folder_;
	private final Ref ref_;

	public GlitterSprite(S2SpriteJSONBlock data, File folder) {
		data_ = data;
		folder_ = folder;
		ref_ = new Ref(this);
	}

	public String getName() {
		return data_.getNameValue();
	}

	public S2SpriteJSONBlock getData() {
		return data_;
	}

	public File getFolder() {
		return folder_;
	}

	public Ref getRef() {
		return ref_;
	}

	/**
	 * Scripts name a costume or sound by its file name without the extension, so "ball.png" is
	 * the costume "ball".
	 */
	public static String getResourceName(String fileName) {
		final String baseName = new File(fileName).getName();
		final int dot = baseName.lastIndexOf('.');
		return (dot > 0) ? baseName.substring(0, dot) : baseName;
	}

	/**
	 * What the compiler is handed for a sprite: it names the sprite without giving the compiler
	 * its project file entry to change.
	 */
	public static final class Ref {
		private final GlitterSprite sprite_;

		private Ref(GlitterSprite sprite) {
			sprite_ = sprite;
		}

		public String getName() {
			return sprite_.getName();
		}

		/**
		 * The files of the sprite's sounds, in the order the project file lists them.
		 */
		public File[] getSoundFiles() {
			final String[] names = sprite_.data_.getSoundsValue();
			final File[] result = new File[names.length];
			for(int i = 0; i < names.length; i++) {
				result[i] = new File(sprite_.folder_, names[i]);
			}
			return result;
		}

		/**
		 * Where errors about the sprite as a whole are reported: its script file.
		 */
		public String getScriptFileName() {
			return sprite_.data_.getScriptValue();
		}
	}
}
