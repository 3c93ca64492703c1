package org.syrabex.glitter.blueprint;

import java.util.function.Consumer;

import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.LocalFunctionIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.general.index.SoundIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * The commands of a script or block body, in order. Commands that may yield are held here
 * directly; runs of commands that need no yield are held as continuous blocks. Each command is
 * recorded as the call that made it, so queryCommands can replay the same calls onto the
 * runner's target.
 */
public final class BCommandSet {
	private final SimpleVector<Consumer<CommandTargetI>> commands_ = new SimpleVector<Consumer<CommandTargetI>>();
	/**
	 * Set only while the one command held is a continuous block, which lets a body made of it be
	 * merged into the surrounding block.
	 */
	private BPContinuousBlockSet onlyBlockOrNull_;
	/**
	 * What starts the set when it is an event block; the runner reads it from the object's event
	 * blocks.
	 */
	private BPStructureSet.EventBlock eventTriggerOrNull_;

	public BCommandSet() {
	}

	public BPStructureSet.EventBlock getEventTriggerOrNull() {
		return eventTriggerOrNull_;
	}

	void setEventTrigger(BPStructureSet.EventBlock trigger) {
		eventTriggerOrNull_ = trigger;
	}

	public void queryCommands(CommandTargetI target) {
		for (Consumer<CommandTargetI> command : commands_) {
			command.accept(target);
		}
	}

	private final void add(Consumer<CommandTargetI> command, BPContinuousBlockSet blockOrNull) {
		onlyBlockOrNull_ = commands_.isEmpty() ? blockOrNull : null;
		commands_.addElement(command);
	}

	private final void add(Consumer<CommandTargetI> command) {
		add(command, null);
	}

	/**
	 * Returns the body as one continuous block when nothing in it yields, otherwise null. An
	 * empty body counts as an empty block.
	 */
	public BPContinuousBlockSet getAsContinousBlockQuiet() {
		if (commands_.isEmpty()) return new BPContinuousBlockSet();
		return onlyBlockOrNull_;
	}

	/**
	 * The new block is appended now and filled afterwards, so it keeps its place after the
	 * commands already added.
	 */
	public BPContinuousBlockSet addContinousBlock() {
		BPContinuousBlockSet block = new BPContinuousBlockSet();
		add(t -> t.addContinousBlock(block), block);
		return block;
	}

	public GeneralAppYieldingTargetI setAsGeneralAppYieldingTarget(CompileObjectMark parseMark) {
		return new YieldingRecorder(parseMark);
	}

	public void addWaitUntil(BPItemI conditionalValue) { add(t -> t.addWaitUntil(conditionalValue)); }
	public void addWaitWhile(BPItemI conditionalValue) { add(t -> t.addWaitWhile(conditionalValue)); }
	public void addWaitTime(BPItemI timeValue) { add(t -> t.addWaitTime(timeValue)); }
	public void addYield() { add(CommandTargetI::addYield); }
	public void addGlideToXY(BPItemI xValue, BPItemI yValue, BPItemI timeValue) { add(t -> t.addGlideToXY(xValue, yValue, timeValue)); }
	public void addGlideToSprite(BaseSpriteIndexType spriteIndex, BPItemI timeValue) { add(t -> t.addGlideToSprite(spriteIndex, timeValue)); }
	public void addGlideToRandom(BPItemI timeValue) { add(t -> t.addGlideToRandom(timeValue)); }
	public void addGlideToMouse(BPItemI timeValue) { add(t -> t.addGlideToMouse(timeValue)); }
	public void addBroadcastAndWait(MessageIndex messageIndex) { add(t -> t.addBroadcastAndWait(messageIndex)); }
	public void addCallLocalBlock(LocalFunctionIndex index, boolean isTurbo, BPItemI[] arguments, VariableSetIndex variableSetIndex, CompileObjectMark parseMark) { add(t -> t.addCallLocalBlock(index, isTurbo, arguments, variableSetIndex, parseMark)); }
	public void addSayNormal(BPItemI textValue, BPItemI durationValue) { add(t -> t.addSayNormal(textValue, durationValue)); }
	public void addThinkNormal(BPItemI textValue, BPItemI durationValue) { add(t -> t.addThinkNormal(textValue, durationValue)); }
	public void addAskNormal(BPItemI textValue) { add(t -> t.addAskNormal(textValue)); }
	public void addSimplePause(CompileObjectMark parseMark) { add(t -> t.addSimplePause(parseMark)); }
	public void addSimpleBreak(CompileObjectMark parseMark) { add(t -> t.addSimpleBreak(parseMark)); }
	public void addStopThisScript() { add(CommandTargetI::addStopThisScript); }
	public void addStopAllObjectScripts() { add(CommandTargetI::addStopAllObjectScripts); }
	public void addStopAllScripts() { add(CommandTargetI::addStopAllScripts); }
	public void addDeleteClone() { add(CommandTargetI::addDeleteClone); }
	public void addIfBlock(BPItemI conditionalValue, BCommandSet trueCommands) { add(t -> t.addIfBlock(conditionalValue, trueCommands)); }
	public void addIfElseBlock(BPItemI conditionalValue, BCommandSet trueCommands, BCommandSet falseCommands) { add(t -> t.addIfElseBlock(conditionalValue, trueCommands, falseCommands)); }
	public void addPromiseWithThenBlock(BPItemI expressionValue, BCommandSet thenCommands) { add(t -> t.addPromiseWithThenBlock(expressionValue, thenCommands)); }
	public void addPromiseWithFailBlock(BPItemI expressionValue, BCommandSet failCommands) { add(t -> t.addPromiseWithFailBlock(expressionValue, failCommands)); }
	public void addPromiseWithThenAndFailBlock(BPItemI expressionValue, BCommandSet thenCommands, BCommandSet failCommands) { add(t -> t.addPromiseWithThenAndFailBlock(expressionValue, thenCommands, failCommands)); }
	public void addForeverBlock(BCommandSet commands, boolean isStrongThread) { add(t -> t.addForeverBlock(commands, isStrongThread)); }
	public void addRepeatCountBlock(BPItemI loopCountValue, BCommandSet commands, boolean isStrongThread, CompileObjectMark parseMark) { add(t -> t.addRepeatCountBlock(loopCountValue, commands, isStrongThread, parseMark)); }
	public void addWhileLoopBlock(BPItemI conditionalValue, BCommandSet commands, boolean isStrongThread) { add(t -> t.addWhileLoopBlock(conditionalValue, commands, isStrongThread)); }

	/**
	 * Each command replays through setAsGeneralAppYieldingTarget with the mark it was added
	 * under.
	 */
	private final class YieldingRecorder implements GeneralAppYieldingTargetI {
		private final CompileObjectMark parseMark_;

		YieldingRecorder(CompileObjectMark parseMark) {
			parseMark_ = parseMark;
		}

		private void addYielding(Consumer<GeneralAppYieldingTargetI> command) {
			add(t -> command.accept(t.setAsGeneralAppYieldingTarget(parseMark_)));
		}

		@Override public void addPlaySoundStringAndWait(BPItemI nameValue, CompileObjectMark parseMark) { addYielding(t -> t.addPlaySoundStringAndWait(nameValue, parseMark)); }
		@Override public void addPlaySoundAndWait(SoundIndex soundIndex, CompileObjectMark parseMark) { addYielding(t -> t.addPlaySoundAndWait(soundIndex, parseMark)); }
		@Override public void addGoScene(SceneIndex sceneIndex, CompileObjectMark parseMark) { addYielding(t -> t.addGoScene(sceneIndex, parseMark)); }
	}

	/**
	 * What a command set holds, call for call: the runner receives from queryCommands the calls
	 * that were made on the BCommandSet. Bodies of blocks are passed as command sets of their
	 * own, to be read the same way.
	 */
	public static interface CommandTargetI {
		public void addContinousBlock(BPContinuousBlockSet block);
		public GeneralAppYieldingTargetI setAsGeneralAppYieldingTarget(CompileObjectMark parseMark);

		public void addWaitUntil(BPItemI conditionalValue);
		public void addWaitWhile(BPItemI conditionalValue);
		public void addWaitTime(BPItemI timeValue);
		public void addYield();
		public void addGlideToXY(BPItemI xValue, BPItemI yValue, BPItemI timeValue);
		public void addGlideToSprite(BaseSpriteIndexType spriteIndex, BPItemI timeValue);
		public void addGlideToRandom(BPItemI timeValue);
		public void addGlideToMouse(BPItemI timeValue);
		public void addBroadcastAndWait(MessageIndex messageIndex);
		/**
		 * The arguments fill the parameters of the block's variable set, in order.
		 */
		public void addCallLocalBlock(LocalFunctionIndex index, boolean isTurbo, BPItemI[] arguments,
				VariableSetIndex variableSetIndex, CompileObjectMark parseMark);
		public void addSayNormal(BPItemI textValue, BPItemI durationValue);
		public void addThinkNormal(BPItemI textValue, BPItemI durationValue);
		public void addAskNormal(BPItemI textValue);
		public void addSimplePause(CompileObjectMark parseMark);
		public void addSimpleBreak(CompileObjectMark parseMark);
		public void addStopThisScript();
		public void addStopAllObjectScripts();
		public void addStopAllScripts();
		public void addDeleteClone();
		public void addIfBlock(BPItemI conditionalValue, BCommandSet trueCommands);
		public void addIfElseBlock(BPItemI conditionalValue, BCommandSet trueCommands, BCommandSet falseCommands);
		public void addPromiseWithThenBlock(BPItemI expressionValue, BCommandSet thenCommands);
		public void addPromiseWithFailBlock(BPItemI expressionValue, BCommandSet failCommands);
		public void addPromiseWithThenAndFailBlock(BPItemI expressionValue, BCommandSet thenCommands,
				BCommandSet failCommands);
		public void addForeverBlock(BCommandSet commands, boolean isStrongThread);
		public void addRepeatCountBlock(BPItemI loopCountValue, BCommandSet commands, boolean isStrongThread,
				CompileObjectMark parseMark);
		public void addWhileLoopBlock(BPItemI conditionalValue, BCommandSet commands, boolean isStrongThread);
	}

	/**
	 * App commands that wait for something to finish before the script goes on.
	 */
	public static interface GeneralAppYieldingTargetI {
		public void addPlaySoundStringAndWait(BPItemI nameValue, CompileObjectMark parseMark);
		public void addPlaySoundAndWait(SoundIndex soundIndex, CompileObjectMark parseMark);
		public void addGoScene(SceneIndex sceneIndex, CompileObjectMark parseMark);
	}
}
