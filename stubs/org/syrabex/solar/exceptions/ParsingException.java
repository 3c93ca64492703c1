// Stand-in for the base library's ParsingException: a compile error found where no position is
// known; whoever catches it reports it through the ErrorTarget of the place it belongs to.
package org.syrabex.solar.exceptions;

import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.ErrorTextFormer;

public class ParsingException extends Exception {

  /** Words the error with the wording of the target it is finally reported on. */
  private interface TextForm {
    public String form(ErrorTextFormer former);
  }

  private final transient TextForm form_;

  /** An error whose text is already worded. */
  public ParsingException(String message) {
    this(former -> former.formGeneralSemantic(message));
  }

  private ParsingException(TextForm form) {
    super(form.form(ErrorTextFormer.DEFAULT_INSTANCE));
    this.form_ = form;
  }

  public static ParsingException createObjectNotFound(String kind, String name) {
    return new ParsingException(former -> former.formObjectNotFound(kind, name));
  }

  public static ParsingException createRepeatedObject(String kind, String name) {
    return new ParsingException(former -> former.formRepeatedObject(kind, name));
  }

  public static ParsingException createMissingArgument(String argumentName) {
    return new ParsingException(former -> former.formMissingArgument(argumentName));
  }

  public static ParsingException createInvalidUsage(String text) {
    return new ParsingException(former -> former.formInvalidUsage(text));
  }

  /** Reports this error at the target's place, worded by the target's former. */
  public void updateError(ErrorTarget target) {
    target.addError(form_.form(target.getErrorFormer()));
  }
}
