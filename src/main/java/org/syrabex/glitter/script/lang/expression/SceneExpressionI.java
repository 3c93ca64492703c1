package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.general.index.SceneIndex;

/**
 * An expression that names a scene.
 */
public interface SceneExpressionI {

	/**
	 * A scene known while compiling.
	 */
	static SceneExpressionI createGivenValue(SceneIndex index) {
		return new GivenValue(index);
	}

	static final class GivenValue implements SceneExpressionI {
		private final SceneIndex index_;

		private GivenValue(SceneIndex index) {
			index_ = index;
		}
	}
}
