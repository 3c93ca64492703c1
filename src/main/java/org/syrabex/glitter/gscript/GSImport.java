package org.syrabex.glitter.gscript;

import java.io.File;

import org.syrabex.solar.language.ErrorOutput;

/**
 * One "import "file" as namespace;" of a script. Imports form a chain from the last one written
 * back to the first, which is how the file keeps them.
 */
public final class GSImport {
	private final String namespace_;
	private final String fileName_;
	/**
	 * At the file name, which is where an unreadable import is reported.
	 */
	private final ErrorOutput error_;
	/**
	 * The import written before this one, or null for the first.
	 */
	private final GSImport previous_;

	public GSImport(String namespace, String fileName, ErrorOutput error, GSImport previous) {
		namespace_ = namespace;
		fileName_ = fileName;
		error_ = error;
		previous_ = previous;
	}

	/**
	 * Null when no import of the chain starting at list has that namespace; list may be null.
	 */
	public static GSImport getImportByNamespaceQuiet(String namespace, GSImport list) {
		for(GSImport current = list; current != null; current = current.previous_) {
			if(current.namespace_.equals(namespace)) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Checks the imports in the order they were written. An imported file is named relative to
	 * the importing script, so it is only looked for when the script itself is found on disk
	 * under the name its errors carry.
	 */
	public void resolutionPass() {
		if(previous_ != null) {
			previous_.resolutionPass();
		}
		final File importingFile = new File(error_.createParseMark().getFileName());
		if(!importingFile.isFile()) {
			return;
		}
		final File importedFile = new File(importingFile.getAbsoluteFile().getParentFile(), fileName_);
		if(!importedFile.isFile() || !importedFile.canRead()) {
			error_.objectNotFoundError("import file", fileName_);
		}
	}
}
