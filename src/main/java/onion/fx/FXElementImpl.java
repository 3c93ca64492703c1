/*
 * Turns one placement target into a toolkit control or layout: each builder makes a JavaFX node,
 * configures it, hands it to the target through setComponentFX and returns a wrapper that shares
 * this element's stage and specs. Placing through setComponentFX also records the node for
 * requestFocusFX. Each builder call hands a new node to the same target, so what happens to an
 * earlier node depends on that target.
 */
package onion.fx;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextFlow;

import onion.fx.system.FXSpecs;

public class FXElementImpl implements FXElement {

  /** The gap that the "standard insets" layouts keep around and between their children. */
  static final double STANDARD_GAP = 5.0;

  /**
   * Shared by every builder below, so all of them fill the same place.
   */
  private final FXElementTarget target_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;
  // Remembered so that requestFocusFX has something to focus.
  private Node component_;

  public FXElementImpl(FXElementTarget target, FXStage parentStage, FXSpecs specs) {
    this.target_ = target;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
  }

  @Override
  public void setComponentFX(Node node) {
    component_ = node;
    target_.setComponentFX(node);
  }

  @Override
  public FXMenuButton setAsMenuButton(String text) {
    MenuButton base = new MenuButton(text);
    setComponentFX(base);
    return new FXMenuButton(base, parentStage_, specs_);
  }

  @Override
  public FXTabPane setAsFXTabPane() {
    TabPane base = new TabPane();
    setComponentFX(base);
    return new FXTabPane(base, parentStage_, specs_);
  }

  @Override
  public FXSimpleFormPanel setAsSimpleFormPanel(Insets insets, HPos labelAlignment) {
    // Unlike the other builders, the form panel gets the raw target and places its own node, so
    // component_ keeps whatever it held before.
    return new FXSimpleFormPanel(insets, labelAlignment, target_, parentStage_, specs_);
  }

  @Override
  public FXSplitPane2 setAsSplitX(double dividerPosition) {
    // FXSplitPane2 sets the divider after adding its two sides; for example 0.3 puts it 30% of the
    // way across.
    SplitPane base = new SplitPane();
    setComponentFX(base);
    return new FXSplitPane2(base, dividerPosition, parentStage_, specs_);
  }

  @Override
  public FXLineBoxX setLineBoxX() {
    GridPane base = new GridPane();
    setComponentFX(base);
    return new FXLineBoxX(base, parentStage_, specs_);
  }

  @Override
  public FXLineBox setHBoxStandardInsets() {
    // The same gap sits between children and as padding around them: with STANDARD_GAP at 5, two
    // buttons are 5 apart and 5 in from each edge.
    HBox base = new HBox(STANDARD_GAP);
    base.setPadding(new Insets(STANDARD_GAP));
    setComponentFX(base);
    return new FXLineBox(base, parentStage_, specs_);
  }

  @Override
  public FXFlowLayout setFlowLayoutLeftToRightStandardInsets() {
    // Both the horizontal and vertical gaps use STANDARD_GAP, so wrapped rows are spaced like
    // neighbours within a row.
    FlowPane base = new FlowPane(STANDARD_GAP, STANDARD_GAP);
    base.setPadding(new Insets(STANDARD_GAP));
    setComponentFX(base);
    return new FXFlowLayout(base, parentStage_, specs_);
  }

  @Override
  public FXBorderPane setBorderLayout() {
    BorderPane base = new BorderPane();
    setComponentFX(base);
    return new FXBorderPane(base, parentStage_, specs_);
  }

  @Override
  public FXCardLayout setAsCardLayout() {
    StackPane base = new StackPane();
    setComponentFX(base);
    return new FXCardLayout(base, parentStage_, specs_);
  }

  @Override
  public FXTextArea setTextArea(int columns, int rows) {
    TextArea base = new TextArea();
    // Columns and rows only set the preferred size in characters and lines; the layout can still
    // give the area more or less room.
    base.setPrefColumnCount(columns);
    base.setPrefRowCount(rows);
    setComponentFX(base);
    return new FXTextArea(base);
  }

  @Override
  public FXButton setAsButton(String text, SimpleActionFX action) {
    Button base = new Button(text);
    setComponentFX(base);
    return new FXButton(base, action, parentStage_, specs_);
  }

  @Override
  public FXButton setAsButton(String text, Image icon, SimpleActionFX action) {
    // Builds the text button first and then adds the icon; a null icon leaves it with text only.
    return setAsButton(text, action).setGraphicFX(icon);
  }

  @Override
  public FXButton setAsButton(Image icon, SimpleActionFX action) {
    // The cast picks the String overload, since a bare null would match both two-argument
    // versions; the null label leaves only the icon.
    return setAsButton((String) null, action).setGraphicFX(icon);
  }

  @Override
  public FXCheckBox setAsCheckBox(String text) {
    CheckBox base = new CheckBox(text);
    setComponentFX(base);
    return new FXCheckBox(base, parentStage_, specs_);
  }

  @Override
  public FXLabel setAsLabel(String text) {
    Label base = new Label(text);
    setComponentFX(base);
    return new FXLabel(base);
  }

  @Override
  public FXStyledText setAsStyledText(double width) {
    TextFlow base = new TextFlow();
    setComponentFX(base);
    return new FXStyledText(base, width);
  }

  @Override
  public FXDelayedElement createDelayed() {
    // Placing goes through this element, so requestFocusFX finds the node once it is added.
    return new FXDelayedElement(new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        FXElementImpl.this.setComponentFX(component);
      }

      @Override
      public void removeComponentFX(Node component) {
        // Removal goes straight to the target rather than through this element, and component_ is
        // left as it was.
        target_.removeComponentFX(component);
      }
    }, parentStage_, specs_);
  }

  @Override
  public FXScrollPane createScrolling() {
    ScrollPane base = new ScrollPane();
    // Only the scroll pane is placed here; content goes into the element that
    // FXScrollPane.getContents returns.
    setComponentFX(base);
    return new FXScrollPane(base, parentStage_, specs_);
  }

  @Override
  public void requestFocusFX() {
    // Copied to a local before the check; when no node has been placed, nothing is focused.
    Node c = component_;
    if (c != null) {
      c.requestFocus();
    }
  }
}
