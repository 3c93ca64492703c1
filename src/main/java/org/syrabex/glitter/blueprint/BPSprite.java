/*
 * Built once from twenty-one constructor arguments. Five of them go to AbstractBPObject: object
 * index, variables, functions, event info and event blocks. The rest are sprite-only starting
 * values and assets, each read back by a plain getter. Nothing here checks a value or copies an
 * array, so the arrays the getters return are the very ones passed in.
 */
package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.walnut.json.object.types.LibraryType;

/**
 * The blueprint of one sprite of an app build: how it starts out, and its costumes, sounds,
 * variables, blocks and events.
 */
public final class BPSprite extends AbstractBPObject {
	private final BaseSpriteIndexType spriteIndex_;
	private final String spriteTypeName_;
	private final double initialX_;
	private final double initialY_;
	private final double initialScale_;
	private final double initialClockAngle_;
	private final BPRotationStyle initialRotationStyle_;
	private final boolean isDraggable_;
	private final int indexInLibrary_;
	private final boolean initialIsVisible_;
	/**
	 * This is a plain int with no bounds check here, while BPStage keeps its starting costume as a
	 * CostumeIndex.
	 */
	private final int currentCostumeIndex_;
	private final String objectName_;
	/**
	 * Its type is LibraryType, and the int position in the library is held separately in
	 * indexInLibrary_.
	 */
	private final LibraryType libraryIndex_;
	private final BPCostume[] costumes_;
	private final BPConstructorDef constructorOrNull_;
	private final BPSound[] usedSounds_;

	public BPSprite(ObjectIndex objectIndex, BaseSpriteIndexType spriteIndex, String spriteTypeName,
			double initialX, double initialY, double initialScale, double initialClockAngle,
			BPRotationStyle initialRotationStyle, boolean isDraggable, int indexInLibrary, boolean initialIsVisible,
			int currentCostumeIndex, String objectName, LibraryType libraryIndex, BPCostume[] costumes,
			BPVariableSet variables, BCommandSet[] functions, BPEventInfo eventInfo, BCommandSet[] eventBlocks,
			BPConstructorDef constructorOrNull, BPSound[] usedSounds) {
		// The shared object data must go to the superclass first, since Java requires the super
		// call before any field here is set.
		super(objectIndex, variables, functions, eventInfo, eventBlocks);
		spriteIndex_ = spriteIndex;
		spriteTypeName_ = spriteTypeName;
		initialX_ = initialX;
		initialY_ = initialY;
		initialScale_ = initialScale;
		initialClockAngle_ = initialClockAngle;
		initialRotationStyle_ = initialRotationStyle;
		isDraggable_ = isDraggable;
		indexInLibrary_ = indexInLibrary;
		initialIsVisible_ = initialIsVisible;
		currentCostumeIndex_ = currentCostumeIndex;
		objectName_ = objectName;
		libraryIndex_ = libraryIndex;
		// The arrays are stored by reference, so a later change to the caller's array shows
		// through getCostumes and getUsedSounds.
		costumes_ = costumes;
		constructorOrNull_ = constructorOrNull;
		usedSounds_ = usedSounds;
	}

	public BaseSpriteIndexType getSpriteIndex() {
		return spriteIndex_;
	}

	public String getSpriteTypeName() {
		return spriteTypeName_;
	}

	public double getInitialX() {
		return initialX_;
	}

	public double getInitialY() {
		return initialY_;
	}

	public double getInitialScale() {
		return initialScale_;
	}

	public double getInitialClockAngle() {
		return initialClockAngle_;
	}

	public BPRotationStyle getInitialRotationStyle() {
		return initialRotationStyle_;
	}

	public boolean isDraggable() {
		return isDraggable_;
	}

	public int getIndexInLibrary() {
		return indexInLibrary_;
	}

	public boolean isInitialVisible() {
		return initialIsVisible_;
	}

	public int getCurrentCostumeIndex() {
		return currentCostumeIndex_;
	}

	public String getObjectName() {
		return objectName_;
	}

	public LibraryType getLibraryIndex() {
		return libraryIndex_;
	}

	public BPCostume[] getCostumes() {
		return costumes_;
	}

	/**
	 * Null when the sprite has no constructor.
	 */
	public BPConstructorDef getConstructorOrNull() {
		return constructorOrNull_;
	}

	/**
	 * Each sound the sprite uses once, in sound index order.
	 */
	public BPSound[] getUsedSounds() {
		return usedSounds_;
	}
}
