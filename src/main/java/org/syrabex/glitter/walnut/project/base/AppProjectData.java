/*
 * Reads and writes an app project file: the name, kind, stage, sprites and scene names.
 * buildFromJSON checks the kind and hands the stage and each sprite object to its own
 * S2SpriteJSONBlock. It collects errors without stopping. toJSON writes the name, stage, sprites
 * and scenes back out as maps and arrays.
 */
package org.syrabex.glitter.walnut.project.base;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.syrabex.glitter.walnut.json.base.S2SpriteJSONBlock;
import org.syrabex.solar.language.ErrorOutput;

import shell.simple.reader.JSONReader;
import shell.simple.reader.JSONTargetI;

/** An app project file: the project's name, its stage, its sprites and its scenes' names. */
public class AppProjectData implements JSONTargetI {

  /** The kinds of project a project file may name; one without a kind is an app project. */
  public static final String KIND_APP = "app";
  public static final String KIND_C64 = "c64";
  public static final String KIND_MPU = "mpu";

  private String projectName_ = "";
  private String kind_ = KIND_APP;
  private S2SpriteJSONBlock stage_ = new S2SpriteJSONBlock();
  private S2SpriteJSONBlock[] sprites_ = {};
  private String[] scenes_ = {};

  @Override
  @SuppressWarnings("unchecked")
  public void buildFromJSON(Map<String, Object> values, ErrorOutput errors) {
    projectName_ = JSONReader.getString(values, "name", projectName_);
    kind_ = JSONReader.getString(values, "kind", kind_);
    // An unknown kind is reported but still stored in kind_, so getKindValue can return it.
    if (!List.of(KIND_APP, KIND_C64, KIND_MPU).contains(kind_)) {
      errors.addError("The kind \"" + kind_ + "\" is none of " + KIND_APP + ", " + KIND_C64 + " and " + KIND_MPU);
    }
    Object stage = values.get("stage");
    if (stage instanceof Map) {
      stage_.buildFromJSON((Map<String, Object>) stage, errors);
    } else {
      // With no stage object, the default stage stays in place, unread, alongside the error.
      errors.addError("The project has no stage");
    }
    scenes_ = JSONReader.getList(values, "scenes").stream().map(String::valueOf).toArray(String[]::new);
    List<Object> sprites = JSONReader.getList(values, "sprites");
    sprites_ = new S2SpriteJSONBlock[sprites.size()];
    for (int i = 0; i < sprites_.length; i++) {
      sprites_[i] = new S2SpriteJSONBlock();
      Object sprite = sprites.get(i);
      // A non-object entry is read as an empty map. Each list entry therefore still yields a
      // sprite at the same index, and the array length matches the file's list.
      sprites_[i].buildFromJSON(sprite instanceof Map ? (Map<String, Object>) sprite : new HashMap<>(), errors);
    }
  }

  public String getProjectNameValue() {
    return projectName_;
  }

  public void setProjectNameValue(String projectName) {
    projectName_ = projectName;
  }

  public String getKindValue() {
    return kind_;
  }

  public S2SpriteJSONBlock getStageValue() {
    return stage_;
  }

  public S2SpriteJSONBlock[] getSpritesValue() {
    return sprites_;
  }

  public String[] getScenesValue() {
    return scenes_;
  }

  public void setStageValue(S2SpriteJSONBlock stage) {
    stage_ = stage;
  }

  public void addSpriteValue(S2SpriteJSONBlock sprite) {
    // The array is copied and grown by one for each added sprite, so adding n sprites copies about
    // n squared over two references in all.
    sprites_ = Arrays.copyOf(sprites_, sprites_.length + 1);
    sprites_[sprites_.length - 1] = sprite;
  }

  /** The values as buildFromJSON reads them, for writing the project file. */
  public Map<String, Object> toJSON() {
    Map<String, Object> values = new LinkedHashMap<>();
    values.put("name", projectName_);
    values.put("stage", stage_.toJSON());
    // Each sprite becomes its own map, and the maps are collected into an Object array in the same
    // order as sprites_.
    values.put("sprites", Arrays.stream(sprites_).map(S2SpriteJSONBlock::toJSON).toArray());
    values.put("scenes", scenes_);
    return values;
  }
}
