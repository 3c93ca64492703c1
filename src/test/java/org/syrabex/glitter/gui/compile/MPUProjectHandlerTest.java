/*
 * Compiles MPU projects: the example-mpu folder through the compile window into the MPU runner
 * pane, and a small board script whose misuses of led must each give an error.
 */
package org.syrabex.glitter.gui.compile;

import static onion.fx.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;
import javafx.stage.Window;

import onion.fx.FXStage;
import onion.fx.system.FXSpecs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.syrabex.glitter.mpu.compiled.GMPUBuild;
import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.compiling.BuildTestSupport;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.language.BasicErrorTracker;

/** MPU projects: compiled in the board's environment and shown in the MPU runner pane. */
class MPUProjectHandlerTest {

  @TempDir
  Path folder;

  @Test
  void theExampleCompilesAndGeneratesIntoTheMPURunner() throws Exception {
    StringBuffer status = new StringBuffer();
    AtomicReference<Parent> root = new AtomicReference<>();
    onFX(() -> {
      FXStage main = new FXStage(new Stage(), new FXSpecs());
      // Status text goes into the buffer; the other two callbacks do nothing here.
      TargetWindowUser.Links links = new TargetWindowUser.Links(main, CompileMainPaneTest.hub, status::append,
          (title, text) -> { }, () -> { });
      new CompileMainPane(new MPUGlitterProjectBundle(GlitterProjectBundle.load(new File("example-mpu"))), false, main,
          new TargetWindowUser.MPU(links), CompileMainPaneTest.hub).startCompileFX(CompileMainPaneTest.hub.getThreads());
      // The compile window is the one owned by the main stage.
      root.set(Window.getWindows().stream().filter(w -> ((Stage) w).getOwner() == main.getBaseFX()).findFirst().get()
          .getScene().getRoot());
    });
    // Polls about five seconds, running an empty FX task each round so UI updates land.
    for (int i = 0; i < 100 && !CompileMainPaneTest.findText(root.get(), "Build ready"); i++) {
      Thread.sleep(50);
      onFX(() -> { });
    }
    // Both status messages arrive with no separator between them.
    assertEquals("Example MPU: compilingExample MPU: build ready", status.toString());
    // The regenerate button is found by its tooltip text.
    onFX(() -> ((Button) CompileMainPaneTest.find(root.get(), n -> n instanceof Button && ((Button) n).getTooltip() != null
        && "(Re)generate".equals(((Button) n).getTooltip().getText()))).fire());
    // The runner's console is the first TextArea found in the window.
    TextArea console = (TextArea) CompileMainPaneTest.find(root.get(), n -> n instanceof TextArea);
    for (int i = 0; i < 100 && !console.getText().contains("Debug mark"); i++) {
      Thread.sleep(50);
      onFX(() -> { });
    }
    assertTrue(CompileMainPaneTest.findText(root.get(), "MPU RUNNER"));
    assertTrue(console.getText().endsWith("Built the board's program with 1 message(s)\nDebug mark at board.txt:8:5\n"),
        console.getText());
  }

  @Test
  void ledUsedAsAMethodASceneOrANewObjectGetsTheEnvironmentsErrors() throws Exception {
    Files.writeString(folder.resolve("project.json"),
        "{\"name\":\"T\",\"kind\":\"mpu\",\"stage\":{\"name\":\"Board\",\"script\":\"board.txt\"}}");
    // led is used as an object with a method, as a scene name and as a class for new.
    Files.writeString(folder.resolve("board.txt"), "when flag {\n  led.on();\n  goToScene(\"led\");\n  new led();\n}\n");
    BasicErrorTracker errors = new BasicErrorTracker();
    // The errors make the compile return null.
    assertNull(GMPUBuild.compile(new MPUGlitterProjectBundle(GlitterProjectBundle.load(folder.toFile())), errors,
        m -> { }, AlgorithmCallback.NULL_CALLBACK));
    // Each misuse gives one error with line and column, in script order.
    assertEquals("board.txt 2:7 No method named \"on\" was found\n"
        + "board.txt 3:3 This expression is not a scene\n"
        + "board.txt 4:3 This expression does not name a sprite, so no new object can be made from it",
        BuildTestSupport.errorList(errors));
  }
}
