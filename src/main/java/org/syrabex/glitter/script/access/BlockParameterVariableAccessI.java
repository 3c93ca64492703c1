package org.syrabex.glitter.script.access;

/**
 * What a compile environment gives back for a registered block parameter.
 */
public interface BlockParameterVariableAccessI {
}
