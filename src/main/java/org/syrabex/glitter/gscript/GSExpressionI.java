package org.syrabex.glitter.gscript;

/**
 * A parsed expression, before its names are resolved.
 */
public interface GSExpressionI {
}
