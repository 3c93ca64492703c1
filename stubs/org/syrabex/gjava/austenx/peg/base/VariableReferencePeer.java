// Stand-in for the script language's parser library: the peers of the left side of an assignment.
package org.syrabex.gjava.austenx.peg.base;

public interface VariableReferencePeer {

  /** A slot that the parser fills with exactly one of the create calls. */
  public interface Indirect {

    /** "name". */
    public void createVariable(String name, int line, int character);

    /**
     * "object.name"; the position is that of the name after the dot. Returns the slot of the
     * object.
     */
    public JExpressionPeer.Indirect createMemberAccess(String name, int line, int character);
  }
}
