// Stand-in for the base library's ErrorTextFormer: words the compile errors and makes the message
// that is handed to a tracker.
package org.syrabex.solar.language;

public class ErrorTextFormer {

  /** Plain English wording, errors made as they are given. */
  public static final ErrorTextFormer DEFAULT_INSTANCE = new ErrorTextFormer();

  public String formObjectNotFound(String kind, String name) {
    return "No " + kind + " named \"" + name + "\" was found";
  }

  public String formRepeatedObject(String kind, String name) {
    return "The " + kind + " \"" + name + "\" is defined more than once";
  }

  public String formMissingArgument(String argumentName) {
    return "The argument \"" + argumentName + "\" is missing";
  }

  public String formInvalidUsage(String text) {
    return "Invalid usage: " + text;
  }

  public String formValueWrongType(String expectedTypeName) {
    return "The value has the wrong type: expected " + expectedTypeName;
  }

  public String formGeneralSemantic(String text) {
    return text;
  }

  public String formSignal(Object error) {
    return "Error: " + error;
  }

  /** The message an error target hands to its tracker. */
  public Message formError(String text, CompileObjectMark mark) {
    return new Message(true, text, mark == null ? CompileObjectMark.NULL_MARK : mark);
  }
}
