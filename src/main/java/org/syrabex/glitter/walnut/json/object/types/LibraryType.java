package org.syrabex.glitter.walnut.json.object.types;

/**
 * Immutable index of the library a sprite belongs to; it is carried into the sprite's blueprint
 * unchanged.
 */
public final class LibraryType {
	private final int value_;

	public LibraryType(int value) {
		value_ = value;
	}
}
