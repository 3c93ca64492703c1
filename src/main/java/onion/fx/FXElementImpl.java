package onion.fx;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TabPane;

import onion.fx.system.FXSpecs;

public class FXElementImpl implements FXElement {

  private final FXElementTarget target_;
  private final FXStage parentStage_;
  private final FXSpecs specs_;

  public FXElementImpl(FXElementTarget target, FXStage parentStage, FXSpecs specs) {
    this.target_ = target;
    this.parentStage_ = parentStage;
    this.specs_ = specs;
  }

  @Override
  public FXMenuButton setAsMenuButton(String text) {
    MenuButton base = new MenuButton(text);
    target_.setComponentFX(base);
    return new FXMenuButton(base, parentStage_, specs_);
  }

  @Override
  public FXTabPane setAsFXTabPane() {
    TabPane base = new TabPane();
    target_.setComponentFX(base);
    return new FXTabPane(base, parentStage_, specs_);
  }

  @Override
  public FXSimpleFormPanel setAsSimpleFormPanel(Insets insets, HPos labelAlignment) {
    return new FXSimpleFormPanel(insets, labelAlignment, target_, parentStage_, specs_);
  }
}
