/*
 * Shows a horizontal row of child views in a clipped box. When the row is wider than the box, it
 * slides left 5 px per step and then jumps back to the start. layoutFlow places the children left
 * to right and sets their heights. paint and hasDirtyChild shift each child by scrollOffset only
 * for the duration of the call, and hasDirtyChild also advances the drift timer. The focus methods
 * toggle an outline, and activate opens the canvas named at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Log;
import galaxy.Painter;
import multime.MultiME;

/**
 * Panel that lays its children out side by side and drifts them left when together they are wider
 * than the box. childrenWidth holds the sum of their widths.
 */
public final class ScrollBox2 extends Panel implements Presentable {

    private Rect clip;
    private int scrollOffset;
    private int childrenWidth;
    private boolean focused;
    private String targetName;
    /**
     * Time the next drift step is measured from; 0 means no wait has started yet.
     */
    private long idleSince;
    /**
     * Milliseconds between two 5 px drift steps.
     */
    private long driftingDelay = 200;
    private boolean focusable;
    private int layoutDy;

    static {
        MultiME.classLoaded("cd");
    }

    public ScrollBox2(Screen screen, int width, int height, int dy, String target, boolean focus) {
        super(screen);
        // clip is the same Rect object as bounds, so it follows every later change to the box size
        // and position.
        this.clip = bounds;

        bounds.setWidth(width);
        bounds.setHeight(height);

        targetName = target;
        focusable = focus;
        layoutDy = dy;
    }

    public final void layoutFlow(int parentX, int parentY, int parentWidth) {
        bounds.setPosition(parentX, parentY);
        int x = parentX;
        int y = parentY;
        childrenWidth = 0;

        // A height of 0 or less means the box takes its height from its tallest child.
        boolean autoHeight = bounds.getHeight() <= 0;

        // children are laid out side by side
        for (int i = 0; i < childCount; i++) {

            // The box width does not limit the children; whatever extends past the box is what
            // hasDirtyChild scrolls into view.
            children[i].layoutFlow(x, y, 10000);
            if (!autoHeight) {
                children[i].stretchHeight(bounds.getHeight());
            }

            x += children[i].bounds.getWidth();
            childrenWidth += children[i].bounds.getWidth();
        }
        if (autoHeight) {
            int maxH = 0;

            for (int i = 0; i < childCount; i++) {

                int h = children[i].getContentHeight(); //Preferred Height
                if (h > maxH) {
                    maxH = h;
                }
            }
            Log.sout("maxH = " + maxH);

            if (bounds.getHeight() > maxH) {
                maxH = bounds.getHeight();
            }

            for (int i = 0; i < childCount; i++) {
                children[i].stretchHeight(maxH);
            }
            Log.sout("scrollbox.maxH = " + maxH);
            bounds.setHeight(maxH);
        }
        // A width of 0 takes the whole parent width.
        if (bounds.getWidth() == 0) {
            bounds.setWidth(parentWidth);
        }


        // Applied after the children are positioned, so each layout shifts them by layoutDy
        // exactly once.
        if (layoutDy != 0) {
            Log.sout("scrollbox.layout.dy = " + layoutDy);
            for (int i = 0; i < childCount; i++) {
                children[i].offsetBy(0, layoutDy);
            }
        }
    }

    public final void paint(Graphics g) {
        Rect.apply(g, clip);
        bounds.fill(g, backColor);

        for (int i = 0; i < childCount; i++) {
            // Children are shifted only while they paint and are moved back right after, so their
            // laid-out bounds never keep the scroll offset.
            children[i].bounds.translate(scrollOffset, 0);
            children[i].paint(g);
            children[i].bounds.translate(-scrollOffset, 0);
        }
        clip.restore(g);
        // Only focusable boxes draw the focus outline.
        if (focusable == false) {
            return;
        }
        if (focused == true) {
            Rect.drawRect(g, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), GuiResources.colorOutline);
        }
    }

    public final void focus() {
        focused = true;
    }

    public final void unfocus() {
        focused = false;
    }

    public final void activate() {
        screen.openCanvas(targetName, null);
    }

    public final String getName() {
        return null;
    }

    public final String getValue() {
        return null;
    }

    /**
     * Each call advances the drift. The first step waits 2000 + 200 ms, and later steps come every
     * 200 ms, 5 px each, until the offset reaches the box width minus childrenWidth. For example,
     * width 100 and childrenWidth 160 give a limit of -60, reached after 12 steps; after another
     * 2200 ms pause the offset jumps back to 0. If the children fit, the limit is at least 0 and
     * the offset stays 0.
     */
    public final boolean hasDirtyChild() {
        if (idleSince == 0) {
            idleSince = System.currentTimeMillis() + 2000;
        }

        if (System.currentTimeMillis() - idleSince >= driftingDelay) {
            if (scrollOffset <= bounds.getWidth() - childrenWidth) {
                scrollOffset = 0;
                idleSince = 0;
            } else {
                scrollOffset -= 5;
                idleSince = System.currentTimeMillis();
                if (scrollOffset <= bounds.getWidth() - childrenWidth) {
                    idleSince = 0;
                }
            }
        }

        boolean changed = false;
        // Children are checked at their scrolled positions, the same shift that paint uses.
        for (int i = 0; i < childCount; i++) {
            children[i].bounds.translate(scrollOffset, 0);
            changed |= children[i].hasDirtyChild();
            children[i].bounds.translate(-scrollOffset, 0);
        }
        return changed;
    }

    public final boolean isFocusable() {
        return focusable;
    }

    /**
     * Returns the box width, not the summed child widths kept in childrenWidth.
     */
    public final int getContentWidth() {
        return bounds.getWidth();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cd");
    }

    public static void staticSuperCleaningRoutine() {}
}
