/*
 * Lays out one line of text and view items from left to right. Each new item is placed at the
 * running totalWidth, which then grows by the item's advance, while maxHeight tracks the tallest
 * font line height or view height seen. Painting walks the items in insertion order, and getText
 * rebuilds the line's text from them. currentItem is a single static scratch reference shared by
 * every instance and cleared after each loop.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class LineLayout {
    private int groupId;
    private int width;
    private int color;
    private Vector items;
    /**
     * Sum of the advances added so far, which is also the x offset the next item receives.
     */
    private int totalWidth;
    /**
     * Starts at 0 and only grows as items are added.
     */
    private int maxHeight;
    private int value;
    private boolean trimmed;
    private String tag;
    private static TextItem currentItem;

    static {
        MultiME.classLoaded("ak");
    }

    public LineLayout(int groupId, int width, int color) {
        this.groupId = groupId;
        this.width = width;
        this.color = color;
        this.items = new Vector();
    }

    /**
     * Passes -1 as the width limit; width is the advance added to totalWidth, separate from that
     * limit.
     */
    public final TextItem addItem(String text, int font, int width) {
        return this.addItemAt(text, font, width, -1);
    }

    public final TextItem addItemAt(String text, int font, int width, int widthLimit) {
        currentItem = new TextItem(text, font, this.totalWidth);
        currentItem.setMaxWidth(widthLimit);
        this.items.addElement(currentItem);
        this.totalWidth += width;
        this.maxHeight = Math.max(this.maxHeight, FontRegistry.getLineHeight(font));
        return currentItem;
    }

    /**
     * A null view adds nothing and returns null; otherwise the view's own width and height drive
     * the layout.
     */
    public final TextItem addViewItem(ViewEntry view, String text) {
        if (view == null) {
            return null;
        }
        currentItem = new TextItem(view, text, this.totalWidth);
        this.items.addElement(currentItem);
        this.totalWidth += view.getWidth();
        this.maxHeight = Math.max(this.maxHeight, view.getHeight());
        return currentItem;
    }

    public final void drawItems(Graphics g, int x, int y) {
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            currentItem = (TextItem) this.items.elementAt(i);
            // Items are painted with y shifted by half the line height, while drawItemsWithState
            // passes y unchanged.
            currentItem.paint(g, x, y + this.maxHeight / 2);
        }
        currentItem = null;
    }

    public final void drawItemsWithState(Graphics g, int x, int y, boolean caretOn, int caretPos) {
        for (int i = 0; i < this.items.size(); i++) {
            currentItem = (TextItem) this.items.elementAt(i);
            currentItem.paint(g, x, y, caretOn, caretPos);
        }
        currentItem = null;
    }

    /**
     * Becomes negative once the advances exceed the line width, since adding items does not check
     * the limit.
     */
    public final int getRemaining() {
        return this.width - this.totalWidth;
    }

    public final int getColor() {
        return this.color;
    }

    public final int getGroup() {
        return this.groupId;
    }

    public final String getText() {
        if (this.items.isEmpty()) {
            return "";
        }
        String result = "";
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            currentItem = (TextItem) this.items.elementAt(i);
            String itemText = currentItem.getText();
            // The first item loses an 8-character prefix that opens with '(' and has ')' at index
            // 6, so "(abcde) hi" becomes "hi"; shorter text and later items are kept whole.
            if (i == 0 && itemText.length() >= 8
                    && itemText.charAt(0) == '('
                    && itemText.charAt(6) == ')') {
                itemText = itemText.substring(8);
            }
            result = new StringBuffer().append(result).append(itemText).toString();
        }
        currentItem = null;
        // A trimmed line drops its final character; an empty result (no text, or only the dropped
        // prefix) has nothing to drop.
        if (this.trimmed && result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public final void setTrimmed(boolean val) {
        this.trimmed = val;
    }

    public final boolean isTrimmed() {
        return this.trimmed;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ak");
    }

    public static void staticSuperCleaningRoutine() {
        currentItem = null;
    }
}
