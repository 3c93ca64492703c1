package onion.fx;

import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;

import onion.fx.system.FXSpecs;

/** Scroll bars around one element, shown only when its contents are bigger than the room. */
public class FXScrollPane {

  private final FXElement contents_;

  public FXScrollPane(ScrollPane base, FXStage parentStage, FXSpecs specs) {
    StackPane holder = new StackPane();
    base.setContent(holder);
    this.contents_ = new FXElementImpl(FXElementTarget.createHolder(holder), parentStage, specs);
  }

  public FXElement getContents() {
    return contents_;
  }
}
