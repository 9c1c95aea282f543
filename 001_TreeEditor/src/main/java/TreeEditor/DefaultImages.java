package TreeEditor;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The tree's folder and leaf icons. The art is missing: each is a blank 16x16 placeholder.
 */
public class DefaultImages {
  public static Image createOpenFolderImage() {
    return blank();
  }

  public static Image createClosedFolderImage() {
    return blank();
  }

  public static Image createLeafImage() {
    return blank();
  }

  private static Image blank() {
    return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
  }
}
