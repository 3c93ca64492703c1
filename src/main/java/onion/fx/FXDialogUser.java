package onion.fx;

/** Whoever fills a dialog window: told when it is shown, asked before it closes. */
public interface FXDialogUser {
  /** Returning false keeps the dialog open. */
  public boolean dialogCloseRequest();

  public void dialogCreatedFX();
}
