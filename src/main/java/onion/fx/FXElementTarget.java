package onion.fx;

import javafx.scene.Node;

/** Where an element puts its node: a window's content, a grid cell, a tab, ... */
public interface FXElementTarget {
  public void setComponentFX(Node component);

  public void removeComponentFX(Node component);
}
