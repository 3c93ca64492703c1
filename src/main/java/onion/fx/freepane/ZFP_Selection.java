package onion.fx.freepane;

/** Something selected on a free pane. */
public interface ZFP_Selection {

  public void clearAllSelectionFX();
}
