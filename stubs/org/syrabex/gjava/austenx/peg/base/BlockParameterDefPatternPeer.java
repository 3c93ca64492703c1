// Stand-in for the script language's parser library: the peer of one parameter of a custom block
// or constructor.
package org.syrabex.gjava.austenx.peg.base;

public interface BlockParameterDefPatternPeer {

  /** Asked for only when the parameter has a default value ("int height = 10"). */
  public JExpressionPeer.Indirect getJExpressionForDefaultValue();

  public void end();
}
