package onion.fx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

import onion.fx.system.FXSpecs;

/**
 * Cards stacked in one place with only the active one shown. Hidden cards still count for the
 * size, so switching cards does not resize the window.
 */
public class FXCardLayout {

  private final StackPane base_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXCardLayout(StackPane base, FXStage parentStage, FXSpecs specs) {
    this.base_ = base;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
  }

  public FXCardLayout setMargins(double margin) {
    base_.setPadding(new Insets(margin));
    return this;
  }

  /** The first card added is shown until another is made active. */
  public CardElement addNewCard() {
    StackPane holder = new StackPane();
    holder.setVisible(base_.getChildren().isEmpty());
    base_.getChildren().add(holder);
    return new CardElement(holder);
  }

  public class CardElement {

    private final StackPane holder_;
    private final FXElement element_;

    private CardElement(StackPane holder) {
      this.holder_ = holder;
      this.element_ = new FXElementImpl(FXElementTarget.createHolder(holder), parentStage_, specs_);
    }

    public CardElement setActiveCardFX() {
      for (Node card : base_.getChildren()) {
        card.setVisible(card == holder_);
      }
      return this;
    }

    public FXElement getElement() {
      return element_;
    }
  }
}
