// Stand-in for the base library's FileLocatorUtils: where the program finds the files it ships
// with (the C64 ROMs, for example).
package org.syrabex.solar.io;

import java.io.File;

public final class FileLocatorUtils {

  /** Names another folder for the shipped files instead of the working folder. */
  public static final String HOME_PROPERTY = "app.home";

  private FileLocatorUtils() {
  }

  /** The folder given by the app.home property, else the working folder. */
  public static File getDefault() {
    String home = System.getProperty(HOME_PROPERTY);
    if (home == null || home.isEmpty()) {
      home = System.getProperty("user.dir");
    }
    return new File(home).getAbsoluteFile();
  }
}
