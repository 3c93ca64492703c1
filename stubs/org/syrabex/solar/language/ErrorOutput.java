// Stand-in for the base library's ErrorOutput: reports errors found at one place of one file. It
// is an ErrorTarget, so it can stand wherever an ErrorTarget is wanted.
package org.syrabex.solar.language;

public interface ErrorOutput extends ErrorTarget {

  @Override
  public void addError(String text);

  /** The mark of the item this output reports on (the same place as createParseMark). */
  public default CompileObjectMark getMarkForCurrentItem() {
    return createParseMark();
  }

  public default void objectNotFoundError(String kind, String name) {
    addError(getErrorFormer().formObjectNotFound(kind, name));
  }

  public default void repeatedObjectError(String kind, String name) {
    addError(getErrorFormer().formRepeatedObject(kind, name));
  }

  /** Reports a predefined error constant (its text is the constant's string form). */
  public default void signalError(Object error) {
    addError(getErrorFormer().formSignal(error));
  }
}
