/*
 * Steps projects through RunnerTestSupport a frame at a time to check run-time behaviour. It uses
 * the bundled example and small written projects, covering message starts and waits, scene
 * changes, custom and turbo blocks, runtime error reports and stop all. Each test fires the green
 * flag and reads sprite state, variables or the collected errors after a set number of frames.
 */
package org.syrabex.glitter.internalrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preview runner playing generated projects, a frame at a time. */
class PreviewRunnerTest {

  @TempDir
  Path folder;

  @Test
  void theExampleRunsFromTheFlag() throws Exception {
    // The example project is read from the working directory.
    RunnerTestSupport run = new RunnerTestSupport(new File("example"));
    run.runner.receiveGreenFlag();
    run.frames(3);
    // Three frames of about 8 units from -100; the tolerance of 8 allows one step either way.
    assertEquals(-100 + 3 * 8, run.sprite("Ball").getX(), 8.0);
    assertEquals("Ready", run.sprite("Paddle").getSayTextOrNull());
    // The ball meets the paddle and its bounce block, with its angle, turns it back.
    run.frames(30);
    assertEquals("1", run.variable("Ball", 0));
    assertEquals(-90, run.sprite("Ball").getDirection(), 1e-9);
    run.runner.receiveStopAll();
    // After stop all, two more frames must leave the ball where it was.
    double x = run.sprite("Ball").getX();
    run.frames(2);
    assertEquals(x, run.sprite("Ball").getX());
  }

  @Test
  void aMessageStartsItsScriptsOnceAFrameAndBroadcastAndWaitWaitsForThem() throws Exception {
    RunnerTestSupport run = new RunnerTestSupport(RunnerTestSupport.writeProject(folder,
        "int heard = 0; int after = 0;\n"
            + "when flag { broadcast(\"go\"); broadcast(\"go\"); broadcastAndWait(\"slow\"); after = heard; }\n"
            + "when message(\"go\") { heard += 1; }\n"
            + "when message(\"slow\") { repeat (3) { heard += 10; } }\n"));
    run.runner.receiveGreenFlag();
    run.frames(1);
    // One start of "go" (1) and the first pass of "slow" (10).
    assertEquals("11", run.variable(null, 0), "two broadcasts in one frame start the script once");
    // Five more frames let the repeat of three finish. The waiting script then copies heard, 1 + 3
    // × 10 = 31, into after.
    run.frames(5);
    assertEquals("31", run.variable(null, 1), "the waiting script goes on once every listener ended");
  }

  @Test
  void goingToAListedSceneRunsItsStartScripts() throws Exception {
    RunnerTestSupport.writeProject(folder, "int started = 0;\n"
        + "when flag { goToScene(\"level2\"); }\n"
        + "when sceneStart(\"level2\") { started += 1; }\n"
        + "when sceneStart(\"intro\") { started += 10; }\n");
    Path project = folder.resolve("project.json");
    // Adds the scene list by patching the exact opening writeProject writes.
    Files.writeString(project, Files.readString(project).replace("{\"name\":\"T\",", "{\"name\":\"T\",\"scenes\":[\"intro\",\"level2\"],"));
    RunnerTestSupport run = new RunnerTestSupport(folder.toFile());
    run.runner.receiveGreenFlag();
    run.frames(2);
    // Only level2's start script runs: 1, not 11.
    assertEquals("1", run.variable(null, 0));
  }

  @Test
  void aCustomBlockTakesItsArgumentsAndATurboBlockEndsInOneFrame() throws Exception {
    RunnerTestSupport run = new RunnerTestSupport(RunnerTestSupport.writeProject(folder, "",
        "Cat", "int sum = 0;\n"
            + "block add(int a, int b = 5) { sum += a * b; }\n"
            + "turbo block spin(int times) { repeat (times) { turnRight(10); } }\n"
            + "when flag { add(2, 3); add(a: 1); spin(9); }\n"));
    run.runner.receiveGreenFlag();
    run.frames(1);
    // add(2, 3) adds 6 and add(a: 1) uses the default b of 5, so 6 + 5 = 11.
    assertEquals("11", run.variable("Cat", 0));
    // Nine turns of 10 inside the turbo block take the sprite from 90 to 180 within a single
    // frame.
    assertEquals(180, run.sprite("Cat").getDirection(), 1e-9);
  }

  @Test
  void aRuntimeErrorIsListedWithItsPlaceAndTheRunGoesOn() throws Exception {
    RunnerTestSupport run = new RunnerTestSupport(RunnerTestSupport.writeProject(folder, "",
        "Cat", "when flag {\n  setCostume(\"nowhere\");\n  goXY(5, 6);\n}\n"));
    run.runner.receiveGreenFlag();
    run.frames(1);
    assertTrue(run.errors.toString().startsWith("Cat.txt 2:"), run.errors.toString());
    assertTrue(run.errors.toString().contains("nowhere"), run.errors.toString());
    assertEquals(5, run.sprite("Cat").getX());
  }

  @Test
  void stopAllEndsEveryScript() throws Exception {
    RunnerTestSupport run = new RunnerTestSupport(RunnerTestSupport.writeProject(folder, "",
        "Cat", "when flag { forever { forward(1); } }", "Dog", "when flag { forever { forward(1); } }"));
    run.runner.receiveGreenFlag();
    run.frames(2);
    run.runner.receiveStopAll();
    // Every process of every object, stage included, must have stopped.
    run.runner.getObjects().forEach(o -> o.getProcesses().forEach(p -> assertTrue(!p.isRunning())));
  }
}
