package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.compiled.GSpriteDetailsI;
import org.syrabex.glitter.global.GlitterUtils;

/**
 * The starting costume and rotation style of a sprite, which root level macro statements may
 * still change while the sprite is turned into its blueprint.
 */
public final class BPSpriteDetails implements GSpriteDetailsI {
	/**
	 * Not bounded until read, since the number of costumes is given only then.
	 */
	private int costumeIndex_;
	private BPRotationStyle rotationStyle_;

	public BPSpriteDetails(int costumeIndex, BPRotationStyle rotationStyle) {
		costumeIndex_ = costumeIndex;
		rotationStyle_ = rotationStyle;
	}

	public int getCostumeIndex(int costumeCount) {
		return GlitterUtils.sanatiseCostumeIndex(costumeIndex_, costumeCount);
	}

	public BPRotationStyle getRotationStyle() {
		return rotationStyle_;
	}

	@Override
	public void setLeftRightRotation() {
		rotationStyle_ = BPRotationStyle.LEFT_RIGHT;
	}

	@Override
	public void setNormalRotation() {
		rotationStyle_ = BPRotationStyle.NORMAL;
	}

	@Override
	public void setNoRotation() {
		rotationStyle_ = BPRotationStyle.NONE;
	}

	@Override
	public void setInitialCostumeToNext() {
		costumeIndex_++;
	}

	@Override
	public void setCostumeIndex(int newIndex) {
		costumeIndex_ = newIndex;
	}
}
