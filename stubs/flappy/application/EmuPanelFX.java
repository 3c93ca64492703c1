// Stand-in for the emulator's display panel. No 6502 is emulated: the panel shows the machine's
// text screen memory as characters, framed in the border colour, and hands typed keys on.
package flappy.application;

import emu.display.VDUDetails;
import emu.display.VDUDisplayI;
import emu.graphics.EmuKeyHandlerFXI;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import onion.fx.FXElement;

import org.syrabex.solar.thread.ThreadPool;

public final class EmuPanelFX {

  /** The sixteen C64 colours. */
  private static final int[] PALETTE = { 0x000000, 0xFFFFFF, 0x880000, 0xAAFFEE, 0xCC44CC, 0x00CC55, 0x0000AA,
      0xEEEE77, 0xDD8855, 0x664400, 0xFF7777, 0x333333, 0x777777, 0xAAFF66, 0x0088FF, 0xBBBBBB };

  private final VDUDetails screen_;
  private final StackPane border_ = new StackPane();
  private final Label text_ = new Label();
  private final VDUDisplayI display_ = this::showMemory;

  /** The screen is drawn on the FX thread from a copy, so the threads go unused here. */
  public EmuPanelFX(EmuKeyHandlerFXI keyHandler, FXElement target, VDUDetails screen, ThreadPool threads) {
    this.screen_ = screen;
    text_.setFont(Font.font("Monospaced", 14));
    text_.setTextFill(colour(14));
    text_.setPadding(new Insets(2));
    border_.setPadding(new Insets(24));
    border_.getChildren().add(text_);
    border_.setFocusTraversable(true);
    border_.setOnMouseClicked(e -> border_.requestFocus());
    border_.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
      if (keyHandler.keyPressed(e.getCode(), e.isShiftDown())) {
        e.consume();
      }
    });
    border_.addEventFilter(KeyEvent.KEY_RELEASED, e -> {
      if (keyHandler.keyReleased(e.getCode(), e.isShiftDown())) {
        e.consume();
      }
    });
    target.setComponentFX(border_);
  }

  public VDUDisplayI getDisplayInterface() {
    return display_;
  }

  private static Color colour(int number) {
    int rgb = PALETTE[number & 15];
    return Color.rgb(rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF);
  }

  /** Screen codes back to characters: 0 is @, 1 to 26 letters, reversed ones as plain ones. */
  private static char toCharacter(int screenCode) {
    int code = screenCode & 0x7F;
    if (code == 0) {
      return '@';
    }
    if (code <= 26) {
      return (char) ('A' + code - 1);
    }
    return code < 64 ? (char) code : '#';
  }

  // Read on the caller's thread, so the FX thread draws what memory held at the call.
  private void showMemory(java.util.function.IntUnaryOperator readByte) {
    StringBuilder text = new StringBuilder();
    for (int row = 0; row < screen_.getRows(); row++) {
      for (int column = 0; column < screen_.getColumns(); column++) {
        text.append(toCharacter(readByte.applyAsInt(screen_.getScreenAddress() + row * screen_.getColumns() + column)));
      }
      text.append(row + 1 < screen_.getRows() ? "\n" : "");
    }
    Color border = colour(readByte.applyAsInt(screen_.getBorderRegister()));
    Color background = colour(readByte.applyAsInt(screen_.getBackgroundRegister()));
    Platform.runLater(() -> {
      text_.setText(text.toString());
      border_.setBackground(Background.fill(border));
      text_.setBackground(Background.fill(background));
    });
  }
}
