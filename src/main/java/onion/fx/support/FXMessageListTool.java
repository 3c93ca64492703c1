package onion.fx.support;

import java.util.ArrayDeque;

import javafx.application.Platform;

import onion.fx.FXTextArea;
import onion.fx.SimpleActionFX;

/**
 * A console over a text area that keeps only the newest lines. Lines can be added from any
 * thread: the lines are kept here at once, and the text area catches up on the FX thread, with
 * a burst of lines from a worker making one update rather than one per line.
 */
public class FXMessageListTool {

  private final FXTextArea area_;
  private final int maxLines_;
  private final boolean showOnEachMessage_;
  private final SimpleActionFX showAction_;

  private final Object lock_ = new Object();
  private final ArrayDeque<String> lines_ = new ArrayDeque<>();
  // Text added since the area was last updated; when lines were dropped the area is rewritten.
  private final StringBuilder pending_ = new StringBuilder();
  private boolean dropped_ = false;
  private boolean updateQueued_ = false;

  /**
   * @param maxLines the most lines kept; 0 or less keeps every line
   * @param showOnEachMessage whether showAction is run (bringing the console forward) whenever
   *        text arrives
   * @param showAction what brings the console forward
   */
  public FXMessageListTool(FXTextArea area, int maxLines, boolean showOnEachMessage, SimpleActionFX showAction) {
    this.area_ = area;
    this.maxLines_ = maxLines;
    this.showOnEachMessage_ = showOnEachMessage;
    this.showAction_ = showAction;
  }

  /** Adds the text and a line end. Safe on any thread. */
  public void appendTextNL(String text) {
    boolean queue;
    synchronized (lock_) {
      for (String line : text.split("\n", -1)) {
        lines_.addLast(line);
      }
      while (maxLines_ > 0 && lines_.size() > maxLines_) {
        lines_.removeFirst();
        dropped_ = true;
      }
      // Once lines were dropped the area is rewritten anyway, so the added text is not needed.
      if (dropped_) {
        pending_.setLength(0);
      } else {
        pending_.append(text).append('\n');
      }
      queue = !Platform.isFxApplicationThread() && !updateQueued_;
      if (queue) {
        updateQueued_ = true;
      }
    }
    if (Platform.isFxApplicationThread()) {
      updateAreaFX();
    } else if (queue) {
      Platform.runLater(this::updateAreaFX);
    }
  }

  /** The lines kept, each ended by a line end. Safe on any thread. */
  public String getText() {
    synchronized (lock_) {
      return joinLines();
    }
  }

  private void updateAreaFX() {
    String whole = null;
    String added;
    synchronized (lock_) {
      updateQueued_ = false;
      if (dropped_) {
        whole = joinLines();
      }
      added = pending_.toString();
      pending_.setLength(0);
      dropped_ = false;
    }
    if (whole != null) {
      area_.setTextFX(whole);
    } else if (!added.isEmpty()) {
      area_.appendTextFX(added);
    } else {
      return;
    }
    area_.scrollToEndFX();
    if (showOnEachMessage_) {
      showAction_.doActionFX();
    }
  }

  private String joinLines() {
    StringBuilder sb = new StringBuilder();
    for (String line : lines_) {
      sb.append(line).append('\n');
    }
    return sb.toString();
  }
}
