package org.syrabex.glitter.script.access;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.solar.language.ErrorOutput;

/**
 * A sprite's constructor, as a "new" call on the sprite sees it.
 */
public interface ConstructorDefinitionI {

	/**
	 * One compiled value per declared parameter, in declaration order. Failures are reported to
	 * callError, so the array is always returned.
	 */
	CompiledAppExpressionI[] createArguments(FunctionArgumentValueAccessI arguments, ErrorOutput callError,
			GSExecutionEnvironmentI environment);
}
