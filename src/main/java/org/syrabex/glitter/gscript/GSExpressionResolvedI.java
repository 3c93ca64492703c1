package org.syrabex.glitter.gscript;

/**
 * A parsed expression whose names have been resolved.
 */
public interface GSExpressionResolvedI {
}
