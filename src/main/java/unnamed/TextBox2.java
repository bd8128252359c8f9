/*
 * A one-line text field that draws an optional label above a white framed box and shows only the
 * part of its content that fits the box width. When a label is present, the box sits padding
 * pixels below the control's y, and layout adds that padding to the control's height. clipText
 * recomputes the shown text whenever the content or the width changes, starting at the inherited
 * scroll offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextBox2 extends Control {
    private Rect bounds = new Rect();
    private String label = "";
    private String content = "";
    private String visibleText = "";
    /**
     * Space for the label: one line of font style 3 plus 1 pixel.
     */
    private int padding = 1 + FontRegistry.getLineHeight(3);

    static {
        MultiME.classLoaded("cu");
    }

    public TextBox2(KeyInput owner) {
        super(owner);
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * Only the part of the content that fits is shown.
     */
    public final void setContent(String s) {
        content = s;

        visibleText = content;
        // For example, 12 characters give a scroll limit of 7, and content under 5 characters
        // gives a negative limit.
        scrollLimit = content.length() - 5;

        clipText();
    }

    /**
     * Keeps the part of content from scrollOffset that fits in width - 5 pixels. Nothing changes
     * for null or empty content.
     */
    public final void clipText() {
        if (content == null) {
            return;
        }

        if (content.length() == 0) {
            return;
        }

        // The first character that pushes the summed widths past the limit is cut, along with
        // everything after it. For example, with width 30 and 6-pixel characters, the fifth
        // character brings the total to 30, which is above 25, so four characters remain.
        int w = 0;
        visibleText = content.substring(scrollOffset);
        int len = visibleText.length();
        int last = -1;

        int maxWidth = width - 5;

        for (int i = 0; i < len; i++) {
            w += FontRegistry.charWidth(visibleText.charAt(i), 3);
            if (w > maxWidth) {
                last = i;
                break;
            }

            if (i == len - 1) {
                last = len;
            }
        }

        if (last != -1) {
            visibleText = visibleText.substring(0, last);
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;

        int boundsY = this.y;
        if (label.length() > 0) {
            boundsY += padding;
        }

        bounds.setPosition(this.x, boundsY);
    }

    public final void moveBy(int dx, int dy) {
        // only the vertical position changes
        y += dy;

        bounds.translate(0, dy);
    }

    public final void layout(int w, int h) {
        bounds.setSize(w, h);

        width = bounds.getWidth();
        if (label.length() == 0) {
            height = bounds.getHeight();
        } else {
            height = bounds.getHeight() + padding;
        }

        contentHeight = height;

        // Runs after width is updated so that the shown text matches the new box width.
        clipText();
    }

    public final int paint(Graphics g, boolean focused) {
        FontRegistry.drawText(g, label, x, y, 0, 2);

        bounds.fill(g, 0xFFFFFF);
        Rect.drawFrame(g, bounds, GuiResources.colorDim, GuiResources.colorLight);

        if (focused) {
            int borderTh = 1;
            Rect.drawRect(g, bounds.getX() - borderTh, bounds.getY() - borderTh, bounds.getWidth() + borderTh * 2, bounds.getHeight() + borderTh * 2, GuiResources.colorOutline);
            borderTh++;
            Rect.drawRect(g, bounds.getX() - borderTh, bounds.getY() - borderTh, bounds.getWidth() + borderTh * 2, bounds.getHeight() + borderTh * 2, GuiResources.colorOutline);
        }

        int margin = 3;
        // The text starts 3 pixels right of the control's x and at the top of the box, not at the
        // label.
        int textX = this.x + margin;
        int textY = bounds.getY();
        FontRegistry.drawText(g, visibleText, textX, textY, 0, 3);

        return 0;
    }

    public final boolean contains(int x, int y) {

        return bounds.contains(x, y);
    }

    /**
     * Unlike setPosition, this covers the label area too, because it uses y and the full height.
     */
    public final void updateBounds() {
        bounds.setBounds(x, y, width, height);
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final void drawBorder(Graphics g) {
        Rect.drawRect(g, x, y, width, height, GuiResources.colorOutline);

        Rect.drawRect(g, x - 1, y - 1, width + 2, height + 2, GuiResources.colorOutline);

    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("cu");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
