package org.syrabex.glitter.internalrunner;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javafx.animation.PauseTransition;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import onion.fx.FXElement;
import onion.fx.support.FXUtil;

import org.syrabex.glitter.blueprint.BPRotationStyle;
import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.glitter.general.RuntimeErrorTracker;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.general.SimpleVector;

/**
 * The stage a run draws on: the backdrop, the pen layer and the sprites, each a canvas, one over
 * the other. It also gathers the keys and mouse clicks the run reads; those are safe to read off
 * the FX thread.
 */
public class RunnerStage {

  private final FXElement access_;
  private final int width_;
  private final int height_;
  private final SimpleLogger outputLogger_;
  private final RuntimeErrorTracker errorLog_;
  private final SayAskBox speechArea_;
  private final DebugInfoTracker debugTracker_;
  private final Canvas backdrop_;
  private final Canvas pen_;
  private final Canvas sprites_;
  private final StackPane pane_;
  private final Set<String> keysDown_ = ConcurrentHashMap.newKeySet();
  private final ConcurrentLinkedQueue<String> keyPresses_ = new ConcurrentLinkedQueue<String>();
  private final ConcurrentLinkedQueue<double[]> clicks_ = new ConcurrentLinkedQueue<double[]>();
  /** The frame waiting to be drawn; a run faster than the FX thread skips frames rather than queue them. */
  private final AtomicReference<Frame> pendingFrame_ = new AtomicReference<Frame>();
  private volatile double mouseX_;
  private volatile double mouseY_;
  private volatile boolean isMouseDown_;
  private boolean isShowingDebug_;

  public RunnerStage(FXElement access, int numberOfBaseSprites, int width, int height, SimpleLogger outputLogger,
      RuntimeErrorTracker errorLog, SayAskBox speechArea, DebugInfoTracker debugTracker) {
    this.access_ = access;
    width_ = width;
    height_ = height;
    outputLogger_ = outputLogger;
    errorLog_ = errorLog;
    speechArea_ = speechArea;
    debugTracker_ = debugTracker;
    backdrop_ = new Canvas(width, height);
    pen_ = new Canvas(width, height);
    sprites_ = new Canvas(width, height);
    pane_ = new StackPane(backdrop_, pen_, sprites_);
    pane_.setFocusTraversable(true);
    pane_.setOnKeyPressed(e -> {
      String key = e.getCode().getName().toLowerCase();
      if (keysDown_.add(key)) {
        keyPresses_.add(key);
      }
    });
    pane_.setOnKeyReleased(e -> keysDown_.remove(e.getCode().getName().toLowerCase()));
    sprites_.setOnMouseMoved(this::trackMouse);
    sprites_.setOnMouseDragged(this::trackMouse);
    sprites_.setOnMousePressed(e -> {
      trackMouse(e);
      isMouseDown_ = true;
      clicks_.add(new double[] { mouseX_, mouseY_ });
      pane_.requestFocus();
    });
    sprites_.setOnMouseReleased(e -> isMouseDown_ = false);
    FXUtil.fxRun(() -> access.setComponentFX(pane_));
  }

  private void trackMouse(MouseEvent e) {
    mouseX_ = e.getX() - width_ / 2.0;
    mouseY_ = height_ / 2.0 - e.getY();
  }

  public int getWidth() {
    return width_;
  }

  public int getHeight() {
    return height_;
  }

  public SimpleLogger getOutputLogger() {
    return outputLogger_;
  }

  public RuntimeErrorTracker getErrorLog() {
    return errorLog_;
  }

  public SayAskBox getSpeechArea() {
    return speechArea_;
  }

  public DebugInfoTracker getDebugTracker() {
    return debugTracker_;
  }

  /** A key as scripts name it ("space", "up", "a"); null when none was pressed since the last call. */
  public String pollKeyPress() {
    return keyPresses_.poll();
  }

  public boolean isKeyDown(String key) {
    return keysDown_.contains(key);
  }

  /** A click's stage position; null when there was none since the last call. */
  public double[] pollClick() {
    return clicks_.poll();
  }

  public double getMouseX() {
    return mouseX_;
  }

  public double getMouseY() {
    return mouseY_;
  }

  public boolean isMouseDown() {
    return isMouseDown_;
  }

  /** The pen layer, for reading what was drawn. */
  public Canvas getPenLayerFX() {
    return pen_;
  }

  /** One sprite as it is to be drawn. */
  public static final class SpriteView {
    private final String name_;
    private final Image image_;
    private final double x_;
    private final double y_;
    private final double direction_;
    private final double scale_;
    private final double alpha_;
    private final BPRotationStyle rotationStyle_;

    public SpriteView(String name, Image image, double x, double y, double direction, double scale, double alpha,
        BPRotationStyle rotationStyle) {
      name_ = name;
      image_ = image;
      x_ = x;
      y_ = y;
      direction_ = direction;
      scale_ = scale;
      alpha_ = alpha;
      rotationStyle_ = rotationStyle;
    }
  }

  private static final class Frame {
    private final Image backdropOrNull_;
    private final SimpleVector<SpriteView> sprites_;
    private final SimpleVector<Consumer<GraphicsContext>> penOperations_;

    private Frame(Image backdropOrNull, SimpleVector<SpriteView> sprites,
        SimpleVector<Consumer<GraphicsContext>> penOperations) {
      backdropOrNull_ = backdropOrNull;
      sprites_ = sprites;
      penOperations_ = penOperations;
    }
  }

  /**
   * Safe off the FX thread. Sprites come back layer first; pen operations draw in canvas
   * coordinates and are kept, so a skipped frame loses none of them.
   */
  public void showFrame(Image backdropOrNull, SimpleVector<SpriteView> sprites,
      SimpleVector<Consumer<GraphicsContext>> penOperations) {
    Frame skipped = pendingFrame_.getAndSet(new Frame(backdropOrNull, sprites, penOperations));
    if (skipped != null) {
      penOperations.addAll(0, skipped.penOperations_);
    } else {
      FXUtil.fxRun(this::drawFX);
    }
  }

  private void drawFX() {
    Frame frame = pendingFrame_.getAndSet(null);
    if (frame == null) {
      return;
    }
    GraphicsContext back = backdrop_.getGraphicsContext2D();
    back.setFill(Color.WHITE);
    back.fillRect(0, 0, width_, height_);
    if (frame.backdropOrNull_ != null) {
      back.drawImage(frame.backdropOrNull_, 0, 0, width_, height_);
    }
    GraphicsContext pen = pen_.getGraphicsContext2D();
    for (Consumer<GraphicsContext> operation : frame.penOperations_) {
      operation.accept(pen);
    }
    GraphicsContext gc = sprites_.getGraphicsContext2D();
    gc.clearRect(0, 0, width_, height_);
    for (SpriteView s : frame.sprites_) {
      drawSprite(gc, s);
    }
  }

  /** Draws a costume centred on its position, turned as its rotation style says. */
  public void drawSprite(GraphicsContext gc, SpriteView s) {
    double w = s.image_.getWidth() * s.scale_;
    double h = s.image_.getHeight() * s.scale_;
    gc.save();
    gc.translate(width_ / 2.0 + s.x_, height_ / 2.0 - s.y_);
    if (s.rotationStyle_ == BPRotationStyle.NORMAL) {
      gc.rotate(s.direction_ - 90);
    } else if ((s.rotationStyle_ == BPRotationStyle.LEFT_RIGHT) && (s.direction_ < 0)) {
      gc.scale(-1, 1);
    }
    gc.setGlobalAlpha(s.alpha_);
    gc.drawImage(s.image_, -w / 2, -h / 2, w, h);
    gc.restore();
    if (isShowingDebug_) {
      gc.setStroke(Color.RED);
      gc.strokeRect(width_ / 2.0 + s.x_ - w / 2, height_ / 2.0 - s.y_ - h / 2, w, h);
      gc.setFill(Color.RED);
      gc.fillText(s.name_ + " (" + Math.round(s.x_) + "," + Math.round(s.y_) + ")", width_ / 2.0 + s.x_ - w / 2,
          height_ / 2.0 - s.y_ - h / 2 - 2);
    }
  }

  public void delatedRequestFocus(int delayMillis) {
    FXUtil.fxRun(() -> {
      PauseTransition delay = new PauseTransition(Duration.millis(delayMillis));
      delay.setOnFinished(e -> pane_.requestFocus());
      delay.play();
    });
  }

  /** Turns the debug view on and off: each sprite's bounds, name and position. */
  public void showDebugFX() {
    isShowingDebug_ = !isShowingDebug_;
  }
}
