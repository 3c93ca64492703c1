/*
 * Reads a Scratch 3 archive and turns it into application project data in two stages. A static
 * factory opens the zip, loads its resources, parses either project.json (a whole project) or
 * sprite.json (one target) into a JSON block tree and, only when parsing reported no errors,
 * processes it. Processing builds every target, then every target's variables, then every
 * collected procedure, all against one root S3Environment and name tracker that share this
 * importer's maps. createGlitterData then converts each built target into project objects and
 * passes the resources' samples to the project; it and transferErrors need a successful build
 * first.
 */
package org.syrabex.glitter.s3import;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.syrabex.gamecom.svgpath.austenx.lexi.main.SVGPathLexParser;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.s3general.Scratch3JSONBuilderBaseImpl;
import org.syrabex.glitter.scratchgen.ScratchGlobalNameTracker;
import org.syrabex.glitter.walnut.json.s3.base.S3BlockJSONBlock;
import org.syrabex.glitter.walnut.json.s3.base.S3ScratchRootJSONBlock;
import org.syrabex.glitter.walnut.json.s3.base.S3TargetJSONBlock;
import org.syrabex.glitter.walnut.project.base.AppProjectData;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.io.IOTools;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.pretty.SimpleStringBufferBasedPrettyPrinter;

import shell.simple.reader.JSONReader;

public final class Scratch3Importer {
	/**
	 * One entry per target, at the target's position in the JSON; stays null until processing
	 * runs.
	 */
	private Scratch3Target[] builtObject_;
	private final SimpleLogger logger_;
	private final DocumentBuilderFactory dbFactory_;
	private final Scratch3ResourceTracker resources_;
	/**
	 * These three maps are handed by reference to the root environment, so what buildVariables
	 * adds to them is visible to environment lookups.
	 */
	private final HashMap<String, S3Variable> globals_;
	private final HashMap<String, S3List> allLists_;
	private final HashMap<String, S3Message> allMessages_;
	private ScratchGlobalNameTracker nameTracker_;
	private S3Environment environment_;
	/**
	 * Procedures are kept both by ID for lookup and in a vector in the order they were added; each
	 * Scratch3Target receives both and the final build pass walks the vector.
	 */
	private final HashMap<String, S3ProcDef> allProcsLookup_;
	private final SimpleVector<S3ProcDef> allProcsStore_;
	private final HashMap<String, S3BlockJSONBlock> generalBlockLookup_;
	private final String projectName_;

	public Scratch3Importer(String projectName, SimpleLogger logger,
			Scratch3ResourceTracker resources) {
		dbFactory_ = DocumentBuilderFactory.newInstance();
		projectName_ = projectName;
		globals_ = new HashMap<String, S3Variable>();
		allMessages_ = new HashMap<String, S3Message>();
		allLists_ = new HashMap<String, S3List>();
		allProcsStore_ = new SimpleVector<S3ProcDef>();
		allProcsLookup_ = new HashMap<String, S3ProcDef>();
		generalBlockLookup_ = new HashMap<String, S3BlockJSONBlock>();
		logger_ = logger;
		resources_ = resources;
		dbFactory_.setValidating(false);
	}

	
	/**
	 * Follows the same steps as createScratch3ImportQuiet but reads sprite.json and parses it as a
	 * single target block rather than a project root.
	 */
	public static final Scratch3Importer createScratch3SpriteImportQuiet(File scratchFile,
			SVGPathLexParser pathLexParser, S3ImportSettings importSettings, SimpleLogger logger)
					throws IOException {
		// The archive is closed in the finally block on every path, including the early null
		// return and any exception.
		ZipFile zf = new ZipFile(scratchFile);
		try {
			Scratch3ResourceTracker resources = new Scratch3ResourceTracker(logger, pathLexParser, importSettings.isCreateJITSVGAccess());
			// Resources are read before the JSON entry is looked for, so an archive without
			// sprite.json still has its resources loaded before null is returned.
			resources.importFromZip(zf);
			ZipEntry projectEntry = zf.getEntry("sprite.json");
			if (projectEntry == null) {
				return null;
			}
			final Scratch3Importer importer = new Scratch3Importer(scratchFile.getName(), logger, resources);
			BasicErrorTracker errorTracker = new BasicErrorTracker();
			final GeneralCommonErrorOutput generalCommonErrorOutput = new GeneralCommonErrorOutput("project.json", errorTracker);
			JSONReader parser = new JSONReader(generalCommonErrorOutput);
			final String jsonText = IOTools.readText(new InputStreamReader(zf.getInputStream(projectEntry), StandardCharsets.UTF_8), true);

			final S3TargetJSONBlock projectFileJSON =  S3TargetJSONBlock.createDefault(Scratch3JSONBuilderBaseImpl.INSTANCE);
			Debug.println("ABOUT TO PARSE PROJECT JSON!!!");
			parser.buildObject(projectFileJSON, jsonText);
			Debug.println("FINISHED PARSING PROJECT JSON!!!");
			// On parse errors the messages are printed and the importer is returned unprocessed,
			// so isBuilt reports false and environment_ stays null.
			if(errorTracker.isHadError()) {
				Debug.println("++++++++++++++++++++++++++++++++++++++++++++++++++++");
				Debug.println("++++++++++++++++++ ERROR PARSING PROJECT JSON  +++++");
				errorTracker.outputAllToSystemOut();
				Debug.println("++++++++++++++++++++++++++++++++++++++++++++++++++++");
			} else {
				Debug.println(new Object[]{"JSON result:", projectFileJSON});
				importer.processSpriteFileJSON(projectFileJSON, importSettings);
			}
			return importer;
		} finally {
			zf.close();
		}
	}

	/**
	 * Returns null when the archive has no project.json, an unbuilt importer when the JSON does
	 * not parse, and a fully processed importer otherwise; IOException comes from opening or
	 * reading the zip.
	 */
	public static final Scratch3Importer createScratch3ImportQuiet(File scratchFile,
			SVGPathLexParser pathLexParser, S3ImportSettings importSettings, SimpleLogger logger)
			throws IOException {
		ZipFile zf = new ZipFile(scratchFile);
		try {
			Scratch3ResourceTracker resources = new Scratch3ResourceTracker(logger, pathLexParser, importSettings.isCreateJITSVGAccess());
			resources.importFromZip(zf);
			ZipEntry projectEntry = zf.getEntry("project.json");
			if (projectEntry == null) {
				return null;
			}
			final Scratch3Importer importer = new Scratch3Importer(scratchFile.getName(), logger, resources);
			BasicErrorTracker errorTracker = new BasicErrorTracker();
			final GeneralCommonErrorOutput generalCommonErrorOutput = new GeneralCommonErrorOutput("project.json", errorTracker);
			JSONReader parser = new JSONReader(generalCommonErrorOutput);
			final String jsonText = IOTools.readText(new InputStreamReader(zf.getInputStream(projectEntry), StandardCharsets.UTF_8), true);

			final S3ScratchRootJSONBlock projectFileJSON =  new S3ScratchRootJSONBlock(Scratch3JSONBuilderBaseImpl.INSTANCE);
			Debug.println("ABOUT TO PARSE PROJECT JSON!!!");
			parser.buildObject(projectFileJSON, jsonText);
			Debug.println("FINISHED PARSING PROJECT JSON!!!");
			if(errorTracker.isHadError()) {
				Debug.println("++++++++++++++++++++++++++++++++++++++++++++++++++++");
				Debug.println("++++++++++++++++++ ERROR PARSING PROJECT JSON  +++++");
				errorTracker.outputAllToSystemOut();
				Debug.println("++++++++++++++++++++++++++++++++++++++++++++++++++++");
			} else {
				importer.processProjectFileJSON(projectFileJSON, importSettings);
			}
			return importer;
		} finally {
			zf.close();
		}
	}

	/** False when project.json could not be read, so nothing was built. */
	public boolean isBuilt() {
		return environment_ != null;
	}

	/**
	 * Only valid after a successful build, because environment_ is set only during processing and
	 * is null otherwise.
	 */
	public void transferErrors(ApplicationHub target) {
		environment_.transferErrors(target);
	}
	private void processProjectFileJSON(S3ScratchRootJSONBlock projectFileJSON, S3ImportSettings importSettings) {
		Debug.println("===========Processing project json");
		projectFileJSON.getMetaValue();
		S3TargetJSONBlock[]childrenObjects = projectFileJSON.getTargetsValueNotNull();

		Debug.println(new Object [] {"VALID SPRITES:", childrenObjects.length});
		Debug.println(new Object [] {"TARGET JSONS:", childrenObjects});

		int numberOfObjects = childrenObjects.length;
		final Scratch3Target[] builtObjects;
		// The target array, name tracker and root environment are all sized to the number of
		// targets, so each index i used below is a valid object number in the environment.
		builtObject_ = builtObjects = new Scratch3Target[numberOfObjects];
		nameTracker_ = new ScratchGlobalNameTracker(numberOfObjects);
		environment_ = S3Environment.createRoot( globals_, allLists_, allMessages_, allProcsLookup_, numberOfObjects, resources_);

		for (int i = 0; i < numberOfObjects; i++ ) {			
			Debug.println(new Object [] {"Building s3 sprite:", i});
			final S3TargetJSONBlock baseJSON = childrenObjects[i];
			
				// The loop index becomes the target's object number, which ties it to its slot in
				// the environment's object lookup.
				Scratch3Target s3Object = new Scratch3Target(baseJSON, i, allProcsLookup_, allProcsStore_, environment_, importSettings);
				builtObjects[i] = s3Object;
		}
		// Variables are built only in a second pass, after every target has been constructed, so
		// no target's variables are built while a later target is still missing.
		for (int i = 0; i < numberOfObjects; i++ ) {			
			builtObjects[i].buildVariables(nameTracker_, globals_, allLists_, allMessages_, environment_);
		}
		// Procedures are built last, once every target's variables have been added to the shared
		// maps and name tracker they are built against.
		for(S3ProcDef proc:allProcsStore_) {
			proc.build(nameTracker_, environment_);
		}
	}
	private void processSpriteFileJSON(S3TargetJSONBlock projectFileJSON, S3ImportSettings importSettings) {
		Debug.println("===========Processing project json");
		// Wrapping the single target in a one-element array lets the same three passes run with
		// exactly one object at index 0.
		S3TargetJSONBlock[]childrenObjects = {projectFileJSON};
		Debug.println(new Object [] {"VALID SPRITES:", childrenObjects.length});
		Debug.println(new Object [] {"TARGET JSONS:", childrenObjects});

		int numberOfObjects = childrenObjects.length;
		final Scratch3Target[] builtObjects;
		builtObject_ = builtObjects = new Scratch3Target[numberOfObjects];
		nameTracker_ = new ScratchGlobalNameTracker(numberOfObjects);
		environment_  = S3Environment.createRoot( globals_, allLists_, allMessages_, allProcsLookup_, numberOfObjects, resources_);

		for (int i = 0; i < numberOfObjects; i++ ) {			
			Debug.println(new Object [] {"Building s3 sprite:", i});
			final S3TargetJSONBlock baseJSON = childrenObjects[i];
			Scratch3Target s3Object = new Scratch3Target(baseJSON, i, allProcsLookup_, allProcsStore_, environment_, importSettings);
			builtObjects[i] = s3Object;
		}
		for (int i = 0; i < numberOfObjects; i++ ) {			
			builtObjects[i].buildVariables(nameTracker_, globals_, allLists_, allMessages_, environment_);
		}
		for(S3ProcDef proc:allProcsStore_) {
			proc.build(nameTracker_, environment_);
		}
	}

	/**
	 * Needs a successful build: builtObject_ is null until processing runs. The project name is
	 * the archive's file name.
	 */
	public void createGlitterData(GlitterProjectBundle relatedProject, AppProjectData data) {
		Debug.println("==============Craeteing data");
		data.setProjectNameValue(projectName_);
		Scratch3Project scratchProject= new Scratch3Project();
		int numberOfObjects = builtObject_.length;
		// One pretty printer serves every target and is reset before each so no output carries
		// over from the previous target.
		SimpleStringBufferBasedPrettyPrinter pp = new SimpleStringBufferBasedPrettyPrinter();
		for (int i = 0; i < numberOfObjects; i++ ) {			
			Debug.println(new Object [] {"Progress:", i});
			pp.reset();
			builtObject_[i].createGlitterObjects(pp, scratchProject, environment_, relatedProject);
		}
		// Samples are transferred once, after all targets have been converted.
		resources_.transferSamplesTo(relatedProject);

	}
}
