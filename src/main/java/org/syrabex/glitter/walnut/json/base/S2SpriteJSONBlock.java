/*
 * Holds the settings of one sprite, or of the stage, from an app project file, and writes them
 * back out. buildFromJSON overwrites each field from its key, and toJSON puts every field back
 * under the same key. The getters and the two setters sit between those two steps for the rest of
 * the program.
 */
package org.syrabex.glitter.walnut.json.base;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.syrabex.solar.language.ErrorOutput;

import shell.simple.reader.JSONReader;
import shell.simple.reader.JSONTargetI;

/**
 * One sprite (or the stage) of a project file: its name, script file, costume and sound files and
 * its starting attributes. A missing key keeps the default.
 */
public class S2SpriteJSONBlock implements JSONTargetI {

  private String name_ = "";
  private String script_ = "";
  private String[] costumes_ = {};
  private String[] sounds_ = {};
  private double x_ = 0;
  private double y_ = 0;
  private double size_ = 100;
  private double direction_ = 90;
  private int currentCostumeIndex_ = 0;
  private boolean visible_ = true;
  private boolean draggable_ = false;
  private int layer_ = 0;
  private String rotationStyle_ = "normal";

  @Override
  public void buildFromJSON(Map<String, Object> values, ErrorOutput errors) {
    name_ = JSONReader.getString(values, "name", name_);
    script_ = JSONReader.getString(values, "script", script_);
    // Costumes and sounds pass no default here, so each read replaces both arrays with whatever
    // list the reader returns for the key, and every entry is turned into text.
    costumes_ = toStrings(JSONReader.getList(values, "costumes"));
    sounds_ = toStrings(JSONReader.getList(values, "sounds"));
    x_ = JSONReader.getDouble(values, "x", x_);
    y_ = JSONReader.getDouble(values, "y", y_);
    size_ = JSONReader.getDouble(values, "size", size_);
    direction_ = JSONReader.getDouble(values, "direction", direction_);
    // Numbers arrive as doubles, and the cast drops the fraction toward zero: 2.9 becomes costume
    // index 2 and -1.5 becomes -1. The layer at 239 is cut the same way.
    currentCostumeIndex_ = (int) JSONReader.getDouble(values, "currentCostumeIndex", currentCostumeIndex_);
    visible_ = JSONReader.getBoolean(values, "visible", visible_);
    draggable_ = JSONReader.getBoolean(values, "draggable", draggable_);
    layer_ = (int) JSONReader.getDouble(values, "layer", layer_);
    rotationStyle_ = JSONReader.getString(values, "rotationStyle", rotationStyle_);
    // The check runs after every key is read, so a nameless sprite keeps all its other values and
    // only adds an error.
    if (name_.isEmpty()) {
      errors.addError("A sprite has no name");
    }
  }

  /** The values as buildFromJSON reads them. */
  public Map<String, Object> toJSON() {
    Map<String, Object> values = new LinkedHashMap<>();
    values.put("name", name_);
    values.put("script", script_);
    // The arrays go in as Java arrays rather than lists. The numbers keep their field types, so
    // the costume index and the layer are written as ints, not doubles.
    values.put("costumes", costumes_);
    values.put("sounds", sounds_);
    values.put("x", x_);
    values.put("y", y_);
    values.put("size", size_);
    values.put("direction", direction_);
    values.put("currentCostumeIndex", currentCostumeIndex_);
    values.put("visible", visible_);
    values.put("draggable", draggable_);
    values.put("layer", layer_);
    values.put("rotationStyle", rotationStyle_);
    return values;
  }

  private static String[] toStrings(List<Object> list) {
    // String.valueOf turns each entry into text, so a null entry becomes the text null rather than
    // being dropped.
    return list.stream().map(String::valueOf).toArray(String[]::new);
  }

  public String getNameValue() {
    return name_;
  }

  public String getScriptValue() {
    return script_;
  }

  /**
   * Returns the field's own array, so a change to its entries changes this sprite's data too.
   */
  public String[] getCostumesValue() {
    return costumes_;
  }

  public String[] getSoundsValue() {
    return sounds_;
  }

  public double getXValue() {
    return x_;
  }

  public double getYValue() {
    return y_;
  }

  public double getSizeValue() {
    return size_;
  }

  public double getDirectionValue() {
    return direction_;
  }

  public int getCurrentCostumeIndexValue() {
    return currentCostumeIndex_;
  }

  public void setCurrentCostumeIndexValue(int index) {
    currentCostumeIndex_ = index;
  }

  public boolean getVisibleValue() {
    return visible_;
  }

  public boolean getDraggableValue() {
    return draggable_;
  }

  public int getLayerValue() {
    return layer_;
  }

  public String getRotationStyleValue() {
    return rotationStyle_;
  }

  public void setRotationStyleValue(String rotationStyle) {
    rotationStyle_ = rotationStyle;
  }
}
