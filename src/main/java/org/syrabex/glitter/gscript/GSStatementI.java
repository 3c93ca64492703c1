package org.syrabex.glitter.gscript;

import org.syrabex.glitter.script.env.FileBuildEnvironmentI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.glitter.script.lang.statement.StatementTargetI;

/**
 * A parsed statement. resolutionPass runs before either build pass.
 */
public interface GSStatementI {

	void resolutionPass();

	void buildPass(StatementTargetI target, FileBuildEnvironmentI buildEnvironment);

	/**
	 * The build for a statement at the root level of a file.
	 */
	RootLevelMacroStatementI buildPassRoot(FileBuildEnvironmentI buildEnvironment, boolean isTopLevel);
}
