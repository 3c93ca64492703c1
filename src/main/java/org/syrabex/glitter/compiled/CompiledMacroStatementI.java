package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.SpecificExecutionRootUserI;
import org.syrabex.glitter.blueprint.StandardExecuteBlueprintRootData;
import org.syrabex.glitter.c64.compiled.SpecificExceuteRootC64EnvironmentI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * A compiled macro space statement. It acts on the sprite or stage details while the blueprint of
 * its object is made, with one entry point per kind of object.
 */
public interface CompiledMacroStatementI {

	void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback)
			throws AlgorithmHaltedException;

	void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI environment,
			AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException;

	void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment,
			AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException;

	void executeC64Stage(GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback)
			throws AlgorithmHaltedException;

	/**
	 * Asks a root which kind of object it is making and hands that object's details and runtime
	 * environment to the matching handler, so a statement can pick its execute method without
	 * casts.
	 */
	abstract static class RootLevelExecuteToBlueprintSpecificQuery implements SpecificExecutionRootUserI {

		public abstract void handleGeneralSprite(GSpriteDetailsI details, GRuntimeEnvironmentI environment)
				throws AlgorithmHaltedException;

		public abstract void handleGeneralStage(GStageDetailsI details, GRuntimeEnvironmentI environment)
				throws AlgorithmHaltedException;

		public abstract void handleC64(GRuntimeEnvironmentI environment) throws AlgorithmHaltedException;

		@Override
		public final void setIsStandard(StandardExecuteBlueprintRootData root) throws AlgorithmHaltedException {
			final GRuntimeEnvironmentI environment = root.getRuntimeEnvironment();
			root.querySpecificContext(new StandardExecuteBlueprintRootData.ContextUser() {
				@Override
				public void contextIsSprite(GSpriteDetailsI details) throws AlgorithmHaltedException {
					handleGeneralSprite(details, environment);
				}

				@Override
				public void contextIsStage(GStageDetailsI details) throws AlgorithmHaltedException {
					handleGeneralStage(details, environment);
				}
			});
		}

		@Override
		public final void setIsC64(SpecificExceuteRootC64EnvironmentI root) throws AlgorithmHaltedException {
			handleC64(root.getRuntimeEnvironment());
		}
	}
}
