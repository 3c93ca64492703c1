package org.syrabex.glitter.compiled;

import org.syrabex.glitter.general.index.GlobalSceneSpriteIndex;

/**
 * How one sprite is placed in one scene: where it stands, how it is turned and sized, and whether
 * it shows. The primary placement is the sprite itself; the others are copies made for the scene.
 */
public final class GSpriteInSceneCompiling {
	private final GlobalSceneSpriteIndex sceneSpriteIndex_;
	private final boolean isPrimary_;
	private final double spriteX_;
	private final double spriteY_;
	private final double clockAngle_;
	private final double scale_;
	private final boolean isVisible_;

	public GSpriteInSceneCompiling(GlobalSceneSpriteIndex sceneSpriteIndex, boolean isPrimary, double spriteX,
			double spriteY, double clockAngle, double scale, boolean isVisible) {
		sceneSpriteIndex_ = sceneSpriteIndex;
		isPrimary_ = isPrimary;
		spriteX_ = spriteX;
		spriteY_ = spriteY;
		clockAngle_ = clockAngle;
		scale_ = scale;
		isVisible_ = isVisible;
	}

	public GlobalSceneSpriteIndex getSceneSpriteIndex() {
		return sceneSpriteIndex_;
	}

	public boolean isPrimary() {
		return isPrimary_;
	}

	public double getSpriteX() {
		return spriteX_;
	}

	public double getSpriteY() {
		return spriteY_;
	}

	public double getClockAngle() {
		return clockAngle_;
	}

	public double getScale() {
		return scale_;
	}

	public boolean isVisible() {
		return isVisible_;
	}
}
