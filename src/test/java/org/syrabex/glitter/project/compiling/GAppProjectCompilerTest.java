/*
 * Compiles small projects written into a temp folder, or the bundled example, as the compile pane
 * would. Tests check the build's counts, the console's progress lines, costume choices in the
 * blueprint, what debug statements print while the blueprint is made, and the exact error text
 * with its place. The error tracker and console are fields, so every compile within one test adds
 * to them. That is why a second failing compile is checked with endsWith.
 */
package org.syrabex.glitter.project.compiling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.syrabex.glitter.blueprint.ExecuteBlueprintAppProjectSpecificData;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.compiled.env.GProjectRuntimeEnvironment;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.language.BasicErrorTracker;

/** The app project compile, as the compile pane runs it, on small projects. */
class GAppProjectCompilerTest {

  @TempDir
  Path folder;

  final BasicErrorTracker errors = new BasicErrorTracker();
  final StringBuilder console = new StringBuilder();

  GAppBuild compile(File projectFolder) throws Exception {
    // Each progress line from the compiler goes to the console with a newline.
    return GAppProjectCompiler.compile(GlitterProjectBundle.load(projectFolder), errors,
        m -> console.append(m).append('\n'), AlgorithmCallback.NULL_CALLBACK);
  }

  /** A project of the stage and the sprites Cat and Dog with the given scripts. */
  GAppBuild compile(String stage, String cat, String dog) throws Exception {
    // No costumes are listed, so the sprites in these projects have none.
    Files.writeString(folder.resolve("project.json"), "{\"name\":\"T\",\"stage\":{\"name\":\"Stage\",\"script\":\"stage.txt\"},"
        + "\"sprites\":[{\"name\":\"Cat\",\"script\":\"cat.txt\"},{\"name\":\"Dog\",\"script\":\"dog.txt\"}]}");
    Files.writeString(folder.resolve("stage.txt"), stage);
    Files.writeString(folder.resolve("cat.txt"), cat);
    Files.writeString(folder.resolve("dog.txt"), dog);
    return compile(folder.toFile());
  }

  /** Each error as "file line:character text", one a line. */
  String errorList() {
    return BuildTestSupport.errorList(errors);
  }

  /** Compiles Cat's script, makes the blueprint of the build and returns what debug printed meanwhile. */
  String debugOutput(String cat) throws Exception {
    // Only Cat has code; the stage and Dog are empty.
    GAppBuild build = compile("", cat, "");
    assertNotNull(build, errorList());
    return BuildTestSupport.makeBlueprint(build, errors);
  }

  @Test
  void theExampleProjectCompilesToABuild() throws Exception {
    GAppBuild build = compile(new File("example"));
    assertNotNull(build, errorList());
    assertEquals(2, build.getNumberOfSprites());
    // Two sprites plus the stage make three objects.
    assertEquals(3, build.getNumberOfObjects());
    assertTrue(console.toString().contains("Parsing Ball (ball.txt)\n"), console.toString());
    // The console's last line reports the stage, the sprite count and the message count.
    assertTrue(console.toString().endsWith("Built the stage, 2 sprite(s) and " + build.getNumberOfMessages() + " message(s)\n"),
        console.toString());
  }

  @Test
  void rootLevelMacroStatementsChangeTheFirstCostumeAndBackdrop() throws Exception {
    Files.writeString(folder.resolve("project.json"), "{\"name\":\"T\",\"stage\":{\"name\":\"Stage\",\"script\":\"stage.txt\","
        + "\"costumes\":[\"day.png\",\"night.png\"]},\"sprites\":[{\"name\":\"Cat\",\"script\":\"cat.txt\","
        + "\"costumes\":[\"a.png\",\"b.png\",\"c.png\"]}]}");
    Files.writeString(folder.resolve("stage.txt"), "nextBackdrop();");
    Files.writeString(folder.resolve("cat.txt"), "nextCostume(); nextCostume();");
    GAppBuild build = compile(folder.toFile());
    assertNotNull(build, errorList());
    GProjectRuntimeEnvironment runtime = new GProjectRuntimeEnvironment();
    ExecuteBlueprintProjectData projectData = build.createProjectData(errors);
    ExecuteBlueprintAppProjectSpecificData appData = build.createAppSpecificData();
    // One nextBackdrop at root level selects backdrop index 1. Cat's two nextCostume calls select
    // index 2 out of three.
    assertEquals(1, build.getStage().createToBPExport(runtime, projectData, appData, AlgorithmCallback.NULL_CALLBACK)
        .getCurrentCostumeIndex().getValue());
    assertEquals(2, build.getSprites()[0].createToBPExport(runtime, projectData, appData, AlgorithmCallback.NULL_CALLBACK)
        .getCurrentCostumeIndex());
  }

  @Test
  void multiplicationBindsTighterThanAdditionAndComparisonLooserStill() throws Exception {
    // Expected output: 2 + 3 * 4 = 14 and (2 + 3) * 4 = 20. 10 - 4 - 3 groups from the left,
    // giving 3. The < is taken before &&, giving true.
    String printed = debugOutput("when flag { debug(2 + 3 * 4, \" \", (2 + 3) * 4, \" \", 10 - 4 - 3, \" \", 1 + 2 < 4 && true); }");
    assertTrue(printed.contains("Cat: 14 20 3 true"), printed);
  }

  @Test
  void macroArithmeticIsComputedWhileCompilingAndRunTimeValuesAreNot() throws Exception {
    String printed = debugOutput("when flag { debug(7 / 2, \" \", 7 % 3, \" \", -3 * -2, \" \", \"a\" + 1 + 2); }");
    // 7 / 2 gives 3.5 rather than 3. "a" + 1 + 2 joins from the left, giving "a12".
    assertTrue(printed.contains("Cat: 3.5 1 6 a12"), printed);

    // spriteX has a value only at run time, so it cannot be used in debug, which needs a value
    // known at compile time.
    assertNull(compile("", "when flag { debug(spriteX + 1); }", ""));
    assertEquals("cat.txt 1:27 This needs a value known at compile time (macro space)", errorList());
  }

  @Test
  void opAssignmentToWhatIsNotAVariableIsAnErrorAtItsPlace() throws Exception {
    assertNull(compile("", "block b(int h) { h += 2; } when flag { Dog += 1; }", ""));
    // h at character 18 is a block parameter, and Dog at character 40 names a sprite. Both are
    // refused, and each error is reported at its own place.
    assertEquals("cat.txt 1:18 Cannot be assigned values\ncat.txt 1:40 Invalid usage: Cannot be assigned values", errorList());
  }

  @Test
  void aMessageNamedInSeveralScriptsIsOneMessage() throws Exception {
    GAppBuild build = compile("when flag { broadcast(\"go\"); broadcastAndWait(\"go\"); }", "when message(\"go\") { }",
        "when message(\"go\") { broadcast(\"stop\"); }");
    assertNotNull(build, errorList());
    // "go" is named three times and "stop" once, so there are two messages.
    assertEquals(2, build.getNumberOfMessages());
  }

  @Test
  void aSceneListedTwiceAndAnUnlistedSceneAreErrors() throws Exception {
    Files.writeString(folder.resolve("project.json"), "{\"name\":\"T\",\"scenes\":[\"intro\",\"intro\"],"
        + "\"stage\":{\"name\":\"Stage\",\"script\":\"stage.txt\"}}");
    Files.writeString(folder.resolve("stage.txt"), "when flag { goToScene(\"intro\"); }\nwhen sceneStart(\"level2\") { }");
    assertNull(compile(folder.toFile()));
    // The repeated scene has no script place, so it is reported at 0:0. The unlisted scene is
    // looked up as a name and reported where its script begins.
    assertEquals("project.json 0:0 The scene \"intro\" is defined more than once\n"
        + "stage.txt 2:1 No variable named \"level2\" was found", errorList());
  }

  @Test
  void importingANamespaceTwiceIsAnError() throws Exception {
    assertNull(compile("import \"a.txt\" as a; import \"b.txt\" as b; import \"c.txt\" as a;", "", ""));
    // Character 50 is where the third import's path begins.
    assertEquals("stage.txt 1:50 The import namespace \"a\" is defined more than once", errorList());
  }

  @Test
  void aValueOfTheWrongTypeIsAnError() throws Exception {
    assertNull(compile("", "when flag { if (3) { } repeat (\"x\") { } }", ""));
    // An if needs a boolean, and a repeat count must be a double.
    assertEquals("cat.txt 1:17 Expected a value of type boolean but got int\n"
        + "cat.txt 1:32 Expected a value of type double but got string", errorList());
  }

  @Test
  void syntaxErrorsAndUnknownNamesAreReportedWithFileLineAndCharacter() throws Exception {
    assertNull(compile("", "when flag {\n  forward(1;\n}", "when flag { say(\"hi\"); }"));
    assertEquals("cat.txt 2:12 expected ',' or ')' but found ';'", errorList());
    assertTrue(console.toString().endsWith("1 error(s) found, no build formed\n"), console.toString());

    // A second compile in the same test, so the error list still holds the first compile's error.
    assertNull(compile("", "", "// Dog\nwhen flag {\n  forward(speed);\n}"));
    assertTrue(errorList().endsWith("dog.txt 3:11 No variable named \"speed\" was found"), errorList());
  }
}
