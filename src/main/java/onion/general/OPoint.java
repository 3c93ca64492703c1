package onion.general;

/** A point; the type argument names the space its coordinates are in. */
public final class OPoint<S> {

  private final double x_, y_;

  public OPoint(double x, double y) {
    this.x_ = x;
    this.y_ = y;
  }

  public double getX() {
    return x_;
  }

  public double getY() {
    return y_;
  }
}
