/*
 * Builds sprite-related operations for two back ends. Blueprint items and commands are built
 * against ExecuteBlueprintGeneralData, and IR forms (the methods ending in IR) produce process
 * accesses or add steps to a ProcessBlock. The queries are distance and touching, and the commands
 * are go-to, point-to, glide, clone and reading a named variable from a sprite. DirectSpriteAccess
 * serves all of them for a single sprite index fixed at construction.
 */
package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.internalrunner.process.ProcessBlock;
import org.syrabex.glitter.internalrunner.process.access.ProcessBooleanAccess;
import org.syrabex.glitter.internalrunner.process.access.ProcessDoubleAccess;
import org.syrabex.glitter.internalrunner.process.library.DistanceToSpriteDoubleAccess;
import org.syrabex.glitter.internalrunner.process.library.TouchingSpriteBooleanAccess;
import org.syrabex.solar.language.CompileObjectMark;

public interface SpriteAccessExpressionI {

	public BPItemI createDistanceTo(ExecuteBlueprintGeneralData environment);
	
	public ProcessDoubleAccess createDistanceToIR();

	public BPItemI createIsTouching(ExecuteBlueprintGeneralData environment);
	
	public ProcessBooleanAccess createIsTouchingToIR();

	public void createGoToCommandIR(ProcessBlock processBlock);
	
	public void createGoToCommand(BPImmediateCommandSetTargetI addCommand, ExecuteBlueprintGeneralData environment);
	
	public void createPointToCommandIR(ProcessBlock processBlock);

	public void createGlideToCommand(BPItemI secondsValue, ExecuteBlueprintGeneralData environment);

	public void createPointToCommand(BPImmediateCommandSetTargetI addCommand, ExecuteBlueprintGeneralData environment);

	public void createCloneSprite(ExecuteBlueprintGeneralData environment);

	public BPItemI createGeneralGetVariable(BPItemI varlueValue, CompileObjectMark  nameParseMark,
			ExecuteBlueprintGeneralData environment);

	/**
	 * Every builder passes on index_. parseMark_ is attached to blueprint items and to command-set
	 * targets, while the IR builders and glide take no mark.
	 */
	public static final class DirectSpriteAccess implements SpriteAccessExpressionI {
		private final BaseSpriteIndexType index_;
		private final CompileObjectMark parseMark_;
	
		public DirectSpriteAccess(BaseSpriteIndexType index, CompileObjectMark parseMark) {
			index_=index;
			parseMark_=parseMark;
		}

		@Override
		public BPItemI createDistanceTo(ExecuteBlueprintGeneralData environment) {
			return new StandardBPExpressions.DistanceToSprite(index_,parseMark_);
		}

		@Override
		public BPItemI createIsTouching(ExecuteBlueprintGeneralData environment) {
			return new StandardBPExpressions.TouchingSprite(index_,parseMark_);
		}

		/**
		 * The built item carries nameParseMark rather than parseMark_, so the mark belongs to the
		 * variable name rather than the sprite reference.
		 */
		@Override
		public BPItemI createGeneralGetVariable(BPItemI varlueValue, CompileObjectMark  nameParseMark,
				ExecuteBlueprintGeneralData environment) {
			return new StandardBPExpressions.GetGeneralVariableFromSprite(index_,varlueValue,nameParseMark);
		}

		/**
		 * The clone command goes into the environment's current immediate command set, after
		 * setAsGeneralAppTarget has given that set parseMark_.
		 */
		@Override
		public void createCloneSprite(ExecuteBlueprintGeneralData environment) {
			environment.getCurrentImmedateCommandSet().
							setAsGeneralAppTarget(parseMark_).addCloneSprite(index_, parseMark_);
		}
		
		@Override
		public ProcessDoubleAccess createDistanceToIR() {
			return new DistanceToSpriteDoubleAccess(index_);
		}

		@Override
		public ProcessBooleanAccess createIsTouchingToIR() {
			return new TouchingSpriteBooleanAccess(index_);
		}

		@Override
		public void createGoToCommandIR(ProcessBlock processBlock) {
			processBlock.addGoToSprite(index_);
		}
		
		/**
		 * Unlike createCloneSprite, this uses the command set passed in and does not read
		 * environment.
		 */
		@Override
		public void createGoToCommand(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment) {
			commandSet.setAsGeneralAppTarget(parseMark_).addGoToSprite(index_);
		}
		
		@Override
		public void createPointToCommandIR(ProcessBlock processBlock) {
			processBlock.addPointToSprite(index_);
		}

		/**
		 * Mirrors createGoToCommand: the passed command set is targeted with parseMark_ before the
		 * point-to step is added.
		 */
		@Override
		public void createPointToCommand(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment) {
			commandSet.setAsGeneralAppTarget(parseMark_).addPointToSprite(index_);			
		}
		
		/**
		 * Glide is handed to the blueprint data together with the time expression; no command set
		 * or parse mark is involved.
		 */
		@Override
		public void createGlideToCommand(BPItemI timeValue, ExecuteBlueprintGeneralData data) {
			data.addGlideToSprite(index_,timeValue);
		}
	}
}
