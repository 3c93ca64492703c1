// Stand-in for the base library's GRuntimeValue: a value computed at compile time ("macro"
// space), tagged with its kind and the place that made it.
package org.syrabex.solar.language;

public final class GRuntimeValue {

  public static enum Kind {
    VOID, BOOLEAN, INT, DOUBLE, STRING, OBJECT
  }

  private Kind kind_ = Kind.VOID;
  private long int_;
  private double double_;
  private boolean boolean_;
  private Object object_;
  private CompileObjectMark mark_ = CompileObjectMark.NULL_MARK;

  /** A void value. */
  public GRuntimeValue() {
  }

  public static GRuntimeValue fromBoolean(boolean value) {
    return new GRuntimeValue().setAsBoolean(value, null);
  }

  public Kind getKind() {
    return kind_;
  }

  public CompileObjectMark getMark() {
    return mark_;
  }

  private GRuntimeValue set(Kind kind, CompileObjectMark mark) {
    kind_ = kind;
    object_ = null;
    mark_ = mark == null ? CompileObjectMark.NULL_MARK : mark;
    return this;
  }

  public GRuntimeValue setAsVoid() {
    return set(Kind.VOID, null);
  }

  public GRuntimeValue setAsBoolean(boolean value, CompileObjectMark mark) {
    set(Kind.BOOLEAN, mark);
    boolean_ = value;
    return this;
  }

  public GRuntimeValue setAsInt(long value, CompileObjectMark mark) {
    set(Kind.INT, mark);
    int_ = value;
    return this;
  }

  public GRuntimeValue setAsDouble(double value, CompileObjectMark mark) {
    set(Kind.DOUBLE, mark);
    double_ = value;
    return this;
  }

  public GRuntimeValue setAsString(String value, CompileObjectMark mark) {
    set(Kind.STRING, mark);
    object_ = value == null ? "" : value;
    return this;
  }

  /** An object reference (a sprite index, for example). */
  public GRuntimeValue setAsObject(Object value) {
    set(Kind.OBJECT, null);
    object_ = value;
    return this;
  }

  /** Makes target a copy of this value, marked with the given mark. */
  public void copyTo(GRuntimeValue target, CompileObjectMark mark) {
    target.set(kind_, mark);
    target.int_ = int_;
    target.double_ = double_;
    target.boolean_ = boolean_;
    target.object_ = object_;
  }

  private boolean isNumeric() {
    switch (kind_) {
      case INT:
      case DOUBLE:
      case BOOLEAN:
        return true;
      case STRING:
        return parseOrNull((String) object_) != null;
      default:
        return false;
    }
  }

  private static Double parseOrNull(String text) {
    try {
      return Double.valueOf(text.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Both sides whole numbers, so the result can stay one. */
  private boolean isIntWith(GRuntimeValue other) {
    return kind_ == Kind.INT && other.kind_ == Kind.INT;
  }

  public long getIntValue() {
    switch (kind_) {
      case INT:
        return int_;
      case DOUBLE:
        return (long) double_;
      case BOOLEAN:
        return boolean_ ? 1 : 0;
      case STRING:
        Double d = parseOrNull((String) object_);
        return d == null ? 0 : d.longValue();
      default:
        return 0;
    }
  }

  public double getDoubleValue() {
    switch (kind_) {
      case INT:
        return int_;
      case DOUBLE:
        return double_;
      case BOOLEAN:
        return boolean_ ? 1 : 0;
      case STRING:
        Double d = parseOrNull((String) object_);
        return d == null ? 0 : d;
      default:
        return 0;
    }
  }

  public boolean getBooleanValue() {
    switch (kind_) {
      case BOOLEAN:
        return boolean_;
      case INT:
        return int_ != 0;
      case DOUBLE:
        return double_ != 0;
      case STRING:
        return "true".equalsIgnoreCase(((String) object_).trim());
      case OBJECT:
        return object_ != null;
      default:
        return false;
    }
  }

  public String getStringValue() {
    switch (kind_) {
      case BOOLEAN:
        return Boolean.toString(boolean_);
      case INT:
        return Long.toString(int_);
      case DOUBLE:
        // Whole numbers print without a fraction, as the scripts show them.
        if (double_ == Math.rint(double_) && !Double.isInfinite(double_) && Math.abs(double_) < 1e15) {
          return Long.toString((long) double_);
        }
        return Double.toString(double_);
      case STRING:
        return (String) object_;
      case OBJECT:
        return String.valueOf(object_);
      default:
        return "";
    }
  }

  public Object getObjectValue() {
    return kind_ == Kind.OBJECT ? object_ : null;
  }

  /** this = this - other. */
  public void minusValueFrom(GRuntimeValue other) {
    if (isIntWith(other)) {
      int_ -= other.int_;
    } else {
      setAsDouble(getDoubleValue() - other.getDoubleValue(), mark_);
    }
  }

  /** this = this * other. */
  public void multiplyValueFrom(GRuntimeValue other) {
    if (isIntWith(other)) {
      int_ *= other.int_;
    } else {
      setAsDouble(getDoubleValue() * other.getDoubleValue(), mark_);
    }
  }

  /** this = this / other, always as a fraction (7 / 2 gives 3.5). */
  public void doubleDivideValueFrom(GRuntimeValue other) {
    setAsDouble(getDoubleValue() / other.getDoubleValue(), mark_);
  }

  /** Numbers compare by value (2 equals 2.0), anything else by its text. */
  public boolean isEquals(GRuntimeValue other) {
    if (kind_ == Kind.OBJECT || other.kind_ == Kind.OBJECT) {
      return kind_ == other.kind_ && java.util.Objects.equals(object_, other.object_);
    }
    if (kind_ == Kind.BOOLEAN && other.kind_ == Kind.BOOLEAN) {
      return boolean_ == other.boolean_;
    }
    return compareTo(other) == 0;
  }

  public boolean isLessThan(GRuntimeValue other) {
    return compareTo(other) < 0;
  }

  public boolean isGreaterThan(GRuntimeValue other) {
    return compareTo(other) > 0;
  }

  public boolean isLessThanEquals(GRuntimeValue other) {
    return compareTo(other) <= 0;
  }

  public boolean isGreaterThanEquals(GRuntimeValue other) {
    return compareTo(other) >= 0;
  }

  private int compareTo(GRuntimeValue other) {
    if (isIntWith(other)) {
      return Long.compare(int_, other.int_);
    }
    if (isNumeric() && other.isNumeric()) {
      double a = getDoubleValue();
      double b = other.getDoubleValue();
      return a < b ? -1 : (a > b ? 1 : 0);
    }
    return getStringValue().compareTo(other.getStringValue());
  }

  @Override
  public String toString() {
    return kind_ == Kind.VOID ? "void" : kind_.name().toLowerCase() + ":" + getStringValue();
  }
}
