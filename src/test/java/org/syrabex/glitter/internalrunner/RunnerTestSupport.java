/*
 * Turns a project folder into a stage runner for tests. It compiles the project and makes the
 * blueprint, failing the test with the error list if either step gives null. It creates the
 * window, speech box and stage view on the FX thread, then builds the runner with an audio manager
 * and an unconnected network control. Log lines, runtime errors and pause or breakpoint reports
 * collect in the public string builders for assertions. frames drives the runner by calling
 * primaryTimestep directly, so time moves only when a test asks.
 */
package org.syrabex.glitter.internalrunner;

import static onion.fx.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javafx.stage.Stage;

import onion.fx.FXStage;
import onion.fx.system.FXSpecs;

import org.syrabex.glitter.blueprint.BPAppProject;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.glitter.general.SimpleAppError;
import org.syrabex.glitter.internalrunner.blueprint.IRBPBuilder;
import org.syrabex.glitter.internalrunner.blueprint.IRObject;
import org.syrabex.glitter.internalrunner.blueprint.IRStageRunner;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.compiling.BuildTestSupport;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.language.CompileObjectMark;

/** A project compiled, generated and built into a runner, stepped a frame at a time by the test. */
public final class RunnerTestSupport {
  /**
   * Every log, error and exception message, each followed by a newline.
   */
  public final StringBuilder console = new StringBuilder();
  /**
   * One line per runtime error: "file line:character message".
   */
  public final StringBuilder errors = new StringBuilder();
  /**
   * "pause <line>" or "break <line>" as the code reports them, followed by " reached" when a
   * breakpoint cuts frames short.
   */
  public final StringBuilder breaks = new StringBuilder();
  public IRStageRunner runner;
  public RunnerStage view;

  /** Writes a project of the stage and the sprites named, each with its script and a 20 by 20 costume. */
  public static File writeProject(Path folder, String stageScript, String... spriteNamesAndScripts) throws Exception {
    StringBuilder sprites = new StringBuilder();
    // Files.copy does not overwrite, so this method can run only once per folder.
    Files.copy(new File("example/ball.png").toPath(), folder.resolve("c.png"));
    // Arguments come in name and script pairs. An odd count runs past the array's end.
    for (int i = 0; i < spriteNamesAndScripts.length; i += 2) {
      String name = spriteNamesAndScripts[i];
      Files.writeString(folder.resolve(name + ".txt"), spriteNamesAndScripts[i + 1]);
      // x is the pair's offset times 50, so the first sprite stands at 0 and the second at 100.
      sprites.append(i == 0 ? "" : ",").append("{\"name\":\"").append(name).append("\",\"script\":\"").append(name)
          .append(".txt\",\"costumes\":[\"c.png\"],\"x\":").append(i * 50).append('}');
    }
    Files.writeString(folder.resolve("stage.txt"), stageScript);
    // Other tests patch this exact text, so its layout is relied on.
    Files.writeString(folder.resolve("project.json"), "{\"name\":\"T\",\"stage\":{\"name\":\"Stage\",\"script\":\"stage.txt\","
        + "\"costumes\":[\"c.png\"]},\"sprites\":[" + sprites + "]}");
    return folder.toFile();
  }

  public RunnerTestSupport(File projectFolder) throws Exception {
    BasicErrorTracker compileErrors = new BasicErrorTracker();
    // compile returns null when there are errors, which the assertion turns into a failure showing
    // them.
    GAppBuild build = GAppProjectCompiler.compile(GlitterProjectBundle.load(projectFolder), compileErrors, m -> { },
        AlgorithmCallback.NULL_CALLBACK);
    assertNotNull(build, BuildTestSupport.errorList(compileErrors));
    BPAppProject blueprint = build.createBlueprint(compileErrors, AlgorithmCallback.NULL_CALLBACK);
    assertNotNull(blueprint, BuildTestSupport.errorList(compileErrors));
    SimpleLogger logger = new SimpleLogger() {
      public void log(String text) { console.append(text).append('\n'); }
      public void logError(String message) { console.append(message).append('\n'); }
      public void logException(String message, Exception e) { console.append(message).append('\n'); }
    };
    DebugInfoTracker debug = marks -> { };
    // The references carry the objects created inside the FX lambda back out to this thread.
    AtomicReference<SayAskBox> speech = new AtomicReference<>();
    AtomicReference<RunnerStage> stage = new AtomicReference<>();
    onFX(() -> {
      FXStage window = new FXStage(new Stage(), new FXSpecs());
      speech.set(new SayAskBox(window.getContentElementFX()));
      stage.set(new RunnerStage(window.getContentElementFX(), 0, blueprint.getWindowWidth(), blueprint.getWindowHeight(),
          logger, e -> errors.append(e.getMark().getFileName()).append(' ').append(e.getMark().getLine()).append(':')
              .append(e.getMark().getCharacter()).append(' ').append(e.getMessage()).append('\n'), speech.get(), debug));
    });
    // Read straight after onFX, so this relies on onFX having finished the block.
    view = stage.get();
    IRAudioManager audio = new IRAudioManager(blueprint.getAllSounds());
    IRNetworkControl net = new IRNetworkControl(new org.syrabex.solar.thread.ThreadPool(), 0, 0, logger);
    // Pause and breakpoint calls record the script line of their mark.
    runner = (IRStageRunner)new IRBPBuilder(view, blueprint, 1, true, net, audio).buildFromFX(blueprint, logger,
        new StageRunnerThreadCallback() {
          public void codeRegistersPause(CompileObjectMark mark) { breaks.append("pause ").append(mark.getLine()); }
          public void codeRegistersBreakpoint(CompileObjectMark mark) { breaks.append("break ").append(mark.getLine()); }
        });
  }

  /** Runs that many frames; a breakpoint ends the run early. */
  public void frames(int count) {
    try {
      for (int i = 0; i < count; i++) {
        // One call is one frame of every running script.
        runner.primaryTimestep();
      }
    } catch (ObjectBreakpointReachedException e) {
      breaks.append(" reached");
    }
  }

  public IRObject sprite(String name) {
    return runner.findSpriteOrNull(name);
  }

  public String variable(String spriteName, int slot) {
    // A null name picks the stage.
    IRObject o = (spriteName == null) ? runner.getStage() : sprite(spriteName);
    // Slots follow declaration order, and the value is read as its text, for example "7".
    return o.getVariable(slot).getStringValue();
  }
}
