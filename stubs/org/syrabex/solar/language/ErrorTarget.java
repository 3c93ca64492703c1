// Stand-in for the base library's ErrorTarget: one place in a script (a parse mark) that errors
// found later are reported against.
package org.syrabex.solar.language;

public interface ErrorTarget {

  /** Where this target is, for the compiled code to carry. */
  public CompileObjectMark createParseMark();

  /** Reports the text as an error at this target's place. */
  public void addError(String text);

  /** The wording used by the error methods below; implementations may bring their own. */
  public default ErrorTextFormer getErrorFormer() {
    return ErrorTextFormer.DEFAULT_INSTANCE;
  }

  public default void generalSemanticError(String text) {
    addError(getErrorFormer().formGeneralSemantic(text));
  }

  public default void valueWrongType(String expectedTypeName) {
    addError(getErrorFormer().formValueWrongType(expectedTypeName));
  }
}
