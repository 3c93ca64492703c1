package org.syrabex.glitter.script;

import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * What the build of a whole project noticed on the way that the run may want to know: the name of
 * each sprite, which sprites get cloned, and where clones are made and messages broadcast. The
 * places are kept in the order they were built.
 */
public final class InterestPointTracker {
	private final SimpleVector<String> spriteNames_ = new SimpleVector<String>();
	/**
	 * Indexed by sprite index value, true once any clone of that sprite is made.
	 */
	private final SimpleVector<Boolean> spriteCloned_ = new SimpleVector<Boolean>();
	/**
	 * Self clones name an object, not a sprite, so they are matched to sprites when asked.
	 */
	private final SimpleVector<ObjectIndex> selfClonedObjects_ = new SimpleVector<ObjectIndex>();
	private final SimpleVector<CompileObjectMark> interestMarks_ = new SimpleVector<CompileObjectMark>();

	public void registerSpriteObject(BaseSpriteIndexType spriteIndex, String spriteName) {
		final int slot = spriteIndex.getValue();
		growTo(slot);
		spriteNames_.set(slot, spriteName);
	}

	public void registerCloneCall(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
		final int slot = spriteIndex.getValue();
		growTo(slot);
		spriteCloned_.set(slot, Boolean.TRUE);
		interestMarks_.addElement(parseMark);
	}

	public void registerSelfClone(ObjectIndex objectIndex, CompileObjectMark parseMark) {
		selfClonedObjects_.addElement(objectIndex);
		interestMarks_.addElement(parseMark);
	}

	/**
	 * Only the place is kept: the message and the wait are in the compiled statement itself.
	 */
	public void registerBroadcastTrack(MessageIndex messageIndex, CompileObjectMark parseMark, boolean isWaitComplete) {
		interestMarks_.addElement(parseMark);
	}

	private void growTo(int slot) {
		while(spriteNames_.size() <= slot) {
			spriteNames_.addElement(null);
			spriteCloned_.addElement(Boolean.FALSE);
		}
	}

	/**
	 * Null for an index no sprite was registered with.
	 */
	public String getSpriteName(BaseSpriteIndexType spriteIndex) {
		final int slot = spriteIndex.getValue();
		return (slot < spriteNames_.size()) ? spriteNames_.elementAt(slot) : null;
	}

	/**
	 * True when the sprite is cloned by name anywhere, or clones itself.
	 */
	public boolean isCloned(BaseSpriteIndexType spriteIndex) {
		final int slot = spriteIndex.getValue();
		if(slot < spriteCloned_.size() && spriteCloned_.elementAt(slot)) {
			return true;
		}
		// Object indexes are compared by reference, as each object has exactly one.
		for(ObjectIndex objectIndex : selfClonedObjects_) {
			if(objectIndex == spriteIndex.getRelatedObjectIndex()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every place registered, clones and broadcasts alike, in build order.
	 */
	public CompileObjectMark[] getInterestMarks() {
		return interestMarks_.copyInto(new CompileObjectMark[interestMarks_.size()]);
	}
}
