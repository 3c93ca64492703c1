package org.syrabex.glitter.script.access;

/**
 * An expression used at the root level of a file.
 */
public interface RootExpressionI {

	GTypeI getType();
}
