/*
 * Records a run of commands that need no yield, so that a runner can later replay them onto its
 * own target. Every add method, including those reached through the two recorders, appends one
 * closure to a single list. queryCommands then calls each closure in turn, so the runner gets the
 * same calls that were made while building, in the same order. App and C64 commands are reached by
 * first asking for a sub-target with a parse mark, and the recorders store that step as part of
 * each command. Nested if branches are sets of this same kind and are read the same way.
 */
package org.syrabex.glitter.blueprint;

import java.util.function.Consumer;

import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * A run of commands that need no yield. Each command is recorded as the call that made it, so
 * queryCommands can replay the same calls, in order, onto the runner's target.
 */
public final class BPContinuousBlockSet implements BPImmediateCommandSetTargetI {
	/**
	 * One closure per recorded call, kept in insertion order. The list only grows, since nothing
	 * here removes or reorders an element.
	 */
	private final SimpleVector<Consumer<BPImmediateCommandSetTargetI>> commands_ = new SimpleVector<Consumer<BPImmediateCommandSetTargetI>>();

	/**
	 * Starts empty, and an empty set replays nothing. BCommandSet.getAsContinousBlockQuiet hands
	 * out a fresh one of these for an empty body.
	 */
	public BPContinuousBlockSet() {
	}

	/**
	 * Replays in insertion order and can be run any number of times. Each run makes the same calls
	 * again with the same captured arguments.
	 */
	public void queryCommands(BPImmediateCommandSetTargetI target) {
		for (Consumer<BPImmediateCommandSetTargetI> command : commands_) {
			command.accept(target);
		}
	}

	@Override
	public void addError(String message, CompileObjectMark parseMark) {
		// Only recorded here, not raised. The message and mark reach the runner when the set is
		// replayed.
		commands_.addElement(t -> t.addError(message, parseMark));
	}

	@Override
	public void addTrack(BPTrack track, BPItemI value) {
		commands_.addElement(t -> t.addTrack(track, value));
	}

	/**
	 * The branch sets are captured by reference, not copied. Commands added to trueCommands after
	 * this call still replay inside the branch.
	 */
	@Override
	public void addIfBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands) {
		commands_.addElement(t -> t.addIfBlock(conditionalValue, trueCommands));
	}

	@Override
	public void addIfElseBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands,
			BPContinuousBlockSet falseCommands) {
		commands_.addElement(t -> t.addIfElseBlock(conditionalValue, trueCommands, falseCommands));
	}

	/**
	 * The array itself is captured, so changes to its elements before replay are what the runner
	 * sees.
	 */
	@Override
	public void addPrint(BPItemI[] values) {
		commands_.addElement(t -> t.addPrint(values));
	}

	@Override
	public void addLPrint(BPItemI[] values) {
		commands_.addElement(t -> t.addLPrint(values));
	}

	@Override
	public void addBroadcast(MessageIndex messageIndex) {
		commands_.addElement(t -> t.addBroadcast(messageIndex));
	}

	/**
	 * An int index is captured by value at the time of the call, unlike the object arguments,
	 * which are held by reference.
	 */
	@Override
	public void addSetFileVariable(int index, BPItemI value, CompileObjectMark parseMark) {
		commands_.addElement(t -> t.addSetFileVariable(index, value, parseMark));
	}

	@Override
	public void addSetLocalVariable(VariableSpaceIndex space, int index, BPItemI value, CompileObjectMark parseMark) {
		commands_.addElement(t -> t.addSetLocalVariable(space, index, value, parseMark));
	}

	/**
	 * Each call makes a new recorder bound to parseMark. The recorder has no list of its own and
	 * appends to this set's list, so app commands interleave with the rest in call order. For
	 * example, addPrint, then setAsGeneralAppTarget(m).addShowSprite(), then addBroadcast(k)
	 * replays as addPrint, setAsGeneralAppTarget(m).addShowSprite() on the runner's target, then
	 * addBroadcast(k).
	 */
	@Override
	public GeneralAppTargetI setAsGeneralAppTarget(CompileObjectMark parseMark) {
		return new AppRecorder(parseMark);
	}

	/**
	 * Works like setAsGeneralAppTarget, but for C64 commands. Both kinds can sit in the same set.
	 */
	@Override
	public C64TargetI setAsC64Target(CompileObjectMark parseMark) {
		return new C64Recorder(parseMark);
	}

	/**
	 * Each command replays through setAsGeneralAppTarget with the mark it was added under, so the
	 * runner sees the same pairing of mark and command.
	 */
	private final class AppRecorder implements GeneralAppTargetI {
		/**
		 * The mark the sub-target was asked for. Each command recorded through this recorder is
		 * replayed under it.
		 */
		private final CompileObjectMark parseMark_;

		AppRecorder(CompileObjectMark parseMark) {
			parseMark_ = parseMark;
		}

		/**
		 * Stores the sub-target request together with the command. At replay the runner's
		 * setAsGeneralAppTarget is called once per command, so two commands added through one
		 * recorder make two such calls, both with parseMark_.
		 */
		private void add(Consumer<GeneralAppTargetI> command) {
			commands_.addElement(t -> command.accept(t.setAsGeneralAppTarget(parseMark_)));
		}

		@Override public void addMoveForward(BPItemI distance) { add(t -> t.addMoveForward(distance)); }
		@Override public void addSpriteTurn(boolean isTurnRight, BPItemI angle) { add(t -> t.addSpriteTurn(isTurnRight, angle)); }
		@Override public void addSetHeading(BPItemI heading) { add(t -> t.addSetHeading(heading)); }
		@Override public void addSetAngle(BPItemI angle) { add(t -> t.addSetAngle(angle)); }
		@Override public void addGoToXY(BPItemI x, BPItemI y) { add(t -> t.addGoToXY(x, y)); }
		/**
		 * A method reference captures nothing, so it replays exactly like a lambda making the same
		 * call.
		 */
		@Override public void addGoToMouse() { add(GeneralAppTargetI::addGoToMouse); }
		@Override public void addGoToRandom() { add(GeneralAppTargetI::addGoToRandom); }
		@Override public void addGoToSprite(BaseSpriteIndexType spriteIndex) { add(t -> t.addGoToSprite(spriteIndex)); }
		@Override public void addPointToMouse() { add(GeneralAppTargetI::addPointToMouse); }
		@Override public void addPointToSprite(BaseSpriteIndexType spriteIndex) { add(t -> t.addPointToSprite(spriteIndex)); }
		@Override public void addGoToSpriteByName(BPItemI spriteName) { add(t -> t.addGoToSpriteByName(spriteName)); }
		@Override public void addPointToSpriteByName(BPItemI spriteName) { add(t -> t.addPointToSpriteByName(spriteName)); }
		@Override public void addSetSpriteX(BPItemI x) { add(t -> t.addSetSpriteX(x)); }
		@Override public void addSetSpriteY(BPItemI y) { add(t -> t.addSetSpriteY(y)); }
		@Override public void addCheckEdgeBounce() { add(GeneralAppTargetI::addCheckEdgeBounce); }
		@Override public void addSetNormalRotate() { add(GeneralAppTargetI::addSetNormalRotate); }
		@Override public void addSetLeftRightRotate() { add(GeneralAppTargetI::addSetLeftRightRotate); }
		@Override public void addSetNoRotate() { add(GeneralAppTargetI::addSetNoRotate); }

		@Override public void addSaySimple(BPItemI text) { add(t -> t.addSaySimple(text)); }
		@Override public void addShowSprite() { add(GeneralAppTargetI::addShowSprite); }
		@Override public void addHideSprite() { add(GeneralAppTargetI::addHideSprite); }
		@Override public void addNextCostume() { add(GeneralAppTargetI::addNextCostume); }
		@Override public void addNextBackdrop() { add(GeneralAppTargetI::addNextBackdrop); }
		/**
		 * The recorder's mark goes to setAsGeneralAppTarget, while this parseMark goes to the
		 * command itself, so the two can differ. firstCostumeIndex is captured as a plain int.
		 */
		@Override public void addSetCostumeByIndex(BPItemI index, int firstCostumeIndex, CompileObjectMark parseMark) { add(t -> t.addSetCostumeByIndex(index, firstCostumeIndex, parseMark)); }
		@Override public void addSetCostumeByName(BPItemI name, CompileObjectMark parseMark) { add(t -> t.addSetCostumeByName(name, parseMark)); }
		@Override public void addSetBackdropByName(BPItemI name, CompileObjectMark parseMark) { add(t -> t.addSetBackdropByName(name, parseMark)); }
		@Override public void addSetSize(BPItemI size) { add(t -> t.addSetSize(size)); }
		@Override public void addAddToSize(BPItemI change) { add(t -> t.addAddToSize(change)); }
		@Override public void addSetGhostEffect(BPItemI value) { add(t -> t.addSetGhostEffect(value)); }
		@Override public void addChangeGhostEffect(BPItemI change) { add(t -> t.addChangeGhostEffect(change)); }
		@Override public void addToFront() { add(GeneralAppTargetI::addToFront); }
		@Override public void addToBack() { add(GeneralAppTargetI::addToBack); }
		@Override public void addLayerStep(BPItemI layerCount, boolean isForward) { add(t -> t.addLayerStep(layerCount, isForward)); }
		/**
		 * The display update is recorded in order like any other command. How it is carried out is
		 * up to the replay target.
		 */
		@Override public void addDisplayUpdate(CompileObjectMark parseMark) { add(t -> t.addDisplayUpdate(parseMark)); }

		@Override public void addPlaySoundString(BPItemI name, CompileObjectMark parseMark) { add(t -> t.addPlaySoundString(name, parseMark)); }

		@Override public void addSetPenDown() { add(GeneralAppTargetI::addSetPenDown); }
		@Override public void addSetPenUp() { add(GeneralAppTargetI::addSetPenUp); }
		@Override public void addClearGraphics() { add(GeneralAppTargetI::addClearGraphics); }
		@Override public void addStampCostume() { add(GeneralAppTargetI::addStampCostume); }
		@Override public void addSetPenColour(BPItemI colour) { add(t -> t.addSetPenColour(colour)); }
		@Override public void addSetPenSize(BPItemI size) { add(t -> t.addSetPenSize(size)); }
		@Override public void addChangePenSize(BPItemI change) { add(t -> t.addChangePenSize(change)); }
		@Override public void addSetPenHueTo(BPItemI hue) { add(t -> t.addSetPenHueTo(hue)); }
		@Override public void addChangePenHue(BPItemI change) { add(t -> t.addChangePenHue(change)); }
		@Override public void addSetPenHueToS2(BPItemI hue) { add(t -> t.addSetPenHueToS2(hue)); }
		@Override public void addChangePenHueS2(BPItemI change) { add(t -> t.addChangePenHueS2(change)); }
		@Override public void addSetPenSaturationTo(BPItemI saturation) { add(t -> t.addSetPenSaturationTo(saturation)); }
		@Override public void addChangePenSaturation(BPItemI change) { add(t -> t.addChangePenSaturation(change)); }
		@Override public void addSetPenBrightness(BPItemI brightness) { add(t -> t.addSetPenBrightness(brightness)); }
		@Override public void addChangePenBrightness(BPItemI change) { add(t -> t.addChangePenBrightness(change)); }
		@Override public void addSetPenShade(BPItemI shade) { add(t -> t.addSetPenShade(shade)); }
		@Override public void addChangePenShade(BPItemI change) { add(t -> t.addChangePenShade(change)); }
		@Override public void addSetPenTransparency(BPItemI transparency) { add(t -> t.addSetPenTransparency(transparency)); }
		@Override public void addChangePenTransparency(BPItemI change) { add(t -> t.addChangePenTransparency(change)); }

		@Override public void addResetTimer() { add(GeneralAppTargetI::addResetTimer); }
		@Override public void addStopOtherScripts() { add(GeneralAppTargetI::addStopOtherScripts); }
		@Override public void addSelfClone() { add(GeneralAppTargetI::addSelfClone); }
		@Override public void addCloneSprite(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) { add(t -> t.addCloneSprite(spriteIndex, parseMark)); }
		/**
		 * The arguments array is captured as is, not copied, like the values passed to addPrint.
		 */
		@Override public void addConstructNewSprite(BaseSpriteIndexType spriteIndex, BPItemI[] arguments, CompileObjectMark parseMark) { add(t -> t.addConstructNewSprite(spriteIndex, arguments, parseMark)); }

		@Override public void addDumpMyVars() { add(GeneralAppTargetI::addDumpMyVars); }
		@Override public void addDumpStageVars() { add(GeneralAppTargetI::addDumpStageVars); }
		@Override public void addDumpAllVars() { add(GeneralAppTargetI::addDumpAllVars); }

		@Override public void addSetStageVariable(int index, BPItemI value) { add(t -> t.addSetStageVariable(index, value)); }

		@Override public void addHostAsync(BPItemI port, BPItemI maxConnections) { add(t -> t.addHostAsync(port, maxConnections)); }
		@Override public void addConnectAsync(BPItemI port) { add(t -> t.addConnectAsync(port)); }
		@Override public void addSetNetID(BPItemI netID) { add(t -> t.addSetNetID(netID)); }
		/**
		 * The overloads with and without a port record different calls, so at replay the runner
		 * can tell which form was used.
		 */
		@Override public void addStartAdvertise() { add(t -> t.addStartAdvertise()); }
		@Override public void addStartAdvertise(BPItemI port) { add(t -> t.addStartAdvertise(port)); }
		@Override public void addStopAdvertise() { add(GeneralAppTargetI::addStopAdvertise); }
		/**
		 * The same pairing as addStartAdvertise: the form with no port and the form with a port
		 * stay distinct at replay.
		 */
		@Override public void addStartHostDiscover() { add(t -> t.addStartHostDiscover()); }
		@Override public void addStartHostDiscover(BPItemI port) { add(t -> t.addStartHostDiscover(port)); }
		@Override public void addStopHostDiscover() { add(GeneralAppTargetI::addStopHostDiscover); }
		@Override public void addClearFoundHosts() { add(GeneralAppTargetI::addClearFoundHosts); }
		@Override public void addJoinFoundHost(BPItemI hostIndex) { add(t -> t.addJoinFoundHost(hostIndex)); }
		@Override public void addNetBroadcast(MessageIndex messageIndex) { add(t -> t.addNetBroadcast(messageIndex)); }
	}

	/**
	 * Matches AppRecorder, but goes through setAsC64Target with the mark it was created with. Its
	 * commands also append to the enclosing set's list.
	 */
	private final class C64Recorder implements C64TargetI {
		private final CompileObjectMark parseMark_;

		C64Recorder(CompileObjectMark parseMark) {
			parseMark_ = parseMark;
		}

		/**
		 * Records the setAsC64Target step together with the command, so each replayed C64 command
		 * first asks the runner's target for its C64 sub-target.
		 */
		private void add(Consumer<C64TargetI> command) {
			commands_.addElement(t -> command.accept(t.setAsC64Target(parseMark_)));
		}

		@Override public void addPokeBlock(BPItemI address, BPItemI value, CompileObjectMark parseMark) { add(t -> t.addPokeBlock(address, value, parseMark)); }
		@Override public void addDebugHaltBlock(CompileObjectMark parseMark) { add(t -> t.addDebugHaltBlock(parseMark)); }
		@Override public void addStartLogging(CompileObjectMark parseMark) { add(t -> t.addStartLogging(parseMark)); }
		@Override public void addStopLogging(CompileObjectMark parseMark) { add(t -> t.addStopLogging(parseMark)); }
		/**
		 * The text is held by reference until replay, next to the command's own parse mark.
		 */
		@Override public void addDebug(String text, CompileObjectMark parseMark) { add(t -> t.addDebug(text, parseMark)); }
	}
}
