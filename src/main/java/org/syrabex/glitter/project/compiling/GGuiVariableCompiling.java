package org.syrabex.glitter.project.compiling;

import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.glitter.script.GeneralBuildEnvironment;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.GeneralFileEnvironment;
import org.syrabex.glitter.script.env.StandardProjectEnvironment;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * A variable of a sprite or the stage that is defined in the project rather than in its script.
 * It joins the file's variables like one declared at the top of the script, and gives root
 * statements that set its starting value.
 */
public final class GGuiVariableCompiling {

	/**
	 * Makes the variable once its slot among the file's variables is known.
	 */
	public static interface VariableSourceI {
		GeneralVariableI createVariable(VariableIndex fileVariableIndex);

		/**
		 * The statement that gives the variable its starting value when the blueprint is made.
		 */
		RootLevelMacroStatementI createStartStatement(GeneralVariableI variable, GeneralBuildEnvironment buildEnvironment);
	}

	private final String objectName_;
	private final String variableName_;
	private final CompileObjectMark parseMark_;
	private final VariableSourceI source_;
	/**
	 * Null until addVariable has made it, and left null when the name was taken, so no starting
	 * value is set for a variable scripts cannot see.
	 */
	private GeneralVariableI variable_;

	public GGuiVariableCompiling(String objectName, String variableName, CompileObjectMark parseMark,
			VariableSourceI source) {
		objectName_ = objectName;
		variableName_ = variableName;
		parseMark_ = parseMark;
		source_ = source;
	}

	public void addVariable(GeneralFileEnvironment fileEnvironment, StandardProjectEnvironment baseEnvironment) {
		final GeneralVariableI variable = source_.createVariable(fileEnvironment.allocateFileVariableIndex());
		try {
			fileEnvironment.registerFileVariable(variableName_, variable);
			variable_ = variable;
		} catch(ParsingException e) {
			// The variable has no place in a script, so the error names the object and variable.
			e.updateError(baseEnvironment.getGeneralEnvironment().formGUIVariableError(objectName_, variableName_, parseMark_));
		}
	}

	public void createRootStatements(GeneralBuildEnvironment buildEnvironment,
			SimpleVector<RootLevelMacroStatementI> statementsStore) {
		if(variable_ != null) {
			statementsStore.addElement(source_.createStartStatement(variable_, buildEnvironment));
		}
	}
}
