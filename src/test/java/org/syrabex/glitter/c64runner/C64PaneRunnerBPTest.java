/*
 * Compiles C64 projects, either the example-c64 folder or a one-script project in a temp folder,
 * and checks the runner pane's memory, its key handling, the errors for app-only commands and the
 * bytes of an exported .prg file.
 */
package org.syrabex.glitter.c64runner;

import static onion.fx.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import onion.fx.FXStage;
import onion.fx.system.FXSpecs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.glitter.c64.blueprint.C64PrgExporter;
import org.syrabex.glitter.c64.compiled.GC64Build;
import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.compiling.BuildTestSupport;
import org.syrabex.glitter.walnut.prefs.base.PrefsData;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.BasicErrorTracker;

/** C64 projects from the compile to the emulator stand-in's memory and the exported .prg. */
class C64PaneRunnerBPTest {

  @TempDir
  Path folder;

  final ApplicationHub hub = new ApplicationHub(new PrefsData());
  final BasicErrorTracker errors = new BasicErrorTracker();
  /**
   * StringBuffer's synchronized appends let the test thread poll the log while the runner writes
   * to it.
   */
  final StringBuffer console = new StringBuffer();
  Stage window;
  /**
   * Every log line ends in a newline, with errors and exceptions prefixed so the console text can
   * be matched.
   */
  final SimpleLogger logger = new SimpleLogger() {
    public void log(String toLog) { console.append(toLog).append('\n'); }
    public void logError(String message) { log("ERROR:" + message); }
    public void logException(String message, Exception e) { log("EXCEPTION:" + message); }
  };

  /**
   * A null build fails the test, with the collected errors as the message.
   */
  GC64Build compile(File projectFolder) throws Exception {
    GC64Build build = GC64Build.compile(new C64GlitterProjectBundle(GlitterProjectBundle.load(projectFolder)), errors,
        m -> { }, AlgorithmCallback.NULL_CALLBACK);
    assertNotNull(build, BuildTestSupport.errorList(errors));
    return build;
  }

  /**
   * The project file names only a stage, kind c64, whose script is the given text.
   */
  GC64Build compile(String script) throws Exception {
    Files.writeString(folder.resolve("project.json"),
        "{\"name\":\"T\",\"kind\":\"c64\",\"stage\":{\"name\":\"Stage\",\"script\":\"stage.txt\"}}");
    Files.writeString(folder.resolve("stage.txt"), script);
    return compile(folder.toFile());
  }

  /**
   * Builds the pane on the FX thread and keeps its window for later lookups; a null blueprint
   * gives a runner that is never started.
   */
  C64PaneRunnerBP start(BPC64Project blueprint) throws Exception {
    AtomicReference<C64PaneRunnerBP> runner = new AtomicReference<>();
    onFX(() -> {
      window = new Stage();
      FXStage stage = new FXStage(window, new FXSpecs());
      runner.set(new C64PaneRunnerBP(stage.getContentElementFX(), () -> { }, hub, logger));
      if (blueprint != null) {
        runner.get().startFX(blueprint, logger, e -> { }, marks -> { }, false);
      }
      stage.showFX();
    });
    return runner.get();
  }

  @Test
  void theExampleStandsInMemoryFrom49152AsItsPrgFileHoldsIt() throws Exception {
    BPC64Project blueprint = compile(new File("example-c64")).createRunnableBlueprint(errors, AlgorithmCallback.NULL_CALLBACK);
    C64PaneRunnerBP runner = start(blueprint);
    // Polls up to 100 times 50 ms, five seconds, for the runner to log the SYS 49152 line.
    for (int i = 0; i < 100 && !console.toString().contains("SYS 49152"); i++) {
      Thread.sleep(50);
    }
    assertTrue(console.toString().startsWith("Target built:"), console.toString());
    File prg = folder.resolve("example.prg").toFile();
    C64PrgExporter.export(hub.getC64Compiler(), blueprint, prg, logger, AlgorithmCallback.NULL_CALLBACK);
    byte[] bytes = Files.readAllBytes(prg.toPath());
    // The first two bytes, low first, give 0x00 + 0xC0 * 256 = 49152, the address the loop below
    // checks memory from.
    assertEquals(0x00, bytes[0]);
    assertEquals(0xC0, bytes[1] & 0xFF);
    // Each later byte must equal the runner's memory at 49152 plus its offset after the two-byte
    // header.
    for (int i = 2; i < bytes.length; i++) {
      assertEquals(bytes[i] & 0xFF, runner.c64_.readMemByte(49152 + i - 2), "byte " + (i - 2));
    }
    // The flag script starts the program's one thread: "start thread" at the flag script.
    assertEquals(0x0E, bytes[2]);
  }

  @Test
  void theArrowKeysHoldTheJoystickBitsOfPort2Down() throws Exception {
    C64PaneRunnerBP runner = start(null);
    AtomicReference<Label> screen = new AtomicReference<>();
    onFX(() -> {
      // The screen is the first node with the label style class; key events fired at it reach the
      // runner.
      screen.set((Label) window.getScene().getRoot().lookup(".label"));
      Event.fireEvent(screen.get(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.UP, false, false, false, false));
      Event.fireEvent(screen.get(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.CONTROL, false, false, false, false));
    });
    // Up and Control held clear bits 1 and 16: 0xFF & ~17 = 0xEE.
    assertEquals(0xFF & ~(1 | 16), runner.c64_.readMemByte(56320));
    onFX(() -> Event.fireEvent(screen.get(), new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.UP, false, false, false, false)));
    // Releasing Up sets bit 1 again, so only bit 16 stays clear: 0xEF.
    assertEquals(0xFF & ~16, runner.c64_.readMemByte(56320));
  }

  @Test
  void anAppCommandIsReportedWhereItIsGeneratedAndTheBuilderRefusesIt() throws Exception {
    GC64Build build = compile("when flag {\n  poke(1024, 1);\n  say(\"hi\");\n}\n");
    // say is not allowed in a c64 stage, so no runnable blueprint is made and the error names its
    // file and position.
    assertNull(build.createRunnableBlueprint(errors, AlgorithmCallback.NULL_CALLBACK));
    assertEquals("stage.txt 0:0 Unexpected app usage in c64 stage: saySimple", BuildTestSupport.errorList(errors));
    // The plain blueprint is still built, and starting it makes the runner log the failure with
    // its place.
    start(build.createBlueprint(errors, AlgorithmCallback.NULL_CALLBACK));
    assertTrue(console.toString().startsWith("Failed execution:\nERROR:stage.txt line 0, character 0: Unexpected app usage"),
        console.toString());
  }

  @Test
  void fileVariablesStartWithWhatTheRootLevelLeftInThem() throws Exception {
    // x is 20 and y, computed at root level as x * 3, is 60.
    BPC64Project blueprint = compile("int x = 20;\nint y = x * 3;\nwhen flag {\n  poke(1024, y);\n}\n")
        .createRunnableBlueprint(errors, AlgorithmCallback.NULL_CALLBACK);
    File prg = folder.resolve("t.prg").toFile();
    C64PrgExporter.export(hub.getC64Compiler(), blueprint, prg, logger, AlgorithmCallback.NULL_CALLBACK);
    byte[] bytes = Files.readAllBytes(prg.toPath());
    // The file ends with both variables as two bytes, low byte first: 20 0 and 60 0; only the low
    // bytes are masked to unsigned.
    assertEquals("20 0 60 0", (bytes[bytes.length - 4] & 0xFF) + " " + bytes[bytes.length - 3] + " "
        + (bytes[bytes.length - 2] & 0xFF) + " " + bytes[bytes.length - 1]);
  }
}
