package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.blueprint.BPMessage;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * The blueprint of an app project: the stage and its sprites, back layer first, and what they
 * share. Each generate makes a new one, so two runners never share a blueprint.
 */
public final class BPAppProject implements BPProject {
  /** The stage size scripts' coordinates are laid out for. */
  public static final int WINDOW_WIDTH = 480;
  public static final int WINDOW_HEIGHT = 360;
  private static final int FRAMES_PER_SECOND = 30;

  private final BPStage stage_;
  private final BPSprite[] sprites_;
  private final BPMessage[] messages_;
  private final BPSound[] sounds_;
  private final BPTrack[] marks_;
  private final int numberOfNetVariables_;
  /** In scene index order. */
  private final String[] sceneNames_;

  public BPAppProject(BPStage stage, BPSprite[] sprites, BPMessage[] messages, BPSound[] sounds, BPTrack[] marks,
      int numberOfNetVariables, String[] sceneNames) {
    stage_ = stage;
    sprites_ = sprites;
    messages_ = messages;
    sounds_ = sounds;
    marks_ = marks;
    numberOfNetVariables_ = numberOfNetVariables;
    sceneNames_ = sceneNames;
  }

  public BPStage getStage() {
    return stage_;
  }

  /** Back layer first. */
  public BPSprite[] getSprites() {
    return sprites_;
  }

  public BPMessage[] getMessages() {
    return messages_;
  }

  public BPTrack[] getMarks() {
    return marks_;
  }

  public String[] getSceneNames() {
    return sceneNames_;
  }

  @Override
  public int getFramesPerSecond() {
    return FRAMES_PER_SECOND;
  }

  @Override
  public CompileObjectMark[] getAllDebugMarks() {
    CompileObjectMark[] result = new CompileObjectMark[marks_.length];
    for (int i = 0; i < marks_.length; i++) {
      result[i] = marks_[i].getParseMark();
    }
    return result;
  }

  @Override
  public int getNumberOfBaseSprites() {
    return sprites_.length;
  }

  @Override
  public int getWindowWidth() {
    return WINDOW_WIDTH;
  }

  @Override
  public int getWindowHeight() {
    return WINDOW_HEIGHT;
  }

  @Override
  public int getNumberOfMessages() {
    return messages_.length;
  }

  @Override
  public int getNumberOfNetVariables() {
    return numberOfNetVariables_;
  }

  @Override
  public BPSound[] getAllSounds() {
    return sounds_;
  }

  /** One script a running object's event block: every sprite's and the stage's. */
  @Override
  public int getMaxThreadEstimate() {
    int count = stage_.getEventBlocks().length;
    for (BPSprite sprite : sprites_) {
      count += sprite.getEventBlocks().length;
    }
    return count;
  }
}
