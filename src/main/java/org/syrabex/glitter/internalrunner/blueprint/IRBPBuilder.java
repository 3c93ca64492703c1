/*
 * Builds the running objects of an app project before a run starts. One compiler is shared by the
 * stage and every sprite, and the same compiler is handed to the runner, so command sets are
 * compiled and cached in one place. The runner is created first, because each object is built with
 * a reference to it; only when the stage and all sprites exist are they handed back to the runner.
 * Each sprite gets its initial position, size, direction, visibility, rotation style and costume
 * from the blueprint, and its costume images are loaded while it is built.
 */
package org.syrabex.glitter.internalrunner.blueprint;

import java.io.File;

import javafx.scene.image.Image;

import org.syrabex.glitter.blueprint.BPAppProject;
import org.syrabex.glitter.blueprint.BPCostume;
import org.syrabex.glitter.blueprint.BPProject;
import org.syrabex.glitter.blueprint.BPRotationStyle;
import org.syrabex.glitter.blueprint.BPSprite;
import org.syrabex.glitter.blueprint.BPStage;
import org.syrabex.glitter.internalrunner.IRAudioManager;
import org.syrabex.glitter.internalrunner.IREventManager;
import org.syrabex.glitter.internalrunner.IRNetworkControl;
import org.syrabex.glitter.internalrunner.RunnerStage;
import org.syrabex.glitter.internalrunner.StageRunnerImpl;
import org.syrabex.glitter.internalrunner.StageRunnerThreadCallback;
import org.syrabex.solar.general.SimpleLogger;

/** Builds the running objects of a blueprint: the stage and each sprite as it starts out, with its scripts. */
public class IRBPBuilder {
  private final RunnerStage stage_;
  private final IRNetworkControl netControl_;
  private final IRAudioManager audioManager_;

  /** One engine serves either choice of the preferences, so useLatestEngine changes nothing here. */
  public IRBPBuilder(RunnerStage stage, BPProject project, int maxThreadEstimate, boolean useLatestEngine,
      IRNetworkControl netControl, IRAudioManager audioManager) {
    stage_ = stage;
    netControl_ = netControl;
    audioManager_ = audioManager;
  }

  public StageRunnerImpl buildFromFX(BPProject project, SimpleLogger debugLogger, StageRunnerThreadCallback callback) {
    // The cast throws a ClassCastException for any project that is not a BPAppProject.
    BPAppProject app = (BPAppProject)project;
    IRCompiler compiler = new IRCompiler();
    // The event manager is sized by the number of messages, one slot more than there are sprites,
    // and the number of scenes.
    IRStageRunner runner = new IRStageRunner(stage_,
        new IREventManager(app.getNumberOfMessages(), app.getSprites().length + 1, app.getSceneNames().length), callback,
        netControl_, audioManager_, compiler, app.getSceneNames());
    BPStage stage = app.getStage();
    IRObject stageObject = new IRObject(runner, stage, "Stage", null, stage.getCostumes(), loadImages(stage.getCostumes()),
        compiler.getFunctions(stage), compiler.getEventScripts(stage), false);
    stageObject.setCostume(stage.getCurrentCostumeIndex().getValue());
    stageObject.isVisible_ = true;
    // Two views of the same sprites: blueprint order from back to front for drawing, and a table
    // keyed by sprite index for lookups. Sprite index values must be distinct and below the sprite
    // count, or a slot is overwritten or the store throws.
    IRObject[] backToFront = new IRObject[app.getSprites().length];
    IRObject[] byIndex = new IRObject[backToFront.length];
    for (int i = 0; i < backToFront.length; i++) {
      BPSprite s = app.getSprites()[i];
      IRObject o = new IRObject(runner, s, s.getObjectName(), s.getSpriteIndex(), s.getCostumes(),
          loadImages(s.getCostumes()), compiler.getFunctions(s), compiler.getEventScripts(s), false);
      o.x_ = s.getInitialX();
      o.y_ = s.getInitialY();
      // The blueprint keeps scale as a factor and the runner keeps size as a percentage: a scale
      // of 1.5 becomes a size of 150.
      o.size_ = s.getInitialScale() * 100;
      o.setDirection(s.getInitialClockAngle());
      o.isVisible_ = s.isInitialVisible();
      // A sprite with no rotation style in the blueprint turns normally.
      o.rotationStyle_ = (s.getInitialRotationStyle() == null) ? BPRotationStyle.NORMAL : s.getInitialRotationStyle();
      o.setCostume(s.getCurrentCostumeIndex());
      backToFront[i] = o;
      byIndex[s.getSpriteIndex().getValue()] = o;
    }
    // Called only after every object is built, so the runner never sees a partly filled array.
    runner.setObjects(stageObject, backToFront, byIndex);
    return runner;
  }

  /** Loaded here, off the FX thread; a missing file gives an image with no pixels. */
  private static Image[] loadImages(BPCostume[] costumes) {
    Image[] images = new Image[costumes.length];
    for (int i = 0; i < costumes.length; i++) {
      File file = costumes[i].getImageFile();
      // The costume's file is turned into a file URI string, the form the Image constructor
      // expects.
      images[i] = new Image(file.toURI().toString());
    }
    return images;
  }
}
