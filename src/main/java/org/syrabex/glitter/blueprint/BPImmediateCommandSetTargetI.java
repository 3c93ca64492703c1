/*
 * Collects the commands of straight-through code. Each add method records one command, with its
 * operands given as BPItemI expressions, and the order of calls is the order replayed. Commands
 * any build can use sit on the outer interface. Build-specific ones are reached by first calling
 * setAsGeneralAppTarget or setAsC64Target and then adding to the returned sub-target. Branches
 * nest by taking whole BPContinuousBlockSet bodies rather than open and close calls, so an inner
 * body is filled before the branch that holds it is added.
 */
package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Receives commands that run without yielding. The compiler writes them into a
 * BPContinuousBlockSet, which replays them in the same order onto a runner's own implementation.
 */
public interface BPImmediateCommandSetTargetI {
	public void addError(String message, CompileObjectMark parseMark);
	/**
	 * Unlike the variable setters, a track write takes no parseMark.
	 */
	public void addTrack(BPTrack track, BPItemI value);
	/**
	 * The condition is a BPItemI evaluated at run time, and the body is a complete
	 * BPContinuousBlockSet built beforehand.
	 */
	public void addIfBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands);
	/**
	 * The true and false bodies are separate sets, and an if-else runs one of them per evaluation
	 * of the condition.
	 */
	public void addIfElseBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands,
			BPContinuousBlockSet falseCommands);
	/**
	 * Several values go into one command, in array order.
	 */
	public void addPrint(BPItemI[] values);
	/**
	 * Prints to the command line rather than to the run's own output.
	 */
	public void addLPrint(BPItemI[] values);
	/**
	 * The message is named by a MessageIndex fixed at compile time, not by a run-time string.
	 */
	public void addBroadcast(MessageIndex messageIndex);
	/**
	 * File variables are addressed by a plain int slot, and local ones by a VariableSpaceIndex
	 * plus a slot. Both carry the statement's parseMark.
	 */
	public void addSetFileVariable(int index, BPItemI value, CompileObjectMark parseMark);
	public void addSetLocalVariable(VariableSpaceIndex space, int index, BPItemI value, CompileObjectMark parseMark);

	/**
	 * Commands of an app object (sprite or stage); parseMark is where errors in the command are
	 * reported.
	 */
	public GeneralAppTargetI setAsGeneralAppTarget(CompileObjectMark parseMark);

	/**
	 * This is the C64 counterpart of setAsGeneralAppTarget, and its sub-target holds the poke,
	 * halt, logging and debug commands.
	 */
	public C64TargetI setAsC64Target(CompileObjectMark parseMark);

	public static interface GeneralAppTargetI {
		// motion
		public void addMoveForward(BPItemI distance);
		/**
		 * One method covers both directions: true turns right and false turns left.
		 */
		public void addSpriteTurn(boolean isTurnRight, BPItemI angle);
		public void addSetHeading(BPItemI heading);
		public void addSetAngle(BPItemI angle);
		public void addGoToXY(BPItemI x, BPItemI y);
		public void addGoToMouse();
		public void addGoToRandom();
		/**
		 * A sprite is named either by a compile-time BaseSpriteIndexType or, through the ByName
		 * variants, by a BPItemI computed at run time.
		 */
		public void addGoToSprite(BaseSpriteIndexType spriteIndex);
		public void addPointToMouse();
		public void addPointToSprite(BaseSpriteIndexType spriteIndex);
		public void addGoToSpriteByName(BPItemI spriteName);
		public void addPointToSpriteByName(BPItemI spriteName);
		public void addSetSpriteX(BPItemI x);
		public void addSetSpriteY(BPItemI y);
		public void addCheckEdgeBounce();
		/**
		 * The three rotation commands match by name the NORMAL, LEFT_RIGHT and NONE constants of
		 * BPRotationStyle.
		 */
		public void addSetNormalRotate();
		public void addSetLeftRightRotate();
		public void addSetNoRotate();

		// looks
		public void addSaySimple(BPItemI text);
		public void addShowSprite();
		public void addHideSprite();
		public void addNextCostume();
		public void addNextBackdrop();
		/**
		 * firstCostumeIndex is the number the first costume has in script, such as 1.
		 */
		public void addSetCostumeByIndex(BPItemI index, int firstCostumeIndex, CompileObjectMark parseMark);
		/**
		 * The name-based costume and backdrop switches carry parseMark, as the index form does,
		 * while next costume and next backdrop take none.
		 */
		public void addSetCostumeByName(BPItemI name, CompileObjectMark parseMark);
		public void addSetBackdropByName(BPItemI name, CompileObjectMark parseMark);
		public void addSetSize(BPItemI size);
		public void addAddToSize(BPItemI change);
		public void addSetGhostEffect(BPItemI value);
		public void addChangeGhostEffect(BPItemI change);
		public void addToFront();
		public void addToBack();
		/**
		 * One method moves both ways: isForward true steps forward by layerCount layers, and false
		 * steps back.
		 */
		public void addLayerStep(BPItemI layerCount, boolean isForward);
		public void addDisplayUpdate(CompileObjectMark parseMark);

		// sound
		public void addPlaySoundString(BPItemI name, CompileObjectMark parseMark);

		// pen
		public void addSetPenDown();
		public void addSetPenUp();
		public void addClearGraphics();
		public void addStampCostume();
		public void addSetPenColour(BPItemI colour);
		public void addSetPenSize(BPItemI size);
		public void addChangePenSize(BPItemI change);
		public void addSetPenHueTo(BPItemI hue);
		public void addChangePenHue(BPItemI change);
		/**
		 * Each of these two has an S2 twin of the hue setter or changer above that takes the same
		 * single operand.
		 */
		public void addSetPenHueToS2(BPItemI hue);
		public void addChangePenHueS2(BPItemI change);
		public void addSetPenSaturationTo(BPItemI saturation);
		public void addChangePenSaturation(BPItemI change);
		public void addSetPenBrightness(BPItemI brightness);
		public void addChangePenBrightness(BPItemI change);
		public void addSetPenShade(BPItemI shade);
		public void addChangePenShade(BPItemI change);
		public void addSetPenTransparency(BPItemI transparency);
		public void addChangePenTransparency(BPItemI change);

		// control and sensing
		public void addResetTimer();
		public void addStopOtherScripts();
		public void addSelfClone();
		/**
		 * Cloning and constructing name the sprite type by BaseSpriteIndexType, and construction
		 * also passes its argument values in order.
		 */
		public void addCloneSprite(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark);
		public void addConstructNewSprite(BaseSpriteIndexType spriteIndex, BPItemI[] arguments,
				CompileObjectMark parseMark);

		// debug
		public void addDumpMyVars();
		public void addDumpStageVars();
		public void addDumpAllVars();

		// variables
		public void addSetStageVariable(int index, BPItemI value);

		// network
		public void addHostAsync(BPItemI port, BPItemI maxConnections);
		public void addConnectAsync(BPItemI port);
		public void addSetNetID(BPItemI netID);
		public void addStartAdvertise();
		public void addStartAdvertise(BPItemI port);
		public void addStopAdvertise();
		public void addStartHostDiscover();
		public void addStartHostDiscover(BPItemI port);
		public void addStopHostDiscover();
		public void addClearFoundHosts();
		public void addJoinFoundHost(BPItemI hostIndex);
		/**
		 * This takes the same MessageIndex form as addBroadcast on the outer interface.
		 */
		public void addNetBroadcast(MessageIndex messageIndex);
	}

	public static interface C64TargetI {
		/**
		 * Address and value are both run-time BPItemI expressions, and every C64 command takes
		 * parseMark.
		 */
		public void addPokeBlock(BPItemI address, BPItemI value, CompileObjectMark parseMark);
		public void addDebugHaltBlock(CompileObjectMark parseMark);
		public void addStartLogging(CompileObjectMark parseMark);
		public void addStopLogging(CompileObjectMark parseMark);
		/**
		 * The text is a String fixed at compile time, unlike the BPItemI operands used elsewhere.
		 */
		public void addDebug(String text, CompileObjectMark parseMark);
	}
}
