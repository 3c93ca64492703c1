package org.syrabex.glitter.compiled;

/**
 * Access to a macro value whose instance variables are being used.
 */
public interface GeneralMacroValueAccessI {
}
