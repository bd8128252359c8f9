package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Text layout engine. Accumulates TextItem spans and paints them
 * on a single baseline.
 */
public final class TextLayout {
    private int groupId, color;     // message group id and line colour given at construction
    private int used;                // width consumed so far
    private int maxWidth;            // maximum line width
    private int lineHeight;          // max item height for baseline alignment
    private Vector items;            // TextItem spans
    /**
     * current is static, so it is shared across all layouts and only valid during one add, paint
     * or getText call.
     */
    private static TextItem current; // item currently being added or painted
    private String label;            // optional label
    private boolean trimEnd;         // drop the last character of the text output
    private int value;               // value stored with the line

    static {
        MultiME.classLoaded("bv");
    }

    public TextLayout(int groupId, int maxWidth, int color) {
        this.groupId = groupId;
        this.maxWidth = maxWidth;
        this.color = color;
        this.items = new Vector();
    }

    /**
     * Add a text span to the layout.
     * @param text the text string
     * @param attrs style attributes
     * @param width horizontal space consumed
     * @return the created TextItem
     */
    public final TextItem addText(String text, int attrs, int width) {
        return addTextAt(text, attrs, width, -1);
    }

    /**
     * Add a text span with explicit max width.
     * @param text the text string
     * @param attrs style attributes
     * @param width horizontal space consumed
     * @param widthLimit maximum width passed to the item
     * @return the created TextItem
     */
    public final TextItem addTextAt(String text, int attrs, int width, int widthLimit) {
        // Each item records the width used before it as its x offset, so spans are laid out left
        // to right in the order they were added.
        TextItem item = new TextItem(text, attrs, used);
        current = item;
        item.setMaxWidth(widthLimit);
        items.addElement(item);
        used += width;
        // lineHeight keeps the tallest span so far; paint shifts every item down by half of it so
        // all spans share one baseline.
        lineHeight = Math.max(lineHeight, FontRegistry.getLineHeight(attrs));
        return item;
    }

    /**
     * Add a view widget reference to the layout.
     * @param view the view entry
     * @param text text passed to the item
     * @return the created TextItem wrapping the view, or null if view is null
     */
    public final TextItem addView(ViewEntry view, String text) {
        if (view == null) {
            return null;
        }
        TextItem item = new TextItem(view, text, used);
        current = item;
        items.addElement(item);
        // The view's width is added to the used width and its height to the line height.
        used += view.getWidth();
        lineHeight = Math.max(lineHeight, view.getHeight());
        return item;
    }

    /**
     * Paint the entire layout at the given position.
     * @param g Graphics context
     * @param px X position
     * @param py Y position
     */
    public final void paint(Graphics g, int px, int py) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            current = (TextItem) items.elementAt(i);
            current.paint(g, px, py + lineHeight / 2);
        }
        current = null;
    }

    /**
     * Paint the layout, passing the flag and value on to each item.
     */
    public final void paintHighlighted(Graphics g, int px, int py, boolean caretOn, int caretPos) {
        for (int i = 0; i < items.size(); i++) {
            current = (TextItem) items.elementAt(i);
            current.paint(g, px, py, caretOn, caretPos);
        }
        current = null;
    }

    /**
     * Get remaining width available in this layout.
     */
    public final int getRemaining() {
        return maxWidth - used;
    }

    /**
     * Get the line colour set at construction (-1 for none).
     */
    public final int getColor() {
        return color;
    }

    /**
     * Get the message group id set at construction.
     */
    public final int getGroup() {
        return groupId;
    }

    /**
     * Get the full text content from all TextItems (optionally without its last character).
     */
    public final String getText() {
        if (items.isEmpty()) {
            return "";
        }
        String result = "";
        int count = items.size();
        for (int i = 0; i < count; i++) {
            current = (TextItem) items.elementAt(i);
            String text = current.getText();
            // For the first span only, an 8-character prefix with '(' at index 0 and ')' at index
            // 6 is dropped. For example, "(12345) hi" gives "hi".
            if (i == 0 && text.length() >= 8 && text.charAt(0) == '(' && text.charAt(6) == ')') {
                // Skip a fixed-width "(xxxxx)" prefix
                text = text.substring(8);
            }
            result = result + text;
        }
        current = null;
        // An empty joined result (no text, or only the dropped prefix) has nothing to trim.
        if (trimEnd && result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Enable or disable trimming of the last character.
     */
    public final void setTrimEnd(boolean trim) {
        trimEnd = trim;
    }

    /**
     * Check if trimming of the last character is enabled.
     */
    public final boolean isTrimEnd() {
        return trimEnd;
    }

    /**
     * Get the stored value.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Set the stored value.
     */
    public final void setValue(int value) {
        this.value = value;
    }

    /**
     * Get the label.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Set the label.
     */
    public final void setLabel(String label) {
        this.label = label;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bv");
    }

    public static void staticSuperCleaningRoutine() {
        current = null;
    }
}
