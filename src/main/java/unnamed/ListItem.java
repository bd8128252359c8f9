/*
 * Represents one list row: an optional icon, then one line of text that scrolls sideways when too
 * wide. setText stores the text, places it after the icon, clips visibleText to what fits in
 * maxTextWidth and records the full width. scroll, called repeatedly, moves the window one
 * character every scrollDelay while text still overflows, then pauses 2 s and returns to the
 * start. reset swaps between two shared static icons built by refreshIcons.
 */
package unnamed;

import galaxy.CellListener;
import galaxy.GameScreen;
import galaxy.Painter;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ListItem {

    private int textX;
    private ViewEntry icon;
    private int fontSlot;
    private String label;
    private int index;
    private String text;
    private String visibleText;
    private int scrollOffset;
    private int width;
    private long lastScroll;
    private long scrollDelay;
    private boolean scrolling;
    private int totalHeight;
    private int lineHeight;
    private int maxTextWidth;
    private int iconSize;
    private boolean sharedIcon;
    private String hint;
    private int weight;
    private int textWidth;
    private String subtitle;
    private CellListener listener;
    /**
     * Shared by every row; refreshIcons builds them and staticSuperCleaningRoutine clears them.
     */
    private static ViewEntry activeIcon = null;
    private static ViewEntry idleIcon;

    static {
        MultiME.classLoaded("ba");
    }

    /**
     * Order matters: refreshIcons must run before selectIcon, so the shared icons exist, and the
     * icon must be set before setText, because layout depends on its size. In the large layout a
     * line height of 12 becomes 18, and the row adds 2 pixels.
     */
    public ListItem(String text, String label, int imageRef, int index, int maxWidth, int fontSlot) {
        this.scrollDelay = 250L;
        refreshIcons(false);
        this.label = label;
        this.index = index;
        this.width = maxWidth;
        this.fontSlot = fontSlot;
        selectIcon(imageRef);
        setText(text);
        this.lineHeight = FontRegistry.getLineHeight(this.fontSlot);
        if (GameScreen.largeFonts) {
            this.lineHeight = (3 * this.lineHeight) / 2;
        }
        this.totalHeight = 2 + this.lineHeight;
    }

    /**
     * Builds the shared icons only once unless forced, for example after the skin changes.
     */
    public static void refreshIcons(boolean force) {
        if (activeIcon == null || force) {
            activeIcon = new ViewEntry(GuiResources.getSpriteImage(GuiResources.getFireStart()), 1, 6);
            idleIcon = new ViewEntry(GuiResources.getSpriteImage(GuiResources.getFireEnd()), 1, 6);
        }
    }

    public final void setText(String text) {
        if (text == null) {
            return;
        }
        this.text = text;
        this.scrollOffset = 0;
        computeLayout();
        layoutVisibleText();
        this.textWidth = FontRegistry.stringWidth(this.text, this.fontSlot);
    }

    public final String getText() {
        return this.text;
    }

    /**
     * The text starts 3 pixels in, plus the icon and another 3; a 100-wide row with a 14-pixel
     * icon gives textX 20 and 80 pixels for text.
     */
    private void computeLayout() {
        this.textX = 3;
        if (this.icon != null) {
            this.textX += this.iconSize + 3;
        }
        this.maxTextWidth = this.width - this.textX;
    }

    /**
     * The active and idle ids select the shared icons and mark the row as swappable. Other
     * positive ids prefer an icon from SmileyGrid; otherwise a new view is built around the
     * ResourceManager entry. Any other id keeps the current icon.
     */
    private void selectIcon(int ref) {
        ViewEntry found = null;
        if (ref == GuiResources.getFireStart()) {
            this.icon = activeIcon;
            this.sharedIcon = true;
        } else if (ref == GuiResources.getFireEnd()) {
            this.icon = idleIcon;
            this.sharedIcon = true;
        } else if (ref > 0 && (found = SmileyGrid.getFrameItem(ref)) == null) {
            ResourceManager.addBehavior(1);
            this.icon = new ViewEntry(ResourceManager.getImageEntryById(ref, true, true), 6);
        }
        if (found == null) {
            setIcon(this.icon);
        } else {
            setIcon(found);
        }
    }

    public final void clearIcon() {
        this.icon = null;
        updateIconSize();
        computeLayout();
    }

    private void setIcon(ViewEntry icon) {
        this.icon = icon;
        updateIconSize();
        computeLayout();
    }

    public final void setImage(GuiImage img) {
        this.icon = new ViewEntry(img, 6);
        updateIconSize();
        computeLayout();
    }

    public final GuiImage getIconImage() {
        return this.icon.getFirstSpriteData();
    }

    /**
     * The layout reserves the icon view's width. A first frame exactly 3 wide is given a fixed 14
     * instead.
     */
    private void updateIconSize() {
        if (this.icon != null) {
            if (this.icon.getFirstSpriteWidth() == 3) {
                this.iconSize = 14;
                return;
            } else {
                this.iconSize = this.icon.getWidth();
                return;
            }
        }
        this.iconSize = 0;
    }

    /**
     * Ticks the icon on each paint, so an animated icon advances only as often as the row is
     * repainted; the icon and text are placed around the row's vertical middle.
     */
    public final void paint(Graphics g, int x, int y) {
        if (this.icon != null) {
            this.icon.updateAnimation();
            int yIcon = y + 1 + (this.lineHeight / 2) + 1;
            this.icon.paintWithMode(g, x + 3, yIcon, 6);
        }
        if (this.visibleText != null) {
            int xText = x + this.textX;
            int yText = y + (this.lineHeight / 2);
            FontRegistry.drawText(g, this.visibleText, xText, yText, 2, this.fontSlot);
        }
    }


    /**
     * Takes the text from scrollOffset on and adds character widths until the sum exceeds
     * maxTextWidth, then cuts before that character and leaves scrolling on. For example, 6-pixel
     * characters with 20 pixels available keep 3. If everything fits, or nothing is left, scrolling
     * turns off.
     */
    private void layoutVisibleText() {
        int charWidth;
        if (this.text == null) {
            return;
        }
        if (this.text.length() == 0) {
            this.visibleText = "";
            return;
        }
        int measure = 0;

        this.visibleText = this.text.substring(this.scrollOffset);
        int count = this.visibleText.length();

        int cutPos = -1;
        this.scrolling = count > 0;

        int pos = 0;

        while (pos < count) {
            char ch = this.visibleText.charAt(pos);
            charWidth = FontRegistry.charWidth(ch, this.fontSlot);
            measure += charWidth;
            if (measure > this.maxTextWidth) {
                cutPos = pos;
                break;
            } else if (pos == count - 1) {
                cutPos = count;
                this.scrolling = false;
            }
            pos++;
        }
        if (cutPos != -1) {
            this.visibleText = this.visibleText.substring(0, cutPos);
        }

    }

    /**
     * With withDelay set, the next scroll step waits an extra 2 s and the idle icon is shown; without
     * it, the active icon is shown.
     */
    public final void reset(boolean withDelay) {
        this.scrollOffset = 0;
        layoutVisibleText();
        if (withDelay) {
            this.lastScroll = System.currentTimeMillis() + 2000;
        }
        if (this.sharedIcon) {
            if (withDelay) {
                selectIcon(GuiResources.getFireEnd());
            } else {
                selectIcon(GuiResources.getFireStart());
            }
        }
    }

    /**
     * Each call acts only after scrollDelay has passed. Once the text fits, the first call puts
     * the offset back to 0 with a 2 s pause but keeps the old window. The next call finds offset 0
     * and calls reset(true), which rewraps from the start.
     */
    public final void scroll() {
        if (System.currentTimeMillis() - this.lastScroll >= this.scrollDelay) {
            this.lastScroll = System.currentTimeMillis();

            if (this.scrolling) {
                this.scrollOffset++;
                layoutVisibleText();
                return;
            }

            if (this.scrollOffset > 0) {
                this.lastScroll = System.currentTimeMillis() + 2000;
                this.scrollOffset = 0;
            } else {
                reset(true);
            }
        }
    }

    public final int getTotalHeight() {
        return this.totalHeight;
    }

    /**
     * Returns the text start plus the full unclipped text width measured in setText.
     */
    public final int getPreferredWidth() {
        return this.textX + this.textWidth;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getLabelWidth() {
        return Painter.getTextWidth(this.label);
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final String getHint() {
        return this.hint;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final void setListener(CellListener listener) {
        this.listener = listener;
    }

    public final CellListener getListener() {
        return this.listener;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ba");
    }

    public static void staticSuperCleaningRoutine() {
        activeIcon = null;
        idleIcon = null;
    }
}
