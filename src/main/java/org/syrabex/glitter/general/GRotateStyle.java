package org.syrabex.glitter.general;

/**
 * How a sprite turns with its direction; the project file names these "normal", "leftRight" and
 * "none".
 */
public enum GRotateStyle {
	/** Turns to any angle. */
	NORMAL,
	/** Only faces left or right, flipping instead of turning. */
	LEFT_RIGHT,
	/** Never turns. */
	NONE
}
