package org.syrabex.glitter.general;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/** The program's icons, each a blank 16 by 16 image. */
public final class GlitterConstants {

  public static final Image BUILD_IMAGE_MARKER = new WritableImage(16, 16);
  public static final Image FLAG_IMAGE_MARKER = new WritableImage(16, 16);
  public static final Image PAUSE_IMAGE_MARKER = new WritableImage(16, 16);
  public static final Image PLAY_IMAGE_MARKER = new WritableImage(16, 16);

  /** The name a sprite's generate errors are filed under. */
  public static String createSpriteNameForErrorOutput(String spriteName) {
    return "sprite " + spriteName;
  }

  private GlitterConstants() {
  }
}
