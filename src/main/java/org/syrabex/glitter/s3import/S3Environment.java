/*
 * Converts Scratch 3 identifiers into names for the generated program and resolves variables,
 * lists, messages and procedures by their Scratch IDs. Variable, list and message lookups check
 * this environment's own map first and then walk up the parent chain; createRoot builds one with
 * no parent. Each imported object is recorded twice, by its original Scratch name and by its
 * object index, so it can be found either way once registerObject has run for it. Import errors
 * are collected here and later handed to an ApplicationHub. Name sanitising shares one reusable
 * string buffer.
 */
package org.syrabex.glitter.s3import;

import java.util.HashMap;
import java.util.Map;

import org.syrabex.glitter.general.SimpleAppError;
import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.solar.general.SimpleStringBuffer;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;

public class S3Environment {
	private final Map<String, S3Variable> variables_;
	private final Map<String, S3List> lists_;
	/**
	 * Null for a root environment, which ends the lookup chain in the get...Quiet methods.
	 */
	private final S3Environment parent_;
	private final Scratch3ResourceTracker resources_;
	private final Map<String, S3Message> messages_;
	private final Map<String, S3ProcDef> allProcs_;
	/**
	 * Created on first use and then reused; see getStringWorkBuffer for the sharing rule.
	 */
	private SimpleStringBuffer stringWorkBufferMaybeNull_;
	private final Map<String, ObjectStore> scratchToGlitterObjectNameMatchup_;
	/**
	 * Indexed by object number, sized once at construction, so valid indices are 0 to
	 * numberOfObjects - 1.
	 */
	private final ObjectStore [] objectLookup_;
	private final SimpleVector<SimpleAppError> importErrors_;
	private S3Environment(Map<String, S3Variable> variables, Map<String, S3List> lists,
			Map<String, S3Message> messages,
			Map<String, S3ProcDef> allProcs, Map<String, ObjectStore> scratchToGlitterObjectNameMatchup, Scratch3ResourceTracker resources, int numberOfObjects, S3Environment parent) {
		importErrors_ = new SimpleVector<SimpleAppError>();
		objectLookup_ = new ObjectStore[numberOfObjects];
		variables_ = variables;
		lists_ = lists;
		messages_ = messages;
		allProcs_ = allProcs;
		scratchToGlitterObjectNameMatchup_ = scratchToGlitterObjectNameMatchup;
		resources_ = resources;
		parent_ = parent;
	}
	public void addImportError(String message, CompileObjectMark parseMark) {
		importErrors_.addElement(new SimpleAppError(true, message, parseMark));
	}
	/**
	 * An empty error list clears the hub's previous compile errors rather than leaving them in
	 * place; otherwise the collected errors are copied into a fresh array of exactly their count.
	 */
	public void transferErrors(ApplicationHub target) {
		if(importErrors_.isEmpty()) {
			target.clearLastAppCompileErrors();
		} else {
			target.setLastAppCompileErrors(importErrors_.copyInto(new SimpleAppError[importErrors_.size()]));
		}
	}
	public void registerParameterName(String parameterRefID, String usedName) {
		// Currently a no-op

	}
	private static final  class ObjectStore {
		private final String scratchOriginalName_;
		private final int objectNumber_;
		private final String normalisedName_;
		private final Scratch3Target relatedTarget_;
		private final boolean isStage_;

		public ObjectStore(boolean isStage, String scratchOriginalName,  int objectNumber, String normalisedName,
				Scratch3Target relatedTarget) {
			this.isStage_ = isStage;
			this.scratchOriginalName_ = scratchOriginalName;
			this.objectNumber_ = objectNumber;
			this.normalisedName_ = normalisedName;
			this.relatedTarget_ = relatedTarget;
		}

		public Scratch3Target getRelatedTarget() {
			return relatedTarget_;
		}
		public String getVariableName() {
			// The stage always gets the fixed variable name "stage", whatever its Scratch name; a
			// sprite named "My Cat" gets its sanitised name instead.
			return isStage_ ? "stage" : normalisedName_;
		}
		public String getNormalisedName() {
			return normalisedName_;
		}
	}

	/**
	 * Registering the same original name again replaces the earlier name-map entry, and an
	 * objectNumber outside the array bounds throws ArrayIndexOutOfBoundsException after the name
	 * map has already been updated.
	 */
	public String registerObject(boolean isStage, String scratchOriginal, int objectNumber, Scratch3Target relatedTarget) {
		String normalisedName = GlitterUtils.getSanitizedID(scratchOriginal, getStringWorkBuffer());
		ObjectStore objectStore = new ObjectStore(isStage, scratchOriginal, objectNumber, normalisedName, relatedTarget);
		scratchToGlitterObjectNameMatchup_.put(scratchOriginal, objectStore);
		objectLookup_[objectNumber] = objectStore;
		return normalisedName;
	}
	public String getUsedObjectName(String scratchOriginal) {
		ObjectStore result = scratchToGlitterObjectNameMatchup_.get(scratchOriginal);
		if(result != null) {
			return result.getNormalisedName();
		} else {
			return GlitterUtils.getSanitizedID(scratchOriginal, getStringWorkBuffer());
		}
	}

	public String getUsedObjectVarName(String objectScratchOriginal, String variableScratchOriginal) {
		ObjectStore result = scratchToGlitterObjectNameMatchup_.get(objectScratchOriginal);
		// Tries the owning object's own renaming first; if the object is unknown or has no entry
		// for that variable, the Scratch variable name is sanitised on its own.
		if(result != null) {
			String usedName = result.getRelatedTarget().getUsedVariableNameOrNull(variableScratchOriginal);
			if(usedName != null) {
				return usedName;
			}
		}
			return GlitterUtils.getSanitizedID(variableScratchOriginal, getStringWorkBuffer());
	}
	public String getVariableNameByObjectIndex(int containerObjectID) {
		// A slot that registerObject never filled holds null, so asking for such an index throws
		// NullPointerException.
		ObjectStore result = objectLookup_[containerObjectID];
		return result.getVariableName();
	}
	/**
	 * Every call clears and returns the same buffer, so a caller must finish with its contents
	 * before anything else calls this method.
	 */
	public SimpleStringBuffer getStringWorkBuffer() {
		if(stringWorkBufferMaybeNull_ == null) {
			stringWorkBufferMaybeNull_ = new SimpleStringBuffer();
		} else {
			stringWorkBufferMaybeNull_.clear();
		}
		return stringWorkBufferMaybeNull_;
	}
	public static final S3Environment createRoot(Map<String,S3Variable> globalVariables,
			Map<String,S3List> globalLists, Map<String,S3Message> messages,
			Map<String,S3ProcDef> allProcs, int numberOfObjects, Scratch3ResourceTracker resources) {
		// The object-name map starts empty and is owned by this root, while the variable, list,
		// message and procedure maps are the caller's own instances, so later additions to them
		// are visible through lookups here.
		return new S3Environment(globalVariables, globalLists, messages, allProcs, new HashMap<String, ObjectStore>(), resources, numberOfObjects, null);
	}
	public S3ProcDef getProcDefQuiet(String refID) {
		return allProcs_.get(refID);
	}
	public S3CommandManager getCommandManager() {
		// The same shared command manager is returned whatever environment it is called on.
		return S3CommandManager.GLOBALS;
	}
	public Scratch3ResourceTracker getResources() {
		return resources_;
	}
	public S3Variable getVariableQuiet(String varID) {
		S3Variable local = variables_.get(varID);
		if(local != null) {
			return local;
		}
		if(parent_ != null) {
			return parent_.getVariableQuiet(varID);
		}
		return null;
	}
	public S3List getListQuiet(String varID) {
		S3List local = lists_.get(varID);
		if(local != null) {
			return local;
		}
		if(parent_ != null) {
			return parent_.getListQuiet(varID);
		}
		return null;
	}
	public S3Message getMessageQuiet(String messageID) {
		S3Message local =messages_.get(messageID);
		if(local != null) {
			return local;
		}
		if(parent_ != null) {
			return parent_.getMessageQuiet(messageID);
		}
		return null;
	}
}
