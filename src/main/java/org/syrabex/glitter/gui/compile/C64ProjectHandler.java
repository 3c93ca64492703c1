package org.syrabex.glitter.gui.compile;

import java.io.File;

import onion.fx.FXElement;

import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.glitter.c64.blueprint.C64PrgExporter;
import org.syrabex.glitter.c64.blueprint.C64ProjectBPReader;
import org.syrabex.glitter.c64.compiled.GC64Build;
import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.c64runner.C64PaneRunnerBP;
import org.syrabex.glitter.gui.compile.CompileMainPane.C64PaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler.MessageOutputI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.thread.TaskInterface;

/**
 * The compile pane's handler for a C64 project: the stage's script compiled, generated into the
 * emulator pane's runner, and exported as a .prg file.
 */
public class C64ProjectHandler extends StageTargetProjectHandler<C64GlitterProjectBundle, GC64Build, BPC64Project> {

  /** Given when the pane makes its exporters, before any compile ends. */
  private SimpleLogger exportLogger_;
  private TaskInterface exportTask_;

  public C64ProjectHandler(C64GlitterProjectBundle project, C64PaneUserI user, ApplicationHub hub) {
    super(project, user, "C64", hub, GC64Build::compile);
  }

  /** The blueprint is checked for what only an app can run before the runner gets it. */
  @Override
  protected BPC64Project createBlueprint(GC64Build build, ErrorTracker errors, MessageOutputI messages,
      AlgorithmCallback callback) throws AlgorithmHaltedException {
    final BPC64Project blueprint = build.createRunnableBlueprint(errors, callback);
    if (blueprint == null) {
      messages.appendMessage("The script uses what the C64 cannot run; see the errors");
    }
    return blueprint;
  }

  /** Writes the generated program as a .prg file named after the project into its folder. */
  @Override
  public void exportAllCurrentFX() {
    final BPC64Project blueprint = getCurrentBlueprint();
    if (blueprint == null) {
      exportLogger_.log("Generate the program first: the exporter writes what the runner loads");
      return;
    }
    final File file = new File(getProject().getFolder(), getProject().getName() + ".prg");
    exportTask_ = getHub().getThreads().doTask(
        callback -> C64PrgExporter.export(getHub().getC64Compiler(), blueprint, file, exportLogger_, callback));
  }

  @Override
  public RunnerPanelI createRunnerPane(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    final C64PaneRunnerBP runner = new C64PaneRunnerBP(target, () -> generateCurrentFX(parent), getHub(), outputLogger);
    return useRunner(runner, runner::startFX);
  }

  @Override
  public ExportPanelI createExportPanel(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    exportLogger_ = outputLogger;
    target.setAsLabel("PRG file: writes " + getProject().getName() + ".prg, to load at "
        + C64ProjectBPReader.LOAD_ADDRESS + ", into " + getProject().getFolder());
    return () -> {
      if (exportTask_ != null) {
        exportTask_.stopTask();
      }
    };
  }
}
