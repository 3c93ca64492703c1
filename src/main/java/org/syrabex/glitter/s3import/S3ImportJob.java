package org.syrabex.glitter.s3import;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import org.syrabex.gamecom.svgpath.austenx.lexi.main.SVGPathLexParser;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.walnut.project.base.AppProjectData;
import org.syrabex.solar.exceptions.FailedException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleLogger;

/**
 * The main window's two import commands, once the files are chosen. They touch no JavaFX node,
 * so they run on a worker thread. The import's errors go to the hub; a file that cannot be
 * imported at all fails with a reason a user can read.
 */
public final class S3ImportJob {
	private static final SimpleLogger TRACE_LOGGER = new SimpleLogger() {
		@Override
		public void log(String toLog) {
			Debug.println(toLog);
		}

		@Override
		public void logError(String message) {
			Debug.println("Import error:", message);
		}

		@Override
		public void logException(String message, Exception e) {
			Debug.println("Import error:", message, e.getMessage());
		}
	};

	private S3ImportJob() {
	}

	/** Writes the Scratch project as a new project in the folder, which must not hold one yet. */
	public static GlitterProjectBundle importProject(File scratchFile, File folder, ApplicationHub hub)
			throws FailedException {
		if(new File(folder, GlitterProjectBundle.PROJECT_FILE_NAME).exists()) {
			throw new FailedException(folder + " already holds a project; choose an empty folder");
		}
		final Scratch3Importer importer = read(scratchFile, false, hub);
		final GlitterProjectBundle project = GlitterProjectBundle.create(folder, new AppProjectData());
		importer.createGlitterData(project, project.getData());
		return save(importer, project, hub);
	}

	/** Adds the archive's sprite to the open project and saves the project file. */
	public static GlitterProjectBundle importSprite(File spriteFile, GlitterProjectBundle project, ApplicationHub hub)
			throws FailedException {
		final Scratch3Importer importer = read(spriteFile, true, hub);
		// The sprite joins the open project, which keeps its name: the archive's name goes to data
		// nobody keeps.
		importer.createGlitterData(project, new AppProjectData());
		return save(importer, project, hub);
	}

	private static GlitterProjectBundle save(Scratch3Importer importer, GlitterProjectBundle project, ApplicationHub hub)
			throws FailedException {
		importer.transferErrors(hub);
		try {
			project.save();
		} catch(IOException e) {
			throw new FailedException("Cannot write the project file: " + e.getMessage(), e);
		}
		return project;
	}

	private static Scratch3Importer read(File file, boolean isSprite, ApplicationHub hub) throws FailedException {
		final String kind = isSprite ? "sprite (.sprite3)" : "project (.sb3)";
		final S3ImportSettings settings = new S3ImportSettings(hub.getPrefs());
		final Scratch3Importer importer;
		try {
			importer = isSprite
					? Scratch3Importer.createScratch3SpriteImportQuiet(file, new SVGPathLexParser(), settings, TRACE_LOGGER)
					: Scratch3Importer.createScratch3ImportQuiet(file, new SVGPathLexParser(), settings, TRACE_LOGGER);
		} catch(ZipException e) {
			throw new FailedException(file.getName() + " is not a Scratch 3 " + kind + ": it is not a zip archive", e);
		} catch(IOException e) {
			throw new FailedException("Cannot read " + file.getName() + ": " + e.getMessage(), e);
		}
		if(importer == null) {
			throw new FailedException(file.getName() + " is not a Scratch 3 " + kind + ": it holds no "
					+ (isSprite ? "sprite.json" : "project.json"));
		}
		if(!importer.isBuilt()) {
			throw new FailedException(file.getName() + " is not a Scratch 3 " + kind + ": its JSON file cannot be read");
		}
		return importer;
	}
}
