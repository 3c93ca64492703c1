package org.syrabex.glitter.mpu.compiled;

import java.io.IOException;

import org.syrabex.gjava.austenx.peg.base.GJavaParser;
import org.syrabex.glitter.blueprint.mpu.BPMPUProject;
import org.syrabex.glitter.compiled.GCostumeBuild;
import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.project.compiling.CompilingWorkspaces;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler.MessageOutputI;
import org.syrabex.glitter.project.compiling.GCostumesCompiling;
import org.syrabex.glitter.project.compiling.GStageCompilingFile;
import org.syrabex.glitter.script.InterestPointTracker;
import org.syrabex.glitter.script.env.MPUProjectEnvironment;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.compile.GlobalEnvironment;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.language.Message;

/**
 * The compiled build of an MPU project: the board's script compiled as a stage in the MPU
 * environment, where "led" names the board's output, with the messages it names and the places
 * the build noticed.
 */
public class GMPUBuild {
  private final String[] messageNames_;
  private final CompileObjectMark[] interestMarks_;

  private GMPUBuild(String[] messageNames, CompileObjectMark[] interestMarks) {
    messageNames_ = messageNames;
    interestMarks_ = interestMarks;
  }

  /**
   * Null when any error was found; the errors go to errors with their file, line and character.
   * A script with a syntax error is not resolved, as its other errors would follow from that one.
   */
  public static GMPUBuild compile(MPUGlitterProjectBundle project, ErrorTracker errors, MessageOutputI messages,
      AlgorithmCallback callback) throws AlgorithmHaltedException {
    // Gathered apart, so that this compile's own errors decide, whatever errors holds already.
    final BasicErrorTracker found = new BasicErrorTracker();
    final MPUProjectEnvironment environment = new MPUProjectEnvironment(new GlobalEnvironment(found));
    final String script = project.getScriptFileName();
    final GeneralCommonErrorOutput scriptError = new GeneralCommonErrorOutput(script, found);
    final GStageCompilingFile stage = new GStageCompilingFile(new GCostumesCompiling(new GCostumeBuild[0]), 0,
        scriptError, environment.getStageEnvironment(), environment.getStageObjectIndex());
    final InterestPointTracker interestTracker = new InterestPointTracker();
    if (!script.isEmpty()) {
      messages.appendMessage("Parsing the board's script (" + script + ")");
      try {
        GJavaParser.parse(project.getBase().readText(script), stage, scriptError::addError);
      } catch (IOException e) {
        scriptError.addError("Cannot read the script: " + e.getMessage());
      }
    }
    if (!found.isHadError()) {
      callback.queryPleaseStop();
      stage.resolutionPass();
      stage.buildStage(interestTracker, new CompilingWorkspaces());
    }
    for (Message message : found.getMessages()) {
      errors.addMessage(message);
    }
    if (found.isHadError()) {
      messages.appendMessage("Errors found, no build formed");
      return null;
    }
    final GMPUBuild build = new GMPUBuild(environment.getGeneralEnvironment().getOrderedMessageNames(),
        interestTracker.getInterestMarks());
    messages.appendMessage("Built the board's program with " + build.messageNames_.length + " message(s)");
    return build;
  }

  public BPMPUProject createBlueprint() {
    return new BPMPUProject(messageNames_.length, interestMarks_);
  }
}
