package org.syrabex.glitter.general.index;

/**
 * Callback for asking what kind of object a block belongs to; each query calls exactly one of
 * these methods.
 */
public interface GeneralObjectUser {
	public void setIsC64Stage();

	public void setIsStage();

	public void setIsSprite(BaseSpriteIndexType spriteIndex);

	public void setIsSceneSprite(GlobalSceneSpriteIndex spriteIndex);

	public void setIsSceneStage(SceneIndex sceneIndex);
}
