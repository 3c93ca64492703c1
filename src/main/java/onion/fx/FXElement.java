package onion.fx;

import javafx.geometry.HPos;
import javafx.geometry.Insets;

/** A place in a window that one control or layout is put into. */
public interface FXElement {
  public FXMenuButton setAsMenuButton(String text);

  public FXTabPane setAsFXTabPane();

  public FXSimpleFormPanel setAsSimpleFormPanel(Insets insets, HPos labelAlignment);
}
