package org.syrabex.glitter.script.env;

import java.util.HashMap;

import org.syrabex.glitter.compiled.GSoundBuild;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.LocalFunctionIndex;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.RootBlockIndex;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.script.access.BlockParameterVariableAccessI;
import org.syrabex.glitter.script.access.ConstructorDefinitionI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.FileVariable;
import org.syrabex.glitter.script.variable.LocalVariable;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * The compile state of one file: the sprite's or the stage's. It holds the file's own names (the
 * system variables and the variables declared at the top of the script), counts the file's
 * variables, custom blocks, event blocks and variable spaces, and owns the root compile
 * environment that the file's statements are resolved in. A name not found in the file is looked
 * up in the project.
 */
public final class GeneralFileEnvironment {

	/**
	 * The variable that names a sprite in scripts. The file hands it the sprite's constructor once
	 * the script defines one, so "new" on the sprite can call it.
	 */
	public static interface SpriteConnectionI extends GeneralVariableI {
		void setConstructor(ConstructorDefinitionI constructor);
	}

	/**
	 * The kind of object the file belongs to, with the sounds that object owns.
	 */
	public static final class ContainerType {
		private final boolean isStage_;
		private final String objectName_;
		private final GSoundBuild[] sounds_;

		private ContainerType(boolean isStage, String objectName, GSoundBuild[] sounds) {
			isStage_ = isStage;
			objectName_ = objectName;
			sounds_ = sounds;
		}

		public boolean isStage() {
			return isStage_;
		}

		public String getObjectName() {
			return objectName_;
		}

		public GSoundBuild[] getSounds() {
			return sounds_;
		}
	}

	private final GeneralProjectEnvironment projectEnvironment_;
	private final ObjectIndex objectIndex_;
	/**
	 * Null for the stage. Other objects name the sprite's variables with it.
	 */
	private final BaseSpriteIndexType spriteIndexOrNull_;
	private final ContainerType containerType_;
	/**
	 * Null for the stage, which cannot be constructed.
	 */
	private final SpriteConnectionI spriteConnectionOrNull_;
	private final HashMap<String, GeneralVariableI> fileVariables_ = new HashMap<String, GeneralVariableI>();
	private final CompileEnvironment rootCompileEnvironment_;

	/**
	 * Each counter is the next index to hand out and, once the build pass is over, the number
	 * handed out.
	 */
	private int fileVariableCount_ = 0;
	private int scratchBlockCount_ = 0;
	private int eventBlockCount_ = 0;
	private int variableSpaceCount_ = 0;

	private ConstructorDefinitionI constructorOrNull_;

	private GeneralFileEnvironment(GeneralProjectEnvironment projectEnvironment, ObjectIndex objectIndex,
			BaseSpriteIndexType spriteIndexOrNull, ContainerType containerType, SpriteConnectionI spriteConnectionOrNull) {
		projectEnvironment_ = projectEnvironment;
		objectIndex_ = objectIndex;
		spriteIndexOrNull_ = spriteIndexOrNull;
		containerType_ = containerType;
		spriteConnectionOrNull_ = spriteConnectionOrNull;
		// Last, since it takes the file's first variable space.
		rootCompileEnvironment_ = new CompileEnvironment(this, null, allocateVariableSpace());
	}

	public static GeneralFileEnvironment createStage(ObjectIndex stageIndex, GeneralProjectEnvironment projectEnvironment) {
		return createStage(stageIndex, projectEnvironment, new GSoundBuild[0]);
	}

	public static GeneralFileEnvironment createStage(ObjectIndex stageIndex, GeneralProjectEnvironment projectEnvironment,
			GSoundBuild[] sounds) {
		return new GeneralFileEnvironment(projectEnvironment, stageIndex, null, new ContainerType(true, "Stage", sounds),
				null);
	}

	public static GeneralFileEnvironment createSprite(BaseSpriteIndexType spriteIndex, String spriteName,
			SpriteConnectionI spriteConnection, GeneralProjectEnvironment projectEnvironment, GSoundBuild[] sounds) {
		return new GeneralFileEnvironment(projectEnvironment, spriteIndex.getRelatedObjectIndex(), spriteIndex,
				new ContainerType(false, spriteName, sounds), spriteConnection);
	}

	public GeneralProjectEnvironment getProjectEnvironment() {
		return projectEnvironment_;
	}

	public ObjectIndex getObjectIndex() {
		return objectIndex_;
	}

	public ContainerType getContainerType() {
		return containerType_;
	}

	/**
	 * The environment of the file's root statement list; the blocks of the file are nested in it.
	 */
	public CompileEnvironment getRootCompileEnvironment() {
		return rootCompileEnvironment_;
	}

	/**
	 * System variables are bound by the compiler, not declared, so a later binding of the same
	 * name replaces the earlier one rather than being an error.
	 */
	public void forceSystemVariable(String name, GeneralVariableI variable) {
		fileVariables_.put(name, variable);
	}

	/**
	 * The slot of a new variable among the file's variables. Taken before the variable is made,
	 * since the variable carries its slot.
	 */
	public VariableIndex allocateFileVariableIndex() {
		return new VariableIndex(allocateFileVariableSlot());
	}

	/**
	 * The same slot as a number, which the blueprint names file variables by.
	 */
	private int allocateFileVariableSlot() {
		return fileVariableCount_++;
	}

	/**
	 * A variable declared at the top of the script. Its name may not be one the file already has,
	 * system variables included.
	 */
	public void registerFileVariable(String name, GeneralVariableI variable) throws ParsingException {
		if(fileVariables_.containsKey(name)) {
			throw ParsingException.createRepeatedObject("variable", name);
		}
		fileVariables_.put(name, variable);
	}

	public int getFileVariableCount() {
		return fileVariableCount_;
	}

	public LocalFunctionIndex allocateScratchBlockIndex() {
		return new LocalFunctionIndex(scratchBlockCount_++);
	}

	public int getScratchBlockCount() {
		return scratchBlockCount_;
	}

	public RootBlockIndex allocateEventBlockIndex() {
		return new RootBlockIndex(eventBlockCount_++);
	}

	/**
	 * The next unused index, which is also how many event blocks were handed out.
	 */
	public RootBlockIndex getNumberOfAllocatedEventBlocks() {
		return new RootBlockIndex(eventBlockCount_);
	}

	/**
	 * Only a sprite can be constructed, and only one constructor is allowed per sprite.
	 */
	public void registerConstructor(ConstructorDefinitionI constructor) throws ParsingException {
		if(spriteConnectionOrNull_ == null) {
			throw ParsingException.createInvalidUsage("The stage cannot have a constructor");
		}
		if(constructorOrNull_ != null) {
			throw ParsingException.createRepeatedObject("constructor", containerType_.getObjectName());
		}
		constructorOrNull_ = constructor;
		spriteConnectionOrNull_.setConstructor(constructor);
	}

	/**
	 * The file's own names only. Null when the file has no such name.
	 */
	public GeneralVariableI getLocalVariableQuiet(String name) {
		return fileVariables_.get(name);
	}

	public GeneralVariableI getLocalVariable(String name) throws ParsingException {
		final GeneralVariableI result = fileVariables_.get(name);
		if(result == null) {
			throw ParsingException.createObjectNotFound("variable", name);
		}
		return result;
	}

	/**
	 * A variable of the object the file describes, as another script sees it through the object.
	 * Null when the object has no such variable.
	 */
	public GeneralVariableI getObjectVariableOrNull(String name) {
		return fileVariables_.get(name);
	}

	public GeneralVariableI getObjectVariable(String name) throws ParsingException {
		final GeneralVariableI result = fileVariables_.get(name);
		if(result == null) {
			throw ParsingException.createObjectNotFound("instance variable", name);
		}
		return result;
	}

	/**
	 * A name as the file's scripts see it: the file's own names shadow the project's.
	 */
	public GeneralVariableI getVariable(String name) throws ParsingException {
		final GeneralVariableI local = fileVariables_.get(name);
		if(local != null) {
			return local;
		}
		return projectEnvironment_.getProjectVariableIncludingGlobals(name);
	}

	/**
	 * Only the script language's own types can be named in a declaration.
	 */
	public GTypeI getType(String typeName) throws ParsingException {
		for(GTypeI type : getDeclarableTypes()) {
			if(type.getNormalTypeName().equals(typeName)) {
				return type;
			}
		}
		throw ParsingException.createObjectNotFound("type", typeName);
	}

	private static GTypeI[] getDeclarableTypes() {
		return new GTypeI[] {
			StandardGTypes.INT_TYPE, StandardGTypes.DOUBLE_TYPE, StandardGTypes.STRING_TYPE,
			StandardGTypes.BOOLEAN_TYPE, StandardGTypes.ANY_TYPE, StandardGTypes.SPRITE_TYPE,
			StandardGTypes.OBJECT_TYPE, StandardGTypes.SOUND_TYPE, StandardGTypes.SCENE_TYPE,
			StandardGTypes.UBYTE_TYPE, StandardGTypes.USHORT_TYPE
		};
	}

	/**
	 * Numbered within the file, the root block's space first.
	 */
	private VariableSpaceIndex allocateVariableSpace() {
		return new VariableSpaceIndex(variableSpaceCount_++);
	}

	/**
	 * The local variables of one runtime block (a script or a custom block), which every nested
	 * statement list of that block adds to.
	 */
	private static final class VariableSpace {
		private final VariableSpaceIndex id_;
		private int localVariableCount_ = 0;

		private VariableSpace(VariableSpaceIndex id) {
			id_ = id;
		}
	}

	/**
	 * What a block parameter's registration gives back: the parameter, now visible by name.
	 */
	private static final class ParameterAccess implements BlockParameterVariableAccessI {
		private final GeneralVariableI parameter_;

		private ParameterAccess(GeneralVariableI parameter) {
			parameter_ = parameter;
		}

		public GeneralVariableI getParameter() {
			return parameter_;
		}
	}

	/**
	 * The names of one statement list while it is resolved. A nested list sees the names of the
	 * lists around it in the same variable space; a new space (a script or custom block body)
	 * sees only the file's and the project's names, since locals of another runtime block do not
	 * exist while it runs. Each environment is its own macro execution scope.
	 */
	public static final class CompileEnvironment implements CompileEnvironmentI, ExpressionCompileEnvironmentI {
		private final GeneralFileEnvironment file_;
		/**
		 * Null for the root and for the first list of a new variable space.
		 */
		private final CompileEnvironment outerOrNull_;
		private final VariableSpace space_;
		private final HashMap<String, GeneralVariableI> names_ = new HashMap<String, GeneralVariableI>();
		private final MacroExScopeMark macroScope_ = new MacroExScopeMark();

		private CompileEnvironment(GeneralFileEnvironment file, CompileEnvironment outerOrNull, VariableSpaceIndex spaceID) {
			this(file, outerOrNull, new VariableSpace(spaceID));
		}

		private CompileEnvironment(GeneralFileEnvironment file, CompileEnvironment outerOrNull, VariableSpace space) {
			file_ = file;
			outerOrNull_ = outerOrNull;
			space_ = space;
		}

		/**
		 * "type name;": at the file's root a variable of the file, anywhere else a local variable
		 * of this variable space. The slot is taken first, since the variable carries it; a name
		 * that is already declared here keeps the first declaration.
		 */
		public GeneralVariableI declareVariable(String name, GTypeI type) throws ParsingException {
			if(this == file_.rootCompileEnvironment_) {
				final FileVariable variable = new FileVariable(name, type, macroScope_, file_.allocateFileVariableSlot(),
						file_.objectIndex_, file_.spriteIndexOrNull_);
				file_.registerFileVariable(name, variable);
				return variable;
			}
			final LocalVariable variable = new LocalVariable(name, type, macroScope_, space_.id_,
					allocateLocalVariableIndex());
			registerLocalVariable(name, variable);
			return variable;
		}

		public GeneralFileEnvironment getFileEnvironment() {
			return file_;
		}

		/**
		 * For a nested statement list (an if or loop body): same variable space, names of its own.
		 */
		public CompileEnvironment createChildBlock() {
			return new CompileEnvironment(file_, this, space_);
		}

		/**
		 * For the body of a script, custom block or constructor: a variable space of its own.
		 */
		public CompileEnvironment createChildSpace() {
			return new CompileEnvironment(file_, null, file_.allocateVariableSpace());
		}

		/**
		 * The slot of a new local variable in this variable space. Taken before the variable is
		 * made, since the variable carries its slot.
		 */
		public int allocateLocalVariableIndex() {
			return space_.localVariableCount_++;
		}

		/**
		 * A name may be declared once per statement list, and may shadow names from outside it.
		 */
		public void registerLocalVariable(String name, GeneralVariableI variable) throws ParsingException {
			registerName("variable", name, variable);
		}

		@Override
		public BlockParameterVariableAccessI registerBlockParameterVariable(String name, GeneralVariableI parameter)
				throws ParsingException {
			registerName("parameter", name, parameter);
			return new ParameterAccess(parameter);
		}

		private void registerName(String kind, String name, GeneralVariableI variable) throws ParsingException {
			if(names_.containsKey(name)) {
				throw ParsingException.createRepeatedObject(kind, name);
			}
			names_.put(name, variable);
		}

		/**
		 * Innermost list first, then the file, then the project.
		 */
		public GeneralVariableI getVariable(String name) throws ParsingException {
			for(CompileEnvironment environment = this; environment != null; environment = environment.outerOrNull_) {
				final GeneralVariableI found = environment.names_.get(name);
				if(found != null) {
					return found;
				}
			}
			return file_.getVariable(name);
		}

		@Override
		public GeneralProjectEnvironment getProjectEnvironment() {
			return file_.projectEnvironment_;
		}

		@Override
		public GTypeI getType(String typeName) throws ParsingException {
			return file_.getType(typeName);
		}

		@Override
		public int getNumberOfAllocatedLocalVariables() {
			return space_.localVariableCount_;
		}

		@Override
		public VariableSpaceIndex getVariableSpaceID() {
			return space_.id_;
		}

		@Override
		public GeneralVariableI getObjectVariable(String name) throws ParsingException {
			return file_.getObjectVariable(name);
		}

		@Override
		public MacroExScopeMark getMacroExecutionScope() {
			return macroScope_;
		}
	}
}
