/*
 * Holds one process-wide GUI skin: skin colours and a static table of GuiImage sprites, addressed
 * by fixed indices that the static initializer numbers. Building an instance installs a skin,
 * either from stored bytes that pass isValidSkin or from the bundled default image set. On the
 * stored path, any failure builds the default instance instead. Once the images are loaded, the
 * palette sprite sets the colours, Dialog, ScrollBar and UserCell are told to reload, and the fire
 * images are appended from fireSpriteStart. The class has no instance fields; getSprite, drawBox
 * and the other helpers need a constructor to have filled the table first.
 */
package unnamed;

import galaxy.Log;
import galaxy.Midlet;
import galaxy.Painter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class SkinResources {
   public static int colorSelection;
   public static int colorHighlight;
   public static int colorTitle;
   public static int colorSlot5;
   public static int colorSlot6;
   public static int colorChatBackground;
   public static int colorOutline;
   public static int colorGray;
   public static int colorDark;
   public static int colorLight;
   public static int colorShadow;
   /**
    * Slots past the loaded skin images stay null until loadFireSprites fills the ones from
    * fireSpriteStart onward.
    */
   private static GuiImage[] sprites;
   /**
    * skinCursor numbers indices in the stored skin data and spriteCursor numbers indices in the
    * sprite table; both are read only while numbering.
    */
   private static int skinCursor;
   private static int skinSlot1;
   public static int spriteIndexFirst;
   public static int spriteIndexSecond;
   private static int skinSlot4;
   private static int skinSlot5;
   private static int skinCheckIndex;
   public static int spriteDialogFrame;
   private static int skinSlot10;
   public static int spriteIndexFourth;
   private static int spriteCursor;
   public static int spritePanelTopLeft;
   public static int barSpriteIndex;
   public static int spritePanelTopRight;
   public static int spritePanelSide;
   public static int spritePanelButton;
   public static int spriteSlot5;
   public static int spriteSlot6;
   public static int spriteSlot9;
   public static int spriteBarExpandedCorner;
   public static int spriteBarExpandedTop;
   public static int spriteBarHintCorner;
   public static int spriteBarHintFill;
   public static int spriteSlot16;
   public static int spriteSlot17;
   private static int spriteSlot18;
   public static int spriteSlot19;
   public static int spriteSlot20;
   public static int spriteSlot21;
   private static int frameCornerIndex;
   private static int frameSideIndex;
   private static int frameEdgeIndex;
   private static int titleCornerIndex;
   private static int titleEdgeIndex;
   private static int chatIconIndex;
   public static int spriteSlot32;
   public static int joinIconIndex;
   public static int partIconIndex;
   public static int spriteSlot35;
   private static int paletteIndex;
   private static int extraRangeStart;
   private static int spriteSecondaryButton;
   private static int spriteSecondaryButtonPressed;
   private static int extraRangeEnd;
   private static int spriteCountExtra;
   private static int tailRangeStart;
   private static int tailRangeEnd;
   private static int spriteCountTail;
   public static int fireSpriteStart;

   static {
      MultiME.classLoaded("ap");
      // These defaults hold until a palette is read; the palette replaces only the first seven
      // colours, so colorGray, colorDark, colorLight and colorShadow always keep these values.
      colorSelection = 5934338;
      colorHighlight = 16225309;
      colorTitle = 7829367;
      colorSlot5 = 7829367;
      colorSlot6 = 11491840;
      colorChatBackground = 4079166;
      colorOutline = 0;
      colorGray = 11184810;
      colorDark = 4473924;
      colorLight = 13421772;
      colorShadow = 3289650;
      skinCursor = 0;
      // Stored-skin numbering: skinSlot1 is 1, the next four fields take 2 to 5, and
      // spriteDialogFrame shares 6 with skinCheckIndex.
      int slot1Value = 0 + 1;
      skinCursor = slot1Value;
      skinCursor = slot1Value + 1;
      skinSlot1 = slot1Value;
      spriteIndexFirst = skinCursor++;
      spriteIndexSecond = skinCursor++;
      skinSlot4 = skinCursor++;
      skinSlot5 = skinCursor++;
      int checkValue = skinCursor;
      skinCursor = checkValue + 1;
      skinCheckIndex = checkValue;
      spriteDialogFrame = checkValue;
      // The pre-increment plus two additions skip 7, 8 and 9, so skinSlot10 and spriteIndexFourth
      // are 10.
      int slot10Value = (skinCursor = ++skinCursor + 1) + 1;
      skinCursor = slot10Value;
      skinCursor = slot10Value + 1;
      skinSlot10 = slot10Value;
      spriteIndexFourth = slot10Value;
      // Moves skinCursor on to 23; no index is taken from it after this.
      skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = ++skinCursor + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      spriteCursor = 0;
      spriteCursor = 0 + 1;
      spritePanelTopLeft = 0;
      // Sprite numbering starts here: bar = 1, and spritePanelTopLeft keeps 0.
      barSpriteIndex = spriteCursor++;
      spritePanelTopRight = spriteCursor++;
      spritePanelSide = spriteCursor++;
      spritePanelButton = spriteCursor++;
      spriteSlot5 = spriteCursor++;
      spriteSlot6 = spriteCursor++;
      // Each pre-increment-plus-one step skips two numbers, here 7 and 8: spriteSlot9 is 9, and
      // the four bar sprites get 10 to 13.
      int slot9Value = ++spriteCursor + 1;
      spriteCursor = slot9Value;
      spriteCursor = slot9Value + 1;
      spriteSlot9 = slot9Value;
      spriteBarExpandedCorner = spriteCursor++;
      spriteBarExpandedTop = spriteCursor++;
      spriteBarHintCorner = spriteCursor++;
      spriteBarHintFill = spriteCursor++;
      // Skips 14 and 15: spriteSlot16 is 16, and spriteSlot17 to spriteSlot21 are 17 to 21.
      int slot16Value = ++spriteCursor + 1;
      spriteCursor = slot16Value;
      spriteCursor = slot16Value + 1;
      spriteSlot16 = slot16Value;
      spriteSlot17 = spriteCursor++;
      spriteSlot18 = spriteCursor++;
      spriteSlot19 = spriteCursor++;
      spriteSlot20 = spriteCursor++;
      spriteSlot21 = spriteCursor++;
      // Skips 22 and 23: frame corner, side and edge are 24, 25 and 26, and title corner and edge
      // are 27 and 28.
      int cornerValue = ++spriteCursor + 1;
      spriteCursor = cornerValue;
      spriteCursor = cornerValue + 1;
      frameCornerIndex = cornerValue;
      frameSideIndex = spriteCursor++;
      frameEdgeIndex = spriteCursor++;
      titleCornerIndex = spriteCursor++;
      titleEdgeIndex = spriteCursor++;
      // Skips 29 and 30: chatIconIndex is 31, and the next four fields take 32 to 35.
      int chatIconValue = ++spriteCursor + 1;
      spriteCursor = chatIconValue;
      spriteCursor = chatIconValue + 1;
      chatIconIndex = chatIconValue;
      spriteSlot32 = spriteCursor++;
      joinIconIndex = spriteCursor++;
      partIconIndex = spriteCursor++;
      spriteSlot35 = spriteCursor++;
      // Skips 36 and 37: paletteIndex is 38 and extraRangeStart is 39.
      int paletteValue = ++spriteCursor + 1;
      spriteCursor = paletteValue;
      spriteCursor = paletteValue + 1;
      paletteIndex = paletteValue;
      extraRangeStart = spriteCursor++;
      // Skips 40 to 48: the secondary button is 49 and its pressed form is 50.
      int secondaryButtonValue = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = ++spriteCursor + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      spriteCursor = secondaryButtonValue;
      spriteCursor = secondaryButtonValue + 1;
      spriteSecondaryButton = secondaryButtonValue;
      spriteSecondaryButtonPressed = spriteCursor++;
      // Skips 51 to 53: extraRangeEnd is 54, so spriteCountExtra is 54 - 39 + 1 = 16.
      int extraEndValue = (spriteCursor = ++spriteCursor + 1) + 1;
      spriteCursor = extraEndValue;
      spriteCursor = extraEndValue + 1;
      extraRangeEnd = extraEndValue;
      spriteCountExtra = extraEndValue - extraRangeStart + 1;
      tailRangeStart = spriteCursor++;
      // tailRangeStart is 55; skipping 56 to 64 makes tailRangeEnd 65, spriteCountTail 11 and
      // fireSpriteStart 66.
      int tailEndValue = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = ++spriteCursor + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      spriteCursor = tailEndValue;
      spriteCursor = tailEndValue + 1;
      tailRangeEnd = tailEndValue;
      spriteCountTail = tailEndValue - tailRangeStart + 1;
      fireSpriteStart = tailRangeEnd + 1;
   }

   /**
    * With true, tries the stored skin. If the check fails, it builds a default instance and
    * returns at once, because that nested construction already runs the colour and fire steps.
    * With false, it loads the bundled default image set.
    */
   public SkinResources(boolean useStoredSkin) {
      if (useStoredSkin) {
         byte[] skinBytes;
         if (!isValidSkin(skinBytes = ImageCache.loadSkin())) {
            Log.sout("incorrect skin, set default");
            new SkinResources(false);
            return;
         }

         loadSkin(skinBytes);
      } else {
         Midlet.fnIsVersionKCell();
         String path = "/res/_neo/gui_neo0";
         Log.sout("file = " + path);
         initSprites(ResourceManager.loadImagesFromPath(path));
      }

      // Order matters: the colours are read from a sprite in the table, and the fire images need
      // the slots that initSprites reserved.
      initColorsAndModules();
      loadFireSprites();
   }

   /**
    * Installs a skin from bytes without the height check that isValidSkin makes; loadSkin still
    * falls back to the default on null or unreadable data.
    */
   public SkinResources(byte[] skinBytes) {
      loadSkin(skinBytes);
      initColorsAndModules();
      loadFireSprites();
   }

   /**
    * Wraps each fire image into consecutive slots from 66, and the table must have room for all of
    * them. For example, 39 skin images give 39 + 16 + 11 + 12 = 78 slots, so up to 12 fire images
    * fit.
    */
   private static void loadFireSprites() {
      String path = "/res/fire";
      Log.sout("fire.path = " + path);
      Image[] images;
      int count = (images = ResourceManager.loadImages(path, false)).length;

      for (int index = 0; index < count; index++) {
         sprites[fireSpriteStart + index] = new GuiImage(images[index]);
      }
   }

   public static int getSpriteSlot17() {
      return spriteSlot17;
   }

   public static int getSpriteSlot18() {
      return spriteSlot18;
   }

   /**
    * Reads the whole image array from the bytes into the table. On null data, an exception or a
    * null table it builds a default instance instead; the calling constructor then still runs its
    * colour and fire steps on that default table.
    */
   private static void loadSkin(byte[] skinBytes) {
      if (skinBytes == null) {
         new SkinResources(false);
      } else {
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(skinBytes);
            DataInputStream dataStream = new DataInputStream(byteStream);
            initSprites(ResourceManager.readImageArray(dataStream));
            dataStream.close();
            byteStream.close();
            if (sprites == null) {
               new SkinResources(false);
               return;
            }
         } catch (Exception e) {
            new SkinResources(false);
            return;
         }
      }
   }

   /**
    * Judges a skin only by the image at skinCheckIndex (6). It returns false for null data, a null
    * image, an image taller than 17 pixels or data that cannot be read.
    */
   public static boolean isValidSkin(byte[] skinBytes) {
      if (skinBytes == null) {
         return false;
      } else {
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(skinBytes);
            DataInputStream dataStream = new DataInputStream(byteStream);
            Image checkImage = ResourceManager.readImageAt(dataStream, skinCheckIndex);
            dataStream.close();
            byteStream.close();
            if (checkImage == null) {
               return false;
            }

            if (checkImage.getHeight() <= 17) {
               return true;
            }
         } catch (Exception e) {
            return false;
         }

         return false;
      }
   }

   /**
    * Sizes the table as the loaded count plus 16 + 11 + 12 reserved slots. Only the first
    * images.length entries are filled here, each set to type 1; the rest stay null.
    */
   private static void initSprites(Image[] images) {
      sprites = new GuiImage[(images.length) + spriteCountExtra + spriteCountTail + 12];

      for (int index = 0; index < images.length; index++) {
         sprites[index] = new GuiImage(images[index]);
         sprites[index].setType(1);
      }
   }

   // Reads the skin colours from the one-pixel-high palette image, then lets the skinned modules reload.
   private static void initColorsAndModules() {
      // With no palette image, or one not one pixel high, it returns before the module reloads as
      // well.
      Image palette;
      if ((palette = sprites[paletteIndex].getImage()) == null) {
         return;
      }
      if (palette.getHeight() != 1) {
         return;
      }

      // A W-by-1 palette gives a buffer of W pixels. getRGB yields ARGB values, so an opaque
      // colour carries 0xFF in its top byte.
      int[] pixels = new int[(palette.getHeight()) * (palette.getWidth())];
      int scanLength = palette.getWidth();

      try {
         palette.getRGB(pixels, 0, scanLength, 0, 0, palette.getWidth(), palette.getHeight());
         // Pixels 0 to 6 map to the colours in this order. A palette narrower than seven pixels
         // throws partway; the catch swallows this, and the colours not yet reached keep their old
         // values.
         colorSelection = pixels[0];
         colorHighlight = pixels[1];
         colorTitle = pixels[2];
         colorOutline = pixels[3];
         colorChatBackground = pixels[4];
         colorSlot5 = pixels[5];
         colorSlot6 = pixels[6];
         Log.sout("COLOR_CHAT_BACKGROUND = " + colorChatBackground);
      } catch (Exception e) {
      }

      // These reloads also run when reading the palette failed, using whatever colours are set at
      // that point.
      Dialog.loadImage();
      ScrollBar.updateColors(true);
      UserCell.initIcons(true);
   }

   public static GuiImage getSprite(int index) {
      // An out-of-range index logs and returns null; an index inside the table can still hold null
      // if nothing was loaded there.
      if (index < 0 || index > sprites.length - 1) {
         Log.sout("gui.getImage = null");
         return null;
      }

      return sprites[index];
   }

   public static Image getSpriteImage(int index) {
      if (getSprite(index) == null) {
         return null;
      }
      else {
         return sprites[index].getImage();
      }
   }

   /**
    * Ignores its padding argument and always draws a titled box with padding 0.
    */
   public static void drawPanel(Graphics g, int x, int y, int width, int height, int padding) {
      drawBox(g, x, y, width, height, 0, true);
   }

   /**
    * The box grows by padding to the left, to the right and downward, but not upward. Example: x
    * 10, y 20, width 100, height 50 and padding 4 give left 6, width 108 and height 54, so the
    * bottom lies at y 74.
    */
   public static void drawBox(Graphics g, int x, int y, int width, int height, int padding, boolean withTitle) {
      int left = x - padding;
      int boxWidth = width + padding * 2;
      int boxHeight = height + padding;
      int topCorner = titleCornerIndex;
      int topEdge = titleEdgeIndex;
      // Only the top row switches between title and frame sprites; the bottom corners, bottom edge
      // and sides always use frame sprites.
      if (!withTitle) {
         topCorner = frameCornerIndex;
         topEdge = frameEdgeIndex;
      }

      getSprite(topCorner).draw(g, left, y, 0);
      // The right top corner is the same image, drawn mirrored against the right edge. The value
      // 24 equals the Graphics anchor TOP|RIGHT, and 36 and 40 below equal BOTTOM|LEFT and
      // BOTTOM|RIGHT.
      Painter.drawTransformed(g, getSpriteImage(topCorner), left + boxWidth, y, 2, 24);
      int topCornerWidth = getSpriteImage(topCorner).getWidth();
      int topCornerHeight = getSpriteImage(topCorner).getHeight();
      // With an 8-pixel-wide corner and a box width of 108, the edge tiles 92 pixels, starting at
      // left + 8.
      Painter.tile(g, getSpriteImage(topEdge), left + topCornerWidth, y, boxWidth - topCornerWidth * 2, 0, 0);
      int sideTop = y + topCornerHeight;
      int sideHeight = boxHeight - topCornerHeight;
      Painter.drawTransformed(g, getSpriteImage(frameCornerIndex), left, sideTop + sideHeight, 1, 36);
      Painter.drawTransformed(g, getSpriteImage(frameCornerIndex), left + boxWidth, sideTop + sideHeight, 3, 40);
      int bottomCornerWidth = getSpriteImage(frameCornerIndex).getWidth();
      int bottomEdgeWidth = boxWidth - bottomCornerWidth * 2;
      // The side length leaves out the bottom corner: with height 54 and 8-pixel corners,
      // sideHeight is 46 and sideLength is 38.
      int sideLength = sideHeight - (0 + getSpriteImage(frameCornerIndex).getHeight());
      Painter.tileTransformed(g, getSpriteImage(frameEdgeIndex), left + bottomCornerWidth, sideTop + sideHeight, bottomEdgeWidth, 0, 36, 3);
      Painter.tile(g, getSpriteImage(frameSideIndex), left, sideTop, 0, sideLength, 0);
      Painter.tileMirrored(g, getSpriteImage(frameSideIndex), left + boxWidth, sideTop, 0, sideLength, 24);
   }

   public static int getBarHeight() {
      // Uses the bar sprite at index 1, less three pixels.
      return sprites[barSpriteIndex].getImage().getHeight() - 3;
   }

   public static void drawChatIcon(Graphics g, int x, int y) {
      // Anchor 33 is BOTTOM|HCENTER, so the icon is centred on x with its bottom edge at y.
      g.drawImage(sprites[chatIconIndex].getImage(), x, y, 33);
   }

   /**
    * Repeats the static initializer, restoring the default colours and every index after
    * staticSuperCleaningRoutine; its numbering must stay identical to the static block.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ap");
      colorSelection = 5934338;
      colorHighlight = 16225309;
      colorTitle = 7829367;
      colorSlot5 = 7829367;
      colorSlot6 = 11491840;
      colorChatBackground = 4079166;
      colorOutline = 0;
      colorGray = 11184810;
      colorDark = 4473924;
      colorLight = 13421772;
      colorShadow = 3289650;
      skinCursor = 0;
      int slot1Value = 0 + 1;
      skinCursor = slot1Value;
      skinCursor = slot1Value + 1;
      skinSlot1 = slot1Value;
      spriteIndexFirst = skinCursor++;
      spriteIndexSecond = skinCursor++;
      skinSlot4 = skinCursor++;
      skinSlot5 = skinCursor++;
      int checkValue = skinCursor;
      skinCursor = checkValue + 1;
      skinCheckIndex = checkValue;
      spriteDialogFrame = checkValue;
      int slot10Value = (skinCursor = ++skinCursor + 1) + 1;
      skinCursor = slot10Value;
      skinCursor = slot10Value + 1;
      skinSlot10 = slot10Value;
      spriteIndexFourth = slot10Value;
      skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = (skinCursor = ++skinCursor + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      spriteCursor = 0;
      spriteCursor = 0 + 1;
      spritePanelTopLeft = 0;
      barSpriteIndex = spriteCursor++;
      spritePanelTopRight = spriteCursor++;
      spritePanelSide = spriteCursor++;
      spritePanelButton = spriteCursor++;
      spriteSlot5 = spriteCursor++;
      spriteSlot6 = spriteCursor++;
      int slot9Value = ++spriteCursor + 1;
      spriteCursor = slot9Value;
      spriteCursor = slot9Value + 1;
      spriteSlot9 = slot9Value;
      spriteBarExpandedCorner = spriteCursor++;
      spriteBarExpandedTop = spriteCursor++;
      spriteBarHintCorner = spriteCursor++;
      spriteBarHintFill = spriteCursor++;
      int slot16Value = ++spriteCursor + 1;
      spriteCursor = slot16Value;
      spriteCursor = slot16Value + 1;
      spriteSlot16 = slot16Value;
      spriteSlot17 = spriteCursor++;
      spriteSlot18 = spriteCursor++;
      spriteSlot19 = spriteCursor++;
      spriteSlot20 = spriteCursor++;
      spriteSlot21 = spriteCursor++;
      int cornerValue = ++spriteCursor + 1;
      spriteCursor = cornerValue;
      spriteCursor = cornerValue + 1;
      frameCornerIndex = cornerValue;
      frameSideIndex = spriteCursor++;
      frameEdgeIndex = spriteCursor++;
      titleCornerIndex = spriteCursor++;
      titleEdgeIndex = spriteCursor++;
      int chatIconValue = ++spriteCursor + 1;
      spriteCursor = chatIconValue;
      spriteCursor = chatIconValue + 1;
      chatIconIndex = chatIconValue;
      spriteSlot32 = spriteCursor++;
      joinIconIndex = spriteCursor++;
      partIconIndex = spriteCursor++;
      spriteSlot35 = spriteCursor++;
      int paletteValue = ++spriteCursor + 1;
      spriteCursor = paletteValue;
      spriteCursor = paletteValue + 1;
      paletteIndex = paletteValue;
      extraRangeStart = spriteCursor++;
      int secondaryButtonValue = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = ++spriteCursor + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      spriteCursor = secondaryButtonValue;
      spriteCursor = secondaryButtonValue + 1;
      spriteSecondaryButton = secondaryButtonValue;
      spriteSecondaryButtonPressed = spriteCursor++;
      int extraEndValue = (spriteCursor = ++spriteCursor + 1) + 1;
      spriteCursor = extraEndValue;
      spriteCursor = extraEndValue + 1;
      extraRangeEnd = extraEndValue;
      spriteCountExtra = extraEndValue - extraRangeStart + 1;
      tailRangeStart = spriteCursor++;
      int tailEndValue = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = (spriteCursor = ++spriteCursor + 1) + 1) + 1) + 1) + 1) + 1) + 1) + 1;
      spriteCursor = tailEndValue;
      spriteCursor = tailEndValue + 1;
      tailRangeEnd = tailEndValue;
      spriteCountTail = tailEndValue - tailRangeStart + 1;
      fireSpriteStart = tailRangeEnd + 1;
   }

   /**
    * Zeroes all colours and private fields and drops the sprite table, while the public index
    * fields keep their values. staticClinitSuperClone and a constructor must run before drawing
    * again.
    */
   public static void staticSuperCleaningRoutine() {
      colorSelection = 0;
      colorHighlight = 0;
      colorTitle = 0;
      colorSlot5 = 0;
      colorSlot6 = 0;
      colorChatBackground = 0;
      colorOutline = 0;
      colorGray = 0;
      colorDark = 0;
      colorLight = 0;
      colorShadow = 0;
      sprites = null;
      skinCursor = 0;
      skinSlot1 = 0;
      skinSlot4 = 0;
      skinSlot5 = 0;
      skinCheckIndex = 0;
      skinSlot10 = 0;
      spriteCursor = 0;
      spriteSlot18 = 0;
      frameCornerIndex = 0;
      frameSideIndex = 0;
      frameEdgeIndex = 0;
      titleCornerIndex = 0;
      titleEdgeIndex = 0;
      chatIconIndex = 0;
      paletteIndex = 0;
      extraRangeStart = 0;
      spriteSecondaryButton = 0;
      spriteSecondaryButtonPressed = 0;
      extraRangeEnd = 0;
      spriteCountExtra = 0;
      tailRangeStart = 0;
      tailRangeEnd = 0;
      spriteCountTail = 0;
   }
}
