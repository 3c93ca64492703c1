/*
 * Compiles small projects whose Cat script calls each group of built-in functions. compile writes
 * project.json and the three scripts into the temporary folder and returns null on errors, as the
 * failure tests assert. build also requires no errors, makes the blueprint, and returns what debug
 * printed meanwhile, each line prefixed with the sprite's name, as in "Cat: n is 3 true". Failure
 * tests compare errorList with "file line:column message" lines. Columns are 1-based and counted
 * after the text block strips its common indent.
 */
package org.syrabex.glitter.script.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.compiling.BuildTestSupport;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.language.BasicErrorTracker;

/** The built-in library called from script text, group by group, through the app project compile. */
class StandardGSFunctionsScriptTest {

  @TempDir
  Path folder;

  /**
   * Shared by every compile and blueprint in a test, so a later compile's errors are added to any
   * earlier ones.
   */
  final BasicErrorTracker errors = new BasicErrorTracker();

  /** Compiles a project of the stage (two backdrops), Cat (two costumes, a sound) and Dog (int n). */
  GAppBuild compile(String stage, String cat) throws Exception {
    // Scripts name the stage's backdrops b1 and b2, Cat's costumes c1 and c2 and its sound meow
    // without the file ending.
    Files.writeString(folder.resolve("project.json"), "{\"name\":\"T\",\"stage\":{\"name\":\"Stage\",\"script\":\"stage.txt\","
        + "\"costumes\":[\"b1.png\",\"b2.png\"]},\"sprites\":[{\"name\":\"Cat\",\"script\":\"cat.txt\",\"costumes\":[\"c1.png\","
        + "\"c2.png\"],\"sounds\":[\"meow.wav\"]},{\"name\":\"Dog\",\"script\":\"dog.txt\"}]}");
    Files.writeString(folder.resolve("stage.txt"), stage);
    Files.writeString(folder.resolve("cat.txt"), cat);
    // Gives Cat something to read, as Dog.n and find("Dog").getVariable("n").
    Files.writeString(folder.resolve("dog.txt"), "int n = 4;");
    return GAppProjectCompiler.compile(GlitterProjectBundle.load(folder.toFile()), errors, m -> { },
        AlgorithmCallback.NULL_CALLBACK);
  }

  String errorList() {
    return BuildTestSupport.errorList(errors);
  }

  /** Compiles Cat's script with no error, makes the blueprint and returns what debug printed meanwhile. */
  String build(String stage, String cat) throws Exception {
    GAppBuild build = compile(stage, cat);
    assertNotNull(build, errorList());
    // debug output is produced while the blueprint is made, not while compiling.
    String printed = BuildTestSupport.makeBlueprint(build, errors);
    // Making the blueprint must add no errors either.
    assertEquals("", errorList());
    return printed;
  }

  String build(String cat) throws Exception {
    // The stage script is left empty.
    return build("", cat);
  }

  @Test
  void motionFunctionsCompile() throws Exception {
    // goSprite and the other sprite functions take either a string name or the bare sprite name.
    build("""
        when flag {
          forward(10); move(5); turnRight(15); turnLeft(15); right(1); left(2);
          goXY(10, 20); moveTo(0, 0); goRandom(); goMouse(); goSprite("Dog"); goSprite(Dog);
          glideTo(1, 2, 3); glideToRandom(1); glideToMouse(1); glideToSprite(Dog, 1);
          setHeading(90); setDirection(45); pointMouse(); pointToSprite(Dog);
          checkEdgeBounce(); makeNoRotate(); makeNormalRotate(); makeLeftRightRotate();
        }""");
  }

  @Test
  void looksFunctionsCompileInSpritesAndStage() throws Exception {
    // The stage script may only set backdrops; Cat may set both backdrops and costumes.
    build("when flag { setBackdrop(\"b2\"); setBackdrop(1); nextBackdrop(); }", """
        when flag {
          say("hi"); say("hi", 2); think("hmm"); think("hmm", 1); say(3); ask("name?");
          setCostume("c2"); setCostume(1); nextCostume(); setBackdrop("b1"); nextBackdrop();
          setSize(50); changeSize(10); say(getSize()); setGhost(20); changeGhost(5);
          hide(); show(); if (isShown()) { toFront(); } toBack(); stepForwards(1); stepBack(2); raiseLayer(1);
        }""");
  }

  @Test
  void soundAndPenFunctionsCompile() throws Exception {
    build("""
        when flag {
          play("meow"); playAndWait("meow"); setVolume(50); changeVolume(-10); say(getVolume()); stopSounds();
          penDown(); penUp(); clear(); stamp(); setPenColor(255); setPenColor("#ff0000"); setPenSize(3);
          changePenSize(1); setPenHue(10); changePenHue(5); setPenShade(20); setPenBright(50); setPenFade(10);
        }""");
  }

  @Test
  void eventsAndBroadcastsCompile() throws Exception {
    GAppBuild build = compile("when message(\"go\") { broadcast(\"stop\"); }", """
        when flag { broadcast("go"); broadcastAndWait("go"); }
        when key("space") { forward(1); }
        when clicked { hide(); }
        when timer(10) { resetTimer(); }
        when backdrop("b2") { show(); }
        when cloneStart { deleteClone; }""");
    assertNotNull(build, errorList());
    // Two distinct message names, "go" and "stop"; "go" is broadcast twice and received once, yet
    // counts once.
    assertEquals(2, build.getNumberOfMessages());
  }

  @Test
  void controlStatementsBlocksConstructorsClonesAndPromisesCompile() throws Exception {
    // Covers default parameters (jump(20) uses speed 1.5), named arguments, turbo blocks, and a
    // constructor called through new Cat with a positional or named y.
    build("""
        int n = 0;
        block jump(int height, double speed = 1.5) { forward(height * speed); }
        turbo block spin(int times) { repeat (times) { turnRight(10); } }
        constructor(int x, int y = 0) { goXY(x, y); }
        when flag {
          waitTime(1); waitUntil(n > 3); waitUntil (n > 3); waitWhile (n < 0);
          if (n == 0) { n = 1; } else if (n == 1) { n = 2; } else { n = 3; }
          repeat (3) { n += 1; }
          while (n < 10) { n = n + 1; }
          jump(20, 2.5); jump(height: 20, speed: 2.5); jump(20); spin(2);
          this.clone(); clone(); Dog.clone(); new Cat(1, y: 2); new Cat(3);
          promise { n + 1; } then { say("done"); } fail { say("failed"); }
          forever { yield; if (n > 100) { break; } }
          stop this; stopOthers();
        }""");
  }

  @Test
  void sensingFunctionsCompile() throws Exception {
    build("""
        when flag {
          if (touchingSprite("Dog") || touchingSprite(Dog) || !touchingEdge() || touchingMouse() || touchingPoint(1, 2)) { }
          if (touchingColor(16711680) || touchingColor("#ff0000") || colorTouchingColor(255, 65280)) { }
          say(distanceToSprite("Dog")); say(distanceToSprite(Dog)); say(mouseDistance());
          if (keyPressed("space") || sKeyPressed("a") || !keyPressed("b") || isMousePressed() || isClone()) { }
          ask("name?"); resetTimer(); say(getUserName());
          say(currentYear() + currentMonth() + currentDate() + currentDay() + currentHour() + currentMinute() + currentSecond());
        }""");
  }

  @Test
  void operatorsAndMathsComputeInMacroSpaceAndBuildInAppSpace() throws Exception {
    String printed = build("""
        int a = 7;
        double d = 2.5;
        boolean b = true;
        when flag {
          a = a + 1 - 2 * 3 / 1 % 4; d = d / 2; b = !b || a <= 3 && a > 1 || a >= 2 && a != 5;
          a = a & 3 | 4 ^ 1; a = ~a; a = -a;
          a += 1; a -= 1; a *= 2; a /= 2; a %= 3; a &= 1; a |= 2; a ^= 3; a <<= 1; a >>= 1; d += 0.5;
          a = randomInt(1, 10); d = random(0, 1) + pow(2, 3) + atan2(1, 2);
          d = abs(d) + sqrt(d) + sin(d) + cos(d) + tan(d) + asin(d) + acos(d) + atan(d) + ln(d) + log(d) + epow(d) + tenpow(d);
          a = round(d) + floor(d) + ceiling(d);
          debug(6 & 3, " ", 6 | 3, " ", 6 ^ 3, " ", ~6, " ", !(1 < 2) || 2 >= 2);
        }""");
    // Worked values: 6 & 3 = 2, 6 | 3 = 7, 6 ^ 3 = 5, ~6 = -7, and !(1 < 2) || 2 >= 2 is false ||
    // true, which is true.
    assertTrue(printed.contains("Cat: 2 7 5 -7 true"), printed);
  }

  @Test
  void stringFunctionsCompile() throws Exception {
    build("""
        string s = "abc";
        when flag { s = join("a", "b", 3); say(getLength(s)); say(getLength("hello")); say(sCharAt(s, 1)); say(s + 1); }""");
  }

  @Test
  void systemVariablesAndOtherSpritesAttributesResolveReadAndAssign() throws Exception {
    String printed = build("when flag { backdrop = \"b2\"; say(backdrop); say(backdropIndex); }", """
        when flag {
          spriteX = 10; spriteY = spriteX + 1; direction = 90; size = 150; costume = "c2"; costumeIndex = 1;
          spriteX += 5; size *= 2; effect.ghost = 50; Glitter.effect.ghost = 10;
          say(spriteX + spriteY + direction + size + costumeIndex + backdropIndex); say(costume); say(backdrop);
          setCostume(frames.c2); setCostume(fs.c1); debug(frames.c2, " ", fs.c1);
          say(find("Dog").spriteX + find("Dog").size + find("Dog").direction); say(find("Dog").getVariable("n"));
          say(Dog.n); say(Dog.spriteX); this.clone();
        }""");
    // frames.c2 and fs.c1 print as 2 and 1, so costume entries count from 1.
    assertTrue(printed.contains("Cat: 2 1"), printed);
  }

  @Test
  void debugFunctionsCompileAndDebugPrintsWhileTheBlueprintIsMade() throws Exception {
    String printed = build("""
        int n = 3;
        when flag { debug("n is ", 3, " ", true); print("x", n, spriteX); lprint("y"); dumpAllVars(); dumpStageVars(); dumpMyVars(); }""");
    // debug joins its arguments with nothing between them, so "n is ", 3, " ", true gives "n is 3
    // true".
    assertTrue(printed.contains("Cat: n is 3 true"), printed);
  }

  @Test
  void wrongArgumentCountsAndUnknownFunctionsAreErrorsAtTheirPlace() throws Exception {
    assertNull(compile("", """
        block b(int h) { }
        when flag {
          forward(1, 2); hide(3); abs(); say("a", 2, 3);
          forwardd(3); b(1, 2); b();
        }"""));
    // Names are resolved before anything is built, so the unknown function comes first.
    assertEquals("""
        cat.txt 4:3 No function named "forwardd" was found
        cat.txt 3:14 Expecting at most 1 argument
        cat.txt 3:18 Expecting no arguments
        cat.txt 3:27 The argument "value" is missing
        cat.txt 3:46 Expecting at most 2 arguments
        cat.txt 4:21 Expecting at most 1 argument
        cat.txt 4:25 The argument "h" is missing""", errorList());
  }

  @Test
  void aStringWhereANumberIsWantedIsAnError() throws Exception {
    assertNull(compile("", """
        int score = 3;
        block b(int h) { }
        when flag { forward("far"); b(h: "x"); say(abs("x")); waitUntil(1); say(score); goXY(score, 2.5); }"""));
    // Each mismatch is marked at the argument; "far" starts at column 21. An int where a double is
    // wanted, as in say(score) and goXY(score, 2.5), is accepted. waitUntil(1) gives an int where
    // a boolean is wanted.
    assertEquals("""
        cat.txt 3:21 Expected a value of type double but got string
        cat.txt 3:34 Expected a value of type int but got string
        cat.txt 3:48 Expected a value of type double but got string
        cat.txt 3:65 Expected a value of type boolean but got int""", errorList());
  }

  @Test
  void namedArgumentsMatchByNameAndAnUnknownOrRepeatedNameIsAnError() throws Exception {
    // Named arguments may come in any order and may mix with a positional first one.
    build("block b(int h, int w = 2) { } when flag { glideTo(time: 1, y: 2, x: 3); say(duration: 1, text: \"hi\"); b(w: 1, h: 2); }");
    assertNull(compile("", "when flag { forward(distance: 3, far: 2); forward(4, distance: 3); }"));
    // Column 34 is the name far. In forward(4, distance: 3), the positional 4 already fills
    // distance, so the named one repeats it, at column 54.
    assertEquals("cat.txt 1:34 No argument named \"far\" was found\n"
        + "cat.txt 1:54 The argument \"distance\" is defined more than once", errorList());
  }

  @Test
  void computeFunctionsAndComparisonsAreEvaluatedWhileCompiling() throws Exception {
    String printed = build("when flag { debug(sqrt(2), \" \", round(-2.5), \" \", ceiling(2.1), \" \", sin(30), \" \", abs(-2.5) >= 2.5); }");
    // round(-2.5) gives -2, and sin takes degrees, hence the comparison with Math.sin of 30
    // degrees in radians.
    assertTrue(printed.contains("Cat: " + Math.sqrt(2) + " -2 3 " + Math.sin(Math.toRadians(30)) + " true"), printed);

    // spriteX is only known when the app runs, so debug's argument cannot be computed while
    // compiling; the error is at the abs call, column 19.
    assertNull(compile("", "when flag { debug(abs(spriteX)); }"));
    assertEquals("cat.txt 1:19 This needs a value known at compile time (macro space)", errorList());
  }

  @Test
  void aFunctionThatGivesNoValueUsedAsAnExpressionIsAnError() throws Exception {
    // Column 21 is the hide call after "int x = ". endsWith allows other errors the bad
    // declaration may cause to come first.
    assertNull(compile("", "when flag { int x = hide(); }"));
    assertTrue(errorList().endsWith("cat.txt 1:21 The function hide gives no value and cannot be used as an expression"),
        errorList());
  }
}
