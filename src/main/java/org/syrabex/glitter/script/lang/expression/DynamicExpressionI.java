package org.syrabex.glitter.script.lang.expression;

/**
 * An expression whose type is only known when the program runs. Targets receive it through
 * setDynamicSpace.
 */
public interface DynamicExpressionI {
}
