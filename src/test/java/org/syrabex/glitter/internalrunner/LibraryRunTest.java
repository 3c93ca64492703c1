/*
 * Checks library calls as the runner executes them. Each test writes scripts into a fresh temp
 * project, compiles and builds it through RunnerTestSupport, fires the green flag and steps
 * frames. It then reads sprite state, variables, breaks or pen pixels. The run helper always
 * writes an empty stage with Cat and Dog and has already stepped one frame when it returns, so
 * state is checked after that first frame.
 */
package org.syrabex.glitter.internalrunner;

import static onion.fx.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.syrabex.glitter.blueprint.BPRotationStyle;
import org.syrabex.glitter.internalrunner.blueprint.IRObject;

/** The built-in library at run time: script text compiled, generated and run for some frames. */
class LibraryRunTest {

  /**
   * JUnit gives each test its own empty folder, so every writeProject starts clean.
   */
  @TempDir
  Path folder;

  RunnerTestSupport run(String catScript, String dogScript) throws Exception {
    RunnerTestSupport run = new RunnerTestSupport(RunnerTestSupport.writeProject(folder, "", "Cat", catScript, "Dog",
        dogScript));
    run.runner.receiveGreenFlag();
    run.frames(1);
    return run;
  }

  @Test
  void motionMovesTurnsGlidesAndBouncesOffTheEdge() throws Exception {
    RunnerTestSupport run = run("when flag { goXY(10, 20); setHeading(0); forward(10); turnRight(90); forward(5);"
        + " makeLeftRightRotate(); }", "when flag { goXY(235, 0); setHeading(60); checkEdgeBounce(); glideTo(0, 50, 0); }");
    IRObject cat = run.sprite("Cat");
    // Cat starts at (10, 20) facing 0. forward(10) moves up to y 30, turnRight(90) faces 90, and
    // forward(5) moves right to x 15.
    assertEquals(15, cat.getX(), 1e-9);
    assertEquals(30, cat.getY(), 1e-9);
    assertEquals(90, cat.getDirection(), 1e-9);
    assertEquals(BPRotationStyle.LEFT_RIGHT, cat.getRotationStyle());
    // Past the right edge: turned back to the left, and moved inside before the glide.
    assertEquals(-60, run.sprite("Dog").getDirection(), 1e-9);
    // A glide of 0 seconds reaches its target within the same frame.
    assertEquals(50, run.sprite("Dog").getY(), 1e-9);
  }

  @Test
  void looksChangeSizeGhostVisibilityAndSpeech() throws Exception {
    RunnerTestSupport run = run("when flag { setSize(50); changeSize(10); setGhost(20); changeGhost(5); hide();"
        + " think(\"hmm\", 5); }", "when flag { say(\"hi\", 0); }");
    IRObject cat = run.sprite("Cat");
    // 50 plus 10 gives 60; the ghost below is 20 plus 5, giving 25.
    assertEquals(60, cat.getSize(), 1e-9);
    assertEquals(25, cat.getGhost(), 1e-9);
    assertFalse(cat.isVisible());
    // A think of 5 seconds is still showing after one frame.
    assertTrue(cat.isThinking());
    run.frames(1);
    assertNull(run.sprite("Dog").getSayTextOrNull(), "a timed say ends");
  }

  @Test
  void thePenDrawsOnThePenLayer() throws Exception {
    // The pen draws a 40 by 40 red square with corners at (±20, ±20). It is lifted before the jump
    // to (100, 100), so that move draws nothing.
    RunnerTestSupport run = run("when flag { goXY(-20, -20); setPenColor(\"#ff0000\"); setPenSize(3); penDown();"
        + " goXY(20, -20); goXY(20, 20); goXY(-20, 20); goXY(-20, -20); penUp(); goXY(100, 100); }", "");
    Color[] seen = new Color[2];
    // An empty pass on the FX thread lets work already queued there run before the snapshot.
    onFX(() -> { });
    onFX(() -> {
      var pixels = run.view.getPenLayerFX().snapshot(null, null).getPixelReader();
      // Stage points map to pixels with the origin at (240, 180) and y flipped. The top edge at y
      // 20 is pixel row 160, and the square's centre is pixel (240, 180).
      seen[0] = pixels.getColor(240, 180 - 20);
      seen[1] = pixels.getColor(240, 180);
    });
    assertEquals(Color.RED, seen[0], "the square's top edge");
    assertFalse(Color.RED.equals(seen[1]), "its inside stays clear");
  }

  @Test
  void playAndWaitWaitsForTheSoundsLength() throws Exception {
    // 8000 one-byte mono samples a second, so the 2400 bytes below last 0.3 s.
    AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[2400]), format, 2400),
        AudioFileFormat.Type.WAVE, folder.resolve("beep.wav").toFile());
    RunnerTestSupport.writeProject(folder, "", "Cat", "when flag { playAndWait(\"beep\"); goXY(1, 1); }");
    // Adds the sound to Cat alone: only sprite entries written by writeProject have "x" right
    // after their costumes.
    String project = Files.readString(folder.resolve("project.json")).replace("\"costumes\":[\"c.png\"],\"x\"",
        "\"costumes\":[\"c.png\"],\"sounds\":[\"beep.wav\"],\"x\"");
    Files.writeString(folder.resolve("project.json"), project);
    RunnerTestSupport run = new RunnerTestSupport(folder.toFile());
    run.runner.receiveGreenFlag();
    run.frames(1);
    assertEquals(0, run.sprite("Cat").getX(), "still waiting for the 0.3 seconds");
    // 400 ms is longer than the 0.3 s sound, so the next frame moves past playAndWait.
    Thread.sleep(400);
    run.frames(1);
    assertEquals(1, run.sprite("Cat").getX());
  }

  @Test
  void anMp3SoundsLengthIsReadFromItsFrames() throws Exception {
    // One second of tone each, as MPEG 1 and as MPEG 2.5, whose frames are half as long; the
    // encoder adds a few frames of its own.
    for (String name : new String[] {"tone-44k.mp3", "tone-8k.mp3"}) {
      // The 0.2 s tolerance covers the extra frames the encoder adds.
      assertEquals(1.0, IRAudioManager.readSeconds(new File(getClass().getResource(name).toURI())), 0.2, name);
    }
  }

  @Test
  void hiddenSpritesTouchNothingAndClonesTouch() throws Exception {
    // Dog is hidden when it clones, so the clone copies a hidden sprite. Dog then shows and moves
    // to (300, 300). The clone's start script shows it at (0, 0), where Cat checks.
    RunnerTestSupport run = run("int seen = 0; when flag { goXY(0, 0); if (touchingSprite(\"Dog\")) { seen = 1; } }",
        "when flag { hide(); this.clone(); show(); goXY(300, 300); }\n"
            + "when cloneStart { goXY(0, 0); show(); }");
    assertEquals("0", run.variable("Cat", 0), "the hidden dog is not touched");
    // Cat's check runs again after this, now with the clone sitting at (0, 0).
    run.runner.getEvents().transferGreenFlags(1);
    run.frames(1);
    assertEquals("1", run.variable("Cat", 0), "its clone at the cat's place is");
  }

  @Test
  void aCloneDeletesItselfAndAPromiseFailsOnARuntimeError() throws Exception {
    // Measuring the distance to a missing sprite is a runtime error, which sends the promise to
    // its fail branch. Dog's clone deletes itself after one step.
    RunnerTestSupport run = run("int failed = 0; when flag { promise { distanceToSprite(\"Nobody\"); } fail { failed = 1; } }",
        "when flag { this.clone(); }\nwhen cloneStart { forward(5); deleteClone; }");
    run.frames(1);
    assertEquals("1", run.variable("Cat", 0));
    assertEquals(3, run.runner.getObjects().size(), "the stage and two sprites: the clone is gone");
  }

  @Test
  void pauseAsksTheRunnerToPauseAndBreakLeavesTheLoop() throws Exception {
    RunnerTestSupport run = new RunnerTestSupport(RunnerTestSupport.writeProject(folder, "",
        "Cat", "when flag {\n  forever { forward(1); if (spriteX > 2) { break; } }\n  pause;\n  goXY(0, 9);\n}"));
    run.runner.receiveGreenFlag();
    run.frames(5);
    assertEquals("pause 3", run.breaks.toString());
    assertEquals(9, run.sprite("Cat").getY());
  }

  @Test
  void spritesSetStageVariablesReadOthersByNameAndTimerScriptsStart() throws Exception {
    // Dog adds 2, yields a frame, then adds Cat's n, which Cat's flag script set to 5, so score is
    // 7. c takes the costume name "c" from c.png. The stage's slots follow declaration order:
    // score is 0 and timed is 1.
    RunnerTestSupport run = new RunnerTestSupport(RunnerTestSupport.writeProject(folder,
        "int score = 0; int timed = 0; when timer(0) { timed = 1; }",
        "Cat", "int n = 4; when flag { n = 5; }",
        "Dog", "string c = \"\"; when flag { score += 2; yield; score += find(\"Cat\").getVariable(\"n\");"
            + " c = find(\"Cat\").costumeName; }"));
    run.runner.receiveGreenFlag();
    run.frames(2);
    assertEquals("7", run.variable(null, 0));
    assertEquals("c", run.variable("Dog", 0));
    assertEquals("1", run.variable(null, 1));
  }

  @Test
  void operatorsMathsAndStringsGiveTheCompileTimeResultsAtRunTime() throws Exception {
    // n is set in a script, so each value below is computed by the runner.
    RunnerTestSupport run = run("int n = 0; string s = \"\"; double d = 0;\n"
        + "when flag { n = 7; n = (n % 4) + (n & 3) * 10 + (n | 8) * 100 + (n ^ 1) * 1000 - n * 10000;"
        + " s = join(\"ab\", n % 5) + sCharAt(\"xyz\", 1) + getLength(\"hello\");"
        + " d = round(2.5) + floor(-1.5) + abs(-3) + sqrt(16) + pow(2, 3) + (n / 1000000); }", "");
    // With n = 7: 7 % 4 = 3, 7 & 3 = 3, 7 | 8 = 15 and 7 ^ 1 = 6, so the new n is 3 + 30 + 1500 +
    // 6000 - 70000 = -62470.
    int n = 3 + 3 * 10 + 15 * 100 + 6 * 1000 - 7 * 10000;
    assertEquals(String.valueOf(n), run.variable("Cat", 0));
    assertEquals("ab3x5", run.variable("Cat", 1), "letters count from 1");
    // round(2.5) gives 3 and floor(-1.5) gives -2. The int division n / 1000000 keeps its
    // fraction, -0.06247.
    assertEquals(3 - 2 + 3 + 4 + 8 + n / 1000000.0, Double.parseDouble(run.variable("Cat", 2)), 1e-9);
  }
}
