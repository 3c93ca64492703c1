package org.syrabex.glitter.script;

import org.syrabex.glitter.compiled.GElementGroup;
import org.syrabex.glitter.compiled.GSoundBuild;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.script.env.FileBuildEnvironmentI;
import org.syrabex.glitter.script.env.GeneralFileEnvironment;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * The build pass of one file. Statements see it as their file build environment, and
 * expressions at the file's root level see it as their execution environment; inside a script
 * they get getAppExecutionEnvironment instead. It gathers what the pass produces besides the
 * statements themselves: the element groups, the sounds used, and the interest points.
 */
public final class GeneralBuildEnvironment implements FileBuildEnvironmentI, GSExecutionEnvironmentI {
	private final ObjectIndex objectIndex_;
	private final boolean isSloppy_;
	private final GeneralFileEnvironment.ContainerType containerType_;
	private final InterestPointTracker interestTracker_;
	private final SimpleVector<GSoundBuild> soundUsages_ = new SimpleVector<GSoundBuild>();
	private final SimpleVector<GElementGroup.ElementI> preElements_ = new SimpleVector<GElementGroup.ElementI>();
	private final SimpleVector<GElementGroup.ElementI> postElements_ = new SimpleVector<GElementGroup.ElementI>();
	private final GSExecutionEnvironmentI appEnvironment_;

	public GeneralBuildEnvironment(ObjectIndex objectIndex, boolean isSloppy,
			GeneralFileEnvironment.ContainerType containerType, InterestPointTracker interestTracker) {
		objectIndex_ = objectIndex;
		isSloppy_ = isSloppy;
		containerType_ = containerType;
		interestTracker_ = interestTracker;
		// An object's own sounds can be played by a name only known at run time, so they count
		// as used whether or not a script names them.
		for(GSoundBuild sound : containerType.getSounds()) {
			registerSoundUsage(sound);
		}
		appEnvironment_ = new AppExecutionEnvironment(this);
	}

	/**
	 * A sound used twice is recorded once.
	 */
	public void registerSoundUsage(GSoundBuild sound) {
		final int index = sound.getSoundIndex().getIndex();
		for(GSoundBuild used : soundUsages_) {
			if(used.getSoundIndex().getIndex() == index) {
				return;
			}
		}
		soundUsages_.addElement(sound);
	}

	public GSoundBuild[] getSoundUsages() {
		return soundUsages_.copyInto(new GSoundBuild[soundUsages_.size()]);
	}

	/**
	 * Runs before the file's root level statements when the blueprint is made.
	 */
	public void addPreElement(GElementGroup.ElementI element) {
		preElements_.addElement(element);
	}

	/**
	 * Runs after the file's root level statements when the blueprint is made.
	 */
	public void addPostElement(GElementGroup.ElementI element) {
		postElements_.addElement(element);
	}

	public GElementGroup createPreElementGroup() {
		return new GElementGroup(preElements_.copyInto(new GElementGroup.ElementI[preElements_.size()]));
	}

	public GElementGroup createPostElementGroup() {
		return new GElementGroup(postElements_.copyInto(new GElementGroup.ElementI[postElements_.size()]));
	}

	/**
	 * The execution environment for what is built inside a script of the file, where calls build
	 * their app form.
	 */
	public GSExecutionEnvironmentI getAppExecutionEnvironment() {
		return appEnvironment_;
	}

	@Override
	public void registerBroadcastTrack(MessageIndex messageIndex, CompileObjectMark parseMark, boolean isWaitComplete) {
		interestTracker_.registerBroadcastTrack(messageIndex, parseMark, isWaitComplete);
	}

	@Override
	public ObjectIndex getExecutionObjectIndex() {
		return objectIndex_;
	}

	@Override
	public boolean isRootLevel() {
		return true;
	}

	@Override
	public boolean isStage() {
		return containerType_.isStage();
	}

	@Override
	public boolean isSloppy() {
		return isSloppy_;
	}

	@Override
	public void registerCloneCall(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
		interestTracker_.registerCloneCall(spriteIndex, parseMark);
	}

	@Override
	public void registerSelfClone(CompileObjectMark parseMark) {
		interestTracker_.registerSelfClone(objectIndex_, parseMark);
	}

	/**
	 * The same file seen from inside a script: everything but the root level is shared.
	 */
	private static final class AppExecutionEnvironment implements GSExecutionEnvironmentI {
		private final GeneralBuildEnvironment root_;

		private AppExecutionEnvironment(GeneralBuildEnvironment root) {
			root_ = root;
		}

		@Override
		public ObjectIndex getExecutionObjectIndex() {
			return root_.getExecutionObjectIndex();
		}

		@Override
		public boolean isRootLevel() {
			return false;
		}

		@Override
		public boolean isStage() {
			return root_.isStage();
		}

		@Override
		public boolean isSloppy() {
			return root_.isSloppy();
		}

		@Override
		public void registerCloneCall(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
			root_.registerCloneCall(spriteIndex, parseMark);
		}

		@Override
		public void registerSelfClone(CompileObjectMark parseMark) {
			root_.registerSelfClone(parseMark);
		}
	}
}
