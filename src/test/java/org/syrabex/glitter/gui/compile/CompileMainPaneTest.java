/*
 * Opens the compile window for small app projects written to a temp folder, waits for its heading
 * to show, and checks the visible cards, the calls made on the main-window interface, the error
 * list, stopping, spawning and the project file's parse error.
 */
package org.syrabex.glitter.gui.compile;

import static onion.fx.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import onion.fx.FXStage;
import onion.fx.system.FXSpecs;

import org.syrabex.glitter.blueprint.BPProject;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.gui.compile.CompileMainPane.AppPaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.walnut.prefs.base.PrefsData;
import org.syrabex.solar.exceptions.FailedException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompileMainPaneTest {

  @TempDir
  Path folder;

  /** Records the main window's calls. */
  static class User implements AppPaneUserI {
    /**
     * Each callback appends a word, so a test can assert the order of calls as one string.
     */
    final StringBuilder calls = new StringBuilder();
    public void compilationStarted(GlitterProjectBundle project) { calls.append("started "); }
    /**
     * Records the sprite count of the build handed on for spawning.
     */
    public void requestSpawnFX(GAppBuild build) { calls.append("spawn ").append(build.getNumberOfSprites()).append(' '); }
    public void requestSpawnTextCopyFX(String title, String text) { }
    public void compilationFinished(GlitterProjectBundle currentProject, GAppBuild build) { calls.append("finished "); }
    public void compilationHalted(GlitterProjectBundle project) { calls.append("halted "); }
    public void compilationFailed(GlitterProjectBundle project, Exception e) { calls.append("failed "); }
    public void buildErrorsFound(GlitterProjectBundle project) { calls.append("errors "); }
    public void buildClosedFX() { calls.append("closed "); }
    public void requestSpawnBPFX(BPProject bprintcopy) { }
  }

  static void write(Path folder, String name, String text) throws IOException {
    Files.writeString(folder.resolve(name), text);
  }

  /**
   * One stage and one sprite, Cat; a null script leaves cat.txt unwritten, which makes the compile
   * fail on that file.
   */
  static void writeProject(Path folder, String spriteScript) throws IOException {
    write(folder, "project.json", "{\"name\":\"T\",\"stage\":{\"name\":\"Stage\",\"script\":\"stage.txt\"},"
        + "\"sprites\":[{\"name\":\"Cat\",\"script\":\"cat.txt\"}]}");
    write(folder, "stage.txt", "");
    if (spriteScript != null) {
      write(folder, "cat.txt", spriteScript);
    }
  }

  /** Opens the pane on the project, compiles it and returns the compile window once it settles. */
  static Stage compile(File projectFolder, User user, String expectedHeading) throws Exception {
    return compile(projectFolder, user, expectedHeading, false);
  }

  /**
   * Everything up to pressing Stop runs in one FX task, so Stop fires right after the compile
   * starts; the compile window is the window whose owner is the main stage.
   */
  static Stage compile(File projectFolder, User user, String expectedHeading, boolean pressStop) throws Exception {
    AtomicReference<Stage> dialog = new AtomicReference<>();
    onFX(() -> {
      FXStage main = new FXStage(new Stage(), new FXSpecs());
      new CompileMainPane(GlitterProjectBundle.load(projectFolder), false, main, user, hub).startCompileFX(hub.getThreads());
      dialog.set((Stage) Window.getWindows().stream().filter(w -> ((Stage) w).getOwner() == main.getBaseFX()).findFirst().get());
      if (pressStop) {
        ((Button) find(dialog.get().getScene().getRoot(), n -> n instanceof Button && "Stop Compile".equals(((Button) n).getText()))).fire();
      }
    });
    // Each round sleeps, then runs an empty FX task so queued UI updates land before the heading
    // is checked again; after 100 rounds the window is returned as it stands.
    for (int i = 0; i < 100 && !findText(dialog.get().getScene().getRoot(), expectedHeading); i++) {
      Thread.sleep(50);
      onFX(() -> { });
    }
    return dialog.get();
  }

  /**
   * Shared by all tests and by the MPU test; it keeps the last compile errors, which one test
   * reads.
   */
  static final ApplicationHub hub = new ApplicationHub(new PrefsData());

  /** The nodes a node holds, split pane items and tab contents too (their skins may not exist yet). */
  static List<Node> children(Node node) {
    if (node instanceof SplitPane) {
      return ((SplitPane) node).getItems();
    }
    if (node instanceof TabPane) {
      return ((TabPane) node).getTabs().stream().map(Tab::getContent).collect(Collectors.toList());
    }
    // Anything that is not a Parent has no children here.
    return node instanceof Parent ? ((Parent) node).getChildrenUnmodifiable() : List.of();
  }

  /**
   * Depth first, parent before children; returns the first match or null.
   */
  static Node find(Node node, Predicate<Node> test) {
    if (test.test(node)) {
      return node;
    }
    return children(node).stream().map(n -> find(n, test)).filter(n -> n != null).findFirst().orElse(null);
  }

  /** Whether a label or text run shows the text: it and all that hold it are visible. */
  static boolean findText(Node root, String text) {
    return find(root, node -> {
      // Only labels and text runs count, compared after stripping surrounding whitespace.
      String shown = node instanceof Label ? ((Label) node).getText() : node instanceof Text ? ((Text) node).getText() : null;
      boolean visible = shown != null && text.equals(shown.strip());
      // Walks from the node up through each parent; any hidden one makes the text count as not
      // shown.
      for (Node n = node; visible && n != null; n = n.getParent()) {
        visible &= n.isVisible();
      }
      return visible;
    }) != null;
  }

  @Test
  void headingAndCardFollowASuccessfulCompile() throws Exception {
    writeProject(folder, "");
    User user = new User();
    Parent root = compile(folder.toFile(), user, "Build ready").getScene().getRoot();
    assertTrue(findText(root, "Build ready"));
    assertTrue(findText(root, "Compile successful"));
    // A clean compile reports start and finish only, with no error callback.
    assertEquals("started finished ", user.calls.toString());
  }

  @Test
  void headingAndCardFollowAFailedCompileAndTheErrorNamesItsFile() throws Exception {
    writeProject(folder, null);
    User user = new User();
    // cat.txt is missing, so the heading should turn to the build-errors text.
    Stage dialog = compile(folder.toFile(), user, CompileMainPane.BUILD_ERRORS_HEADING_TEXT);
    Parent root = dialog.getScene().getRoot();
    assertTrue(findText(root, CompileMainPane.BUILD_ERRORS_HEADING_TEXT));
    assertTrue(findText(root, "Compile failed"));
    assertEquals("started errors ", user.calls.toString());
    assertTrue(((ListView<?>) find(root, n -> n instanceof ListView)).getItems().get(0).toString().contains("cat.txt line 0"));
    // A close request on the window calls buildClosedFX and leaves it hidden.
    onFX(() -> dialog.fireEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSE_REQUEST)));
    assertEquals("started errors closed ", user.calls.toString());
    // The hub kept the errors after the window closed.
    assertEquals("cat.txt", hub.getLastAppCompileErrors()[0].getMark().getFileName());
    assertTrue(!dialog.isShowing());
  }

  @Test
  void stopCompileHaltsTheRunningCompile() throws Exception {
    // Three thousand sprites sharing cat.txt give the compile enough work to still be running when
    // Stop fires.
    StringBuilder sprites = new StringBuilder();
    for (int i = 0; i < 3000; i++) {
      sprites.append(i == 0 ? "" : ",").append("{\"name\":\"S").append(i).append("\",\"script\":\"cat.txt\"}");
    }
    // The stage uses cat.txt too, so no other script file is needed.
    write(folder, "project.json", "{\"name\":\"T\",\"stage\":{\"name\":\"Stage\",\"script\":\"cat.txt\"},\"sprites\":[" + sprites + "]}");
    write(folder, "cat.txt", "");
    User user = new User();
    Parent root = compile(folder.toFile(), user, CompileMainPane.BUILD_HALTED_HEADING_TEXT, true).getScene().getRoot();
    assertTrue(findText(root, CompileMainPane.BUILD_HALTED_HEADING_TEXT));
    assertEquals("started halted ", user.calls.toString());
  }

  @Test
  void brokenProjectFileGivesAReadableError() throws Exception {
    // Truncated JSON, cut off after "stage".
    write(folder, "project.json", "{\"name\": \"T\", \"stage\": ");
    FailedException e = assertThrows(FailedException.class, () -> GlitterProjectBundle.load(folder.toFile()));
    // The message begins with a fixed heading line and then the project file's name.
    assertTrue(e.getMessage().startsWith("The project file is broken:\nproject.json"), e.getMessage());
  }

  @Test
  void spawnHandsTheBuildOnAndAnAppProjectHasNoExporters() throws Exception {
    writeProject(folder, "");
    User user = new User();
    Parent root = compile(folder.toFile(), user, "Build ready").getScene().getRoot();
    // Both buttons fire in one FX task; Spawn passes the one-sprite build on.
    onFX(() -> {
      ((Button) find(root, n -> n instanceof Button && "Spawn".equals(((Button) n).getText()))).fire();
      ((Button) find(root, n -> n instanceof Button && "Run Exporters".equals(((Button) n).getText()))).fire();
    });
    assertEquals("started finished spawn 1 ", user.calls.toString());
    // An empty task lets queued work run before the text area is read, which must say that an app
    // project has no exporters.
    onFX(() -> { });
    onFX(() -> assertTrue(((javafx.scene.control.TextArea) find(root, n -> n instanceof javafx.scene.control.TextArea))
        .getText().contains("This project has no exporters")));
  }
}
