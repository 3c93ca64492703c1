package onion.fx;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/** Where an element puts its node: a window's content, a grid cell, a tab, ... */
public interface FXElementTarget {
  public void setComponentFX(Node component);

  public void removeComponentFX(Node component);

  /** A pane that holds the element's node alone, such as a window's content or a card. */
  public static FXElementTarget createHolder(Pane holder) {
    return new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        holder.getChildren().setAll(component);
      }

      @Override
      public void removeComponentFX(Node component) {
        holder.getChildren().remove(component);
      }
    };
  }
}
