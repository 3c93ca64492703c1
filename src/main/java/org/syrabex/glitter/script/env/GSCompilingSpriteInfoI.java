package org.syrabex.glitter.script.env;

/**
 * A sprite of the project, as found by name while compiling.
 */
public interface GSCompilingSpriteInfoI {
}
