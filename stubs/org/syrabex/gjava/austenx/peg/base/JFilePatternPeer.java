// Stand-in for the script language's parser library: the peer that receives one whole script
// file.
package org.syrabex.gjava.austenx.peg.base;

/**
 * The parser hands over the imports first, then asks once for the root statement list and writes
 * every file-level item into it, and calls end() last.
 */
public interface JFilePatternPeer {

  /** The position is that of the file name, which is what an unreadable import points at. */
  public void addJImportForImports(String namespace, String fileName, int fileNameLine, int fileNameCharacter);

  public JStatementPeer.Indirect getJStatementForStatements();

  public void end();
}
