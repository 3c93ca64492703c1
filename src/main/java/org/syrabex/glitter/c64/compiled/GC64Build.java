package org.syrabex.glitter.c64.compiled;

import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.c64.blueprint.C64ProjectBPReader;
import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.compiled.BPToGeneralVariables;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.compiled.env.GFileRuntimeEnvironment;
import org.syrabex.glitter.compiled.env.GProjectRuntimeEnvironment;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

/**
 * The compiled build of a C64 project: its stage, compiled as an app project's stage is, and its
 * messages. Nothing is turned into the blueprint until it is asked for, so one build can be
 * generated many times.
 */
public class GC64Build {
  private final GAppBuild build_;
  private final String scriptFileName_;

  private GC64Build(GAppBuild build, String scriptFileName) {
    build_ = build;
    scriptFileName_ = scriptFileName;
  }

  /** Null when any error was found; the errors go to errors with their file, line and character. */
  public static GC64Build compile(C64GlitterProjectBundle project, ErrorTracker errors,
      GAppProjectCompiler.MessageOutputI messages, AlgorithmCallback callback) throws AlgorithmHaltedException {
    final GAppBuild build = GAppProjectCompiler.compile(project.getBase(), errors, messages, callback);
    return (build == null) ? null : new GC64Build(build, project.getScriptFileName());
  }

  public int getNumberOfMessages() {
    return build_.getNumberOfMessages();
  }

  /**
   * The blueprint, checked for what only an app can run; null, with each such use given to
   * errors, when there is any.
   */
  public BPC64Project createRunnableBlueprint(ErrorTracker errors, AlgorithmCallback callback)
      throws AlgorithmHaltedException {
    final BPC64Project blueprint = createBlueprint(errors, callback);
    return C64ProjectBPReader.check(blueprint, errors) ? blueprint : null;
  }

  /** Errors found while the blueprint is made go to errors. */
  public BPC64Project createBlueprint(ErrorTracker errors, AlgorithmCallback callback) throws AlgorithmHaltedException {
    final ExecuteBlueprintProjectData projectData = build_.createProjectData(errors);
    final C64ExecuteBlueprintRootData stageData = build_.getStage().createToC64BPExport(new GProjectRuntimeEnvironment(),
        projectData, new GeneralCommonErrorOutput(scriptFileName_, errors), callback);
    final BPTrack[] tracks = projectData.getBuiltMarks();
    final CompileObjectMark[] debugMarks = new CompileObjectMark[tracks.length];
    for (int i = 0; i < tracks.length; i++) {
      debugMarks[i] = tracks[i].getParseMark();
    }
    // The root runs in the stage file's root block, which holds the file's compile-time values.
    final BPToGeneralVariables fileValues =
        ((GFileRuntimeEnvironment.BlockEnvironment) stageData.getRuntimeEnvironment()).getFileVariablesOrNull();
    final GRuntimeValue[] startValues = new GRuntimeValue[fileValues.getVariableSet().getNumberOfVariables()];
    for (int i = 0; i < startValues.length; i++) {
      startValues[i] = fileValues.getValue(i);
    }
    return new BPC64Project(stageData.formC64StageResult(),
        BPStructureSet.formAllEventTriggers(stageData.getPrimaryStructureSet()), projectData.getBuiltMessages(),
        debugMarks, scriptFileName_, startValues);
  }
}
