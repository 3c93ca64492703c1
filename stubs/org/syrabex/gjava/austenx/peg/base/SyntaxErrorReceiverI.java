// Stand-in for the script language's parser library: where the parser reports the syntax error
// that stopped it.
package org.syrabex.gjava.austenx.peg.base;

public interface SyntaxErrorReceiverI {

  /** Line and character are 1-based; a tab counts as one character. */
  public void syntaxError(int line, int character, String message);
}
