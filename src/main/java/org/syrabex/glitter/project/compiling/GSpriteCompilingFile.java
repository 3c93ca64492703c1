/*
 * Compiles one sprite's script file into a GSpriteBuild. The constructor registers the sprite with
 * the project environment and opens a file environment and root statement block for it. The parser
 * then feeds imports through addJImportForImports and statements through
 * getJStatementForStatements. resolutionPass binds the system and GUI variables and resolves
 * names, and buildSprite produces the result, so the calls must come in that order. The nested
 * classes give scripts the sprite's own name (SpriteVariable) and "this"
 * (MeSpriteReferenceVariable), plus compiled forms of clone, constructor calls and getVariable.
 * All of them read variables from the shared fileEnvironment_.
 */
package org.syrabex.glitter.project.compiling;

import org.syrabex.gjava.austenx.peg.base.JFilePatternPeer;
import org.syrabex.gjava.austenx.peg.base.JStatementPeer;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.StandardBPTypes;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.GElementGroup;
import org.syrabex.glitter.compiled.GSoundBuild;
import org.syrabex.glitter.compiled.GSpriteBuild;
import org.syrabex.glitter.compiled.GSpriteInSceneCompiling;
import org.syrabex.glitter.compiled.GeneralMacroValueAccessI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GRotateStyle;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.RootBlockIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.gscript.GSImport;
import org.syrabex.glitter.gscript.GSStatementBlock;
import org.syrabex.glitter.project.GlitterSprite;
import org.syrabex.glitter.script.GeneralBuildEnvironment;
import org.syrabex.glitter.script.InterestPointTracker;
import org.syrabex.glitter.script.access.AbstractSystemGType;
import org.syrabex.glitter.script.access.ConstructorDefinitionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.CompileEnvironmentI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceBox;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.env.GeneralFileEnvironment;
import org.syrabex.glitter.script.env.StandardProjectEnvironment;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.general.BackdropIndexVariable;
import org.syrabex.glitter.script.general.BackdropNameVariable;
import org.syrabex.glitter.script.general.EffectVariable;
import org.syrabex.glitter.script.general.FramesVariable;
import org.syrabex.glitter.script.general.GlitterAccessVariable;
import org.syrabex.glitter.script.general.SpriteCostumeNameVariable;
import org.syrabex.glitter.script.general.SpriteGeneralAttributeVariable;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.expression.SpriteAccessExpressionI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.glitter.walnut.json.object.types.LayerType;
import org.syrabex.glitter.walnut.json.object.types.LibraryType;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.language.SpecificCommonErrorOutput;

/**
 * Parser peer for a sprite file. Besides holding the parse results, it keeps the sprite's starting
 * attributes and passes them through unchanged into the GSpriteBuild.
 */
public class GSpriteCompilingFile implements JFilePatternPeer {
    /**
     * Base for every error this file reports; createError derives a positioned ErrorOutput from it
     * by adding a line and character.
     */
    private final GeneralCommonErrorOutput baseError_;//TODO, line info?
    /**
     * Head of a singly linked chain of imports: each new GSImport wraps the previous head. It
     * stays null when the file has no imports, which is why resolutionPass checks for null.
     */
    private GSImport importList_;

    /**
     * Appears in the no-constructor error message, is registered with the interest tracker, and is
     * stored in the build.
     */
    private final String spriteGeneralName_;

    /**
     * The initial* fields are never read during compiling; buildSprite copies them into the
     * GSpriteBuild as they are.
     */
    private final double initialX_;
    private final double initialY_;
    private final double initialScale_;
    private final double initialClockAngle_;
    // TODO initialScale etc., TBI text variables...
    private final GSStatementBlock statements_;
    private final boolean initialVisible_;
    private final boolean initialDraggable_;
    private final GRotateStyle initialRotateStyle_;
    private final int initialCostumeIndex_;

    /**
     * Variable scope of this sprite, created from the project environment in the constructor.
     * SpriteType, SpriteVariable and MeSpriteReferenceVariable all look instance variables up
     * here, so they see the same names.
     */
    private final GeneralFileEnvironment fileEnvironment_;

    /**
     * Type given to expressions that name this sprite. It is created last in the constructor, and
     * nothing earlier in the constructor reads it.
     */
    private final SpriteType spriteType_;
    private final LibraryType libraryIndex_;
    private final LayerType layerIndex_;
    /**
     * Index returned by registerSprite; it identifies this sprite in every construct, clone,
     * access and build step below.
     */
    private final BaseSpriteIndexType spriteIndex_;
    private final String spriteTypeName_;

    /**
     * Costumes whose built form feeds both the frames variable in resolutionPass and the
     * GSpriteBuild.
     */
    private final GCostumesCompiling costumes_;

    /**
     * Each GUI variable adds itself to the file environment in resolutionPass and contributes root
     * statements in buildSprite.
     */
    private final GGuiVariableCompiling[] guiVariables_;

    /**
     * Created in the constructor before registration, because registerSprite and
     * createSpriteFileEnvironment both take it.
     */
    private SpriteVariable spriteVariable_;

    /**
     * Type of this sprite's expressions. It reports spriteTypeName_ as its name, maps to the
     * blueprint ANY_TYPE, and takes instance variable lookups from the parent's file environment.
     */
    private static final class SpriteType extends AbstractSystemGType implements GTypeI{
        //Used for static methods
        private final GSpriteCompilingFile parent_;

        public SpriteType(GSpriteCompilingFile parent) {
            parent_ = parent;
        }

        /**
         * Handles an instance variable used on the sprite type in macro space. Whatever the name,
         * the method ends by throwing createInstanceVariableNotFound for it.
         */
        public void useAsInstanceVariableMacro(
                GeneralMacroValueAccessI valueAccess,
                ExpressionTargetI methodCallTarget,
                String variableName,
                ErrorTarget variableError,
                boolean useMacroVersionIfAvailable,
                GSExecutionEnvironmentI environment
        )throws ParsingException{
            //TODO allow extending?
            // TODO TODO TODO Blocks available??
            if(variableName.equals("moo")){
                methodCallTarget.setIntegerPrimitive(42L, variableError);
            }
            throw GlitterCompileErrors.createInstanceVariableNotFound(variableName);
        }


        @Override
        public String getNormalTypeName() {
            return parent_.spriteTypeName_;
        }

        @Override
        public boolean isCanSupply(GTypeI requiredType) {
            // Identity checks only: a value of this sprite fits where this exact SpriteType or the
            // generic SPRITE_TYPE is required. For example, if sprite A's value is offered where
            // sprite B's type is needed, both tests fail and the method returns false.
            if(requiredType == this){
                return true;
            }
            if(requiredType == StandardGTypes.SPRITE_TYPE){
                return true;
            }
            return false;
        }

        @Override
        public BPTypeI toBlueprint() {
            return StandardBPTypes.ANY_TYPE;
        }

        @Override
        public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
            // Wraps the quiet lookup with getNonNullAccess, so the caller always gets an access
            // object rather than the raw lookup result.
            return GeneralVariableSpaceAccessI.getNonNullAccess(parent_.fileEnvironment_.getLocalVariableQuiet(variableName));
        }
    }

    /**
     * The compiled form of "<sprite>.clone()". It is only allowed as a statement: used as a
     * statement it returns itself, and used as an expression it throws must-be-a-statement. At
     * blueprint time it asks the sprite access expression to create the clone.
     */
    private static final class CloneSpriteExpression extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI{
        private final SpriteAccessExpressionI accessExpression_;

        private CloneSpriteExpression(SpriteAccessExpressionI accessExpression) {
            accessExpression_ = accessExpression;
        }


        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            return this;
        }


        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            throw GlitterCompileErrors.createExpressionMustBeAStatement();
        }

        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            // The access expression decides which sprite is cloned; for SpriteVariable it is a
            // DirectSpriteAccess on the parent's index.
            accessExpression_.createCloneSprite(data);
        }
    }

    /**
     * The compiled form of "<sprite>.getVariable(name)". It is the mirror of the clone expression:
     * it is only allowed as an expression, and using it as a statement throws
     * cannot-be-a-statement.
     */
    private static final class GetGeneralVariableExpression extends AbstractGeneralExpression implements AppExpressionI, CompiledAppExpressionI{
        private final SpriteAccessExpressionI accessExpression_;
        private final CompiledAppExpressionI nameArgument_;
        /**
         * Parse position of the name argument, handed on so lookups by name can report against
         * that argument.
         */
        private final CompileObjectMark nameParseInfo_;

        private GetGeneralVariableExpression(SpriteAccessExpressionI accessExpression, CompiledAppExpressionI nameArgument, CompileObjectMark nameParseInfo) {
            accessExpression_ = accessExpression;
            nameArgument_ = nameArgument;
            nameParseInfo_ = nameParseInfo;
        }


        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            throw GlitterCompileErrors.createExpressionCannotBeAStatement();
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            // The name is evaluated to a blueprint value first, so the variable can be chosen by a
            // name computed while the program runs; then the access expression builds the
            // get-variable item from it.
            final BPItemI name = nameArgument_.calculateBlueprintValue(environment, algorithmCallback);
            return accessExpression_.createGeneralGetVariable(name, nameParseInfo_, environment);
        }
    }

    /**
     * The compiled form of constructing a new instance of this sprite with arguments. It is only
     * allowed as a statement and emits a construct-new-sprite command carrying the sprite index.
     */
    private static final class CallConstructorExpression extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI{
        private final ConstructorDefinitionI constructor_;
        private final CompiledAppExpressionI[] argumentValues_;
        private final BaseSpriteIndexType spriteIndex_;
        private final CompileObjectMark parseMark_;

        public CallConstructorExpression(ConstructorDefinitionI constructor, CompiledAppExpressionI[] argumentValues, BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
            constructor_ = constructor;
            argumentValues_ = argumentValues;
            spriteIndex_ = spriteIndex;
            parseMark_ = parseMark;
        }


        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            return this;
        }



        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            throw GlitterCompileErrors.createExpressionMustBeAStatement();
        }

        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            final int argLength = argumentValues_.length;
            BPItemI[] bpArgs = new BPItemI[argLength];
            // Arguments are evaluated from last to first, but each result goes into its own index,
            // so bpArgs keeps declaration order. With three arguments, index 2 is computed first
            // and index 0 last. queryPleaseStop runs between evaluations so the callback can halt
            // the algorithm.
            for(int i = argLength-1;i >= 0;i--){
                bpArgs[i] = argumentValues_[i].calculateBlueprintValue(data, algorithmCallback);
                algorithmCallback.queryPleaseStop();//Needed?
            }
            // Only after every argument has been evaluated is the current immediate command set
            // pointed at this call's parse mark and given the construct command.
            data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(parseMark_)
                .addConstructNewSprite(spriteIndex_,bpArgs,parseMark_);
        }
    }

    /**
     * Variable bound to the sprite's name in scripts. It is a hard macro whose value is the
     * sprite's index, and it handles "new", instance variable access, and the getVariable and
     * clone methods. The file environment supplies the constructor later through setConstructor.
     */
    static final class SpriteVariable extends AbstractGeneralExpression implements GeneralVariableI, MacroExpressionI, CompiledMacroExpressionI, GeneralFileEnvironment.SpriteConnectionI {
        private final GSpriteCompilingFile parent_;
        /**
         * Stays null until setConstructor runs; while it is null, useAsNewObjectExpression throws
         * the no-constructor error.
         */
        private ConstructorDefinitionI myConstructor_;

        public SpriteVariable(GSpriteCompilingFile parent) {
            parent_ = parent;
        }

        @Override
        public void informMethodCalledOn(String methodName, MacroExScopeMark myScope) {

        }

        @Override
        public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace) {

        }

        /**
         * Passes an assignment notice on to the matching object variable in the file environment;
         * a name with no object variable is silently ignored.
         */
        public void informInstanceVariableAssigned(String variableName,MacroExScopeMark scope){
            final GeneralVariableI myVariable = parent_.fileEnvironment_.getObjectVariableOrNull(variableName);
            if(myVariable != null){
                myVariable.informBeingAssignedBeforeBuildPass(scope);

            }

        }

        @Override
        public void informBeingUsedAsAppVariableBeforeBuildPass() {

        }

        @Override
        public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope) {
        }

        @Override
        public final void queryExSpace(GSExecutionSpaceStateUser user) {
            // Marked as a hard macro. MeSpriteReferenceVariable, the "this" variable, reports app
            // space instead.
            user.setIsHardMacro();
        }

        @Override
        public void useAsNewObjectExpression(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, GSExecutionEnvironmentI environment, ErrorOutput callError) throws ParsingException {
            // Read once into a local so the null check and the later use see the same constructor.
            final ConstructorDefinitionI constructor = myConstructor_;
            if(constructor == null){
                throw GlitterCompileErrors.createNoConstructorDefinedForSprite(parent_.spriteTypeName_,parent_.spriteGeneralName_);
            }
            // The constructor turns the call's arguments into compiled app expressions. The call
            // is then handed to the target as app space, typed as this sprite's SpriteType and
            // positioned at the call site.
            final CompiledAppExpressionI[] argumentValues = constructor.createArguments(arguments,callError,environment);
            target.setAppSpace(
                    new CallConstructorExpression(constructor,argumentValues,parent_.spriteIndex_,callError.createParseMark()),
                    parent_.spriteType_,
                    callError
            );
        }

        @Override
        public SpriteAccessExpressionI convertToSpriteAccessExpression(CompileObjectMark parseMark) throws ParsingException {
            // Sprite access by fixed index, so the access always refers to this file's sprite.
            return new SpriteAccessExpressionI.DirectSpriteAccess(parent_.spriteIndex_,parseMark);
        }

        @Override
        public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError, boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope, GSExecutionEnvironmentI environment) {
            // Using the bare sprite name gives the variable itself as a macro-space value, typed
            // as this sprite's SpriteType.
            target.setMacroSpace(this,parent_.spriteType_,usageError);
        }

        @Override
        public final CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
            return this;
        }

        @Override
        public final void useAsInstanceVariableAccess(String variableName,ExpressionTargetI resultUser, ExpressionCompileEnvironmentI compileEnvironment,ErrorOutput usageError, GTypeI expressionResultType, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI executionEnvironment) throws ParsingException {
            //TODO also standard methods, or whatever

            //TODO methods too

            final GeneralVariableI objectVariable = parent_.fileEnvironment_.getObjectVariable(variableName);
            // The anonymous target forwards each of the three result kinds unchanged to
            // resultUser. The lookup is made with useMacroVersionIfAvailable set to false,
            // whatever the caller asked for, and with the compile environment's macro execution
            // scope.
            objectVariable.createAccessExpression(new ExpressionTargetI() {
                @Override
                public void setMacroSpace(MacroExpressionI expression, GTypeI variableResultType, ErrorOutput resultError) {
                    resultUser.setMacroSpace(expression,variableResultType,resultError);
                }

                @Override
                public void setAppSpace(AppExpressionI expression, GTypeI variableResultType, ErrorOutput resultError) {
                    resultUser.setAppSpace(expression,variableResultType,resultError);
                }

                @Override
                public void setIntegerPrimitive(long value,ErrorTarget specificError) {
                    //TODO, can this happen?
                    resultUser.setIntegerPrimitive(value,specificError);
                }
            }, usageError,false,compileEnvironment.getMacroExecutionScope(),executionEnvironment);

        }

        @Override
        public final void useAsInstanceMethodAccess(ExpressionTargetI methodCallTarget, String functionName, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GTypeI expressionResultType, GSExecutionEnvironmentI environment) throws ParsingException {
            //TODO TODO TODO verify arguments
            //TODO methods too
            final SpriteAccessExpressionI accessExpression = new SpriteAccessExpressionI.DirectSpriteAccess(parent_.spriteIndex_,functionError.createParseMark());
            // Only two instance methods are accepted, getVariable and clone; any other name throws
            // createInstanceMethodNotFound.
            if(functionName.equals("getVariable")){
                //getVariable(Name)
                try {
                    // Reads the argument named "name" at position 0, allows at most one argument,
                    // and checks its type against STRING_TYPE, correcting it if needed. The result
                    // is typed SCRATCH_DYNAMIC because the variable's type is only known at run
                    // time. A ParsingException raised here is passed to updateError with
                    // functionError.
                    final FunctionArgumentValueAccessI.AppAccess nameArgument = arguments.requestScratchArgument("name", 0, environment);
                    arguments.checkArgumentsAtMostCount(1);//TODO, OR DUPLICATE?
                    methodCallTarget.setAppSpace(
                            new GetGeneralVariableExpression(
                                    accessExpression,
                                    nameArgument.getCompiledCheckTypeAndCorrect(StandardGTypes.STRING_TYPE, environment),
                                    nameArgument.getError().createParseMark()),
                            StandardGTypes.SCRATCH_DYNAMIC,
                            functionError
                    );
                }catch(ParsingException e){e.updateError(functionError);}
            }else if(functionName.equals("clone")){
                // Registers the clone with the execution environment, using the sprite index and
                // call position, before the arguments are checked. clone takes no arguments and
                // yields VOID_TYPE.
                environment.registerCloneCall(parent_.spriteIndex_,functionError.createParseMark());
                arguments.checkNoArguments();
                methodCallTarget.setAppSpace(new CloneSpriteExpression(accessExpression),StandardGTypes.VOID_TYPE,functionError);
            }else{
                throw GlitterCompileErrors.createInstanceMethodNotFound(functionName);
            }
        }

        @Override
        public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope, ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException {
            return this;
        }

        @Override
        public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
            // The macro value is the integer value of the sprite index, written with a null error
            // target.
            target.setAsInt(parent_.spriteIndex_.getValue(),null);
        }

        @Override
        public void setConstructor(ConstructorDefinitionI constructor) {
            // Called through SpriteConnectionI. A later call replaces the stored constructor.
            myConstructor_ = constructor;
        }

        @Override
        public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
            return GeneralVariableSpaceAccessI.getNonNullAccess(parent_.fileEnvironment_.getLocalVariableQuiet(variableName));
        }

        /**
         * Lookup without the quiet suffix, used where a missing name should go through the
         * non-quiet path.
         */
        public GeneralVariableI getInstanceVariableAccess(String name) throws ParsingException{
            return parent_.fileEnvironment_.getLocalVariable(name);
        }

    }


    /**
     * The assignments follow dependency order. spriteVariable_ must exist before registerSprite,
     * spriteIndex_ before createSpriteFileEnvironment, and fileEnvironment_ and baseError_ before
     * statements_, which needs the root compile environment and createError.
     */
    public GSpriteCompilingFile(
            String spriteGeneralName,
            String spriteTypeName,
            GCostumesCompiling costumes,
            GGuiVariableCompiling[] guiVariables,
            double initialX,
            double initialY,
            double initialScale,
            double initialClockAngle,
            int initialCostumeIndex,
            boolean initialVisible,
            boolean initialDraggable,
            LayerType layerIndex,
            LibraryType libraryIndex,
            GRotateStyle initialRotateStyle,
            GeneralCommonErrorOutput baseError,
            GlitterSprite.Ref base,
            StandardProjectEnvironment baseEnvironment
    ){
        spriteTypeName_ = spriteTypeName;
        guiVariables_ = guiVariables;
        layerIndex_ = layerIndex;
        libraryIndex_ = libraryIndex;
        initialRotateStyle_ = initialRotateStyle;
        spriteVariable_ = new SpriteVariable(this);
        // Registration hands the project environment this file and its variable, and returns the
        // index used everywhere below.
        spriteIndex_ = baseEnvironment.registerSprite(spriteTypeName_,spriteVariable_,base,this);
        fileEnvironment_ = baseEnvironment.createSpriteFileEnvironment(
                spriteIndex_,
                spriteVariable_
        );
        spriteGeneralName_ = spriteGeneralName;
        costumes_ = costumes;
        initialX_ = initialX;
        initialY_ = initialY;
        initialScale_ = initialScale;
        initialClockAngle_ = initialClockAngle;
        initialCostumeIndex_ = initialCostumeIndex;
        initialVisible_ = initialVisible;
        initialDraggable_ = initialDraggable;
        baseError_ = baseError;

        final GExecutionSpaceType rootType = new GExecutionSpaceType();
        statements_ = new GSStatementBlock(createError(0,0),fileEnvironment_.getRootCompileEnvironment(),new GExecutionSpaceBox(rootType));

        spriteType_ = new SpriteType(this);

    }

    public GCostumesCompiling getCostumesCompiling(){
        return costumes_;
    }

    /**
     * Adds statements to the root block that set this sprite up in the given scene, along with its
     * placements in that scene.
     */
    @Deprecated
    public void addSceneSetupPreResolutionXX(
            SceneIndex sceneIndex, String sceneVarName,
            GSpriteInSceneCompiling[] spritesInScene
            ){
        statements_.createActiveSceneSetupSprite(
                sceneIndex, sceneVarName,
                spriteIndex_,
                spritesInScene
        );
    }

    @Deprecated
    public void addNotInSceneXX(SceneIndex sceneIndex, String sceneVarName){
        // Adds statements to the root block marking this sprite as absent from the given scene.
        statements_.createInactiveSceneSprite(sceneIndex, sceneVarName, spriteIndex_);

    }



    private final ErrorOutput createError(int line,int character){
        // The line and character are attached to the base error, so every message carries the file
        // identity from baseError_.
        return new SpecificCommonErrorOutput(baseError_,line,character);
    }

    /**
     * Must run after parsing has supplied the imports and statements, and before buildSprite.
     * Imports are resolved first, then system and GUI variables are bound, and the statements are
     * resolved last so they can see every one of those names.
     */
    public void resolutionPass(StandardProjectEnvironment baseEnvironment){
        if(importList_ != null){
            importList_.resolutionPass();
        }
        final ObjectIndex objectIndex = spriteIndex_.getRelatedObjectIndex();
        // A single EffectVariable serves both as "effect" and inside the "Glitter" variable, so
        // both names work on the same sprite object index.
        final EffectVariable effectsVariable = new EffectVariable(objectIndex);
        fileEnvironment_.forceSystemVariable("Glitter", new GlitterAccessVariable(effectsVariable));
        fileEnvironment_.forceSystemVariable("spriteX", SpriteGeneralAttributeVariable.createSpriteX(spriteIndex_));
        fileEnvironment_.forceSystemVariable("spriteY", SpriteGeneralAttributeVariable.createSpriteY(spriteIndex_));
        fileEnvironment_.forceSystemVariable("costumeIndex", SpriteGeneralAttributeVariable.createSpriteCostumeIndex(spriteIndex_));
        fileEnvironment_.forceSystemVariable("costume", new SpriteCostumeNameVariable(spriteIndex_));
        fileEnvironment_.forceSystemVariable("backdrop", BackdropNameVariable.INSTANCE);
        fileEnvironment_.forceSystemVariable("backdropIndex", BackdropIndexVariable.INSTANCE);
        fileEnvironment_.forceSystemVariable("direction", SpriteGeneralAttributeVariable.createSpriteHeading(spriteIndex_));
        fileEnvironment_.forceSystemVariable("size", SpriteGeneralAttributeVariable.createSpriteSize(spriteIndex_));
        fileEnvironment_.forceSystemVariable("effect", effectsVariable);
        // Needs the costumes to be built already, since it takes costumes_.getBuilt(); the same
        // FramesVariable is bound under two names.
        final FramesVariable framesVariable = new FramesVariable(objectIndex, costumes_.getBuilt(), false);
        //"fs" is a short alias for "frames"
        fileEnvironment_.forceSystemVariable("frames", framesVariable);
        fileEnvironment_.forceSystemVariable("fs", framesVariable);
        // "this" is bound to a MeSpriteReferenceVariable that shares this file environment and
        // sprite index.
        fileEnvironment_.forceSystemVariable("this", new MeSpriteReferenceVariable(fileEnvironment_, spriteIndex_));

        // GUI variables are added after the system variables and before statement resolution.
        for(GGuiVariableCompiling guiVariable : guiVariables_){
            guiVariable.addVariable(fileEnvironment_,baseEnvironment);
        }

        statements_.resolutionPassInFileRoot();
    }

    /**
     * The compiled value of "this": an object value that carries the sprite index.
     * calculateMacroValue allocates a new value each call, while calculateMacroValueInto fills in
     * the caller's value.
     */
    private static final class CompiledMe implements CompiledMacroExpressionI{
        private final BaseSpriteIndexType myObjectIndex_;

        public CompiledMe(BaseSpriteIndexType myObjectIndex) {
            myObjectIndex_ = myObjectIndex;
        }

        @Override
        public GRuntimeValue calculateMacroValue(GRuntimeEnvironmentI environment) {
            return new GRuntimeValue().setAsObject(myObjectIndex_);
        }

        @Override
        public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
            target.setAsObject(myObjectIndex_);
        }
    }

    /**
     * The "this" variable. It reports app space, is typed only as the generic SPRITE_TYPE, and
     * finalizes to CompiledMe. Its only method is clone, which becomes a self-clone command rather
     * than a clone by index.
     */
    private static final class MeSpriteReferenceVariable extends AbstractGeneralExpression implements GeneralVariableI, MacroExpressionI{
        //TODO blocked activity stuff
        private final BaseSpriteIndexType myObjectIndex_;
        private final GeneralFileEnvironment fileEnvironment_;

        public MeSpriteReferenceVariable(GeneralFileEnvironment fileEnvironment,BaseSpriteIndexType myObjectIndex) {
            fileEnvironment_ = fileEnvironment;
            myObjectIndex_ = myObjectIndex;
        }

        public GeneralVariableI getInstanceVariableAccess(String name) throws ParsingException{
            return fileEnvironment_.getLocalVariable(name);
        }

        @Override
        public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
            // Same lookup pattern as SpriteType and SpriteVariable, against the file environment
            // given at construction.
            return GeneralVariableSpaceAccessI.getNonNullAccess(fileEnvironment_.getLocalVariableQuiet(variableName));
        }

        @Override
        public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace) {

        }

        @Override
        public void informMethodCalledOn(String methodName, MacroExScopeMark myScope) {

        }

        @Override
        public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope) {
        }



        @Override
        public final void queryExSpace(GSExecutionSpaceStateUser user) {
            user.setIsApp();
        }

        @Override
        public void informBeingUsedAsAppVariableBeforeBuildPass() {
        }

        @Override
        public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError, boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope, GSExecutionEnvironmentI environment) {
            // Typed as the generic SPRITE_TYPE rather than this sprite's SpriteType, so it only
            // meets requirements for a generic sprite.
            target.setMacroSpace(this,StandardGTypes.SPRITE_TYPE,usageError);
        }

        @Override
        public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope, ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException {
            return this;
        }

        @Override
        public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
            return new CompiledMe(myObjectIndex_);
        }

        public void informInstanceVariableAssigned(String variableName,MacroExScopeMark scope){
            // Same forwarding as in SpriteVariable: only names that have an object variable
            // receive the notice.
            final GeneralVariableI myVariable = fileEnvironment_.getObjectVariableOrNull(variableName);
            if(myVariable != null){
                myVariable.informBeingAssignedBeforeBuildPass(scope);

            }

        }

        @Override
        public void useAsInstanceVariableAccess(String variableName, ExpressionTargetI resultUser, ExpressionCompileEnvironmentI compiledEnvironment, ErrorOutput usageError, GTypeI expressionResultType, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) throws ParsingException {
            //TODO, macro stuff???!? HMMMMMMM YUCK
            final GeneralVariableI myVariable = compiledEnvironment.getObjectVariable(variableName);
            // Unlike SpriteVariable, the name is looked up through the compile environment, and
            // the result goes straight to resultUser with useMacroVersionIfAvailable set to true.
            myVariable.createAccessExpression(resultUser,usageError,true,compiledEnvironment.getMacroExecutionScope(),environment);
        }

        @Override
        public void useAsInstanceMethodAccess(
                ExpressionTargetI methodCallTarget, String functionName, FunctionArgumentValueAccessI arguments,
                ErrorOutput functionError, boolean useMacroVersionIfAvailable,
                GTypeI expressionResultType, GSExecutionEnvironmentI environment
        ) throws ParsingException {
            // The clone is registered with the execution environment using the sprite index, and a
            // SelfCloneExpression of type VOID_TYPE is produced. Any other name throws
            // createObjectNotFound for "method".
            if(functionName.equals("clone")) {
                environment.registerCloneCall(myObjectIndex_, functionError.createParseMark());
                methodCallTarget.setAppSpace(new SelfCloneExpression(myObjectIndex_),StandardGTypes.VOID_TYPE,functionError);
            }else{
                throw ParsingException.createObjectNotFound("method",functionName);
            }
        }
    }

    /**
     * Statement-only self clone. Used as an expression it throws the
     * function-cannot-be-an-expression error naming clone. It appends addSelfClone to the current
     * command set with NULL_MARK as the target mark.
     */
    private static final class SelfCloneExpression extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI{
        private final BaseSpriteIndexType spriteIndex_;

        public SelfCloneExpression(BaseSpriteIndexType spriteIndex) {
            spriteIndex_ = spriteIndex;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            return this;
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAnExpression("clone");
        }

        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            data.getCurrentImmedateCommandSet()
                    .setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
                    .addSelfClone();
        }
    }


    //TODO the return type?
    public GSpriteBuild buildSprite(InterestPointTracker interestTracker, CompilingWorkspaces workspaces){
        // Requires resolutionPass to have run. The build environment is tied to the sprite's
        // related object index and to the file environment's container type.
        interestTracker.registerSpriteObject(spriteIndex_,spriteGeneralName_);
        final GeneralBuildEnvironment buildEnvironment = new GeneralBuildEnvironment(
                spriteIndex_.getRelatedObjectIndex(),
                false,
                fileEnvironment_.getContainerType(),
                interestTracker
        );

        // A root-level store is borrowed from the workspaces. GUI variable statements go in first,
        // then the file's statements, and the whole store is merged into one statement. The store
        // is returned only after createSingle has been called with it.
        final SimpleVector<RootLevelMacroStatementI> statementsStore = workspaces.allocateRootLevelStore();

        for(GGuiVariableCompiling guiVariable : guiVariables_){
            guiVariable.createRootStatements(buildEnvironment,statementsStore);
        }

        statements_.buildPassRoot(buildEnvironment,true, statementsStore);
        final RootLevelMacroStatementI statementsBuilder = RootLevelMacroStatementI.createSingle(statementsStore);

        workspaces.returnRootLevelStore(statementsStore);


        // The pre and post element groups are taken from the build environment once the build pass
        // over the statements is finished.
        final GElementGroup preCombined = buildEnvironment.createPreElementGroup();
        final GElementGroup postCombined = buildEnvironment.createPostElementGroup();


        // The runtime sizes for the sprite come from the file environment and its root compile
        // environment: file variable count, block definition count, event block count, number of
        // local variables and the variable space id.
        final int fileVariableCount = fileEnvironment_.getFileVariableCount();
        final int blockDefCount = fileEnvironment_.getScratchBlockCount();
        final CompileEnvironmentI rootCompileEnvironment = fileEnvironment_.getRootCompileEnvironment();
        final int numberOfLocalVariables = rootCompileEnvironment.getNumberOfAllocatedLocalVariables();
        final VariableSpaceIndex variableSpaceID = rootCompileEnvironment.getVariableSpaceID();
        final RootBlockIndex eventBlockCount = fileEnvironment_.getNumberOfAllocatedEventBlocks();

        // Sound usages are whatever the build environment recorded, passed into the build next to
        // the built costumes.
        final GSoundBuild[] soundUsages = buildEnvironment.getSoundUsages();
        return new GSpriteBuild(
            statementsBuilder,spriteIndex_,spriteGeneralName_,spriteTypeName_,
            preCombined,postCombined,
                costumes_.getBuilt(),soundUsages,
            //TODO images,sounds and TBI
            initialX_,initialY_,initialScale_,initialClockAngle_,
            initialCostumeIndex_,initialVisible_,initialDraggable_,
            initialRotateStyle_,layerIndex_,libraryIndex_,
                fileVariableCount,blockDefCount,eventBlockCount,numberOfLocalVariables,
                variableSpaceID
        );
    }


    /**
     * No work is needed when the parser reaches the end of the file.
     */
    @Override
    public void end(){
    }

    @Override
    public JStatementPeer.Indirect getJStatementForStatements(){
        // The parser writes statements straight into the root block created in the constructor.
        return statements_;
    }

    @Override
    public void addJImportForImports(String namespace, String fileName, int fileNameLine, int fileNameCharacter) {
        // The error is positioned at the file name. A namespace that is already imported is
        // reported through repeatedObjectError and not added. Otherwise the import is placed at
        // the head of the chain, so two different namespaces are both kept and the later one comes
        // first.
        final ErrorOutput error = createError(fileNameLine,fileNameCharacter);
        if(GSImport.getImportByNamespaceQuiet(namespace,importList_) != null){
            //TODO, allow higher-layers to remove use?
            error.repeatedObjectError("import namespace",namespace);
        }else{
            importList_ = new GSImport(namespace,fileName,error,importList_);
        }
    }


    public static final class SpriteInSceneCompile{
        /**
         * Takes a sprite's placement and visibility within a scene.
         */
        public SpriteInSceneCompile(boolean isPrimary, double spriteX, double spriteY, double clockAngle, double scale, boolean isVisible) {
        }
    }

    /**
     * The index assigned by registerSprite in the constructor.
     */
    public BaseSpriteIndexType getSpriteIndex(){
        return spriteIndex_;
    }

}
