/*
 * Checks that a console tool limited to three lines keeps only its newest lines and mirrors them
 * in its text area.
 */
package onion.fx;

import static onion.fx.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.TextArea;

import onion.fx.support.FXMessageListTool;

import org.junit.jupiter.api.Test;

class FXConsoleTest {

  @Test
  void consoleDropsItsOldestLinesPastItsLimit() throws Exception {
    onFX(() -> {
      TextArea base = new TextArea();
      FXMessageListTool console = new FXMessageListTool(new FXTextArea(base), 3, false, () -> { });
      console.appendTextNL("one");
      console.appendTextNL("two\nthree");
      console.appendTextNL("four");
      // "two\nthree" counts as two lines, so the fourth line pushes out "one" only.
      assertEquals("two\nthree\nfour\n", console.getText());
      assertEquals(console.getText(), base.getText());
    });
  }
}
