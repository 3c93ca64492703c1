/*
 * Turns one Scratch target, the stage or a sprite, into an object of the written project. The
 * constructor collects the target's custom block definitions and links their calls through a
 * lookup shared by all targets. buildVariables must run before createGlitterObjects, since the
 * variables it collects are declared at the top of the script. createGlitterObjects then writes
 * the script file, sends costumes to disk and queues sounds with the environment's resource
 * tracker, and adds the object to the project data. Problems are reported as import errors rather
 * than thrown.
 */
package org.syrabex.glitter.s3import;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.scratchgen.ScratchGlobalNameTracker;
import org.syrabex.glitter.walnut.json.base.S2SpriteJSONBlock;
import org.syrabex.glitter.walnut.json.s3.base.S3BlockJSONBlock;
import org.syrabex.glitter.walnut.json.s3.base.S3TargetJSONBlock;
import org.syrabex.glitter.walnut.json.s3.base.S3TargetJSONBlock.Asset;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.pretty.SimpleStringBufferBasedPrettyPrinter;

/**
 * The stage or one sprite of a Scratch project. It becomes an object of the project written: a
 * folder holding its script, costumes and sounds, and its entry in the project file.
 */
public final class Scratch3Target {
	/**
	 * Errors with no script line, such as missing assets, lists or write failures, are marked at
	 * the start of the project file.
	 */
	private static final CompileObjectMark PROJECT_MARK = new CompileObjectMark("project.json", 0, 0);

	private final S3TargetJSONBlock json_;
	private final int objectNumber_;
	private final S3ImportSettings settings_;
	private final String usedObjectName_;
	private final SimpleVector<S3ProcDef> procs_ = new SimpleVector<S3ProcDef>();
	private final SimpleVector<S3Variable> variables_ = new SimpleVector<S3Variable>();

	public Scratch3Target(S3TargetJSONBlock json, int objectNumber, Map<String, S3ProcDef> allProcsLookup,
			SimpleVector<S3ProcDef> allProcsStore, S3Environment environment, S3ImportSettings settings) {
		json_ = json;
		objectNumber_ = objectNumber;
		settings_ = settings;
		// The environment decides the name used for the object, which may differ from its Scratch
		// name when that name is taken.
		usedObjectName_ = environment.registerObject(json.isStageValue(), json.getNameValue(), objectNumber, this);
		final Map<String, S3BlockJSONBlock> blocks = json.getBlocksValue();
		// Every definition of this target is registered before any call is looked up, so a call is
		// linked whatever order the block map gives.
		for(S3BlockJSONBlock block : blocks.values()) {
			final Object prototypeId = block.getInputValue("custom_block");
			// A definition counts only when its custom_block input names a block of this target;
			// otherwise it is skipped silently.
			if(block.getOpcodeValue().equals("procedures_definition") && blocks.containsKey(prototypeId)) {
				final S3ProcDef proc = new S3ProcDef(this, block, blocks.get(prototypeId));
				allProcsLookup.put(proc.getKey(), proc);
				allProcsStore.addElement(proc);
				procs_.addElement(proc);
			}
		}
		for(S3BlockJSONBlock block : blocks.values()) {
			// Calls whose key matches no known definition get no proc and are ignored here.
			final S3ProcDef proc = block.getOpcodeValue().equals("procedures_call")
					? allProcsLookup.get(S3ProcDef.createKey(this, block.getMutationValue("proccode"))) : null;
			if(proc != null) {
				proc.addCall(block);
			}
		}
	}

	public int getObjectNumber() {
		return objectNumber_;
	}

	public String getScratchName() {
		return json_.getNameValue();
	}

	Map<String, S3BlockJSONBlock> getBlocks() {
		return json_.getBlocksValue();
	}

	/**
	 * Stage variables are seen by every object, so their names are unique in the whole project; a
	 * sprite's only in that sprite. Every broadcast becomes a message.
	 */
	public void buildVariables(ScratchGlobalNameTracker nameTracker, Map<String, S3Variable> globals,
			Map<String, S3List> allLists, Map<String, S3Message> allMessages, S3Environment environment) {
		if(!json_.isStageValue()) {
			// A sprite's name is reserved so that stage variables, which share the global
			// namespace, cannot take it.
			nameTracker.reserveGlobal(usedObjectName_);
		}
		// This writer has an empty file name and is used only for guessKind, which reports no
		// errors.
		final S3ScriptWriter guesser = new S3ScriptWriter(this, environment, "");
		for(Map.Entry<String, List<Object>> e : json_.getVariablesValue().entrySet()) {
			final String scratchName = String.valueOf(e.getValue().get(0));
			final Object startValue = (e.getValue().size() > 1) ? e.getValue().get(1) : null;
			// Once text, a variable stays text. For example, a start value "10" with one "set to
			// hello" block gives TEXT.
			boolean isText = S3Variable.isTextValue(startValue);
			for(S3BlockJSONBlock block : getBlocks().values()) {
				// Only blocks of this target are scanned, so sets of a stage variable from other
				// sprites do not change its kind.
				if(block.getOpcodeValue().equals("data_setvariableto") && e.getKey().equals(block.getFieldIDValue("VARIABLE"))) {
					final char given = guesser.guessKind(block, "VALUE");
					isText |= (given == S3ScriptWriter.TEXT) || (given == S3ScriptWriter.BOOLEAN);
				}
			}
			final String usedName = json_.isStageValue()
					? nameTracker.createGlobalName(scratchName, environment.getStringWorkBuffer())
					: nameTracker.createLocalName(objectNumber_, scratchName, environment.getStringWorkBuffer());
			// A variable with no start value in the file starts at 0.
			final S3Variable variable = new S3Variable(scratchName, (startValue == null) ? 0 : startValue, objectNumber_,
					usedName, isText ? S3ScriptWriter.TEXT : S3ScriptWriter.NUMBER, json_.isStageValue());
			// Keyed by the Scratch variable id, which is what input primitives and fields refer
			// to.
			globals.put(e.getKey(), variable);
			variables_.addElement(variable);
		}
		for(Map.Entry<String, List<Object>> e : json_.getListsValue().entrySet()) {
			final S3List list = new S3List(String.valueOf(e.getValue().get(0)));
			allLists.put(e.getKey(), list);
			// Lists are kept in allLists so later references can be resolved, but each is reported
			// as dropped.
			environment.addImportError("The list " + list.getScratchName() + " of " + getScratchName()
					+ " is left out: the script language has no lists", PROJECT_MARK);
		}
		json_.getBroadcastsValue().forEach((id, name) -> allMessages.put(id, new S3Message(name)));
	}

	/** The name the variable of this object has in the script, or null when it has none. */
	public String getUsedVariableNameOrNull(String scratchName) {
		for(S3Variable variable : variables_) {
			// The first variable with this Scratch name wins.
			if(variable.getScratchName().equals(scratchName)) {
				return variable.getUsedName();
			}
		}
		return null;
	}

	/**
	 * Writes the object's folder (script, costumes, sounds to come) and adds the object to the
	 * project's data.
	 */
	public void createGlitterObjects(SimpleStringBufferBasedPrettyPrinter pp, Scratch3Project scratchProject,
			S3Environment environment, GlitterProjectBundle relatedProject) {
		final File projectFolder = relatedProject.getFolder();
		final String folder = scratchProject.createFolderName(projectFolder, usedObjectName_);
		final String scriptFile = folder + "/" + usedObjectName_ + ".txt";
		final S3ScriptWriter writer = new S3ScriptWriter(this, environment, scriptFile);
		pp.println("// " + getScratchName() + ", imported from Scratch 3.");
		for(S3Variable variable : variables_) {
			pp.println(variable.createDeclaration());
		}
		// Procedure definitions come right after the declarations and before any hat script.
		final StringBuilder scripts = new StringBuilder(pp.toString());
		for(S3ProcDef proc : procs_) {
			// Set before each definition so any error found while writing it is marked at the line
			// where it starts.
			writer.setLine(getNextScriptLine(scripts));
			scripts.append('\n').append(proc.createDefinition(writer)).append('\n');
		}
		int orphans = 0;
		for(Map.Entry<String, S3BlockJSONBlock> e : getBlocks().entrySet()) {
			final String opcode = e.getValue().getOpcodeValue();
			final char kind = S3CommandManager.GLOBALS.getKind(opcode);
			// The line is set for every block, even those skipped just below.
			writer.setLine(getNextScriptLine(scripts));
			// Blocks inside a stack are written through their top block; definitions were written
			// above.
			if(!e.getValue().isTopLevelValue() || opcode.equals("procedures_definition")) {
				continue;
			}
			// An unknown block at the top is taken for a hat when it is named like one, so it is reported.
			if((kind == S3ScriptWriter.HAT) || (!S3CommandManager.GLOBALS.isKnown(opcode) && opcode.contains("when"))) {
				// The writer either translates the hat or leaves a comment, so an unknown hat
				// still ends up in the error list.
				scripts.append('\n').append(writer.script(e.getValue())).append('\n');
			} else if((kind == S3ScriptWriter.STATEMENT) && settings_.isIncludeOrphanCode()) {
				// A stack with no hat never runs in Scratch; as a block nothing calls it stays idle.
				scripts.append('\n').append("block unattachedScript" + (++orphans) + "() " + writer.body(e.getKey())).append('\n');
			}
		}
		final Map<String, Object> values = new LinkedHashMap<String, Object>();
		// The stage keeps its Scratch name; a sprite takes the name it was registered under.
		values.put("name", json_.isStageValue() ? getScratchName() : usedObjectName_);
		values.put("script", scriptFile);
		try {
			Files.createDirectories(new File(projectFolder, folder).toPath());
			// On failure the object is still added, with its costumes and sounds, and the error is
			// recorded.
			Files.writeString(new File(projectFolder, scriptFile).toPath(), scripts);
		} catch(IOException e) {
			environment.addImportError("Cannot write " + scriptFile + ": " + e.getMessage(), PROJECT_MARK);
		}
		values.put("costumes", writeCostumes(environment, projectFolder, folder));
		values.put("sounds", addSounds(environment, folder));
		// Added last, so a sprite attribute with the same key as an entry above replaces it.
		values.putAll(json_.getSpriteAttributesValue());
		final S2SpriteJSONBlock object = new S2SpriteJSONBlock();
		// Errors from building the object are kept in a fresh tracker of their own, not in the
		// import errors.
		object.buildFromJSON(values, new GeneralCommonErrorOutput(scriptFile, new BasicErrorTracker()));
		if(json_.isStageValue()) {
			relatedProject.getData().setStageValue(object);
		} else {
			relatedProject.getData().addSpriteValue(object);
		}
	}

	/** Scripts are parted by an empty line. */
	private static int getNextScriptLine(StringBuilder scripts) {
		return (int) scripts.chars().filter(c -> c == '\n').count() + 2;
	}

	private SimpleVector<String> writeCostumes(S3Environment environment, File projectFolder, String folder) {
		final SimpleVector<String> result = new SimpleVector<String>();
		final Scratch3ResourceTracker resources = environment.getResources();
		for(Asset costume : json_.getCostumesValue()) {
			// The path is relative to the project folder; the extension is png for vector
			// costumes.
			final String file = folder + "/" + Scratch3Project.getFileSafeName(costume.getName()) + "."
					+ resources.getCostumeExtension(costume.getMd5ext());
			try {
				// A false result means the file is missing or could not be drawn, which is
				// reported below.
				if(resources.writeCostume(costume.getMd5ext(), new File(projectFolder, file))) {
					result.addElement(file);
					continue;
				}
			} catch(IOException e) {
				environment.addImportError("Cannot write " + file + ": " + e.getMessage(), PROJECT_MARK);
				// The write error is the only report for this costume; the missing-file message is
				// not added too.
				continue;
			}
			environment.addImportError("The costume " + costume.getName() + " of " + getScratchName()
					+ " is missing from the archive or cannot be drawn", PROJECT_MARK);
		}
		return result;
	}

	private SimpleVector<String> addSounds(S3Environment environment, String folder) {
		final SimpleVector<String> result = new SimpleVector<String>();
		for(Asset sound : json_.getSoundsValue()) {
			final String file = folder + "/" + Scratch3Project.getFileSafeName(sound.getName()) + "." + sound.getDataFormat();
			// Sounds are only queued here and written later by transferSamplesTo, so the path is
			// listed before the file exists.
			if(environment.getResources().addSample(sound.getMd5ext(), file)) {
				result.addElement(file);
			} else {
				environment.addImportError("The sound " + sound.getName() + " of " + getScratchName()
						+ " is missing from the archive", PROJECT_MARK);
			}
		}
		return result;
	}
}
