package onion.fx.freepane;

/** The link between an adjuster and the shape it was handed to. */
public interface AdjustConnectionI {

  /** Takes the adjuster's handles away, unless it was handed to another shape since. */
  public void unlinkFX();
}
