package onion.fx;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.image.Image;

/** A place in a window that one control or layout is put into. */
public interface FXElement {
  public FXMenuButton setAsMenuButton(String text);

  public FXTabPane setAsFXTabPane();

  public FXSimpleFormPanel setAsSimpleFormPanel(Insets insets, HPos labelAlignment);

  /** Places any JavaFX node, for what the toolkit has no wrapper of its own. */
  public void setComponentFX(Node node);

  /** Two elements side by side; the divider position is a fraction of the width. */
  public FXSplitPane2 setAsSplitX(double dividerPosition);

  public FXLineBoxX setLineBoxX();

  public FXLineBox setHBoxStandardInsets();

  public FXFlowLayout setFlowLayoutLeftToRightStandardInsets();

  public FXBorderPane setBorderLayout();

  public FXCardLayout setAsCardLayout();

  public FXTextArea setTextArea(int columns, int rows);

  public FXButton setAsButton(String text, SimpleActionFX action);

  public FXButton setAsButton(String text, Image icon, SimpleActionFX action);

  public FXButton setAsButton(Image icon, SimpleActionFX action);

  public FXCheckBox setAsCheckBox(String text);

  public FXLabel setAsLabel(String text);

  public FXStyledText setAsStyledText(double width);

  /** An element to build into while hidden; doAddFX shows what was built here. */
  public FXDelayedElement createDelayed();

  /** Scroll bars around what is built into the returned pane's contents, when it is too big. */
  public FXScrollPane createScrolling();

  public void requestFocusFX();
}
