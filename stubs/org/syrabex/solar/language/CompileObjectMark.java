// Stand-in for the base library's CompileObjectMark: where in which file something was written.
package org.syrabex.solar.language;

public class CompileObjectMark {

  /** For compiled code that has no place in a script. */
  public static final CompileObjectMark NULL_MARK = new CompileObjectMark("", 0, 0);

  private final String fileName_;
  private final int line_;
  private final int character_;

  public CompileObjectMark(String fileName, int line, int character) {
    this.fileName_ = fileName;
    this.line_ = line;
    this.character_ = character;
  }

  public String getFileName() {
    return fileName_;
  }

  public int getLine() {
    return line_;
  }

  public int getCharacter() {
    return character_;
  }

  public String toSimpleString() {
    return fileName_ + ":" + line_ + ":" + character_;
  }
}
