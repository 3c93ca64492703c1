package org.syrabex.glitter.blueprint;

/**
 * How a sprite's costume follows its heading: turned to any angle, only flipped left or right, or
 * not at all.
 */
public enum BPRotationStyle {
	NORMAL, LEFT_RIGHT, NONE
}
