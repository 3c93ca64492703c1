// Stand-in for the base library's IOTools: small reading helpers.
package org.syrabex.solar.io;

import java.io.IOException;
import java.io.Reader;

public final class IOTools {

  private IOTools() {
  }

  /** Reads everything the reader gives; closes it afterwards when close is true. */
  public static String readText(Reader reader, boolean close) throws IOException {
    try {
      StringBuilder text = new StringBuilder();
      char[] buffer = new char[8192];
      int read;
      while ((read = reader.read(buffer)) >= 0) {
        text.append(buffer, 0, read);
      }
      return text.toString();
    } finally {
      if (close) {
        reader.close();
      }
    }
  }
}
