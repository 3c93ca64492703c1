/*
 * Starts the JavaFX application, loads the preferences and the project folder named by the first
 * argument, and builds a form holding a commands menu and a status label. The menu's items open a
 * compile pane chosen by the project's kind, import Scratch 3 archives on a worker thread, or
 * quit. Work done off the FX thread reports back through Platform.runLater, often by way of
 * showStatus. The compile callbacks update the status, and a spawn request builds a blueprint on a
 * worker and then opens a runner window. A project import opens one more MainWindow by calling
 * start directly, so importedFolderOrNull_ takes the place of the launch arguments.
 */
package org.syrabex.glitter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import onion.fx.FXBorderPane;
import onion.fx.FXFlowLayout;
import onion.fx.FXLabel;
import onion.fx.FXMenuButton;
import onion.fx.FXSimpleFormPanel;
import onion.fx.FXStage;
import onion.fx.system.FXSpecs;

import org.syrabex.glitter.blueprint.BPAppProject;
import org.syrabex.glitter.blueprint.BPProject;
import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.general.SimpleAppError;
import org.syrabex.glitter.gui.compile.CompileMainPane;
import org.syrabex.glitter.gui.compile.CompileMainPane.AppPaneUserI;
import org.syrabex.glitter.gui.compile.TargetWindowUser;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.internalrunner.AppPaneRunnerBP;
import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.s3import.S3ImportJob;
import org.syrabex.glitter.walnut.prefs.base.PrefsData;
import org.syrabex.glitter.walnut.project.base.AppProjectData;
import org.syrabex.solar.exceptions.FailedException;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

/** The program's start: opens the main window on the project folder given as the argument. */
public class MainWindow extends Application implements AppPaneUserI {

  /** The preferences file; a missing one gives the defaults. */
  private static final File PREFS_FILE = new File(System.getProperty("user.home"), ".script-game-tool-prefs.json");

  private FXStage stage_;
  private ApplicationHub hub_;
  /**
   * Null when loading failed; then only the project import and Quit are offered.
   */
  private GlitterProjectBundle project_;
  private FXLabel status_;
  /** The folder of a window opened on an imported project; null for the window the start opens. */
  private File importedFolderOrNull_;

  public static void main(String[] args) {
    launch(MainWindow.class, args);
  }

  @Override
  public void start(Stage primaryStage) throws IOException {
    // A window opened after an import has no launch arguments of its own, so the imported folder
    // serves as its one argument.
    List<String> args = (importedFolderOrNull_ == null) ? getParameters().getRaw()
        : List.of(importedFolderOrNull_.getPath());
    // With no argument, the current working folder is opened.
    File projectFolder = new File(args.isEmpty() ? "." : args.get(0)).getAbsoluteFile();
    // Each window gets a fresh hub, which reads the same preferences file.
    hub_ = new ApplicationHub(PrefsData.readFrom(PREFS_FILE, new GeneralCommonErrorOutput(PREFS_FILE.getName(), new BasicErrorTracker())));
    stage_ = new FXStage(primaryStage, new FXSpecs());
    FXSimpleFormPanel form = stage_.getContentElementFX().setAsSimpleFormPanel(new Insets(8), HPos.RIGHT);
    FXMenuButton commands = form.newElement("Project " + projectFolder.getName()).setAsMenuButton("Commands");
    commands.setToolTip("What to do with the project");
    status_ = form.newElement("Status").setAsLabel("");
    // A load failure leaves project_ null and puts the message in the status, and the window still
    // opens so that a project can be imported.
    try {
      project_ = GlitterProjectBundle.load(projectFolder);
      status_.setText(project_.getName() + " is open");
      commands.addItem("Compile", () -> openCompilePane(false));
      commands.addItem("Compile (debug)", () -> openCompilePane(true));
      commands.addSeparator();
    } catch (FailedException e) {
      status_.setText(e.getMessage());
    }
    commands.addItem("Import Scratch 3 project...", () -> importScratchFX(false));
    // A sprite import needs an open project to add the sprite to.
    if (project_ != null) {
      commands.addItem("Import Scratch 3 sprite...", () -> importScratchFX(true));
    }
    commands.addItem("Quit", Platform::exit);
    stage_.setTitleFX(projectFolder.getName()).showFX();
  }

  /** The project's kind, named in its file, picks the compile pane's target. */
  private void openCompilePane(boolean debugMode) {
    try {
      CompileMainPane pane;
      TargetWindowUser.Links links = new TargetWindowUser.Links(stage_, hub_, this::showStatus,
          this::requestSpawnTextCopyFX, this::buildClosedFX);
      // C64 and MPU projects are wrapped in their own bundle, and their callbacks go through a
      // TargetWindowUser. Any other kind uses this window as the pane's user.
      switch (project_.getData().getKindValue()) {
        case AppProjectData.KIND_C64:
          pane = new CompileMainPane(new C64GlitterProjectBundle(project_), debugMode, stage_, new TargetWindowUser.C64(links), hub_);
          break;
        case AppProjectData.KIND_MPU:
          pane = new CompileMainPane(new MPUGlitterProjectBundle(project_), debugMode, stage_, new TargetWindowUser.MPU(links), hub_);
          break;
        default:
          pane = new CompileMainPane(project_, debugMode, stage_, this, hub_);
      }
      // The compile is handed the hub's threads to run on.
      pane.startCompileFX(hub_.getThreads());
    } catch (FailedException e) {
      status_.setText(e.getMessage());
    }
  }

  /**
   * Asks for a Scratch 3 archive (and for a project, the folder to write it to) and imports it on
   * a worker. A new project opens in a window of its own; a sprite joins the open project.
   */
  private void importScratchFX(boolean isSprite) {
    FileChooser chooser = new FileChooser();
    chooser.setTitle(isSprite ? "Import Scratch 3 sprite" : "Import Scratch 3 project");
    chooser.getExtensionFilters().add(isSprite ? new FileChooser.ExtensionFilter("Scratch 3 sprite", "*.sprite3")
        : new FileChooser.ExtensionFilter("Scratch 3 project", "*.sb3"));
    // A cancelled dialog gives null, which skips the folder dialog and the import.
    File file = chooser.showOpenDialog(stage_.getBaseFX());
    DirectoryChooser folderChooser = new DirectoryChooser();
    folderChooser.setTitle("Folder for the new project");
    // The folder dialog is shown only for a whole project, since a sprite goes into the open
    // project.
    File folder = (file == null || isSprite) ? null : folderChooser.showDialog(stage_.getBaseFX());
    if (file != null && (isSprite || folder != null)) {
      status_.setText("Importing " + file.getName());
      // The import runs on a worker, and both outcomes return to the FX thread before touching the
      // label or the stage.
      hub_.getThreads().doTask(callback -> {
        try {
          GlitterProjectBundle imported = isSprite ? S3ImportJob.importSprite(file, project_, hub_)
              : S3ImportJob.importProject(file, folder, hub_);
          Platform.runLater(() -> showImportFX(file, imported, isSprite));
        } catch (FailedException e) {
          Platform.runLater(() -> {
            status_.setText(e.getMessage());
            // Resizes the window to fit the status text, which may be longer now.
            stage_.getBaseFX().sizeToScene();
          });
        }
      });
    }
  }

  /** The import's errors, from the hub, are shown in a window of their own. */
  private void showImportFX(File file, GlitterProjectBundle imported, boolean isSprite) {
    // The error count shown comes from the hub's last compile errors, read after the import
    // finished.
    SimpleAppError[] errors = hub_.getLastAppCompileErrors();
    status_.setText(file.getName() + " imported, " + errors.length + " import error(s)");
    stage_.getBaseFX().sizeToScene();
    if (errors.length > 0) {
      StringBuilder text = new StringBuilder();
      for (SimpleAppError e : errors) {
        // Each error line reads as file name, line, colon and message.
        text.append(e.getMark().getFileName()).append(' ').append(e.getMark().getLine()).append(": ").append(e.getMessage()).append('\n');
      }
      requestSpawnTextCopyFX("Scratch 3 import errors", text.toString());
    }
    if (!isSprite) {
      // Built by calling start directly instead of through launch, so the folder must be set on
      // the new window before start runs.
      MainWindow window = new MainWindow();
      window.importedFolderOrNull_ = imported.getFolder();
      try {
        window.start(new Stage());
      } catch (IOException e) {
        status_.setText("Cannot open " + imported.getFolder() + ": " + e.getMessage());
      }
    }
  }

  private void showStatus(String text) {
    // Posted to the FX thread so that compile callbacks and workers may call this from any thread.
    Platform.runLater(() -> status_.setText(text));
  }

  @Override
  public void compilationStarted(GlitterProjectBundle project) {
    showStatus("Compiling " + project.getName());
  }

  /** A fresh blueprint of the build, made on a worker thread, in a runner window of its own. */
  @Override
  public void requestSpawnFX(GAppBuild build) {
    hub_.getThreads().doTask(callback -> {
      BasicErrorTracker errors = new BasicErrorTracker();
      // A null blueprint means the build had errors, which are collected in the tracker.
      BPAppProject blueprint = build.createBlueprint(errors, callback);
      if (blueprint != null) {
        Platform.runLater(() -> requestSpawnBPFX(blueprint));
      } else {
        showStatus(project_.getName() + ": the spawned build has errors");
      }
    });
  }

  @Override
  public void requestSpawnTextCopyFX(String title, String text) {
    // Shares the main stage's specs, and initOwner ties the window to the main stage.
    FXStage window = new FXStage(new Stage(), stage_.getSpecs());
    window.getContentElementFX().setTextArea(80, 25).setTextFX(text);
    window.getBaseFX().initOwner(stage_.getBaseFX());
    window.setTitleFX(title).showFX();
  }

  @Override
  public void compilationFinished(GlitterProjectBundle currentProject, GAppBuild build) {
    showStatus(currentProject.getName() + ": build ready");
  }

  @Override
  public void compilationHalted(GlitterProjectBundle project) {
    showStatus(project.getName() + ": compile halted");
  }

  @Override
  public void compilationFailed(GlitterProjectBundle project, Exception e) {
    showStatus(project.getName() + ": compile failed: " + e.getMessage());
  }

  @Override
  public void buildErrorsFound(GlitterProjectBundle project) {
    showStatus(project.getName() + ": errors found");
  }

  @Override
  public void buildClosedFX() {
    // Sets the label directly, unlike showStatus, so this must be called on the FX thread.
    status_.setText(project_.getName() + " is open");
  }

  /** The runner window: the run with its flag, pause/play and stop; closing it stops the run. */
  @Override
  public void requestSpawnBPFX(BPProject bprintcopy) {
    FXStage window = new FXStage(new Stage(), stage_.getSpecs());
    FXBorderPane area = window.getContentElementFX().setBorderLayout();
    // A one-element holder for the runner, which the buttons and the hide handler read.
    AppPaneRunnerBP[] runner = new AppPaneRunnerBP[1];
    FXFlowLayout controls = area.createSouthElement().setFlowLayoutLeftToRightStandardInsets();
    runner[0] = new AppPaneRunnerBP(area.createCenterElement(), new AppPaneRunnerBP.PaneRunnerUser() {
      public void generateRequestedFX() {
      }

      public void pauseStateChangedFX(boolean value) {
        // The title shows "(paused)" only while the run is paused.
        window.setTitleFX(project_.getName() + (value ? " (paused)" : ""));
      }
    }, hub_.getThreads(), hub_);
    // These method references bind to runner[0] when they are created, so they must come after its
    // assignment.
    controls.newElement().setAsButton("Flag", runner[0]::doGreenFlagFX);
    controls.newElement().setAsButton("Pause/play", runner[0]::doPausePlayFX);
    controls.newElement().setAsButton("Stop", runner[0]::doStopFX);
    FXLabel output = controls.newElement().setAsLabel("");
    SimpleLogger logger = new SimpleLogger() {
      public void log(String text) {
        // Only the latest line stays visible, because each log call replaces the label's text on
        // the FX thread.
        Platform.runLater(() -> output.setText(text));
      }

      public void logError(String message) {
        log("ERROR:" + message);
      }

      public void logException(String message, Exception e) {
        log("EXCEPTION:" + message + "(" + e.getMessage() + ")");
      }
    };
    // Runtime errors go to the logger as errors, and marks are ignored.
    runner[0].startFX(bprintcopy, logger, error -> logger.logError(error.getMessage()), marks -> { }, false);
    // Hiding the window clears the runner, which ends the run.
    window.getBaseFX().setOnHidden(e -> runner[0].clearCurrentFX());
    // The stage is added once the run starts, after the window is sized, so room is kept for it.
    ((Region)window.getBaseFX().getScene().getRoot()).setPrefSize(bprintcopy.getWindowWidth() + 40,
        bprintcopy.getWindowHeight() + 140);
    window.setTitleFX(project_.getName()).showFX();
  }
}
