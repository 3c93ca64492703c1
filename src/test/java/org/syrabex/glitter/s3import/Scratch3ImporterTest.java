/*
 * Imports Scratch 3 archives into project folders and checks the result. Each test zips JSON built
 * from the STAGE, CAT and DOG strings into the temporary folder and runs S3ImportJob.importProject
 * or importSprite with the shared hub. It then reads the written script text and the problems the
 * hub recorded, and compiles the folder with GAppProjectCompiler. The hub keeps problems from
 * every import made through it, so a later import's problems follow the earlier ones in hubErrors.
 * One test swaps in a hub built from a preferences file before importing.
 */
package org.syrabex.glitter.s3import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.compiling.BuildTestSupport;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler;
import org.syrabex.glitter.walnut.prefs.base.PrefsData;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.exceptions.FailedException;
import org.syrabex.solar.language.BasicErrorTracker;

/** Scratch 3 archives, built here, imported as the main window's commands do, then compiled. */
class Scratch3ImporterTest {

  /**
   * JUnit gives each test a fresh folder; the archives, the imported project folders and the
   * preferences file are all created inside it.
   */
  @TempDir
  Path folder;

  /**
   * Not final because the SVG test replaces it with a hub built from its own preferences before
   * importProject reads it.
   */
  ApplicationHub hub = new ApplicationHub(new PrefsData());
  /**
   * Holds compile errors only; import problems go to the hub and are read through hubErrors.
   */
  final BasicErrorTracker errors = new BasicErrorTracker();

  /**
   * A 40 by 20 image: a blue rectangle over the whole area and a red circle of radius 5 centred at
   * (5, 10), moved right by the translate to (15, 10), the pixel the SVG test checks for red.
   */
  static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' width='40' height='20' viewBox='0 0 40 20'>"
      + "<path d='M0 0 H40 V20 H0 Z' fill='#0000ff'/><g transform='translate(10 0)'>"
      + "<path d='M0 10 a5 5 0 1 1 10 0 a5 5 0 1 1 -10 0 z' style='fill:red'/></g></svg>";

  /**
   * The list l1 has no counterpart, so it is expected as a hub problem on project.json. The
   * top-level o1 has no hat block and becomes unattachedScript1. The costume and sound md5ext
   * names match the entries archive writes.
   */
  static final String STAGE = "{'isStage':true,'name':'Stage','variables':{'v1':['score',0]},"
      + "'lists':{'l1':['items',[]]},'broadcasts':{'b1':'go'},'blocks':{"
      + "'s1':{'opcode':'event_whenflagclicked','next':'s2','topLevel':true},"
      + "'s2':{'opcode':'data_changevariableby','inputs':{'VALUE':[1,[4,'1']]},'fields':{'VARIABLE':['score','v1']}},"
      + "'o1':{'opcode':'looks_nextbackdrop','topLevel':true}},"
      + "'costumes':[{'name':'night sky','md5ext':'bd.svg','dataFormat':'svg'}],"
      + "'sounds':[{'name':'pop','md5ext':'pop.wav','dataFormat':'wav'}]}";

  /**
   * The prototype d2 maps argument id a1 to the name height and has warp true, which is expected
   * as turbo block jump(double height), so the call c2 with a1 = 10 becomes jump(10). In c5, STEPS
   * holds the reporter c6 over a shadow, and the reporter wins, giving forward(speed).
   */
  static final String CAT = "{'name':'Cat','variables':{'v2':['speed',5]},'blocks':{"
      + "'c1':{'opcode':'event_whenflagclicked','next':'c2','topLevel':true},"
      + "'c2':{'opcode':'procedures_call','next':'c3','inputs':{'a1':[1,[4,'10']]},"
      + "'mutation':{'proccode':'jump %s','argumentids':'[\\'a1\\']'}},"
      + "'c3':{'opcode':'event_broadcast','next':'c4','inputs':{'BROADCAST_INPUT':[1,[11,'go','b1']]}},"
      + "'c4':{'opcode':'control_repeat','inputs':{'TIMES':[1,[6,'3']],'SUBSTACK':[2,'c5']}},"
      + "'c5':{'opcode':'motion_movesteps','inputs':{'STEPS':[3,'c6',[4,'10']]}},"
      + "'c6':{'opcode':'data_variable','fields':{'VARIABLE':['speed','v2']}},"
      + "'d1':{'opcode':'procedures_definition','next':'d3','inputs':{'custom_block':[1,'d2']},'topLevel':true},"
      + "'d2':{'opcode':'procedures_prototype','shadow':true,'mutation':{'proccode':'jump %s',"
      + "'argumentids':'[\\'a1\\']','argumentnames':'[\\'height\\']','warp':'true'}},"
      + "'d3':{'opcode':'motion_changeyby','inputs':{'DY':[3,'d4',[4,'0']]}},"
      + "'d4':{'opcode':'argument_reporter_string_number','fields':{'VALUE':['height',null]}}},"
      + "'costumes':[{'name':'cat','md5ext':'cat.png','dataFormat':'png'}],"
      + "'x':10,'y':20,'size':50,'layerOrder':1,'rotationStyle':'left-right'}";

  /**
   * Shared with the sprite test, which renames it to Bird. The goto menu shadow e5 names Cat,
   * expected as goSprite(Cat). The costume reuses the cat.png entry.
   */
  static final String DOG = "{'name':'Dog','blocks':{"
      + "'e1':{'opcode':'event_whenbroadcastreceived','next':'e2','fields':{'BROADCAST_OPTION':['go','b1']},'topLevel':true},"
      + "'e2':{'opcode':'looks_sayforsecs','next':'e3','inputs':{'MESSAGE':[1,[10,'hi']],'SECS':[1,[4,'2']]}},"
      + "'e3':{'opcode':'looks_cleargraphiceffects','next':'e4'},"
      + "'e4':{'opcode':'motion_goto','inputs':{'TO':[1,'e5']}},"
      + "'e5':{'opcode':'motion_goto_menu','shadow':true,'fields':{'TO':['Cat',null]}}},"
      + "'costumes':[{'name':'dog','md5ext':'cat.png','dataFormat':'png'}],'layerOrder':2}";

  /**
   * Encodes a blank 2 by 2 ARGB image as PNG bytes so the cat.png entry is a readable bitmap.
   */
  static byte[] png() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", out);
    return out.toByteArray();
  }

  /** A zip archive of the named entries; JSON is written with ' for ". */
  File archive(String name, String jsonName, String json) throws Exception {
    File file = folder.resolve(name).toFile();
    Map<String, byte[]> entries = new LinkedHashMap<>();
    // The quote swap turns '[\'a1\']' as stored in CAT into "[\"a1\"]", a JSON string that holds
    // ["a1"]. The LinkedHashMap keeps this entry first in the zip.
    entries.put(jsonName, json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    entries.put("bd.svg", SVG.getBytes(StandardCharsets.UTF_8));
    entries.put("cat.png", png());
    // Only a four-byte RIFF header; the first test expects Stage/pop.wav to be exactly 4 bytes.
    entries.put("pop.wav", new byte[] { 'R', 'I', 'F', 'F' });
    // Closing the ZipOutputStream writes the zip's central directory, so the file is only a
    // readable archive once this try block ends.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
      for (Map.Entry<String, byte[]> e : entries.entrySet()) {
        zip.putNextEntry(new ZipEntry(e.getKey()));
        zip.write(e.getValue());
      }
    }
    return file;
  }

  String hubErrors() {
    return Arrays.stream(hub.getLastAppCompileErrors()).map(e -> e.getMark().getFileName() + " " + e.getMark().getLine()
        + " " + e.getMessage()).collect(Collectors.joining("\n"));
  }

  GlitterProjectBundle importProject() throws Exception {
    // Stage comes first, then Cat, then Dog, so Cat is sprite index 0 after import.
    File sb3 = archive("game.sb3", "project.json", "{'targets':[" + STAGE + "," + CAT + "," + DOG + "],'meta':{'semver':'3.0.0'}}");
    return S3ImportJob.importProject(sb3, folder.resolve("game").toFile(), hub);
  }

  GAppBuild compile(File projectFolder) throws Exception {
    // Reloads the bundle from disk, so the compiler sees only what the import wrote; progress
    // messages are ignored.
    return GAppProjectCompiler.compile(GlitterProjectBundle.load(projectFolder), errors, m -> { }, AlgorithmCallback.NULL_CALLBACK);
  }

  String read(GlitterProjectBundle project, String file) throws Exception {
    return Files.readString(project.getFolder().toPath().resolve(file));
  }

  @Test
  void aScratchProjectBecomesAProjectWhoseScriptsCompile() throws Exception {
    GlitterProjectBundle project = importProject();
    assertNotNull(compile(project.getFolder()), BuildTestSupport.errorList(errors));
    // Expected Cat script: the variable, the turbo block whose change-y-by uses the argument as
    // spriteY += height, then the flag script with the repeat body indented two more spaces.
    assertEquals("// Cat, imported from Scratch 3.\ndouble speed = 5;\n\nturbo block jump(double height) {\n"
        + "  spriteY += height;\n}\n\nwhen flag {\n  jump(10);\n  broadcast(\"go\");\n  repeat (3) {\n"
        + "    forward(speed);\n  }\n}\n", read(project, "Cat/Cat.txt"));
    assertTrue(read(project, "Stage/Stage.txt").endsWith("double score = 0;\n\nwhen flag {\n  score += 1;\n}\n\n"
        + "block unattachedScript1() {\n  nextBackdrop();\n}\n"));
    // An unsupported block stays as a comment in its place, and the blocks after it still import.
    assertTrue(read(project, "Dog/Dog.txt").contains("when message(\"go\") {\n  say(\"hi\", 2);\n"
        + "  // Not imported: looks_cleargraphiceffects has no counterpart in the library\n  goSprite(Cat);\n}"));
    assertEquals("project.json 0 The list items of Stage is left out: the script language has no lists\n"
        + "Dog/Dog.txt 3 The Scratch block looks_cleargraphiceffects of Dog has no counterpart in the library", hubErrors());
    GlitterProjectBundle reloaded = GlitterProjectBundle.load(project.getFolder());
    // Scratch's left-right rotation style is stored in project.json as leftRight.
    assertEquals("leftRight", reloaded.getData().getSpritesValue()[0].getRotationStyleValue());
    // The sound is written into the stage's folder under its Scratch name.
    assertEquals("[Stage/pop.wav]", Arrays.toString(reloaded.getData().getStageValue().getSoundsValue()));
    assertEquals(4, Files.size(project.getFolder().toPath().resolve("Stage/pop.wav")));
  }

  @Test
  void aSpriteArchiveAddsItsSpriteToTheOpenProject() throws Exception {
    GlitterProjectBundle project = importProject();
    // Reuses DOG under the name Bird, stored as sprite.json, the entry a sprite archive holds.
    File sprite3 = archive("bird.sprite3", "sprite.json", DOG.replace("'Dog'", "'Bird'"));
    S3ImportJob.importSprite(sprite3, project, hub);
    // Adding a sprite leaves the project's name, taken from the archive's file name, unchanged.
    assertEquals("game.sb3", project.getName());
    // Index 2 because Bird follows Cat and Dog.
    assertEquals("Bird", GlitterProjectBundle.load(project.getFolder()).getData().getSpritesValue()[2].getNameValue());
    assertTrue(read(project, "Bird/Bird.txt").contains("goSprite(Cat);"));
    // The hub still holds the first import's problems, so only the end is checked.
    assertTrue(hubErrors().endsWith("Bird/Bird.txt 3 The Scratch block looks_cleargraphiceffects of Bird has no counterpart in the library"));
    assertNotNull(compile(project.getFolder()), BuildTestSupport.errorList(errors));
  }

  @Test
  void blocksWithNoCounterpartAreReportedByOpcodeAndTheRestImports() throws Exception {
    // Ann refers to the stage's v1 (score) and l1 (items) by id. It declares its own name variable
    // with the number 0 but later sets it to a string.
    String ann = "{'name':'Ann','variables':{'v2':['name',0]},'blocks':{"
        + "'h1':{'opcode':'event_whentouchingobject','next':'h2','topLevel':true},'h2':{'opcode':'looks_show'},"
        + "'f1':{'opcode':'event_whenflagclicked','next':'f2','topLevel':true},"
        + "'f2':{'opcode':'looks_say','next':'f4','inputs':{'MESSAGE':[3,'f3',[10,'']]}},"
        + "'f3':{'opcode':'sensing_loudness'},"
        + "'f4':{'opcode':'data_setvariableto','next':'f5','inputs':{'VALUE':[1,[10,'x']]},'fields':{'VARIABLE':['score','v1']}},"
        + "'f5':{'opcode':'data_addtolist','next':'f6','inputs':{'ITEM':[1,[10,'a']]},'fields':{'LIST':['items','l1']}},"
        + "'f6':{'opcode':'data_setvariableto','inputs':{'VALUE':[1,[10,'Ann']]},'fields':{'VARIABLE':['name','v2']}}}}";
    File sb3 = archive("ann.sb3", "project.json", "{'targets':[" + STAGE + "," + ann + "]}");
    GlitterProjectBundle project = S3ImportJob.importProject(sb3, folder.resolve("ann").toFile(), hub);
    // The hat with no counterpart drops its whole script, leaving one comment line. The say
    // holding sensing_loudness is dropped and replaced by a comment. name becomes a string
    // initialised to "0", and setting score to "x" comes out as score = 0.
    assertEquals("// Ann, imported from Scratch 3.\nstring name = \"0\";\n\n"
        + "// Script not imported: event_whentouchingobject has no counterpart in the library\n\nwhen flag {\n"
        + "  // Not imported: sensing_loudness has no counterpart in the library\n"
        + "  score = 0;\n"
        + "  // Not imported: data_addtolist uses the list items and the script language has no lists\n  name = \"Ann\";\n}\n", read(project, "Ann/Ann.txt"));
    assertTrue(hubErrors().endsWith("Ann/Ann.txt 4 The Scratch block event_whentouchingobject of Ann has no counterpart in the library\n"
        + "Ann/Ann.txt 6 The Scratch block sensing_loudness of Ann has no counterpart in the library\n"
        + "Ann/Ann.txt 6 The Scratch block data_addtolist of Ann uses the list items and the script language has no lists"),
        hubErrors());
    // The comments left in place still let the project compile.
    assertNotNull(compile(project.getFolder()), BuildTestSupport.errorList(errors));
  }

  @Test
  void svgCostumesAreDrawnIntoImagesWhileReadingWhenThePreferencesSaySo() throws Exception {
    Path prefs = folder.resolve("prefs.json");
    // With these two settings the SVG costume is written as a PNG, and the stage's unattached o1
    // script is not written.
    Files.writeString(prefs, "{\"defaultCreateJITAccessSVG\": false, \"s3ImportOrphans\": false}");
    hub = new ApplicationHub(PrefsData.readFrom(prefs.toFile(), null));
    GlitterProjectBundle project = importProject();
    // The image keeps the costume's Scratch name, space included, with a .png ending.
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(project.getFolder().toPath().resolve("Stage/night sky.png"))));
    assertEquals(40, image.getWidth());
    assertEquals(20, image.getHeight());
    // (3, 3) lies only in the blue rectangle, read as opaque ARGB blue. (15, 10) is the centre of
    // the moved red circle.
    assertEquals(0xff0000ff, image.getRGB(3, 3));
    assertEquals(0xffff0000, image.getRGB(15, 10));
    // With orphans off, the stage script ends with the flag script.
    assertTrue(read(project, "Stage/Stage.txt").endsWith("score += 1;\n}\n"));
  }

  @Test
  void aFileThatIsNoScratchArchiveGivesAReadableReason() throws Exception {
    Path notZip = folder.resolve("notes.sb3");
    Files.writeString(notZip, "hello");
    File target = folder.resolve("x").toFile();
    // Plain text fails at the zip check.
    assertEquals("notes.sb3 is not a Scratch 3 project (.sb3): it is not a zip archive",
        assertThrows(FailedException.class, () -> S3ImportJob.importProject(notZip.toFile(), target, hub)).getMessage());
    File sprite = archive("cat.sprite3", "sprite.json", CAT);
    // A valid zip that holds only sprite.json has no project.json for a project import.
    assertEquals("cat.sprite3 is not a Scratch 3 project (.sb3): it holds no project.json",
        assertThrows(FailedException.class, () -> S3ImportJob.importProject(sprite, target, hub)).getMessage());
    // A Scratch 2 style JSON, with objName and children and no targets, is rejected as unreadable.
    File scratch2 = archive("old.sb3", "project.json", "{'objName':'Stage','children':[]}");
    assertEquals("old.sb3 is not a Scratch 3 project (.sb3): its JSON file cannot be read",
        assertThrows(FailedException.class, () -> S3ImportJob.importProject(scratch2, target, hub)).getMessage());
  }
}
