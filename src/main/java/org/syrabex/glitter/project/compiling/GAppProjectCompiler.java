package org.syrabex.glitter.project.compiling;

import java.io.File;
import java.io.IOException;

import org.syrabex.gjava.austenx.peg.base.GJavaParser;
import org.syrabex.gjava.austenx.peg.base.JFilePatternPeer;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.compiled.GSpriteBuild;
import org.syrabex.glitter.general.GRotateStyle;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.GlitterSprite;
import org.syrabex.glitter.script.InterestPointTracker;
import org.syrabex.glitter.script.env.GeneralProjectEnvironment;
import org.syrabex.glitter.script.env.StandardProjectEnvironment;
import org.syrabex.glitter.walnut.json.base.S2SpriteJSONBlock;
import org.syrabex.glitter.walnut.json.object.types.LayerType;
import org.syrabex.glitter.walnut.json.object.types.LibraryType;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.compile.GlobalEnvironment;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.language.Message;

/**
 * Compiles the stage's and every sprite's script of an app project into a GAppBuild: each file is
 * parsed, then all are resolved, then all are built, since a script may name what another file
 * declares. Nothing here touches JavaFX, so it runs on a worker thread.
 */
public final class GAppProjectCompiler {

	/**
	 * Where the compile's progress lines go, such as the compile pane's console.
	 */
	public static interface MessageOutputI {
		public static final MessageOutputI NULL_OUTPUT = message -> {
		};

		void appendMessage(String message);
	}

	/**
	 * App projects define no variables outside their scripts.
	 */
	private static final GGuiVariableCompiling[] NO_GUI_VARIABLES = new GGuiVariableCompiling[0];
	/**
	 * An app project's sprites all come from the project itself, its one library.
	 */
	private static final LibraryType PROJECT_LIBRARY = new LibraryType(0);

	private GAppProjectCompiler() {
	}

	/**
	 * Errors go to errors with their file, line and character. Null when any error was found, so
	 * no build is formed. The callback is asked between files, so a stopped compile ends at the
	 * next file.
	 */
	public static GAppBuild compile(GlitterProjectBundle project, ErrorTracker errors, MessageOutputI messages,
			AlgorithmCallback callback) throws AlgorithmHaltedException {
		// The caller's tracker may hold errors of earlier work, so this compile's own are counted.
		final ErrorCounter counter = new ErrorCounter(errors);
		final File folder = project.getFolder();
		final S2SpriteJSONBlock stageData = project.getData().getStageValue();
		final StandardProjectEnvironment projectEnvironment = new StandardProjectEnvironment(
				new GlobalEnvironment(counter), new GlitterSprite(stageData, folder).getRef());
		// Scripts name the scenes the project file lists, so they are known before any file.
		for(String scene : project.getData().getScenesValue()) {
			try {
				projectEnvironment.registerScene(scene);
			} catch(ParsingException e) {
				e.updateError(new GeneralCommonErrorOutput(GlitterProjectBundle.PROJECT_FILE_NAME, counter));
			}
		}

		// Parsing registers the messages a file names, and every sprite is registered here, so
		// all of it is known before any name is resolved.
		final GeneralCommonErrorOutput stageError = new GeneralCommonErrorOutput(stageData.getScriptValue(), counter);
		final GStageCompilingFile stage = new GStageCompilingFile(
				GCostumesCompiling.createFromFiles(folder, stageData.getCostumesValue()),
				stageData.getCurrentCostumeIndexValue(), stageError, projectEnvironment);
		boolean isParsed = parse(project, stageData, stage, stageError, messages);
		final S2SpriteJSONBlock[] spriteData = project.getData().getSpritesValue();
		final GSpriteCompilingFile[] sprites = new GSpriteCompilingFile[spriteData.length];
		for(int i = 0; i < spriteData.length; i++) {
			callback.queryPleaseStop();
			final GeneralCommonErrorOutput spriteError = new GeneralCommonErrorOutput(spriteData[i].getScriptValue(),
					counter);
			sprites[i] = createSprite(spriteData[i], folder, spriteError, projectEnvironment, counter);
			isParsed &= parse(project, spriteData[i], sprites[i], spriteError, messages);
		}
		// A file with a syntax error reaches the compiler empty, so resolving would only add
		// errors that follow from the first.
		if(!isParsed) {
			messages.appendMessage(formFailure(counter));
			return null;
		}

		messages.appendMessage("Resolving names");
		stage.resolutionPass();
		for(GSpriteCompilingFile sprite : sprites) {
			callback.queryPleaseStop();
			sprite.resolutionPass(projectEnvironment);
		}

		// Built even after resolution errors: what failed to resolve is left out, and the build
		// pass finds errors of its own (types, spaces) to report in the same compile.
		messages.appendMessage("Building");
		final InterestPointTracker interestTracker = new InterestPointTracker();
		final CompilingWorkspaces workspaces = new CompilingWorkspaces();
		final GAppBuild.StageBuild stageBuild = stage.buildStage(interestTracker, workspaces);
		final GSpriteBuild[] spriteBuilds = new GSpriteBuild[sprites.length];
		for(int i = 0; i < sprites.length; i++) {
			callback.queryPleaseStop();
			spriteBuilds[i] = sprites[i].buildSprite(interestTracker, workspaces);
		}
		if(counter.isHadError()) {
			messages.appendMessage(formFailure(counter));
			return null;
		}

		final GeneralProjectEnvironment generalEnvironment = projectEnvironment.getGeneralEnvironment();
		final GAppBuild build = new GAppBuild(spriteBuilds, stageBuild, generalEnvironment.getOrderedMessageNames(),
				projectEnvironment.getAllSounds(), generalEnvironment.getObjectCount(),
				projectEnvironment.getSceneNames());
		messages.appendMessage("Built the stage, " + build.getNumberOfSprites() + " sprite(s) and "
				+ build.getNumberOfMessages() + " message(s)");
		return build;
	}

	private static String formFailure(ErrorCounter counter) {
		return counter.errorCount_ + " error(s) found, no build formed";
	}

	/**
	 * A sprite or stage without a script file has no scripts. A syntax error leaves the file
	 * untouched, so only the error is reported. False when the script could not be read or had a
	 * syntax error.
	 */
	private static boolean parse(GlitterProjectBundle project, S2SpriteJSONBlock data, JFilePatternPeer file,
			GeneralCommonErrorOutput fileError, MessageOutputI messages) {
		final String script = data.getScriptValue();
		if(script.isEmpty()) {
			return true;
		}
		messages.appendMessage("Parsing " + data.getNameValue() + " (" + script + ")");
		final String text;
		try {
			text = project.readText(script);
		} catch(IOException e) {
			fileError.addError("Cannot read the script: " + e.getMessage());
			return false;
		}
		return GJavaParser.parse(text, file, fileError::addError);
	}

	private static GSpriteCompilingFile createSprite(S2SpriteJSONBlock data, File folder,
			GeneralCommonErrorOutput fileError, StandardProjectEnvironment projectEnvironment, ErrorTracker errors) {
		// Scripts name the sprite by the name the project gives it, so it is both names. The
		// project file's size is a percentage and its direction is already a clock angle (0 up,
		// 90 right).
		return new GSpriteCompilingFile(
				data.getNameValue(), data.getNameValue(),
				GCostumesCompiling.createFromFiles(folder, data.getCostumesValue()),
				NO_GUI_VARIABLES,
				data.getXValue(), data.getYValue(), data.getSizeValue() / 100.0, data.getDirectionValue(),
				data.getCurrentCostumeIndexValue(), data.getVisibleValue(), data.getDraggableValue(),
				new LayerType(data.getLayerValue()), PROJECT_LIBRARY, toRotateStyle(data, errors),
				fileError, new GlitterSprite(data, folder).getRef(), projectEnvironment);
	}

	/**
	 * An unknown style is reported against the project file, where it is written, and the sprite
	 * turns normally.
	 */
	private static GRotateStyle toRotateStyle(S2SpriteJSONBlock data, ErrorTracker errors) {
		switch(data.getRotationStyleValue()) {
			case "normal":
				return GRotateStyle.NORMAL;
			case "leftRight":
				return GRotateStyle.LEFT_RIGHT;
			case "none":
				return GRotateStyle.NONE;
			default:
				new GeneralCommonErrorOutput(GlitterProjectBundle.PROJECT_FILE_NAME, errors).addError(
						"Sprite " + data.getNameValue() + " has the unknown rotation style \""
								+ data.getRotationStyleValue() + "\" (normal, leftRight or none)");
				return GRotateStyle.NORMAL;
		}
	}

	/**
	 * Hands every message on and counts the errors among them.
	 */
	private static final class ErrorCounter implements ErrorTracker {
		private final ErrorTracker target_;
		private int errorCount_ = 0;

		private ErrorCounter(ErrorTracker target) {
			target_ = target;
		}

		@Override
		public void addMessage(Message message) {
			if(message.isError()) {
				errorCount_++;
			}
			target_.addMessage(message);
		}

		@Override
		public boolean isHadError() {
			return errorCount_ > 0;
		}
	}
}
