package org.syrabex.glitter.s3import;

import java.io.File;
import java.util.HashSet;

/**
 * The project being written: each object's files go in a folder of its own, so two sprites may
 * both have a costume called costume1. Folders already in the project are left alone.
 */
public final class Scratch3Project {
	private final HashSet<String> usedFolders_ = new HashSet<String>();

	public String createFolderName(File projectFolder, String wanted) {
		final String base = getFileSafeName(wanted);
		String result = base;
		for(int i = 2; usedFolders_.contains(result.toLowerCase()) || new File(projectFolder, result).exists(); i++) {
			result = base + "_" + i;
		}
		usedFolders_.add(result.toLowerCase());
		return result;
	}

	/**
	 * A costume or sound is named by its file, so its Scratch name is kept as far as file systems
	 * allow.
	 */
	public static String getFileSafeName(String name) {
		final String result = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		return (result.isEmpty() || result.startsWith(".")) ? "_" + result : result;
	}
}
