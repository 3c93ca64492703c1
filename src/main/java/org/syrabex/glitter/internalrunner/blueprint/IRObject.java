/*
 * IRObject keeps the live state of one running object: its variables, position, look, pen and the
 * processes that run its scripts. The constructor gives each object fresh variable slots filled
 * from the blueprint and one process per event script. Motion and look methods change the state in
 * place, and drawing goes through the runner as queued pen operations that convert stage
 * coordinates to canvas pixels. Touching tests use unrotated boxes the size of the current costume
 * image. Package code reads and writes the package-private fields directly.
 */
package org.syrabex.glitter.internalrunner.blueprint;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.StrokeLineCap;

import org.syrabex.glitter.blueprint.AbstractBPObject;
import org.syrabex.glitter.blueprint.BPCostume;
import org.syrabex.glitter.blueprint.BPRotationStyle;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.internalrunner.RunnerStage;
import org.syrabex.glitter.internalrunner.analytics.ObjectInfoI;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.solar.pretty.SimpleStringBufferBasedPrettyPrinter;

/**
 * A running object: the stage, a sprite or a clone. Positions are stage coordinates, the centre
 * at 0,0 and y upwards; direction is a clock angle, 90 to the right.
 */
public final class IRObject implements ObjectInfoI {
  private final IRStageRunner runner_;
  private final AbstractBPObject blueprint_;
  private final String name_;
  /** Null for the stage. */
  private final BaseSpriteIndexType spriteIndexOrNull_;
  private final BPCostume[] costumes_;
  private final Image[] images_;
  private final IRStep[][] functions_;
  private final GRuntimeValue[] variables_;
  /**
   * Holds the event-script processes made in the constructor plus any added later by addProcess;
   * stopAll and delete stop each of them.
   */
  private final SimpleVector<IRProcess> processes_ = new SimpleVector<IRProcess>();
  private final boolean isClone_;
  private boolean isDeleted_;

  /**
   * Package-private so runner code can set them directly; createClone copies these but not the say
   * text or any pen state.
   */
  double x_;
  double y_;
  double direction_;
  double size_;
  double ghost_;
  int costume_;
  boolean isVisible_;
  BPRotationStyle rotationStyle_;
  String sayTextOrNull_;
  boolean isThinking_;
  /**
   * Pen state belongs to this object alone: a clone starts with the pen up, size 1 and the default
   * colour.
   */
  double penSize_ = 1;
  private boolean isPenDown_;
  /** Hue, saturation, brightness and transparency, each 0 to 100; blue to start with. */
  private final double[] pen_ = { 200 / 3.0, 100, 100, 0 };

  IRObject(IRStageRunner runner, AbstractBPObject blueprint, String name, BaseSpriteIndexType spriteIndexOrNull,
      BPCostume[] costumes, Image[] images, IRStep[][] functions, IRStep[][] eventScripts, boolean isClone) {
    runner_ = runner;
    blueprint_ = blueprint;
    name_ = name;
    spriteIndexOrNull_ = spriteIndexOrNull;
    costumes_ = costumes;
    images_ = images;
    functions_ = functions;
    isClone_ = isClone;
    // Each slot gets its own GRuntimeValue, filled by copyTo from the blueprint's initial value.
    variables_ = new GRuntimeValue[blueprint.getVariables().getNumberOfVariables()];
    for (int i = 0; i < variables_.length; i++) {
      variables_[i] = new GRuntimeValue();
      blueprint.getVariables().getInitialValue(i).copyTo(variables_[i], null);
    }
    // eventScripts[i] is paired with the blueprint's event block i, so both must be in the same
    // order and the blueprint needs at least as many event blocks.
    for (int i = 0; i < eventScripts.length; i++) {
      BPStructureSet.EventBlock trigger = blueprint.getEventBlocks()[i].getEventTriggerOrNull();
      processes_.addElement(new IRProcess(this, eventScripts[i], trigger));
    }
  }

  /** A clone starts where its parent is, with a copy of its variables, and runs none of its scripts. */
  IRObject createClone(IRStep[][] eventScripts) {
    IRObject clone = new IRObject(runner_, blueprint_, name_, spriteIndexOrNull_, costumes_, images_, functions_,
        eventScripts, true);
    // The constructor has already set initial values; this loop overwrites them with the parent's
    // current ones.
    for (int i = 0; i < variables_.length; i++) {
      variables_[i].copyTo(clone.variables_[i], null);
    }
    clone.x_ = x_;
    clone.y_ = y_;
    clone.direction_ = direction_;
    clone.size_ = size_;
    clone.ghost_ = ghost_;
    clone.costume_ = costume_;
    clone.isVisible_ = isVisible_;
    clone.rotationStyle_ = rotationStyle_;
    return clone;
  }

  public IRStageRunner getRunner() {
    return runner_;
  }

  public AbstractBPObject getBlueprint() {
    return blueprint_;
  }

  public String getName() {
    return name_;
  }

  public boolean isStage() {
    return spriteIndexOrNull_ == null;
  }

  public BaseSpriteIndexType getSpriteIndexOrNull() {
    return spriteIndexOrNull_;
  }

  public boolean isClone() {
    return isClone_;
  }

  public boolean isDeleted() {
    return isDeleted_;
  }

  void delete() {
    // The flag is set before the processes stop.
    isDeleted_ = true;
    stopAll();
  }

  public SimpleVector<IRProcess> getProcesses() {
    return processes_;
  }

  /** A script that no event starts, such as a constructor's run. */
  IRProcess addProcess(IRStep[] body) {
    IRProcess process = new IRProcess(this, body, null);
    processes_.addElement(process);
    return process;
  }

  public IRStep[] getFunction(int index) {
    return functions_[index];
  }

  public GRuntimeValue getVariable(int index) {
    return variables_[index];
  }

  /** A file variable by its name in the script; a missing name is the reading script's runtime error. */
  public GRuntimeValue getVariableByName(String name, IRProcess reader, CompileObjectMark mark) {
    int index = blueprint_.getVariables().findVariable(name);
    // A negative index means the name is absent; the fresh value lets the caller go on after the
    // error, and anything written to it is lost.
    if (index < 0) {
      reader.error(name_ + " has no variable named " + name, mark);
      return new GRuntimeValue();
    }
    return variables_[index];
  }

  public int getNumberOfCostumes() {
    return costumes_.length;
  }

  public int getCostume() {
    return costume_;
  }

  public String getCostumeName() {
    // An object without costumes gets an empty name rather than an index error.
    return costumes_.length == 0 ? "" : costumes_[costume_].getCostumeName();
  }

  /** -1 when no costume has the name. */
  public int findCostume(String name) {
    for (int i = 0; i < costumes_.length; i++) {
      if (costumes_[i].getCostumeName().equals(name)) {
        return i;
      }
    }
    return -1;
  }

  public void setCostume(int index) {
    if (costumes_.length > 0) {
      // floorMod wraps in both directions: with 3 costumes, -1 becomes 2 and 4 becomes 1; with
      // none, the index stays unchanged.
      costume_ = Math.floorMod(index, costumes_.length);
    }
  }

  public Image getImageOrNull() {
    return images_.length == 0 ? null : images_[costume_];
  }

  public double getX() {
    return x_;
  }

  public double getY() {
    return y_;
  }

  public double getDirection() {
    return direction_;
  }

  public double getSize() {
    return size_;
  }

  public double getGhost() {
    return ghost_;
  }

  public boolean isVisible() {
    return isVisible_;
  }

  public BPRotationStyle getRotationStyle() {
    return rotationStyle_;
  }

  public String getSayTextOrNull() {
    return sayTextOrNull_;
  }

  public boolean isThinking() {
    return isThinking_;
  }

  /** With the pen down, the move draws a line on the pen layer. */
  public void moveTo(double x, double y) {
    // A move to the same point draws nothing, so setting the position to itself adds no operation.
    if (isPenDown_ && ((x != x_) || (y != y_))) {
      drawPenLine(x_, y_, x, y);
    }
    x_ = x;
    y_ = y;
  }

  private void drawPenLine(double fromX, double fromY, double toX, double toY) {
    // Size and colour are taken now, because the operation runs later and later pen changes must
    // not alter this line. On a 480 by 360 stage, w is 240 and h is 180, so stage point (10, 20)
    // lands on canvas (250, 160): y is flipped.
    final double w = runner_.getWidth() / 2.0, h = runner_.getHeight() / 2.0, size = penSize_;
    final Color colour = getPenColour();
    runner_.addPenOperation(gc -> {
      gc.setStroke(colour);
      gc.setLineWidth(size);
      gc.setLineCap(StrokeLineCap.ROUND);
      gc.strokeLine(w + fromX, h - fromY, w + toX, h - toY);
    });
  }

  public void setPenDown(boolean isDown) {
    if (isDown && !isPenDown_) {
      isPenDown_ = true;
      // A zero-length line with round caps leaves a dot where the pen goes down.
      drawPenLine(x_, y_, x_, y_);
    }
    isPenDown_ = isDown;
  }

  public Color getPenColour() {
    // Hue 0 to 100 times 3.6 gives degrees: the start value 200/3 becomes 240, blue; transparency
    // 0 gives opacity 1.
    return Color.hsb(pen_[0] * 3.6, pen_[1] / 100, pen_[2] / 100, 1 - pen_[3] / 100);
  }

  public void setPenColour(Color colour) {
    // The inverse of getPenColour, so a colour set here reads back the same.
    pen_[0] = colour.getHue() / 3.6;
    pen_[1] = colour.getSaturation() * 100;
    pen_[2] = colour.getBrightness() * 100;
    pen_[3] = (1 - colour.getOpacity()) * 100;
  }

  /** The hue goes round; the other parts stop at 0 and 100. */
  public void setPenPart(int part, double value, boolean isChange) {
    double v = isChange ? pen_[part] + value : value;
    // The hue is rounded to thousandths and wrapped into 0 to 100: 95 changed by 10 gives 105000
    // mod 100000, which is 5.0, and -5 gives 95.0. Other parts clamp, so 120 becomes 100.
    pen_[part] = (part == 0) ? Math.floorMod((long)Math.round(v * 1000), 100000) / 1000.0 : Math.max(0, Math.min(100, v));
  }

  /** Draws the costume onto the pen layer where the sprite stands. */
  public void stamp() {
    RunnerStage.SpriteView view = createViewOrNull();
    if (view != null) {
      // The view is fixed now; the drawing shows the sprite as it stood when stamp was called.
      runner_.addPenOperation(gc -> runner_.getView().drawSprite(gc, view));
    }
  }

  /** How the object is to be drawn; null when it is hidden or has no costume. */
  RunnerStage.SpriteView createViewOrNull() {
    Image image = getImageOrNull();
    if (isStage() || !isVisible_ || (image == null)) {
      return null;
    }
    // Size in percent becomes a scale, and ghost, clamped to 0 to 100, becomes opacity: ghost 25
    // gives 0.75.
    return new RunnerStage.SpriteView(name_, image, x_, y_, direction_, size_ / 100,
        1 - Math.max(0, Math.min(100, ghost_)) / 100, rotationStyle_);
  }

  /** Directions are kept between -180 and 180, as a clock angle. */
  public void setDirection(double direction) {
    // IEEEremainder gives a result from -180 to 180: 270 becomes -90 and 540 becomes -180, which
    // the next line turns into 180.
    double d = Math.IEEEremainder(direction, 360);
    direction_ = (d == -180) ? 180 : d;
  }

  public void moveForward(double steps) {
    // As a clock angle, sine drives x and cosine drives y: direction 90 moves along +x and 0 along
    // +y.
    final double radians = Math.toRadians(direction_);
    moveTo(x_ + steps * Math.sin(radians), y_ + steps * Math.cos(radians));
  }

  public void pointTowards(double x, double y) {
    // At the same point, atan2(0, 0) would give 0 and turn the sprite upward, so the direction is
    // left alone.
    if ((x != x_) || (y != y_)) {
      setDirection(Math.toDegrees(Math.atan2(x - x_, y - y_)));
    }
  }

  public void say(String textOrNull, boolean isThinking) {
    sayTextOrNull_ = textOrNull;
    isThinking_ = isThinking;
  }

  /** Half the width and height of the current costume as shown. */
  public double getHalfWidth() {
    Image image = getImageOrNull();
    // size_ is a percentage and this is half the width, hence 200: a 100-pixel-wide image at size
    // 50 gives 25.
    return image == null ? 0 : image.getWidth() * size_ / 200;
  }

  public double getHalfHeight() {
    Image image = getImageOrNull();
    return image == null ? 0 : image.getHeight() * size_ / 200;
  }

  /** Only a visible sprite touches anything; the bounds are those of its costume. */
  public boolean isTouching(IRObject other) {
    // Boxes centred on each position, ignoring rotation and transparent pixels, which overlap when
    // the gaps on both axes are within the summed half sizes.
    return (other != this) && isVisible_ && other.isVisible_ && !isStage() && !other.isStage()
        && Math.abs(x_ - other.x_) <= getHalfWidth() + other.getHalfWidth()
        && Math.abs(y_ - other.y_) <= getHalfHeight() + other.getHalfHeight();
  }

  public boolean isTouchingPoint(double x, double y) {
    return isVisible_ && !isStage() && Math.abs(x - x_) <= getHalfWidth() && Math.abs(y - y_) <= getHalfHeight();
  }

  public boolean isTouchingEdge() {
    // True when the box reaches or passes half the stage width or height.
    return isVisible_ && !isStage() && ((Math.abs(x_) + getHalfWidth() >= runner_.getWidth() / 2.0)
        || (Math.abs(y_) + getHalfHeight() >= runner_.getHeight() / 2.0));
  }

  /** Turns away from an edge the sprite is past, and moves it back inside. */
  public void bounceOffEdge() {
    // maxX and maxY are the furthest the centre may be while the costume stays on the stage.
    final double maxX = runner_.getWidth() / 2.0 - getHalfWidth();
    final double maxY = runner_.getHeight() / 2.0 - getHalfHeight();
    final double radians = Math.toRadians(direction_);
    double dx = Math.sin(radians);
    double dy = Math.cos(radians);
    // Only the crossed axis is reflected: heading 45 past the right edge makes dx negative, giving
    // -45, and the centre is put back on the limit.
    if (Math.abs(x_) > maxX) {
      dx = -Math.signum(x_) * Math.abs(dx);
      x_ = Math.signum(x_) * maxX;
    }
    if (Math.abs(y_) > maxY) {
      dy = -Math.signum(y_) * Math.abs(dy);
      y_ = Math.signum(y_) * maxY;
    }
    // Called even with no edge crossed, where it just gives the same direction back.
    setDirection(Math.toDegrees(Math.atan2(dx, dy)));
  }

  public void stopAll() {
    for (IRProcess p : processes_) {
      p.stop();
    }
  }

  @Override
  public void appendTextInfo(SimpleStringBufferBasedPrettyPrinter target) {
    StringBuilder text = new StringBuilder(name_);
    if (!isStage()) {
      text.append(" x=").append(x_).append(" y=").append(y_).append(" direction=").append(direction_);
    }
    text.append(" costume=").append(getCostumeName());
    for (int i = 0; i < variables_.length; i++) {
      String name = blueprint_.getVariables().getNameOrNull(i);
      // A variable with no name is shown as "variable" and its index.
      text.append(' ').append(name == null ? "variable" + i : name).append('=').append(variables_[i].getStringValue());
    }
    target.println(text);
  }
}
