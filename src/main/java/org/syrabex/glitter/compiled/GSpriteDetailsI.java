package org.syrabex.glitter.compiled;

/**
 * interface represent a sprite being built and the various options that a user builder might want to specify
 *
 */
public interface GSpriteDetailsI
{
	/**
	 * a blank instance that takes no action
	 */
	public static final GSpriteDetailsI NULL_DETAILS = new GSpriteDetailsI()
	{
		// Every call here does nothing, so callers can pass this where no sprite is being built
		// and nothing changes.
		public void setLeftRightRotation() {}
		public void setInitialCostumeToNext() {}
		public void setCostumeIndex(int newIndex) {}
		public void setNormalRotation() {}
		public void setNoRotation() {}
	};

	/**
	 * set this sprite to have a left-right rotation style
	 */
	public void setLeftRightRotation();


	/**
	 * set this sprite to have normal (i.e. all-angles) rotation style
	 */
	public void setNormalRotation();

	/**
	 * set this sprite to have fixed rotation style
	 */
	public void setNoRotation();
	/**
	 * advance the initial costume of the sprite to the next one.
	 */
	public void setInitialCostumeToNext();

	/**
	 * set the costume index of the sprite
	 * @param newIndex the new costume index
	 */
	public void setCostumeIndex(int newIndex);
}
