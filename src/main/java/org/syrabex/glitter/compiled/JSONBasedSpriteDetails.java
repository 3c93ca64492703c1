package org.syrabex.glitter.compiled;

import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.glitter.walnut.json.base.S2SpriteJSONBlock;

/**
 * implementation of the {@link GSpriteDetailsI} interface that modifies the specified JSON that represents the sprite
 *
 */
@Deprecated
public abstract class JSONBasedSpriteDetails implements GSpriteDetailsI
{
	private final S2SpriteJSONBlock spriteJSON_;
	/**
	 * Used to bound every costume index written to the JSON through sanatiseCostumeIndex.
	 */
	private final int costumeCount_;

	/**
	 * create this instance.
	 *
	 *
	 * @param spriteJSON the JSON that represents this object
	 * @param costumeCount the number of costumes of the sprite
	 */
	public JSONBasedSpriteDetails(S2SpriteJSONBlock spriteJSON,int costumeCount)
	{
		this.spriteJSON_ = spriteJSON;
		this.costumeCount_ = costumeCount;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLeftRightRotation()
	{
		// Only left-right rotation is set here. The class is abstract, so normal and fixed
		// rotation are left to subclasses.
		spriteJSON_.setRotationStyleValue("leftRight");
	}

	/**
	 * {@inheritDoc}
	 */
	public void setInitialCostumeToNext()
	{
		// The stepped index goes through sanatiseCostumeIndex with the costume count before it is
		// stored.
		spriteJSON_.setCurrentCostumeIndexValue(GlitterUtils.sanatiseCostumeIndex(spriteJSON_.getCurrentCostumeIndexValue() + 1, costumeCount_));
	}

	/**
	 * {@inheritDoc}
	 */
	public void setCostumeIndex(int newIndex)
	{
		spriteJSON_.setCurrentCostumeIndexValue(GlitterUtils.sanatiseCostumeIndex(newIndex, costumeCount_));
	}
}
