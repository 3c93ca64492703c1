package org.syrabex.glitter.project.compiling;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.syrabex.glitter.blueprint.ExecuteBlueprintAppProjectSpecificData;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.compiled.GSpriteBuild;
import org.syrabex.glitter.compiled.env.GProjectRuntimeEnvironment;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.language.BasicErrorTracker;

/** What the compile tests share: the errors as text, and the blueprint of a build. */
public final class BuildTestSupport {

  private BuildTestSupport() {
  }

  /** Each error as "file line:character text", one a line. */
  public static String errorList(BasicErrorTracker errors) {
    return Arrays.stream(errors.getMessages()).map(m -> m.getMark().getFileName() + " " + m.getMark().getLine() + ":"
        + m.getMark().getCharacter() + " " + m.getText()).collect(Collectors.joining("\n"));
  }

  /** Makes the blueprint of the build, the stage first, and returns what debug printed meanwhile. */
  public static String makeBlueprint(GAppBuild build, BasicErrorTracker errors) throws Exception {
    PrintStream before = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      GProjectRuntimeEnvironment runtime = new GProjectRuntimeEnvironment();
      ExecuteBlueprintProjectData projectData = build.createProjectData(errors);
      ExecuteBlueprintAppProjectSpecificData appData = build.createAppSpecificData();
      build.getStage().createToBPExport(runtime, projectData, appData, AlgorithmCallback.NULL_CALLBACK);
      for (GSpriteBuild sprite : build.getSprites()) {
        sprite.createToBPExport(runtime, projectData, appData, AlgorithmCallback.NULL_CALLBACK);
      }
    } finally {
      System.setErr(before);
    }
    return printed.toString();
  }
}
