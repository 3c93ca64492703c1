package org.syrabex.glitter.script.lang.expression;

/**
 * Base of the expressions computed while compiling.
 */
public abstract class AbstractMacroExpression extends AbstractGeneralExpression implements MacroExpressionI {
}
