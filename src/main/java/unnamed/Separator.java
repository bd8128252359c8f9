/*
 * A panel that either reserves empty space in a flowed layout or, when built with a color, paints
 * a filled bar. Line height and space width for the current font style are cached statically and
 * fetched from FontRegistry lazily. setFontStyle refreshes them and drops the shared instance, so
 * the next getInstance call builds one with the new metrics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class Separator extends Panel {
    private static int lineHeight;
    private static int spaceWidth;
    private static int defaultColor;
    private static int fontStyle;
    private static Separator instance;
    /**
     * The shared constructor always sets this, and the scaled constructor sets it only for a
     * positive height. The colored constructor leaves it false.
     */
    private boolean sized;
    /**
     * Only the colored constructor sets this. Invisible separators neither paint nor clamp their
     * width.
     */
    private boolean visible;

    static {
        MultiME.classLoaded("ct");
        defaultColor = 0xcacaca;
        fontStyle = -1;
    }

    public static Separator getInstance(Screen display) {
        if (instance == null) {
            instance = new Separator(display);
        }
        return instance;
    }

    /**
     * Width 0 and two thirds of a line high, so a line height of 18 gives 12 pixels.
     */
    private Separator(Screen display) {
        super(display);
        updateMetrics();
        bounds.setSize(0, 2 * lineHeight / 3);
        sized = true;
    }

    public Separator(Screen display, int width, int height, boolean scaled) {
        super(display);

        updateMetrics();

        // With scaled set, width counts space widths and height is a percent of line height. For
        // example, height=50 with lineHeight 18 gives a height of 9.
        if (!scaled) {
            bounds.setSize(width, height);
        } else {
            bounds.setSize(width * spaceWidth, (height * lineHeight) / 100);
        }
        if (height > 0) {
            sized = true;
        }
    }

    /**
     * This constructor does not read the font metrics. An rgb of -1 selects defaultColor.
     */
    public Separator(Screen display, int width, int height, int rgb) {
        super(display);
        bounds.setSize(width, height);

        if (rgb == -1) {
            rgb = defaultColor;
        }

        backColor = rgb;
        visible = true;
    }

    private static void updateMetrics() {
        // A negative style means none has been set yet, so style 2 is used.
        if (fontStyle < 0) {
            fontStyle = 2;
        }

        if (lineHeight == 0) {
            lineHeight = FontRegistry.getLineHeight(fontStyle);
        }

        if (spaceWidth == 0) {
            spaceWidth = FontRegistry.charWidth(' ', fontStyle);
        }
    }

    public static boolean isSized(Panel w) {
        if (w instanceof Separator && ((Separator) w).sized) {
            return true;
        }

        return false;
    }

    public final void layoutFlow(int x, int y, int width) {
        bounds.setPosition(x, y);

        if (!visible) {
            return;
        }

        // Keeps the bar no wider than the width offered.
        bounds.setWidth(Math.min(bounds.getWidth(), width));
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        bounds.fill(g, backColor);
    }

    public static void setFontStyle(int style) {
        if (fontStyle != style) {
            fontStyle = style;
            lineHeight = 0;
            spaceWidth = 0;
            updateMetrics();
            instance = null;
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ct");
        defaultColor = 0xcacaca;
        fontStyle = -1;
    }

    public static void staticSuperCleaningRoutine() {
        lineHeight = 0;
        spaceWidth = 0;
        defaultColor = 0;
        fontStyle = 0;
        instance = null;
    }
}
