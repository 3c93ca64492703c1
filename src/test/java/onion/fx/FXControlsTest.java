/*
 * Exercises three wrapped controls on the JavaFX thread: a menu button item, a simple form panel's
 * grid rows and a tab pane's change action, each built inside a fresh stage with its own specs.
 */
package onion.fx;

import static onion.fx.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import onion.fx.system.FXSpecs;

import org.junit.jupiter.api.Test;

class FXControlsTest {

  @Test
  void menuItemRunsItsActionAndRegistersTheInteraction() throws Exception {
    onFX(() -> {
      FXSpecs specs = new FXSpecs();
      FXStage stage = new FXStage(new Stage(), specs);
      MenuButton base = new MenuButton();
      AtomicInteger runs = new AtomicInteger();
      // When the first menu item fires, the item's action runs once, and the same firing records
      // this stage as the specs' last interaction stage.
      new FXMenuButton(base, stage, specs).addItem("Go", runs::incrementAndGet);
      base.getItems().get(0).fire();
      assertEquals(1, runs.get());
      assertSame(stage, specs.getLastInteractionStage());
    });
  }

  @Test
  void formRowPutsLabelAndElementOnTheSameGridRow() throws Exception {
    onFX(() -> {
      FXSpecs specs = new FXSpecs();
      FXStage stage = new FXStage(new Stage(), specs);
      FXSimpleFormPanel form = stage.getContentElementFX().setAsSimpleFormPanel(new Insets(2), HPos.RIGHT);
      form.newUnlabledElement().setAsMenuButton("first");
      form.newElement("Name").setAsMenuButton("second");
      // The form panel is found as the first child of the scene root, cast to the GridPane the
      // panel built.
      GridPane grid = (GridPane) stage.getBaseFX().getScene().getRoot().getChildrenUnmodifiable().get(0);
      Node label = grid.getChildren().stream().filter(n -> n instanceof Label && !(n instanceof MenuButton)).findFirst().get();
      Node second = grid.getChildren().stream().filter(n -> n instanceof MenuButton && ((MenuButton) n).getText().equals("second")).findFirst().get();
      // The labelled element shares its label's row but sits in another column.
      assertEquals(GridPane.getRowIndex(label), GridPane.getRowIndex(second));
      assertNotEquals(GridPane.getColumnIndex(label), GridPane.getColumnIndex(second));
      // Row 1 follows the unlabelled element added before it.
      assertEquals(1, GridPane.getRowIndex(second));
    });
  }

  @Test
  void tabChangeRunsTheActionAndCurrentTabFollowsTheSelection() throws Exception {
    onFX(() -> {
      FXSpecs specs = new FXSpecs();
      FXStage stage = new FXStage(new Stage(), specs);
      FXTabPane tabs = stage.getContentElementFX().setAsFXTabPane();
      FXTab console = tabs.createFixedTab("Console");
      FXTab debug = tabs.createFixedTab("Debug");
      AtomicInteger changes = new AtomicInteger();
      // The setter hands back the pane itself, so calls can chain.
      assertSame(tabs, tabs.setTabChangedFX(changes::incrementAndGet));
      // The first fixed tab is current until another is activated; activating Debug runs the
      // action exactly once.
      assertSame(console, tabs.getCurrentTab());
      debug.setActiveTabFX();
      assertEquals(1, changes.get());
      assertSame(debug, tabs.getCurrentTab());
    });
  }
}
