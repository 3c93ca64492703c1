package onion.fx.freepane;

/** Turns world coordinates into those of the view and back. */
public interface ViewConverterI {

  public double toViewX(double worldX);

  public double toViewY(double worldY);

  public double toWorldX(double viewX);

  public double toWorldY(double viewY);

  /** View pixels per world unit. */
  public double getScale();
}
