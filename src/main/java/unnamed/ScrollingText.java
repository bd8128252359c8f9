package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Painter;
import multime.MultiME;

/**
 * Bottom overlay that wraps text into lines. Once text has been set, it moves its first visible
 * line forward by one every scrollDelay milliseconds.
 */
public final class ScrollingText extends Overlay {

    private String[] lines;
    private boolean enabled = true;
    private boolean started;
    private int fontStyle;
    private long nextScrollTime; //scroll time
    private long scrollDelay = 3000;

    static {
        MultiME.classLoaded("cb");
    }

    public ScrollingText(int priority , int style) {
        super(null);
        visibleLines = 0;
        fontStyle = 2;
    }

    /**
     * The third argument becomes the area width. The box sits at the bottom of availableHeight and
     * reserves its own height there.
     */
    public final void layout(int availableWidth, int availableHeight, int height) {
        left = 0;
        this.top = availableHeight;
        this.areaWidth = height;
        // Adds two pixels of padding to the line rows. For example, 3 visible lines of 12 px give
        // 38 px; while visibleLines is still 0 the area is 2 px tall.
        areaHeight = visibleLines * TextStyles.getLineHeight(fontStyle) + 2;
        top -= areaHeight;
        reservedHeight = areaHeight;
    }

    public final void disable(boolean animated) {
        enabled = false;
    }

    public final void setText(String text) {
        setTextAnimated(text, false);
    }

    public final void setTextAnimated(String text, boolean setOnly) {
        if (!active) return; // ignored while inactive
        if (!setOnly) {
            System.currentTimeMillis();
        }
        started = true;
        if (areaWidth > 0) {
            // The wrap width leaves room for the 3 px drawing inset on both sides. With a zero or
            // negative width the earlier lines are kept.
            lines = TextStyles.wrapText(text, areaWidth - 6, -1, fontStyle);
            lineCount = lines.length;
        }
        scrollTo(0, true);
        // update scrolls once now - nextScrollTime reaches scrollDelay. The first step therefore
        // comes 1.5 delays after the text is set (4500 ms by default), and each later step comes
        // 3000 ms after the previous one.
        nextScrollTime = System.currentTimeMillis() + scrollDelay / 2;
    }

    /**
     *
     * @return -1 if disabled, 0 otherwise
     */
    public final int update() {
        if (!enabled) return -1;
        
        if (started) {
            if (System.currentTimeMillis() - nextScrollTime >= scrollDelay) {
                topLine++;
                scrollTo(topLine, true); //top line
                nextScrollTime = System.currentTimeMillis();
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
            Painter.fillRect(g, left, top, areaWidth, areaHeight, GuiSkin.colorBackground, 0);
            int y = top;
            int lineY = TextStyles.getLineHeight(fontStyle);
            int x = left + 3;

            // lines is filled only when areaWidth was positive at the time of setText.
            for (int i = topLine; i < endLine; i++) {
                TextStyles.drawStyled(g, lines[i], x, y, 0, fontStyle);
                y += lineY;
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
