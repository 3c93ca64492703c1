package onion.fx;

/** An action that runs on the JavaFX thread. */
public interface SimpleActionFX {
  public void doActionFX();
}
