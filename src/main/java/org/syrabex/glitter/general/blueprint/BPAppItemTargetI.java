/*
 * Declares one setter for each kind of reported value an item target can be made to stand for, and
 * supplies a shared instance that ignores all of them. The values range from mouse, timer and
 * clock readings to sprite position, costume, size, variables and window edges. Many values come
 * in pairs: one form takes a BaseSpriteIndexType for a sprite given by index, the other a BPItemI
 * holding the sprite's name. Every setter returns void, so callers get nothing back and any effect
 * lives in the implementing target.
 */
package org.syrabex.glitter.general.blueprint;

import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.solar.language.CompileObjectMark;

public interface BPAppItemTargetI {
	/**
	 * Every method of this instance has an empty body, so calling any setter on it returns at once
	 * and changes nothing; it is a non-null BPAppItemTargetI whose calls have no effect.
	 */
	public static final BPAppItemTargetI NULL_TARGET = new BPAppItemTargetI(){
		@Override
		public void setAsColourTouchingColour(BPItemI myColourValue, BPItemI otherColourValue) {}
		@Override
		public void setAsTouchingColourStringValue(BPItemI colour) {}

		@Override
		public void setAsTouchingColourIntValue(BPItemI colour) {}
		@Override
		public void setAsIsMousePressed() {}
		@Override
		public void setAsIsTouchingMouse() {}
		@Override
		public void setAsIsTouchingSprite(BaseSpriteIndexType spriteIndex) {}
		@Override
		public void setAsIsTouchingSpriteViaName(BPItemI spriteName, CompileObjectMark parseInfo) {}
		@Override
		public void setAsDistanceToSprite(BaseSpriteIndexType spriteIndex) {}
		@Override
		public void setAsDistanceToSpriteViaName(BPItemI spriteName) {}
		@Override
		public void setAsMouseX() {}
		@Override
		public void setAsMouseY() {}
		@Override
		public void setAsAnswer() {}
		@Override
		public void setAsBackdropName() {}
		@Override
		public void setAsBackdropIndex(int firstBackdropIndex) {}
		@Override
		public void setAsMyCostumeName() {}
		@Override
		public void setAsMyCostumeIndex(int firstBackdropIndex) {}
		@Override
		public void setAsTimerValue() {}
		@Override
		public void setGetObjectSize(BaseSpriteIndexType targetObject) {}
		@Override
		public void setAsGetCostumeAttributeOfSprite(
				BaseSpriteIndexType containingObjectIndex) {}
		@Override
		public void setGetCostumeIndexOfSprite(BaseSpriteIndexType targetObject,
				int firstCostumeIndex) {}
		@Override
		public void setAsGetCostumeAttributeOfSpriteBySpriteName(
				BPItemI spriteName) {}
		@Override
		public void setGetCostumeIndexOfSpriteBySpriteName(BPItemI spriteName,
				int firstCostumeIndex) {}
		@Override
		public void setGetObjectClockAngleBySpriteName(BPItemI spriteName) {}
		@Override
		public void setGetObjectSizeBySpriteName(BPItemI spriteName) {}
		@Override
		public void setAsObjectSpriteY(BaseSpriteIndexType targetObjectIndex) {}
		@Override
		public void setAsObjectSpriteX(BaseSpriteIndexType targetObjectIndex) {}
		@Override
		public void setAsObjectSpriteYBySpriteName(BPItemI spriteName) {}
		@Override
		public void setAsObjectSpriteXBySpriteName(BPItemI spriteName) {}
		@Override
		public void setAsTouchingPoint(BPItemI xPosition, BPItemI yPosition) {}
		@Override
		public void setAsGetGeneralVariableSprite(BaseSpriteIndexType spriteIndex, BPItemI variableName, CompileObjectMark variableParseInfo) {}
		@Override
		public void setAsGetGeneralVariableSpriteViaName(BPItemI spriteName, CompileObjectMark spriteParseMark, BPItemI variableName, CompileObjectMark variableParseInfo) {}
		@Override
		public void setAsGetVolume() {}
		@Override
		public void setAsDaysSince2000() {}
		@Override
		public void setAsIsShown() {}
		@Override
		public void setAsDistanceToMouse() {}
		@Override
		public void setAsIsTouchingEdge() {}
		@Override
		public void setAsGetUserName() {}
		@Override
		public void setAsGetFoundHostsCount() {}
		@Override
		public void setAsIsClone() {}
		@Override
		public void setAsIsClient() {}
		@Override
		public void setAsIsServer() {}
		@Override
		public void setAsSpriteX() {}
		@Override
		public void setAsSpriteY() {}
		@Override
		public void setAsWindowWidth() {}
		@Override
		public void setAsWindowHeight() {}
		@Override
		public void setAsCurrentDayOfWeek() {}
		@Override
		public void setAsCurrentDate() {}
		@Override
		public void setAsCurrentMonth() {}
		@Override
		public void setAsCurrentYear() {}
		@Override
		public void setAsCurrentHour() {}
		@Override
		public void setAsCurrentMinute() {}
		@Override
		public void setAsCurrentSecond() {}
		@Override
		public void setAsSpriteHeading() {}
		@Override
		public void setAsSpriteSize() {}
		@Override
		public void setGetObjectClockAngle(BaseSpriteIndexType targetObject) {}
		@Override
		public void setAsOtherSpriteVariable(BaseSpriteIndexType index, VariableIndex variable) {}
		@Override
		public void setAsStageVariable(VariableIndex variable) {}
		@Override
		public void setAsSpriteRef(BaseSpriteIndexType index) {}
		@Override
		public void setAsGetSceneIndex() {}
		@Override
		public void setAsGetGlobalObjectIndex() {}
		@Override
		public void setAsWindowLeft(){}
		@Override
		public void setAsWindowRight(){}
		@Override
		public void setAsWindowBottom(){}
		@Override
		public void setAsWindowTop(){}
	};
	
	/**
	 * Takes two colour items, unlike the single-colour forms below, which take one BPItemI and
	 * differ only in whether the colour is handled as a string or as an int value.
	 */
	public void setAsColourTouchingColour(BPItemI myColourValue, BPItemI otherColourValue);
	public void setAsTouchingColourStringValue(BPItemI colour);

	public void setAsTouchingColourIntValue(BPItemI colour);
	public void setAsIsMousePressed();
	public void setAsIsTouchingMouse();
	/**
	 * Index form; the name form below also takes a CompileObjectMark, while the distance-to-sprite
	 * name form takes only the name item.
	 */
	public void setAsIsTouchingSprite(BaseSpriteIndexType spriteIndex);
	public void setAsIsTouchingSpriteViaName(BPItemI spriteName, CompileObjectMark parseInfo);
	public void setAsDistanceToSprite(BaseSpriteIndexType spriteIndex);
	public void setAsDistanceToSpriteViaName(BPItemI spriteName);
	public void setAsMouseX();
	public void setAsMouseY();
	public void setAsAnswer();
	public void setAsBackdropName();
	/**
	 * The int parameter is named firstBackdropIndex here and also in setAsMyCostumeIndex; the
	 * costume-of-sprite setters take a similar int named firstCostumeIndex.
	 */
	public void setAsBackdropIndex(int firstBackdropIndex);
	public void setAsMyCostumeName();
	public void setAsMyCostumeIndex(int firstBackdropIndex);
	public void setAsTimerValue();
	/**
	 * From here on, methods mix the prefixes setAs and setGet for setters of the same kind, so a
	 * search for a query should look under both.
	 */
	public void setGetObjectSize(BaseSpriteIndexType targetObject);
	public void setAsGetCostumeAttributeOfSprite(BaseSpriteIndexType containingObjectIndex);
	public void setGetCostumeIndexOfSprite(BaseSpriteIndexType targetObject, int firstCostumeIndex);
	public void setAsGetCostumeAttributeOfSpriteBySpriteName(BPItemI spriteName);
	public void setGetCostumeIndexOfSpriteBySpriteName(BPItemI spriteName, int firstCostumeIndex);
	public void setGetObjectClockAngleBySpriteName(BPItemI spriteName);
	public void setGetObjectSizeBySpriteName(BPItemI spriteName);
	public void setAsObjectSpriteY(BaseSpriteIndexType targetObjectIndex);
	public void setAsObjectSpriteX(BaseSpriteIndexType targetObjectIndex);
	public void setAsObjectSpriteYBySpriteName(BPItemI spriteName);
	public void setAsObjectSpriteXBySpriteName(BPItemI spriteName);
	/**
	 * The point is passed as two separate items, x first and then y; unlike many other queries, it
	 * has no index or name variant.
	 */
	public void setAsTouchingPoint(BPItemI xPosition, BPItemI yPosition);
	/**
	 * Variable lookups take the variable name as a BPItemI plus its own CompileObjectMark. The
	 * name form below adds a sprite item and mark before these, so its four arguments come as two
	 * item-and-mark pairs.
	 */
	public void setAsGetGeneralVariableSprite(BaseSpriteIndexType spriteIndex, BPItemI variableName, CompileObjectMark variableParseInfo);
	public void setAsGetGeneralVariableSpriteViaName(BPItemI spriteName, CompileObjectMark spriteParseInfo, BPItemI variableName, CompileObjectMark variableParseInfo);
	public void setAsGetVolume();
	public void setAsDaysSince2000();
	public void setAsIsShown();
	public void setAsDistanceToMouse();
	public void setAsIsTouchingEdge();
	public void setAsGetUserName();
	public void setAsGetFoundHostsCount();
	public void setAsIsClone();
	public void setAsIsClient();
	public void setAsIsServer();
	public void setAsSpriteX();
	public void setAsSpriteY();
	public void setAsSpriteHeading();
	public void setAsSpriteSize();
	public void setGetObjectClockAngle(BaseSpriteIndexType targetObject);
	@Deprecated
	public void setAsOtherSpriteVariable(BaseSpriteIndexType index, VariableIndex variable);
	@Deprecated
	public void setAsStageVariable(VariableIndex variable);
	/**
	 * Takes only a sprite index and no value-specific argument; every method declared after it
	 * takes no arguments.
	 */
	public void setAsSpriteRef(BaseSpriteIndexType index);
	public void setAsGetSceneIndex();
	public void setAsGetGlobalObjectIndex();
	/**
	 * Date and time fields are split into seven argument-free setters, one per field, rather than
	 * a single parameterised call.
	 */
	public void setAsCurrentDayOfWeek();
	public void setAsCurrentDate();
	public void setAsCurrentMonth();
	public void setAsCurrentYear();
	public void setAsCurrentHour();
	public void setAsCurrentMinute();
	public void setAsCurrentSecond();
	/**
	 * NULL_TARGET declares the window and clock setters in a different order, which does not
	 * matter because Java matches overrides by signature.
	 */
	public void setAsWindowWidth();
	public void setAsWindowHeight();
	public void setAsWindowLeft();
	public void setAsWindowRight();
	public void setAsWindowBottom();
	public void setAsWindowTop();
}
