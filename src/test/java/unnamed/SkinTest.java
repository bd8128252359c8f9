/*
 * Builds skin packs in memory and checks GuiResources against them. A pack is an int count, one
 * int length per image, then each image's PNG bytes in the same order. isValidSkin accepts a pack
 * whose image 6 is 17 high and rejects 18 and null. After a pack is saved and GuiResources
 * rebuilt, palette pixels 0, 3, 4 and 6 become the selection, outline, chat background and slot-6
 * colours. A saved pack with a 30-high image 6 is not taken: slot 6 loses the pack colour and the
 * dialog frame is at most 17 high. finally saves an empty pack and rebuilds with false for the
 * other tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import galaxy.Emulator;

public class SkinTest {
  /** A length-table pack of 39 images: #6 of the given height, #38 a palette of the given colours. */
  static byte[] skin(int barHeight, int[] palette) throws Exception {
    byte[][] blobs = new byte[39][];
    for (int i = 0; i < blobs.length; i++) {
      // Image 38 is palette.length by 1, one colour per pixel; image 6 is 4 wide and barHeight
      // high; every other image is 4 by 4.
      BufferedImage img = new BufferedImage(i == 38 ? palette.length : 4, i == 38 ? 1 : i == 6 ? barHeight : 4,
          BufferedImage.TYPE_INT_RGB);
      for (int x = 0; i == 38 && x < palette.length; x++) {
        img.setRGB(x, 0, palette[x]);
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(img, "png", png);
      blobs[i] = png.toByteArray();
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(out);
    data.writeInt(blobs.length);
    for (byte[] blob : blobs) {
      data.writeInt(blob.length);
    }
    for (byte[] blob : blobs) {
      data.write(blob);
    }
    return out.toByteArray();
  }

  @Test
  public void storedSkinIsTakenOnlyWithALowBar() throws Exception {
    Emulator.start();
    int[] palette = {0x102030, 0x405060, 0x708090, 0xA0B0C0, 0x123456, 0x654321, 0xABCDEF};
    assertTrue(GuiResources.isValidSkin(skin(17, palette)));
    assertFalse(GuiResources.isValidSkin(skin(18, palette)));
    assertFalse(GuiResources.isValidSkin(null));

    ImageCache.saveSkin(skin(12, palette));
    try {
      new GuiResources(true);
      assertEquals(0x102030, GuiResources.colorSelection & 0xFFFFFF);
      assertEquals(0xA0B0C0, GuiResources.colorOutline & 0xFFFFFF);
      assertEquals(0x123456, GuiResources.colorChatBackground & 0xFFFFFF);
      assertEquals(0xABCDEF, GuiResources.colorSlot6 & 0xFFFFFF);

      ImageCache.saveSkin(skin(30, palette));
      new GuiResources(true);
      assertTrue(GuiResources.getSpriteImage(GuiResources.spriteDialogFrame).getHeight() <= 17);
      assertFalse(0xABCDEF == (GuiResources.colorSlot6 & 0xFFFFFF));
    } finally {
      ImageCache.saveSkin(new byte[0]);
      new GuiResources(false);
    }
  }
}
