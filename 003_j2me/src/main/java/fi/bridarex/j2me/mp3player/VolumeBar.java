/*
 * Loads the shared button and volume images once and draws a horizontal volume slider whose knob
 * follows BasePlayer.getVolume().
 */
package fi.bridarex.j2me.mp3player;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class VolumeBar {

  private static Image volumeImage;
  public static Sprite buttonsSprite;

  static {

    Image buttonsImage;

    try {
      buttonsImage = Image.createImage("/buttons.png");
      // Each frame is the full image width and a tenth of its height, so buttons.png is cut into
      // ten frames stacked top to bottom; a load failure is only printed and leaves the fields
      // null.
      buttonsSprite = new Sprite(buttonsImage, buttonsImage.getWidth(), buttonsImage.getHeight() / 10);
      volumeImage = Image.createImage("/volume.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void drawVolume(Graphics g, int x, int y, int length, boolean focus) {
    // The speaker icon's right edge sits 5 px left of the line, centred on y.
    g.drawImage(volumeImage, x - 5, y, Graphics.VCENTER | Graphics.RIGHT);
    g.setColor(0);
    g.drawLine(x, y, x + length, y);
    g.setColor(7639476);
    // The 15 px knob starts 7 px left of the volume's point on the line, which centres it there:
    // volume 50 with length 100 runs from x+43 to x+58.
    g.fillRoundRect(x - 7 + (BasePlayer.getVolume() * length) / 100, y - 3, 15, 7, 7, 7);
    if( focus ) {
      g.setColor(7639476);
      // The focus frame covers the line plus the knob's overhang at both ends.
      g.drawRect(x - 7, y - 3 - 2, length + 15, 10);
    }
  }
}
