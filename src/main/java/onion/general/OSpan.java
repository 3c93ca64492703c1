/*
 * Bounds start at opposite infinities, so the first include sets all four values.
 */
package onion.general;

/** Bounds that grow to take in points; empty until the first point. */
public final class OSpan<S> {

  private double minX_ = Double.POSITIVE_INFINITY, minY_ = Double.POSITIVE_INFINITY;
  private double maxX_ = Double.NEGATIVE_INFINITY, maxY_ = Double.NEGATIVE_INFINITY;

  public void include(double x, double y) {
    minX_ = Math.min(minX_, x);
    minY_ = Math.min(minY_, y);
    maxX_ = Math.max(maxX_, x);
    maxY_ = Math.max(maxY_, y);
  }

  public boolean isEmpty() {
    // True only before any include; a single point gives equal min and max, which counts as not
    // empty.
    return minX_ > maxX_;
  }

  public double getMinX() {
    return minX_;
  }

  public double getMinY() {
    return minY_;
  }

  public double getMaxX() {
    return maxX_;
  }

  public double getMaxY() {
    return maxY_;
  }
}
