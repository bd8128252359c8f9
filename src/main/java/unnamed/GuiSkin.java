/*
 * Holds the GUI skin as one static image table plus a set of palette colors, and draws framed
 * boxes from it. A constructor fills the table either from stored skin bytes or from the bundled
 * default image set. It falls back to the default whenever the bytes are null, unreadable or fail
 * isValidSkin. initImages then appends the button and misc images, initColors replaces the default
 * colors from a one-pixel-high palette image, and loadFireImages adds the fire frames. All state
 * is static, so each construction replaces the table that getGuiImage, the draw methods and other
 * classes read through the slot index fields. Those indexes are set by the static initializer and
 * again by staticClinitSuperClone, which assign the same values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.Log;
import galaxy.Midlet;
import galaxy.Painter;
import multime.MultiME;

public final class GuiSkin {

    /**
     * Default colors; initColors can replace all of them except colorShadow from the skin palette,
     * and staticSuperCleaningRoutine sets them all to 0.
     */
    public static int colorSelection;
    public static int colorHighlight;
    public static int colorText;
    public static int colorSlot5;
    public static int colorSlot6;
    public static int colorChatBackground;
    public static int colorOutline;
    public static int colorShadow;
    /**
     * The one image table every slot field indexes: the skin's own images first, then 16 button
     * entries, 11 misc entries and 13 fire entries. Each initImages call replaces it with a new
     * array.
     */
    private static GuiImage[] guiImages;
    /**
     * Counter for the first slot numbering; it is only used while the slot values are being
     * assigned.
     */
    private static int slotCounter;
    private static int slotBase;
    public static int slotScrollTrack;
    public static int slotScrollThumb;
    private static int slotScrollUp;
    private static int slotScrollDown;
    private static int slotSkinProbe;
    public static int slotDialogFrame;
    private static int slotLayoutBase;
    public static int slotLayoutTop;
    /**
     * Counter for the second numbering, whose values are the real guiImages indexes.
     */
    private static int textSlotCounter;
    public static int slotPanelTopLeft;
    public static int slotPanelTop;
    public static int slotPanelTopRight;
    public static int slotPanelSide;
    public static int slotPanelButton;
    public static int slotPanelBottomLeft;
    public static int slotPanelBottom;
    public static int slotPanelBottomRight;
    public static int slotButtonUp;
    public static int slotButtonDown;
    public static int slotBarExpandedCorner;
    public static int slotBarExpandedTop;
    public static int slotBarHintCorner;
    public static int slotBarHintFill;
    public static int slotIconD;
    public static int slotIconE;
    public static int slotIconF;
    private static int flameSlot;
    private static int smokeSlot;
    public static int slotTabLeft;
    public static int slotTabRight;
    public static int slotTabActive;
    public static int slotBarCorner;
    public static int slotBarTop;
    private static int slotBorderCorner;
    private static int slotBorderEdge;
    private static int slotBorderFill;
    private static int slotTitleLeft;
    private static int slotTitleMiddle;
    public static int slotDot;
    public static int slotDotActive;
    private static int slotPointer;
    public static int slotJoinIcon;
    public static int slotPartIcon;
    public static int slotChatTail;
    private static int slotPalette;
    public static int slotNextButton;
    public static int slotNextButtonPressed;
    public static int slotKeyA;
    public static int slotKeyB;
    public static int slotKeyC;
    public static int slotKeyD;
    public static int slotKeyE;
    public static int slotKeyF;
    public static int slotPrimaryButton;
    public static int slotPrimaryButtonPressed;
    public static int slotSecondaryButton;
    public static int slotSecondaryButtonPressed;
    public static int slotOkButton;
    public static int slotOkButtonPressed;
    public static int slotSecondaryButtonAlias;
    public static int slotSecondaryButtonPressedAlias;
    public static int slotDeleteButton;
    public static int slotDeleteButtonPressed;
    /**
     * 16 with the numbering below; it sets how many gui2_btn images initImages copies.
     */
    private static int slotBtnCount;
    private static int slotWaitIcon;
    public static int slotSpinnerA;
    public static int slotSpinnerB;
    public static int slotSpinnerC;
    public static int slotStatusOk;
    public static int slotStatusWarn;
    public static int slotStatusError;
    public static int slotLast;
    /**
     * 11 (slotWaitIcon 55 through slotLast 65); it sets how many gui2_misc images initImages
     * copies.
     */
    private static int slotMiscCount;
    /**
     * 66, one past slotLast; loadFireImages writes the fire frames from this index on.
     */
    public static int slotFireBase;

    static {
        MultiME.classLoaded("cc");
        colorSelection = 5934338;
        colorHighlight = 16225309;
        colorText = 7829367;
        colorSlot5 = 7829367;
        colorSlot6 = 11491840;
        colorChatBackground = 4079166;
        colorOutline = 0;
        colorShadow = 3289650;
        // First numbering, starting at 1. Here only slotSkinProbe (6) is read, as the image index
        // checked by isValidSkin; slotDialogFrame shares that value.
        slotCounter = 0;
        slotCounter++;
        slotBase = slotCounter++;
        slotScrollTrack = slotCounter++;
        slotScrollThumb = slotCounter++;
        slotScrollUp = slotCounter++;
        slotScrollDown = slotCounter++;
        slotSkinProbe = slotCounter++;
        slotDialogFrame = slotSkinProbe;
        // Skips three numbers, so slotLayoutBase lands on 10 and slotLayoutTop shares it.
        slotCounter += 3;
        slotLayoutBase = slotCounter++;
        slotLayoutTop = slotLayoutBase;
        slotCounter += 12;
        // Second numbering, starting at 0, which gives the guiImages indexes. The bare increments
        // and += steps leave gaps for unnamed images, so removing any line shifts every later
        // slot. Resulting values: slotBorderCorner 24, slotPointer 31, slotPalette 38,
        // slotNextButton 39, slotDeleteButtonPressed 54, slotWaitIcon 55, slotLast 65.
        textSlotCounter = 0;
        slotPanelTopLeft = textSlotCounter++;
        slotPanelTop = textSlotCounter++;
        slotPanelTopRight = textSlotCounter++;
        slotPanelSide = textSlotCounter++;
        slotPanelButton = textSlotCounter++;
        slotPanelBottomLeft = textSlotCounter++;
        slotPanelBottom = textSlotCounter++;
        slotPanelBottomRight = textSlotCounter++;
        slotButtonUp = textSlotCounter++;
        slotButtonDown = textSlotCounter++;
        slotBarExpandedCorner = textSlotCounter++;
        slotBarExpandedTop = textSlotCounter++;
        slotBarHintCorner = textSlotCounter++;
        slotBarHintFill = textSlotCounter++;
        slotIconD = textSlotCounter++;
        slotIconE = textSlotCounter++;
        slotIconF = textSlotCounter++;
        flameSlot = textSlotCounter++;
        smokeSlot = textSlotCounter++;
        slotTabLeft = textSlotCounter++;
        slotTabRight = textSlotCounter++;
        slotTabActive = textSlotCounter++;
        slotBarCorner = textSlotCounter++;
        slotBarTop = textSlotCounter++;
        slotBorderCorner = textSlotCounter++;
        slotBorderEdge = textSlotCounter++;
        slotBorderFill = textSlotCounter++;
        slotTitleLeft = textSlotCounter++;
        slotTitleMiddle = textSlotCounter++;
        slotDot = textSlotCounter++;
        slotDotActive = textSlotCounter++;
        slotPointer = textSlotCounter++;
        textSlotCounter++;
        slotJoinIcon = textSlotCounter++;
        slotPartIcon = textSlotCounter++;
        slotChatTail = textSlotCounter++;
        textSlotCounter += 2;
        slotPalette = textSlotCounter++;
        slotNextButton = textSlotCounter++;
        slotNextButtonPressed = textSlotCounter++;
        slotKeyA = textSlotCounter++;
        slotKeyB = textSlotCounter++;
        slotKeyC = textSlotCounter++;
        slotKeyD = textSlotCounter++;
        slotKeyE = textSlotCounter++;
        slotKeyF = textSlotCounter++;
        slotPrimaryButton = textSlotCounter++;
        slotPrimaryButtonPressed = textSlotCounter++;
        slotSecondaryButton = textSlotCounter++;
        slotSecondaryButtonPressed = textSlotCounter++;
        slotOkButton = textSlotCounter++;
        slotOkButtonPressed = textSlotCounter++;
        // The aliases take no slot of their own; they index the same images as the secondary button
        // and its pressed image.
        slotSecondaryButtonAlias = slotSecondaryButton;
        slotSecondaryButtonPressedAlias = slotSecondaryButtonPressed;
        slotDeleteButton = textSlotCounter++;
        slotDeleteButtonPressed = textSlotCounter++;
        // Size of the button block slotNextButton..slotDeleteButtonPressed: 54 - 39 + 1 = 16.
        slotBtnCount = slotDeleteButtonPressed - slotNextButton + 1;
        slotWaitIcon = textSlotCounter++;
        slotSpinnerA = textSlotCounter++;
        slotSpinnerB = textSlotCounter++;
        slotSpinnerC = textSlotCounter++;
        textSlotCounter += 3;
        slotStatusOk = textSlotCounter++;
        slotStatusWarn = textSlotCounter++;
        slotStatusError = textSlotCounter++;
        slotLast = textSlotCounter++;
        // 55 through 65 inclusive gives 11 misc images.
        slotMiscCount = slotLast - slotWaitIcon + 1;
        slotFireBase = slotLast + 1;
    }

    /**
     * With useCurrent set, reads the stored skin bytes. If they fail isValidSkin, it builds a
     * default skin and returns at once, because that nested construction already runs initColors
     * and loadFireImages on the shared static table. Otherwise it loads the bundled default image
     * set.
     */
    public GuiSkin(boolean useCurrent) {
        byte[] data;
      
        if (useCurrent ) {
            data = ImageCache.loadSkin();
            if (isValidSkin(data)==false) {
                Log.sout("incorrect skin, set default");
                new GuiSkin(false);
                return;
            }
            loadSkin(data);
        }
        else {
        	Midlet.fnIsVersionKCell();
        	String file = "/res/_neo/gui2_" + "320";
            Log.sout("file = "+file);
            initImages(ResourceManager.loadImagesFromPath(file));
        }
        
        // Colors come after the images because initColors reads the slotPalette entry of the table
        // just built; fire frames go last because they fill the tail entries that initImages
        // reserved.
        initColors();
        loadFireImages();
    }

    /**
     * Builds a skin from given bytes. On null or unreadable data loadSkin switches to the default
     * set, and that fallback runs initColors and loadFireImages itself before this constructor
     * runs them again.
     */
    public GuiSkin(byte[] data) {
        loadSkin(data);
        initColors();
        loadFireImages();
    }

    /**
     * Fire frames from /res/fire are stored from slotFireBase (66) upward. That index is the first
     * of the 13 fire entries initImages reserves only for a 39-image skin, where 39 + 16 + 11 =
     * 66.
     */
    private static void loadFireImages() {
        String path = "/res/fire";
        Log.sout("fire.path = "+path);
        Image[] images = ResourceManager.loadImages(path, false);

        for (int i = 0, count = images.length; i < count; i++) {
            guiImages[slotFireBase + i] = new GuiImage(images[i]);
        }
    }

    /**
     * Accessors for the two private slots, 17 (flame) and 18 (smoke).
     */
    public static int getFlameSlot() {
    	return flameSlot;
    }
    
   public static int getSmokeSlot() {
    	return smokeSlot;
    }
    
    /**
     * Decodes an image array from the bytes and installs it. Null data or any exception while
     * reading switches to the default skin through new GuiSkin(false), which rebuilds the whole
     * static table.
     */
    private static void loadSkin(byte[] data) {
        if ( data == null) {
           new GuiSkin(false);
           return;
        }
         try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            initImages(ResourceManager.readImageArray(dis));
            dis.close();
            bais.close();
            if (guiImages == null) {
                new GuiSkin(false);
            }
        } catch (Exception e) {
            new GuiSkin(false);
            return;
        }
    }
           
    
    /**
     * A skin passes only when its image at slotSkinProbe (6, from the first numbering) can be read
     * and is at most 17 px tall. Null data, a missing image or any read error give false.
     */
    public static boolean isValidSkin(byte[] data) {
        if ( data == null) return false;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            Image probeImage = ResourceManager.readImageAt(dis, slotSkinProbe);
            dis.close();
            bais.close();
            
            if (probeImage == null) return false;
            if (probeImage.getHeight() <= 17) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reserves 16 button entries, 11 misc entries and 13 fire entries after the skin's own images.
     * The fixed slots slotNextButton..slotLast point into the button and misc blocks only when the
     * skin supplies exactly slotNextButton (39) images.
     */
    private static void initImages(Image[] images) {
        
        int imagesCount = images.length;
        // skin images, then button images, then misc images, then fire frames
        guiImages = new GuiImage[imagesCount +
                slotBtnCount +
                slotMiscCount + 13
                ];

        // Every entry gets type 1: the skin's own images as well as the button and misc images
        // below.
        for (int i = 0; i < imagesCount; i++) {
            guiImages[i] = new GuiImage(images[i]);
            guiImages[i].setType(1);
        }
    
        String path = "/res/_neo/gui2_btn";
        Image[] buttons = ResourceManager.loadImagesFromPath(path);          
        String path2 = "/res/_neo/gui2_misc";
        Image[] misc = ResourceManager.loadImagesFromPath(path2);   
 
        
        // A missing button or misc resource leaves its whole block null, and getGuiImage then
        // returns null for those slots even though they pass its range check.
        if (buttons != null) {
            for (int i = 0; i < slotBtnCount; i++) {
                guiImages[imagesCount + i] = new GuiImage(buttons[i]);
                guiImages[imagesCount + i].setType(1);
            }
        }
        
        if (misc != null) {
             // i starts right after the button block, so misc image j lands at imagesCount + 16 +
             // j.
             for (int i = imagesCount + slotBtnCount, j = 0; j < slotMiscCount; i++, j++) {
                guiImages[i] = new GuiImage(misc[j]);
                guiImages[i].setType(1);
            }
        }
    }

    /**
     * Reads the palette from the slotPalette image only when that image is one pixel high. A taller
     * image keeps the current colors and also skips the refresh calls below.
     */
    private static void initColors() {
        Image palette = guiImages[slotPalette].getImage();
        if (palette == null) {
            return;
        }
        
        if (palette.getHeight() != 1) { // the color palette is a single pixel row
            return;
        }
        // With a one-row image the array holds width pixels. The seven reads below need a width of
        // at least 7; a narrower palette throws inside the try, which keeps the colors assigned
        // before the failing index and leaves the rest at their previous values.
        int rgb[] = new int[palette.getHeight() * palette.getWidth()];
        
        int scanLength = palette.getWidth();
        try {
            palette.getRGB(rgb, 0, scanLength, 0, 0, palette.getWidth(), palette.getHeight());
            // Palette order is not the field order: pixel 3 is the outline and pixel 4 the chat
            // background.
            colorSelection = rgb[0];
            colorHighlight = rgb[1];
            colorText = rgb[2];
            colorOutline = rgb[3];
            colorChatBackground = rgb[4];
            colorSlot5 = rgb[5];
            colorSlot6 = rgb[6];
            Log.sout("COLOR_CHAT_BACKGROUND = "+colorChatBackground);
        } catch (Exception e) {
        }

        // These refreshes also run after getRGB or a read above threw, because the catch swallows
        // the exception, and they pick up whatever colors are now set.
        Dialog.loadImage();
        ScrollBar.updateColors(true);
        UserCell.initIcons(true);
    }

    /**
     * Valid ids run from 0 through guiImages.length - 1; an id outside that range is logged and
     * gives null.
     */
    public static GuiImage getGuiImage(int id) {
        if (id < 0 || id > guiImages.length - 1) {
            Log.sout("gui.getImage = null");
            return null;
        }
        return guiImages[id];
    }

    /**
     * Null for an out-of-range id; otherwise the raw image held by that GuiImage.
     */
    public static Image getGuiRawImage(int id) {
        if (getGuiImage(id) == null) return null;
        return guiImages[id].getImage();
    }

    /**
     * Grows the frame by 12 px on each side and by 12 px in height around the content box. For
     * example, x 50, width 100 and height 40 draw from x 38, 124 wide and 52 tall.
     */
    public static void drawTitleBar(Graphics g, int x, int y, int width, int height, int anchor) {
        width += 2 * 12;
        height += 12;
        x -= 12;

        // top corners
        getGuiImage(slotTitleLeft).draw(g, x, y, 0);
        // The right corner is the left-corner image drawn with transform 2 and anchor 24, which
        // equals Graphics.TOP | Graphics.RIGHT, so that it ends at x + width.
        Painter.drawTransformed(g, getGuiRawImage(slotTitleLeft), x + width, y, 2, 24);

        int cornerWidth = getGuiRawImage(slotTitleLeft).getWidth();
        int cornerHeight = getGuiRawImage(slotTitleLeft).getHeight();

        //fill top strip
        Painter.tile(g, getGuiRawImage(slotTitleMiddle), x + cornerWidth, y, width - cornerWidth * 2, 0, 0);
        // From here on, y and height describe the area below the top corners, so the bottom
        // corners still land at the original y plus the grown height. For example, y 20, height 52
        // and a 10 px corner give y 30 and height 42, and the bottom corners are anchored at 72.
        y += cornerHeight;
        height -= cornerHeight;

        // bottom corners
        Painter.drawTransformed(g, getGuiRawImage(slotBorderCorner), x, y + height, 1, 36);
        Painter.drawTransformed(g, getGuiRawImage(slotBorderCorner), x + width, y + height, 3, 40);

        int bottomCornerWidth = getGuiRawImage(slotBorderCorner).getWidth();
        int innerWidth = width - bottomCornerWidth * 2;

        // The side edges stop above the bottom corners: with height 42 and an 8 px corner they are
        // tiled 34 px down from y.
        int stretchHeight = height - getGuiRawImage(slotBorderCorner).getHeight();

        // bottom strip
        Painter.tileTransformed(g, getGuiRawImage(slotBorderFill), x + bottomCornerWidth, y + height, innerWidth, 0, 36, 3);
        // left and right vertical
        Painter.tile(g, getGuiRawImage(slotBorderEdge), x, y, 0, stretchHeight, 0);
        Painter.tileMirrored(g, getGuiRawImage(slotBorderEdge), x + width, y, 0, stretchHeight, 24);
    }

    /**
     * Draws the two top corners, the top strip and both sides; the right corner and right side are
     * the left images mirrored.
     */
    public static void drawPanelFrame(Graphics g, int x, int y, int width, int height, boolean topFromText) {
        int cornerWidth = getGuiRawImage(slotPanelTopLeft).getWidth();
        int cornerHeight = getGuiRawImage(slotPanelTopLeft).getHeight();
        // For example, width 100 with an 8 px corner gives an 84 px strip starting at x + 8.
        int topStripWidth = width - cornerWidth * 2;
        // height becomes the side length, because the sides start cornerHeight below y and must
        // end at y + height.
        height -= cornerHeight;

        // corners
        getGuiImage(slotPanelTopLeft).draw(g, x, y, 0);
        Painter.drawMirrored(g, getGuiRawImage(slotPanelTopLeft), x + width, y, 24);

        // top strip
        Painter.tile(g, getGuiRawImage(slotPanelTop), x + cornerWidth, y, topStripWidth, 0, 0);

        // left and right sides
        Painter.tile(g, getGuiRawImage(slotPanelSide), x, y + cornerHeight, 0, height, 0);
        Painter.tileMirrored(g, getGuiRawImage(slotPanelSide), x + width, y + cornerHeight, 0, height, 24);

    }

   
    /**
     * BOTTOM | HCENTER puts the bottom centre of the pointer image at (x, y).
     */
    public static void drawPointer(Graphics g, int x, int y) {
        g.drawImage(guiImages[slotPointer].getImage(), x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Fills the rectangle by tiling the slotWaitIcon image (55), the first misc image.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int width, int height) {
          Painter.tile(g, guiImages[slotWaitIcon].getImage(), x, y, width, height, 0);
    }

    /**
     * Repeats the static initializer step by step, restoring the default colors and every slot
     * index after staticSuperCleaningRoutine. A change to either numbering must be made in both
     * places, or the two will index different images.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cc");
        colorSelection = 5934338;
        colorHighlight = 16225309;
        colorText = 7829367;
        colorSlot5 = 7829367;
        colorSlot6 = 11491840;
        colorChatBackground = 4079166;
        colorOutline = 0;
        colorShadow = 3289650;
        slotCounter = 0;
        slotCounter++;
        slotBase = slotCounter++;
        slotScrollTrack = slotCounter++;
        slotScrollThumb = slotCounter++;
        slotScrollUp = slotCounter++;
        slotScrollDown = slotCounter++;
        slotSkinProbe = slotCounter++;
        slotDialogFrame = slotSkinProbe;
        slotCounter += 3;
        slotLayoutBase = slotCounter++;
        slotLayoutTop = slotLayoutBase;
        slotCounter += 12;
        textSlotCounter = 0;
        slotPanelTopLeft = textSlotCounter++;
        slotPanelTop = textSlotCounter++;
        slotPanelTopRight = textSlotCounter++;
        slotPanelSide = textSlotCounter++;
        slotPanelButton = textSlotCounter++;
        slotPanelBottomLeft = textSlotCounter++;
        slotPanelBottom = textSlotCounter++;
        slotPanelBottomRight = textSlotCounter++;
        slotButtonUp = textSlotCounter++;
        slotButtonDown = textSlotCounter++;
        slotBarExpandedCorner = textSlotCounter++;
        slotBarExpandedTop = textSlotCounter++;
        slotBarHintCorner = textSlotCounter++;
        slotBarHintFill = textSlotCounter++;
        slotIconD = textSlotCounter++;
        slotIconE = textSlotCounter++;
        slotIconF = textSlotCounter++;
        flameSlot = textSlotCounter++;
        smokeSlot = textSlotCounter++;
        slotTabLeft = textSlotCounter++;
        slotTabRight = textSlotCounter++;
        slotTabActive = textSlotCounter++;
        slotBarCorner = textSlotCounter++;
        slotBarTop = textSlotCounter++;
        slotBorderCorner = textSlotCounter++;
        slotBorderEdge = textSlotCounter++;
        slotBorderFill = textSlotCounter++;
        slotTitleLeft = textSlotCounter++;
        slotTitleMiddle = textSlotCounter++;
        slotDot = textSlotCounter++;
        slotDotActive = textSlotCounter++;
        slotPointer = textSlotCounter++;
        textSlotCounter++;
        slotJoinIcon = textSlotCounter++;
        slotPartIcon = textSlotCounter++;
        slotChatTail = textSlotCounter++;
        textSlotCounter += 2;
        slotPalette = textSlotCounter++;
        slotNextButton = textSlotCounter++;
        slotNextButtonPressed = textSlotCounter++;
        slotKeyA = textSlotCounter++;
        slotKeyB = textSlotCounter++;
        slotKeyC = textSlotCounter++;
        slotKeyD = textSlotCounter++;
        slotKeyE = textSlotCounter++;
        slotKeyF = textSlotCounter++;
        slotPrimaryButton = textSlotCounter++;
        slotPrimaryButtonPressed = textSlotCounter++;
        slotSecondaryButton = textSlotCounter++;
        slotSecondaryButtonPressed = textSlotCounter++;
        slotOkButton = textSlotCounter++;
        slotOkButtonPressed = textSlotCounter++;
        slotSecondaryButtonAlias = slotSecondaryButton;
        slotSecondaryButtonPressedAlias = slotSecondaryButtonPressed;
        slotDeleteButton = textSlotCounter++;
        slotDeleteButtonPressed = textSlotCounter++;
        slotBtnCount = slotDeleteButtonPressed - slotNextButton + 1;
        slotWaitIcon = textSlotCounter++;
        slotSpinnerA = textSlotCounter++;
        slotSpinnerB = textSlotCounter++;
        slotSpinnerC = textSlotCounter++;
        textSlotCounter += 3;
        slotStatusOk = textSlotCounter++;
        slotStatusWarn = textSlotCounter++;
        slotStatusError = textSlotCounter++;
        slotLast = textSlotCounter++;
        slotMiscCount = slotLast - slotWaitIcon + 1;
        slotFireBase = slotLast + 1;
    }

    /**
     * Resets the colors, drops the image table and zeroes only the private slot fields and
     * counters; public slots such as slotFireBase keep their values. Until staticClinitSuperClone
     * runs again, private slots like slotPalette and slotBtnCount read 0, and getGuiImage cannot
     * be used until a constructor builds a new table.
     */
    public static void staticSuperCleaningRoutine() {
        colorSelection = 0;
        colorHighlight = 0;
        colorText = 0;
        colorSlot5 = 0;
        colorSlot6 = 0;
        colorChatBackground = 0;
        colorOutline = 0;
        colorShadow = 0;
        guiImages = null;
        slotCounter = 0;
        slotBase = 0;
        slotScrollUp = 0;
        slotScrollDown = 0;
        slotSkinProbe = 0;
        slotLayoutBase = 0;
        textSlotCounter = 0;
        flameSlot = 0;
        smokeSlot = 0;
        slotBorderCorner = 0;
        slotBorderEdge = 0;
        slotBorderFill = 0;
        slotTitleLeft = 0;
        slotTitleMiddle = 0;
        slotPointer = 0;
        slotPalette = 0;
        slotBtnCount = 0;
        slotWaitIcon = 0;
        slotMiscCount = 0;
    }
}
