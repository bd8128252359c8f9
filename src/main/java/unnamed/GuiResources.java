/*
 * Builds and serves the shared sprite table and colour set used to draw the GUI. A static block
 * assigns every named sprite index and default colour. A constructor then fills the static sprites
 * array from skin images or from the built-in image set, appends the button, misc and fire images,
 * and lets a one pixel high palette image replace the colours. All state is static, so an instance
 * only triggers loading, and the sprite getters and drawing methods read whatever table the last
 * construction left. staticSuperCleaningRoutine clears that state, and staticClinitSuperClone must
 * restore the defaults before the next construction.
 */
package unnamed;

import galaxy.Painter;
import galaxy.Log;
import galaxy.Midlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class GuiResources {
   /**
    * Defaults set in the static block; readPaletteAndRefresh replaces them when the palette image
    * qualifies.
    */
   public static int colorSelection;
   public static int colorHighlight;
   public static int colorSlot2;
   public static int colorSlot5;
   public static int colorSlot6;
   public static int colorChatBackground;
   public static int colorOutline;
   public static int colorShadow;
   /** Bevel colours of a text field (TextBox2): dark top-left, light bottom-right. */
   public static final int colorDim = 4473924;
   public static final int colorLight = 13421772;
   /**
    * Shared table indexed by the sprite fields: skin images first, then 16 button slots, 11 misc
    * slots and room for the fire frames. It is null until a constructor runs, and a slot stays
    * null when its image set gave nothing.
    */
   private static GuiImage[] sprites;
   private static int spriteCursor;
   private static int spriteBase;
   public static int spriteScrollTrack;
   public static int spriteScrollThumb;
   private static int spriteFrameA;
   private static int spriteFrameB;
   private static int spriteSkinFlag;
   public static int spriteDialogFrame;
   private static int spriteWindowBase;
   public static int spriteButtonFrame;
   private static int spriteIndexCounter;
   public static int spritePanelTopLeft;
   public static int spritePanelTop;
   public static int spritePanelTopRight;
   public static int spritePanelSide;
   public static int spritePanelButton;
   public static int spriteTabBase;
   public static int spriteTabLeft;
   public static int spriteTabRight;
   public static int spriteTabFill;
   public static int spriteListHeader;
   public static int spriteBarExpandedCorner;
   public static int spriteBarExpandedTop;
   public static int spriteBarHintCorner;
   public static int spriteBarHintFill;
   public static int spriteBackArrow;
   public static int spriteForwardArrow;
   public static int spriteMenuFrame;
   private static int spriteFireStart;
   private static int spriteFireEnd;
   public static int spriteMenuItem;
   public static int spriteMenuSelect;
   public static int spriteMenuDivider;
   public static int spriteBarCorner;
   public static int spriteBarTop;
   private static int spriteBorderCorner;
   private static int spriteBorderEdge;
   private static int spriteBorderFill;
   private static int spriteTitleLeft;
   private static int spriteTitleMiddle;
   public static int spriteDot;
   public static int spriteDotActive;
   private static int spriteStatusFrame;
   public static int spriteJoinIcon;
   public static int spritePartIcon;
   public static int spriteStatusIcon;
   private static int spritePalette;
   public static int spriteNextButton;
   public static int spriteNextButtonPressed;
   public static int spriteKeyA;
   public static int spriteKeyB;
   public static int spriteKeyC;
   public static int spriteKeyD;
   public static int spriteKeyE;
   public static int spriteKeyF;
   public static int spritePrimaryButton;
   public static int spritePrimaryButtonPressed;
   public static int spriteSecondaryButton;
   public static int spriteSecondaryButtonPressed;
   public static int spriteOkButton;
   public static int spriteOkButtonPressed;
   public static int spriteSecondaryButtonAlias;
   public static int spriteSecondaryButtonPressedAlias;
   public static int spriteDeleteButton;
   public static int spriteDeleteButtonPressed;
   /**
    * Slots reserved for button images, 16 as worked out in the static block; initSprites copies
    * exactly this many.
    */
   private static int spriteBtnCount;
   private static int spriteMiscStart;
   public static int spriteMiscA;
   public static int spriteMiscB;
   public static int spriteMiscC;
   public static int spriteMiscD;
   public static int spriteMiscE;
   public static int spriteMiscF;
   private static int spriteMiscLast;
   private static int spriteMiscCount;
   /**
    * First slot of the fire frames, 66, right after the last misc slot.
    */
   public static int spriteFireIndex;

   static {
      MultiME.classLoaded("aq");
      colorSelection = 5934338;
      colorHighlight = 16225309;
      colorSlot2 = 7829367;
      colorSlot5 = 7829367;
      colorSlot6 = 11491840;
      colorChatBackground = 4079166;
      colorOutline = 0;
      colorShadow = 3289650;
      // sprite indices are handed out one after another in the order of the skin images
      spriteCursor = 0;
      // spriteBase gets 1 and the cursor moves to 2, so the scroll track, the thumb and the two
      // frames take 2 to 5.
      int slot = 0 + 1;
      spriteCursor = slot;
      spriteCursor = slot + 1;
      spriteBase = slot;
      spriteScrollTrack = spriteCursor++;
      spriteScrollThumb = spriteCursor++;
      spriteFrameA = spriteCursor++;
      spriteFrameB = spriteCursor++;
      // spriteSkinFlag and spriteDialogFrame share index 6, and isValidSkin reads the skin image
      // at this index.
      slot = spriteCursor;
      spriteCursor = slot + 1;
      spriteSkinFlag = slot;
      spriteDialogFrame = slot;
      // The cursor goes from 7 to 8 to 9 and slot becomes 10, so spriteWindowBase and
      // spriteButtonFrame share 10. The increments that follow only move the cursor on to 23.
      slot = (spriteCursor = ++spriteCursor + 1) + 1;
      spriteCursor = slot;
      spriteCursor = slot + 1;
      spriteWindowBase = slot;
      spriteButtonFrame = slot;
      ++spriteCursor;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      // This second numbering indexes the sprite table. spritePanelTopLeft is 0, and spritePanelTop
      // 1 up to spriteStatusFrame 31 follow in order. The jumps below skip 32, 36, 37 and 59 to
      // 61.
      spriteIndexCounter = 0;
      spriteIndexCounter = 0 + 1;
      spritePanelTopLeft = 0;
      spritePanelTop = spriteIndexCounter++;
      spritePanelTopRight = spriteIndexCounter++;
      spritePanelSide = spriteIndexCounter++;
      spritePanelButton = spriteIndexCounter++;
      spriteTabBase = spriteIndexCounter++;
      spriteTabLeft = spriteIndexCounter++;
      spriteTabRight = spriteIndexCounter++;
      spriteTabFill = spriteIndexCounter++;
      spriteListHeader = spriteIndexCounter++;
      spriteBarExpandedCorner = spriteIndexCounter++;
      spriteBarExpandedTop = spriteIndexCounter++;
      spriteBarHintCorner = spriteIndexCounter++;
      spriteBarHintFill = spriteIndexCounter++;
      spriteBackArrow = spriteIndexCounter++;
      spriteForwardArrow = spriteIndexCounter++;
      spriteMenuFrame = spriteIndexCounter++;
      spriteFireStart = spriteIndexCounter++;
      spriteFireEnd = spriteIndexCounter++;
      spriteMenuItem = spriteIndexCounter++;
      spriteMenuSelect = spriteIndexCounter++;
      spriteMenuDivider = spriteIndexCounter++;
      spriteBarCorner = spriteIndexCounter++;
      spriteBarTop = spriteIndexCounter++;
      spriteBorderCorner = spriteIndexCounter++;
      spriteBorderEdge = spriteIndexCounter++;
      spriteBorderFill = spriteIndexCounter++;
      spriteTitleLeft = spriteIndexCounter++;
      spriteTitleMiddle = spriteIndexCounter++;
      spriteDot = spriteIndexCounter++;
      spriteDotActive = spriteIndexCounter++;
      spriteStatusFrame = spriteIndexCounter++;
      // spriteJoinIcon gets 33, spritePartIcon 34 and spriteStatusIcon 35.
      slot = spriteIndexCounter + 1;
      spriteIndexCounter = slot;
      spriteIndexCounter = slot + 1;
      spriteJoinIcon = slot;
      spritePartIcon = spriteIndexCounter++;
      spriteStatusIcon = spriteIndexCounter++;
      // The counter steps from 36 to 37 and slot becomes 38, so spritePalette is 38 and the
      // buttons begin at 39.
      slot = ++spriteIndexCounter + 1;
      spriteIndexCounter = slot;
      spriteIndexCounter = slot + 1;
      spritePalette = slot;
      spriteNextButton = spriteIndexCounter++;
      spriteNextButtonPressed = spriteIndexCounter++;
      spriteKeyA = spriteIndexCounter++;
      spriteKeyB = spriteIndexCounter++;
      spriteKeyC = spriteIndexCounter++;
      spriteKeyD = spriteIndexCounter++;
      spriteKeyE = spriteIndexCounter++;
      spriteKeyF = spriteIndexCounter++;
      spritePrimaryButton = spriteIndexCounter++;
      spritePrimaryButtonPressed = spriteIndexCounter++;
      spriteSecondaryButton = spriteIndexCounter++;
      spriteSecondaryButtonPressed = spriteIndexCounter++;
      spriteOkButton = spriteIndexCounter++;
      spriteOkButtonPressed = spriteIndexCounter++;
      // The aliases take no new index and reuse the secondary button's indices 49 and 50.
      spriteSecondaryButtonAlias = spriteSecondaryButton;
      spriteSecondaryButtonPressedAlias = spriteSecondaryButtonPressed;
      spriteDeleteButton = spriteIndexCounter++;
      slot = spriteIndexCounter;
      spriteIndexCounter = slot + 1;
      spriteDeleteButtonPressed = slot;
      // Buttons run from spriteNextButton 39 to spriteDeleteButtonPressed 54, so spriteBtnCount is
      // 54 - 39 + 1 = 16. initSprites puts the buttons right after the skin images, so these
      // indices match the table only when the skin has exactly 39 images.
      spriteBtnCount = slot - spriteNextButton + 1;
      // spriteMiscStart gets 55, then A 56, B 57 and C 58.
      spriteMiscStart = spriteIndexCounter++;
      spriteMiscA = spriteIndexCounter++;
      spriteMiscB = spriteIndexCounter++;
      spriteMiscC = spriteIndexCounter++;
      // The counter moves from 59 to 60 to 61 and slot becomes 62, so spriteMiscD is 62, E is 63
      // and F is 64.
      slot = (spriteIndexCounter = ++spriteIndexCounter + 1) + 1;
      spriteIndexCounter = slot;
      spriteIndexCounter = slot + 1;
      spriteMiscD = slot;
      spriteMiscE = spriteIndexCounter++;
      spriteMiscF = spriteIndexCounter++;
      slot = spriteIndexCounter;
      spriteIndexCounter = slot + 1;
      spriteMiscLast = slot;
      // Misc runs from spriteMiscStart 55 to spriteMiscLast 65, so spriteMiscCount is 65 - 55 + 1
      // = 11. The fire frames start at 66.
      spriteMiscCount = slot - spriteMiscStart + 1;
      spriteFireIndex = spriteMiscLast + 1;
   }

   /**
    * With useSkin true, the skin bytes from ImageCache are checked first. A rejected skin is
    * logged and replaced by a nested default construction, which already reads the palette and the
    * fire frames, so the return keeps them from running twice.
    */
   public GuiResources(boolean useSkin) {
      if (useSkin) {
         byte[] skin;
         if (!isValidSkin(skin = ImageCache.loadSkin())) {
            Log.sout("incorrect skin, set default");
            new GuiResources(false);
            return;
         }

         // loadSkin can itself fall back to a default construction, and the palette and fire steps
         // below then run a second time on the same static table.
         loadSkin(skin);
      } else {
         Midlet.fnIsVersionKCell();
         String path;
         // The built-in set comes from the fixed path /res/_neo/gui2_320.
         Log.sout("file = " + (path = "/res/_neo/gui2_" + 320));
         initSprites(ResourceManager.loadImagesFromPath(path));
      }

      // The palette step must follow the table fill because it reads slot 38. The fire frames are
      // placed after the skin, button and misc slots.
      readPaletteAndRefresh();
      loadFireSprites();
   }

   /**
    * Takes skin bytes directly, without the isValidSkin check. Null or unreadable bytes still end
    * in the built-in images through loadSkin.
    */
   public GuiResources(byte[] skin) {
      loadSkin(skin);
      readPaletteAndRefresh();
      loadFireSprites();
   }

   /**
    * Copies every image from /res/fire into consecutive slots from spriteFireIndex 66, so the
    * frame count must fit the slots left. With 39 skin images the table has 79 slots, and up to 13
    * frames fit in 66 to 78.
    */
   private static void loadFireSprites() {
      String path;
      Log.sout("fire.path = " + (path = "/res/fire"));
      Image[] images;
      int count = (images = ResourceManager.loadImages(path, false)).length;

      for(int i = 0; i < count; ++i) {
         sprites[spriteFireIndex + i] = new GuiImage(images[i]);
      }

   }

   /**
    * Returns index 17 from the static block, a slot in the skin region, not spriteFireIndex where
    * loadFireSprites places the /res/fire images.
    */
   public static int getFireStart() {
      return spriteFireStart;
   }

   public static int getFireEnd() {
      return spriteFireEnd;
   }

   /**
    * Null data, an exception while reading or a null table each switch to a default construction,
    * which refills the static table from the built-in images.
    */
   private static void loadSkin(byte[] data) {
      if (data == null) {
         new GuiResources(false);
      } else {
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            initSprites(ResourceManager.readImageArray(dataStream));
            dataStream.close();
            byteStream.close();
            if (sprites == null) {
               new GuiResources(false);
            }
         } catch (Exception ex) {
            new GuiResources(false);
         }
      }
   }

   /**
    * Reads only the image at spriteSkinFlag (6) from the skin bytes. Null data, a missing image or
    * any read exception all count as invalid.
    */
   public static boolean isValidSkin(byte[] data) {
      if (data == null) {
         return false;
      } else {
         try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(byteStream);
            Image image = ResourceManager.readImageAt(dataStream, spriteSkinFlag);
            dataStream.close();
            byteStream.close();
            if (image == null) {
               return false;
            } else {
               // skins whose marker image is taller than 17 px are rejected
               if (image.getHeight() <= 17) {
                  return true;
               }

               return false;
            }
         } catch (Exception ex) {
            return false;
         }
      }
   }

   /**
    * Rebuilds the table on each call, so any earlier sprites are dropped.
    */
   private static void initSprites(Image[] images) {
      int count = images.length;
      // The size is the skin count plus 16 button slots, 11 misc slots and 13 fire slots: 39 skin
      // images give 39 + 16 + 11 + 13 = 79.
      sprites = new GuiImage[count + spriteBtnCount + spriteMiscCount + 13];

      int i;
      int offset;
      for(i = 0; i < count; ++i) {
         sprites[i] = new GuiImage(images[i]);
         sprites[i].setType(1);
      }

      Image[] buttons = ResourceManager.loadImagesFromPath("/res/_neo/gui2_btn");
      Image[] misc = ResourceManager.loadImagesFromPath("/res/_neo/gui2_misc");
      // A missing button set leaves slots count to count + 15 null. Otherwise the set needs at
      // least 16 images, because exactly spriteBtnCount images are copied.
      if (buttons != null) {
         int j;
         for(j = 0; j < spriteBtnCount; ++j) {
            sprites[count + j] = new GuiImage(buttons[j]);
            sprites[count + j].setType(1);
         }
      }

      // Misc images go after the buttons, from count + 16. With count 39 that is 55, which matches
      // spriteMiscStart, and at least 11 images are needed.
      if (misc != null) {
         offset = count + spriteBtnCount;

         for(i = 0; i < spriteMiscCount; ++i) {
            sprites[offset + i] = new GuiImage(misc[i]);
            sprites[offset + i].setType(1);
         }
      }

   }

   /**
    * Sprite spritePalette (38) is the palette strip, and its pixels 0 to 6 replace colorSelection,
    * colorHighlight, colorSlot2, colorOutline, colorChatBackground, colorSlot5 and colorSlot6.
    * colorShadow keeps its default.
    */
   private static void readPaletteAndRefresh() {
      Image palette = null;
      int[] rgb = null;
      palette = sprites[spritePalette].getImage();
      if (palette != null) {
         // a one pixel high image carries the skin's colors
         if (palette.getHeight() == 1) {
            // The buffer holds one row of width pixels read as ARGB, so each colour keeps its
            // alpha byte. A width under 7 throws at the first missing index inside the try: with
            // width 5, colours 0 to 4 change while colorSlot5 and colorSlot6 keep their old
            // values.
            rgb = new int[palette.getHeight() * palette.getWidth()];
            int width = palette.getWidth();

            try {
               palette.getRGB(rgb, 0, width, 0, 0, palette.getWidth(), palette.getHeight());
               colorSelection = rgb[0];
               colorHighlight = rgb[1];
               colorSlot2 = rgb[2];
               colorOutline = rgb[3];
               colorChatBackground = rgb[4];
               colorSlot5 = rgb[5];
               colorSlot6 = rgb[6];
               Log.sout("COLOR_CHAT_BACKGROUND = " + colorChatBackground);
            } catch (Exception ex) {
            }

            // These refreshes run whenever the palette is one pixel high, even when reading the
            // colours failed part way.
            Dialog.loadImage();
            ScrollBar.updateColors(true);
            UserCell.initIcons(true);
         }
      }
   }

   /**
    * Valid indices are 0 to sprites.length - 1. Anything else, such as -1 or 79 in a 79 slot
    * table, is logged and returns null. An in-range slot that was never filled also returns null.
    */
   public static GuiImage getSprite(int index) {
      if (index >= 0 && index <= sprites.length - 1) {
         return sprites[index];
      } else {
         Log.sout("gui.getImage = null");
         return null;
      }
   }

   /**
    * Goes through getSprite for the range check, so an out of range or empty slot gives null
    * rather than an exception.
    */
   public static Image getSpriteImage(int index) {
      if (getSprite(index) == null) {
         return null;
      } else {
         return sprites[index].getImage();
      }
   }

   /**
    * Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so (x, y) is the bottom centre of the
    * spriteStatusFrame image (31).
    */
   public static void drawSprite(Graphics g, int x, int y) {
      g.drawImage(sprites[spriteStatusFrame].getImage(), x, y, 33);
   }

   public static void drawSpriteTiled(Graphics g, int x, int y, int width, int height) {
      // Covers the rectangle with copies of the first misc image, slot spriteMiscStart 55.
      Painter.tile(g, sprites[spriteMiscStart].getImage(), x, y, width, height, 0);
   }

   /**
    * Draws at (x, y): both top corners (the right one mirrored and anchored at x + width with
    * 24, Graphics.RIGHT | Graphics.TOP), the top strip between them, and the side strips under the
    * corners. With width 100 and a 10 px corner, the top strip is 80 px.
    */
   public static void drawPanelFrame(Graphics g, int x, int y, int width, int height, boolean active) {
      int cornerWidth = getSpriteImage(spritePanelTopLeft).getWidth();
      int cornerHeight = getSpriteImage(spritePanelTopLeft).getHeight();
      int topWidth = width - 2 * cornerWidth;
      int sideHeight = height - cornerHeight;
      getSprite(spritePanelTopLeft).draw(g, x, y, 0);
      Painter.drawMirrored(g, getSpriteImage(spritePanelTopLeft), width + x, y, 24);
      Painter.tile(g, getSpriteImage(spritePanelTop), cornerWidth + x, y, topWidth, 0, 0);
      Painter.tile(g, getSpriteImage(spritePanelSide), x, cornerHeight + y, 0, sideHeight, 0);
      Painter.tileMirrored(g, getSpriteImage(spritePanelSide), width + x, cornerHeight + y, 0, sideHeight, 24);
   }

   /**
    * The bar reaches 12 px past x on both sides and 12 px below the given height: x 20 and width
    * 100 give left 8 and fullWidth 124. The border corners are anchored with 36 (Graphics.LEFT |
    * Graphics.BOTTOM) and 40 (Graphics.RIGHT | Graphics.BOTTOM). With height 50, a title height of
    * 20 and a border corner height of 10, fullHeight 62 drops to 42 after the title row, and the
    * side edges are 32 px.
    */
   public static void drawTitleBar(Graphics g, int x, int y, int width, int height, int mode) {
      int left = x - 12;
      int fullWidth = width + 12 * 2;
      int fullHeight = height + 12;
      int cornerIndex = spriteTitleLeft;
      int middleIndex = spriteTitleMiddle;
      getSprite(cornerIndex).draw(g, left, y, 0);
      Painter.drawTransformed(g, getSpriteImage(cornerIndex), left + fullWidth, y, 2, 24);
      int cornerWidth = getSpriteImage(cornerIndex).getWidth();
      int cornerHeight = getSpriteImage(cornerIndex).getHeight();
      Painter.tile(g, getSpriteImage(middleIndex), left + cornerWidth, y, fullWidth - 2 * cornerWidth, 0, 0);
      // Everything below is measured from the bottom of the title row, which is why fullHeight
      // loses the same amount.
      y += cornerHeight;
      fullHeight -= cornerHeight;
      Painter.drawTransformed(g, getSpriteImage(spriteBorderCorner), left, y + fullHeight, 1, 36);
      Painter.drawTransformed(g, getSpriteImage(spriteBorderCorner), left + fullWidth, y + fullHeight, 3, 40);
      int bottomCornerWidth = getSpriteImage(spriteBorderCorner).getWidth();
      int bottomWidth = fullWidth - 2 * bottomCornerWidth;
      int sideHeight = fullHeight - (0 + getSpriteImage(spriteBorderCorner).getHeight());
      Painter.tileTransformed(g, getSpriteImage(spriteBorderFill), left + bottomCornerWidth, y + fullHeight, bottomWidth, 0, 36, 3);
      Painter.tile(g, getSpriteImage(spriteBorderEdge), left, y, 0, sideHeight, 0);
      Painter.tileMirrored(g, getSpriteImage(spriteBorderEdge), left + fullWidth, y, 0, sideHeight, 24);
   }

   /**
    * Repeats the static block and restores the default colours and every sprite index. After
    * staticSuperCleaningRoutine it must run before the next construction, because initSprites
    * sizes the table from spriteBtnCount and spriteMiscCount.
    */
   public static void staticClinitSuperClone() {
      MultiME.classLoaded("aq");
      colorSelection = 5934338;
      colorHighlight = 16225309;
      colorSlot2 = 7829367;
      colorSlot5 = 7829367;
      colorSlot6 = 11491840;
      colorChatBackground = 4079166;
      colorOutline = 0;
      colorShadow = 3289650;
      spriteCursor = 0;
      int slot = 0 + 1;
      spriteCursor = slot;
      spriteCursor = slot + 1;
      spriteBase = slot;
      spriteScrollTrack = spriteCursor++;
      spriteScrollThumb = spriteCursor++;
      spriteFrameA = spriteCursor++;
      spriteFrameB = spriteCursor++;
      slot = spriteCursor;
      spriteCursor = slot + 1;
      spriteSkinFlag = slot;
      spriteDialogFrame = slot;
      slot = (spriteCursor = ++spriteCursor + 1) + 1;
      spriteCursor = slot;
      spriteCursor = slot + 1;
      spriteWindowBase = slot;
      spriteButtonFrame = slot;
      ++spriteCursor;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteCursor = spriteCursor + 1;
      spriteIndexCounter = 0;
      spriteIndexCounter = 0 + 1;
      spritePanelTopLeft = 0;
      spritePanelTop = spriteIndexCounter++;
      spritePanelTopRight = spriteIndexCounter++;
      spritePanelSide = spriteIndexCounter++;
      spritePanelButton = spriteIndexCounter++;
      spriteTabBase = spriteIndexCounter++;
      spriteTabLeft = spriteIndexCounter++;
      spriteTabRight = spriteIndexCounter++;
      spriteTabFill = spriteIndexCounter++;
      spriteListHeader = spriteIndexCounter++;
      spriteBarExpandedCorner = spriteIndexCounter++;
      spriteBarExpandedTop = spriteIndexCounter++;
      spriteBarHintCorner = spriteIndexCounter++;
      spriteBarHintFill = spriteIndexCounter++;
      spriteBackArrow = spriteIndexCounter++;
      spriteForwardArrow = spriteIndexCounter++;
      spriteMenuFrame = spriteIndexCounter++;
      spriteFireStart = spriteIndexCounter++;
      spriteFireEnd = spriteIndexCounter++;
      spriteMenuItem = spriteIndexCounter++;
      spriteMenuSelect = spriteIndexCounter++;
      spriteMenuDivider = spriteIndexCounter++;
      spriteBarCorner = spriteIndexCounter++;
      spriteBarTop = spriteIndexCounter++;
      spriteBorderCorner = spriteIndexCounter++;
      spriteBorderEdge = spriteIndexCounter++;
      spriteBorderFill = spriteIndexCounter++;
      spriteTitleLeft = spriteIndexCounter++;
      spriteTitleMiddle = spriteIndexCounter++;
      spriteDot = spriteIndexCounter++;
      spriteDotActive = spriteIndexCounter++;
      spriteStatusFrame = spriteIndexCounter++;
      slot = spriteIndexCounter + 1;
      spriteIndexCounter = slot;
      spriteIndexCounter = slot + 1;
      spriteJoinIcon = slot;
      spritePartIcon = spriteIndexCounter++;
      spriteStatusIcon = spriteIndexCounter++;
      slot = ++spriteIndexCounter + 1;
      spriteIndexCounter = slot;
      spriteIndexCounter = slot + 1;
      spritePalette = slot;
      spriteNextButton = spriteIndexCounter++;
      spriteNextButtonPressed = spriteIndexCounter++;
      spriteKeyA = spriteIndexCounter++;
      spriteKeyB = spriteIndexCounter++;
      spriteKeyC = spriteIndexCounter++;
      spriteKeyD = spriteIndexCounter++;
      spriteKeyE = spriteIndexCounter++;
      spriteKeyF = spriteIndexCounter++;
      spritePrimaryButton = spriteIndexCounter++;
      spritePrimaryButtonPressed = spriteIndexCounter++;
      spriteSecondaryButton = spriteIndexCounter++;
      spriteSecondaryButtonPressed = spriteIndexCounter++;
      spriteOkButton = spriteIndexCounter++;
      spriteOkButtonPressed = spriteIndexCounter++;
      spriteSecondaryButtonAlias = spriteSecondaryButton;
      spriteSecondaryButtonPressedAlias = spriteSecondaryButtonPressed;
      spriteDeleteButton = spriteIndexCounter++;
      slot = spriteIndexCounter;
      spriteIndexCounter = slot + 1;
      spriteDeleteButtonPressed = slot;
      spriteBtnCount = slot - spriteNextButton + 1;
      spriteMiscStart = spriteIndexCounter++;
      spriteMiscA = spriteIndexCounter++;
      spriteMiscB = spriteIndexCounter++;
      spriteMiscC = spriteIndexCounter++;
      slot = (spriteIndexCounter = ++spriteIndexCounter + 1) + 1;
      spriteIndexCounter = slot;
      spriteIndexCounter = slot + 1;
      spriteMiscD = slot;
      spriteMiscE = spriteIndexCounter++;
      spriteMiscF = spriteIndexCounter++;
      slot = spriteIndexCounter;
      spriteIndexCounter = slot + 1;
      spriteMiscLast = slot;
      spriteMiscCount = slot - spriteMiscStart + 1;
      spriteFireIndex = spriteMiscLast + 1;
   }

   /**
    * Zeroes the colours and the private indices and drops the table. Public indices such as
    * spriteNextButton and spriteFireIndex keep their values, and the sprite getters need a new
    * construction first because the table is null.
    */
   public static void staticSuperCleaningRoutine() {
      colorSelection = 0;
      colorHighlight = 0;
      colorSlot2 = 0;
      colorSlot5 = 0;
      colorSlot6 = 0;
      colorChatBackground = 0;
      colorOutline = 0;
      colorShadow = 0;
      sprites = null;
      spriteCursor = 0;
      spriteBase = 0;
      spriteFrameA = 0;
      spriteFrameB = 0;
      spriteSkinFlag = 0;
      spriteWindowBase = 0;
      spriteIndexCounter = 0;
      spriteFireStart = 0;
      spriteFireEnd = 0;
      spriteBorderCorner = 0;
      spriteBorderEdge = 0;
      spriteBorderFill = 0;
      spriteTitleLeft = 0;
      spriteTitleMiddle = 0;
      spriteStatusFrame = 0;
      spritePalette = 0;
      spriteBtnCount = 0;
      spriteMiscStart = 0;
      spriteMiscCount = 0;
   }
}
