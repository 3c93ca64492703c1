/*
 * Two shared icon constants, each made once when the class loads; the class cannot be
 * instantiated.
 */
package org.syrabex.gamecom.general;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/** Shared icons, each a blank 16 by 16 image. */
public final class GameComConstants {

  public static final Image STOP_ACTION_IMAGE_MARKER = new WritableImage(16, 16);
  public static final Image EXPORT_IMAGE_MARKER = new WritableImage(16, 16);

  private GameComConstants() {
  }
}
