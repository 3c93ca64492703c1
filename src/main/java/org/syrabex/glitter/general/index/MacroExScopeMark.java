package org.syrabex.glitter.general.index;

/**
 * Marks one macro execution scope, handed to variables that are used, assigned or called on in
 * it. It holds no data: scopes are told apart by reference, so each scope has its own instance.
 */
public final class MacroExScopeMark {
}
