/*
 * Each slot owns a fixed index in slots_, and filling a slot inserts its node into the children
 * just after the nodes of the filled slots before it.
 */
package onion.fx;

import java.util.ArrayList;

import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Keeps a pane's children in the order their elements were made, whichever element is filled
 * first.
 */
final class FXSlotList {

  private final ObservableList<Node> children_;
  private final ArrayList<Node> slots_ = new ArrayList<>();

  FXSlotList(ObservableList<Node> children) {
    this.children_ = children;
  }

  FXElementTarget newSlot() {
    int slot = slots_.size();
    slots_.add(null);
    return new FXElementTarget() {
      @Override
      public void setComponentFX(Node component) {
        // A slot holds at most one child: its old node is taken out before the new one goes in.
        Node old = slots_.get(slot);
        if (old != null) {
          children_.remove(old);
        }
        slots_.set(slot, component);
        // Counts the filled earlier slots: with slots 0 and 2 filled, filling slot 1 inserts at
        // index 1, between them.
        int at = 0;
        for (int i = 0; i < slot; i++) {
          if (slots_.get(i) != null) {
            at++;
          }
        }
        children_.add(at, component);
      }

      @Override
      public void removeComponentFX(Node component) {
        // Clears the slot only if it still holds this node, but removes the node from the children
        // either way.
        if (slots_.get(slot) == component) {
          slots_.set(slot, null);
        }
        children_.remove(component);
      }
    };
  }
}
