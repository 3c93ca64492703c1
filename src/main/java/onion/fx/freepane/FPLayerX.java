package onion.fx.freepane;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

/**
 * A layer of a free pane. Its nodes are drawn in list order, the last in front. Nodes a layer does
 * not hold are left alone by every move.
 */
public final class FPLayerX {

  private final Group group_ = new Group();
  private final ObservableList<Node> nodes_ = group_.getChildren();
  // Where new nodes go: just in front of this one; none means at the front.
  private Node mark_;

  public Group getNodeFX() {
    return group_;
  }

  /** The layer's nodes, back to front. */
  public List<Node> getNodesFX() {
    return List.copyOf(nodes_);
  }

  /** A new node goes in front of the mark and becomes the mark, so marked-in nodes keep their order. */
  void addFX(Node node) {
    nodes_.add(mark_ == null ? nodes_.size() : nodes_.indexOf(mark_) + 1, node);
    if (mark_ != null) {
      mark_ = node;
    }
  }

  void markFX(Node node) {
    mark_ = nodes_.contains(node) ? node : null;
  }

  void removeFX(Node node) {
    nodes_.remove(node);
    if (mark_ == node) {
      mark_ = null;
    }
  }

  /** Index 0 is the back; indexes past either end stop there. */
  void moveToFX(Node node, int index) {
    if (nodes_.remove(node)) {
      nodes_.add(Math.max(0, Math.min(index, nodes_.size())), node);
    }
  }

  void moveByFX(Node node, int steps) {
    int index = nodes_.indexOf(node);
    if (index >= 0) {
      moveToFX(node, (int) Math.min((long) index + steps, Integer.MAX_VALUE));
    }
  }

  void moveBehindFX(Node node, Node other) {
    if (node != other && nodes_.contains(other) && nodes_.remove(node)) {
      nodes_.add(nodes_.indexOf(other), node);
    }
  }
}
