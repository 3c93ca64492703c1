package onion.fx;

/** Is moved along while a shape is dragged with the mouse. */
public interface FXSimpleDragUser {

  /** The mouse moved by this much, in world units, since the last call. */
  public void dragByFX(double worldDX, double worldDY);
}
