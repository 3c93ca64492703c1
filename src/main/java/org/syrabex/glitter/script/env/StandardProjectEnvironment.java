package org.syrabex.glitter.script.env;

import java.io.File;

import org.syrabex.glitter.compiled.GSoundBuild;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.general.index.SoundIndex;
import org.syrabex.glitter.project.GlitterSprite;
import org.syrabex.glitter.project.compiling.GSpriteCompilingFile;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.solar.compile.GlobalEnvironment;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

/**
 * App project settings: the stage, the sprites, the project's sound table and its scenes. Owns
 * its GeneralProjectEnvironment, and that environment calls back into this object for the sprite
 * names, the stage's globals and the sprites found by name.
 */
public class StandardProjectEnvironment implements SpecificProjectEnvironmentI {
	private final GeneralProjectEnvironment generalEnvironment_;
	private final ObjectIndex stageObjectIndex_;
	private final GeneralFileEnvironment stageEnvironment_;
	private final SimpleVector<CompilingSprite> sprites_ = new SimpleVector<CompilingSprite>();
	/**
	 * In sound index order: a sound's index is its position here.
	 */
	private final SimpleVector<GSoundBuild> sounds_ = new SimpleVector<GSoundBuild>();
	/**
	 * In scene index order, like the sounds.
	 */
	private final SimpleVector<String> sceneNames_ = new SimpleVector<String>();

	/**
	 * A registered sprite, as scripts find it by name, with the file that compiles it.
	 */
	private static final class CompilingSprite implements GSCompilingSpriteInfoI {
		private final String spriteTypeName_;
		private final BaseSpriteIndexType spriteIndex_;
		private final GeneralFileEnvironment.SpriteConnectionI spriteVariable_;
		private final GSoundBuild[] sounds_;
		private final GSpriteCompilingFile file_;

		private CompilingSprite(String spriteTypeName, BaseSpriteIndexType spriteIndex,
				GeneralFileEnvironment.SpriteConnectionI spriteVariable, GSoundBuild[] sounds, GSpriteCompilingFile file) {
			spriteTypeName_ = spriteTypeName;
			spriteIndex_ = spriteIndex;
			spriteVariable_ = spriteVariable;
			sounds_ = sounds;
			file_ = file;
		}
	}

	public StandardProjectEnvironment(GlobalEnvironment globalEnvironment, GlitterSprite.Ref stage) {
		// Passes this before the fields below are set. The GeneralProjectEnvironment constructor
		// only creates its variable store and makes no callback, so no field is read while still
		// unset.
		generalEnvironment_ = new GeneralProjectEnvironment(globalEnvironment, this);

		// Taken straight after construction, so the stage gets the first object index, 0.
		stageObjectIndex_ = generalEnvironment_.nextObjectIndex();
		stageEnvironment_ = GeneralFileEnvironment.createStage(stageObjectIndex_, generalEnvironment_,
				registerSounds(stage));
	}

	/**
	 * Sprites are numbered from 0 in registration order, and take the object indexes after the
	 * stage's. A sprite name that is taken is reported at the sprite's script, and only the first
	 * sprite of that name can be found by it.
	 */
	public BaseSpriteIndexType registerSprite(String spriteTypeName, GeneralFileEnvironment.SpriteConnectionI spriteVariable,
			GlitterSprite.Ref base, GSpriteCompilingFile file) {
		final BaseSpriteIndexType spriteIndex = new BaseSpriteIndexType(sprites_.size(), generalEnvironment_.nextObjectIndex());
		if(findSpriteOrNull(spriteTypeName) != null) {
			new GeneralCommonErrorOutput(base.getScriptFileName(), getSolarEnvironment().getBaseTracker())
					.repeatedObjectError("sprite", spriteTypeName);
		}
		sprites_.addElement(new CompilingSprite(spriteTypeName, spriteIndex, spriteVariable, registerSounds(base), file));
		return spriteIndex;
	}

	/**
	 * The sprite must have been registered, since its name and sounds come from the registration.
	 */
	public GeneralFileEnvironment createSpriteFileEnvironment(BaseSpriteIndexType spriteIndex,
			GeneralFileEnvironment.SpriteConnectionI spriteVariable) {
		final CompilingSprite sprite = sprites_.elementAt(spriteIndex.getValue());
		return GeneralFileEnvironment.createSprite(spriteIndex, sprite.spriteTypeName_, spriteVariable,
				generalEnvironment_, sprite.sounds_);
	}

	/**
	 * Appends the object's sounds to the project's sound table, named after their files.
	 */
	private GSoundBuild[] registerSounds(GlitterSprite.Ref object) {
		final File[] files = object.getSoundFiles();
		final GSoundBuild[] result = new GSoundBuild[files.length];
		for(int i = 0; i < files.length; i++) {
			result[i] = new GSoundBuild(new SoundIndex(sounds_.size()),
					GlitterSprite.getResourceName(files[i].getName()), files[i]);
			sounds_.addElement(result[i]);
		}
		return result;
	}

	/**
	 * Indexes run 0, 1, 2 in registration order; a name may be registered once. Scripts name the
	 * scene by the same name.
	 */
	public SceneIndex registerScene(String sceneName) throws ParsingException {
		if(sceneNames_.containsByEquality(sceneName)) {
			throw ParsingException.createRepeatedObject("scene", sceneName);
		}
		sceneNames_.addElement(sceneName);
		final SceneIndex index = new SceneIndex(sceneNames_.size() - 1);
		generalEnvironment_.registerSceneVariable(sceneName, index);
		return index;
	}

	public SceneIndex getSceneIndex(String sceneName) throws ParsingException {
		final int index = sceneNames_.indexOfByEqualityQuiet(sceneName);
		if(index < 0) {
			throw ParsingException.createObjectNotFound("scene", sceneName);
		}
		return new SceneIndex(index);
	}

	/**
	 * In scene index order.
	 */
	public String[] getSceneNames() {
		return sceneNames_.copyInto(new String[sceneNames_.size()]);
	}

	public int getNumberOfSprites() {
		return sprites_.size();
	}

	/**
	 * Every sound of the stage and the sprites, in sound index order.
	 */
	public GSoundBuild[] getAllSounds() {
		return sounds_.copyInto(new GSoundBuild[sounds_.size()]);
	}

	public ObjectIndex getStageObjectIndex() {
		return stageObjectIndex_;
	}

	public GeneralFileEnvironment getStageEnvironment() {
		return stageEnvironment_;
	}

	public GeneralProjectEnvironment getGeneralEnvironment() {
		return generalEnvironment_;
	}

	public GlobalEnvironment getSolarEnvironment() {
		return generalEnvironment_.getSolarEnvironment();
	}

	private CompilingSprite findSpriteOrNull(String spriteTypeName) {
		for(CompilingSprite sprite : sprites_) {
			if(sprite.spriteTypeName_.equals(spriteTypeName)) {
				return sprite;
			}
		}
		return null;
	}

	@Override
	public final boolean isCauseErrorOnErrorVars() {
		// In an app project a variable marked as an error fails where it is used.
		return true;
	}

	@Override
	public GSCompilingSpriteInfoI getSprite(String spriteName, CompileObjectMark opParseMark) throws ParsingException {
		final CompilingSprite sprite = findSpriteOrNull(spriteName);
		if(sprite == null) {
			throw ParsingException.createObjectNotFound("sprite", spriteName);
		}
		return sprite;
	}

	@Override
	public GeneralVariableI getProjectVariableOrNull(String name) {
		// Scripts name a sprite by its type name, and get the variable that the sprite's file
		// registered with.
		final CompilingSprite sprite = findSpriteOrNull(name);
		return (sprite == null) ? null : sprite.spriteVariable_;
	}

	@Override
	public GeneralVariableI getGlobalVariableQuiet(String name) {
		// Globals here are the stage's own names, so they take priority in
		// getProjectVariableIncludingGlobals.
		return stageEnvironment_.getLocalVariableQuiet(name);
	}

	@Override
	public void querySpecifics(SpecificProjectEnvironmentUserI user) {
		user.setIsStandard(this);
	}
}
