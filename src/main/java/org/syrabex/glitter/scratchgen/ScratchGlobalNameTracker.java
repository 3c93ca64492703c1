package org.syrabex.glitter.scratchgen;

import java.util.HashSet;

import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.glitter.script.library.StandardGSFunctions;
import org.syrabex.solar.general.SimpleStringBuffer;

/**
 * Gives imported names (variables, custom blocks, parameters) a form the script language accepts,
 * unique where they are seen: a stage variable is seen by every object, the rest by one object
 * only. A taken name gets a number: score, score_2, score_3.
 */
public final class ScratchGlobalNameTracker {
	/** The system variables and types every script sees. */
	private static final String[] SYSTEM_NAMES = { "spriteX", "spriteY", "costumeIndex", "costume", "backdrop",
			"backdropIndex", "direction", "size", "effect", "frames", "fs", "this", "stage", "Glitter", "int", "double",
			"string", "boolean", "ubyte", "ushort", "sprite", "any" };

	private final HashSet<String> globals_ = new HashSet<String>();
	private final HashSet<String>[] locals_;

	@SuppressWarnings("unchecked")
	public ScratchGlobalNameTracker(int numberOfObjects) {
		locals_ = new HashSet[numberOfObjects];
		for(int i = 0; i < numberOfObjects; i++) {
			locals_[i] = new HashSet<String>();
		}
		for(String name : SYSTEM_NAMES) {
			globals_.add(name);
		}
		globals_.addAll(StandardGSFunctions.NORMAL_FUNCTIONS_MAP.keySet());
	}

	/** A name that is already in use everywhere, such as a sprite's. */
	public void reserveGlobal(String name) {
		globals_.add(name);
	}

	public String createGlobalName(String original, SimpleStringBuffer workBuffer) {
		final String result = findFree(GlitterUtils.getSanitizedID(original, workBuffer), -1);
		globals_.add(result);
		return result;
	}

	public String createLocalName(int objectNumber, String original, SimpleStringBuffer workBuffer) {
		final String result = findFree(GlitterUtils.getSanitizedID(original, workBuffer), objectNumber);
		locals_[objectNumber].add(result);
		return result;
	}

	/** A global name must not be taken in any object; a local one only in its own. */
	private String findFree(String base, int objectNumber) {
		String result = base;
		for(int i = 2; !isFree(result, objectNumber); i++) {
			result = base + "_" + i;
		}
		return result;
	}

	private boolean isFree(String name, int objectNumber) {
		if(globals_.contains(name)) {
			return false;
		}
		if(objectNumber >= 0) {
			return !locals_[objectNumber].contains(name);
		}
		for(HashSet<String> local : locals_) {
			if(local.contains(name)) {
				return false;
			}
		}
		return true;
	}
}
