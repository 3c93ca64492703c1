package org.syrabex.onion.walnut.base;

import java.util.ArrayList;
import java.util.List;

/** The corners of a polygon, in world coordinates, in drawing order. */
public final class FXPolygonData {

  private final List<double[]> points_ = new ArrayList<>();

  public FXPolygonData addPoint(double x, double y) {
    points_.add(new double[] {x, y});
    return this;
  }

  public int getPointCount() {
    return points_.size();
  }

  public double getX(int index) {
    return points_.get(index)[0];
  }

  public double getY(int index) {
    return points_.get(index)[1];
  }
}
