package org.syrabex.glitter.script.lang.statement;

import org.syrabex.glitter.compiled.CompiledAppStatementI;

/**
 * Receives the result of building a statement.
 */
public interface StatementTargetI {

	void setAppSpace(CompiledAppStatementI statement);
}
