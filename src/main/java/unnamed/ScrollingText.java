package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Bottom overlay that wraps text into lines. Once text has been set, it moves its first visible
 * line forward by one every scrollDelay milliseconds.
 */
public final class ScrollingText extends BaseView {

    private String[] lines;
    private boolean enabled = true;
    private boolean started;
    private int fontStyle;
    private long lastScrollTime; //scroll time
    private long scrollDelay = 3000;

    static {
        MultiME.classLoaded("cb");
    }

    public ScrollingText(int priority , int style) {
        super(null);
        visibleRows = 0;
        fontStyle = 2;
    }

    /**
     * The third argument becomes the area width. The box sits at the bottom of availableHeight and
     * reserves its own height there.
     */
    public final void layout(int availableWidth, int availableHeight, int width) {
        x = 0;
        this.y = availableHeight;
        this.width = width;
        // Adds two pixels of padding to the line rows. For example, 3 visible lines of 12 px give
        // 38 px; while visibleRows is still 0 the area is 2 px tall.
        this.height = visibleRows * FontRegistry.getLineHeight(fontStyle) + 2;
        y -= this.height;
        drawHeight = this.height;
    }

    public final void disable(boolean animated) {
        enabled = false;
    }

    public final void setText(String text) {
        setTextAnimated(text, false);
    }

    public final void setTextAnimated(String text, boolean setOnly) {
        if (!focused) return; // ignored while inactive
        started = true;
        if (width > 0) {
            // The wrap width leaves room for the 3 px drawing inset on both sides. With a zero or
            // negative width the earlier lines are kept.
            lines = FontRegistry.wrapText(text, width - 6, -1, fontStyle);
            itemCount = lines.length;
        }
        scrollTo(0, true);
        // update scrolls once now - lastScrollTime reaches scrollDelay. The first step therefore
        // comes 1.5 delays after the text is set (4500 ms by default), and each later step comes
        // 3000 ms after the previous one.
        lastScrollTime = System.currentTimeMillis() + scrollDelay / 2;
    }

    /**
     *
     * @return -1 if disabled, 0 otherwise
     */
    public final int update() {
        if (!enabled) return -1;
        
        if (started) {
            if (System.currentTimeMillis() - lastScrollTime >= scrollDelay) {
                topIndex++;
                scrollTo(topIndex, true); //top line
                lastScrollTime = System.currentTimeMillis();
            }
        }
        return 0;
    }

    /**
     *
     * @param g
     * @return 0 if the text was drawn, -1 otherwise
     */
    public final int drawText(Graphics g) {
        if (!enabled) return -1;
        if (started) {
            Rect.fillRect(g, x, this.y, width, height, GuiResources.colorSelection);
            int y = this.y;
            int lineH = FontRegistry.getLineHeight(fontStyle);
            int x = this.x + 3;

            // lines is filled only when width was positive at the time of setText.
            for (int i = topIndex; i < endIndex; i++) {
                FontRegistry.drawText(g, lines[i], x, y, 0, fontStyle);
                y += lineH;
            }
            return 0;
        }
        return -1;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cb");
    }

    public static void staticSuperCleaningRoutine() {}
}
