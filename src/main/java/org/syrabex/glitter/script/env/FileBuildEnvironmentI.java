package org.syrabex.glitter.script.env;

import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * What a statement sees of its file during the build pass.
 */
public interface FileBuildEnvironmentI {

	/**
	 * Every broadcast, net ones included, is recorded with its wait flag.
	 */
	void registerBroadcastTrack(MessageIndex messageIndex, CompileObjectMark parseMark, boolean isWaitComplete);
}
