/*
 * Shows wrapped text in a framed panel that scrolls one line at a time. setText splits the text
 * into lines for the current width. update advances firstVisible once every scrollIntervalMs, and
 * paint draws the lines from firstVisible to lastVisible. setBounds anchors the panel's bottom
 * edge at the given y. stop halts both update and paint for good.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ScrollingText2 extends BaseView {

    private String lines[];
    private boolean running;
    private boolean started;
    private int fontIndex;
    private long lastScrollTime;
    /**
     * Starts at 3000 in the constructor, and setText adds half of it to the first wait.
     */
    private long scrollIntervalMs;

    static {
        MultiME.classLoaded("ap");
    }

    public ScrollingText2(int screenWidth, int screenHeight) {
        super(null);
        running = true;
        visibleRows = 0;
        scrollIntervalMs = 3000L;
        fontIndex = 2;
    }

    /**
     * The panel grows upward from y. Example: 2 lines of height 14 give height 30, so y 300 puts
     * the top at 270. visibleRows is 0 after construction, so until it changes the height is just 2.
     */
    public final void setBounds(int x, int y, int width) {
        this.x = 0;
        this.y = y;
        super.width = width;
        height = visibleRows * FontRegistry.getLineHeight(fontIndex) + 2;
        this.y -= height;
        drawHeight = height;
    }

    public final void stop(boolean value) {
        running = false;
    }

    public final void setText(String text) {
        setText(text, false);
    }

    /**
     * Does nothing while the view is hidden. The text is wrapped only once a width is known.
     */
    public final void setText(String text, boolean fromCurrentTime) {
        if(!focused)
            return;
        started = true;
        if(width > 0) {
            // Wrapping uses the width minus 6, matching the 3 px inset used in paint.
            lines = FontRegistry.wrapText(text, width - 6, -1, fontIndex);
            itemCount = lines.length;
        }
        scrollTo(0, true);
        // the first line stays for half an interval longer
        lastScrollTime = System.currentTimeMillis() + scrollIntervalMs / 2L;
    }

    /**
     * Returns -1 once stopped, and 0 otherwise. Scrolling only begins after the first setText.
     */
    public final int update() {
        if(!running)
            return -1;
        if(started) {
            long dt = System.currentTimeMillis() - lastScrollTime;
            if(dt >= scrollIntervalMs) {
                scrollTo(++topIndex, true);
                lastScrollTime = System.currentTimeMillis();
            }
        }
        return 0;
    }

    /**
     * Nothing is drawn until setText has run at least once, or after stop has been called.
     */
    public final int paint(Graphics g) {
        if(!running || !started)
            return -1;
        Rect.fillRect(g, x, this.y, width, height, GuiResources.colorSelection);
        int y = this.y;
        int lineH = FontRegistry.getLineHeight(fontIndex);
        int x = this.x + 3;
        for(int i = topIndex; i < endIndex; i++) {
            FontRegistry.drawText(g, lines[i], x, y, 0, fontIndex);
            y += lineH;
        }

        return 0;
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ap");
	}

	public static void staticSuperCleaningRoutine() {
		
	}
}
