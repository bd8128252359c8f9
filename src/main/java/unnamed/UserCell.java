/*
 * A list row that shows an optional icon and one line of text. Text wider than the room left by
 * the icon scrolls sideways like a marquee. computeLayout places the text after the icon.
 * layoutVisibleText cuts out the part, starting at scrollOffset, that fits. updateScroll is meant
 * to be polled; it steps the offset every scrollDelay milliseconds and pauses at the ends, and
 * restartScroll rewinds it. Two static icons are shared by all rows, and restartScroll swaps
 * between them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.CellListener;
import galaxy.GameScreen;
import galaxy.Painter;
import multime.MultiME;

public final class UserCell {

	public UserCell(String mainText, String label, int imageRef, int index, int maxWidth, int fontSlot) {
		// The shared icons must exist before setIconFromRef may assign one of them.
		initIcons(false);
		this.label = label;
		this.index = index;
		this.maxWidth = maxWidth;
		// maxWidth and fontSlot must be set before the icon and text, because both layout steps
		// read them.
		this.fontSlot = fontSlot;
		setIconFromRef(imageRef);
		setText(mainText);
		// Row height comes from the font slot and is raised by half with large fonts. A 12 px line
		// becomes 18, giving a height of 20.
		fontHeight = FontRegistry.getLineHeight(this.fontSlot);
		if (GameScreen.largeFonts) {
			fontHeight = 3 * fontHeight / 2;
		}
		height = fontHeight + 2;
	}
	
	private static ViewEntry primaryIcon;

	private static ViewEntry secondaryIcon;

	/**
	 * Passing true rebuilds both shared icons even if they already exist. Rows that already hold
	 * the old ones keep them.
	 */
	public static void initIcons(final boolean reload) {
		if (UserCell.primaryIcon == null || reload) {
			UserCell.primaryIcon = new ViewEntry(GuiResources.getSpriteImage(GuiResources.getFireStart()), 1, 6);
			UserCell.secondaryIcon = new ViewEntry(GuiResources.getSpriteImage(GuiResources.getFireEnd()), 1, 6);
		}
	}

	private int fontSlot;
	private int fontHeight;
	private int height;
	private int index;
	private int textX;
	private int iconSize;
	private int maxWidth;
	private int textMaxWidth;
	private int scrollOffset;
	private int textWidth;
	private int tag;
	private ViewEntry icon;
	private String label;
	private String text;
	private String visibleText;
	private long lastScrollTime;
	/**
	 * Milliseconds between one-character scroll steps.
	 */
	private long scrollDelay = 250L;
	private boolean scrolling;
	private boolean sharedIcon;
	private String hint;
	private String tooltip;
	private CellListener listener;

	public final void setText(final String text) {
		// A null text is ignored and the previous text stays.
		if (text == null) {
			return;
		}
		this.text = text;
		// The offset is reset so new text is shown from its first character.
		this.scrollOffset = 0;
		this.computeLayout();
		this.layoutVisibleText();
		// textWidth measures the whole text, not the visible part. getContentWidth uses it.
		this.textWidth = FontRegistry.stringWidth(this.text, this.fontSlot);
	}

	public final String getText() {
		return this.text;
	}

	private void computeLayout() {
		// There is a 3 px left margin, plus the icon and another 3 px when an icon is present.
		// With a 14 px icon and maxWidth 100, textX is 20 and textMaxWidth is 80.
		this.textX = 3;
		if (this.icon != null) {
			this.textX += this.iconSize + 3;
		}
		this.textMaxWidth = this.maxWidth - this.textX;
	}

	public final void clearIcon() {
		this.icon = null;
		this.updateIconSize();
		this.computeLayout();
	}

	private void setIconView(final ViewEntry icon) {
		this.icon = icon;
		this.updateIconSize();
		this.computeLayout();
	}

	public final void setIconData(GuiImage image) {
		this.icon = new ViewEntry(image, 6);
		this.updateIconSize();
		this.computeLayout();
	}

	public final GuiImage getIconData() {
		return this.icon.getFirstSpriteData();
	}

	private void updateIconSize() {
		if (this.icon != null) {
			// When the first sprite reports 3, a fixed 14 px is reserved instead of the icon's own
			// width.
			if (this.icon.getFirstSpriteWidth() == 3) {
				this.iconSize = 14;
			}
			else {
				this.iconSize = this.icon.getWidth();
			}
		}
		else {
			this.iconSize = 0;
		}
	}

	public final void paint(Graphics graphics, int x, int y) {
		if (this.icon != null) {
			// Painting also advances the icon's animation, so an animated icon only moves while
			// the row is being painted.
			this.icon.updateAnimation();
			int yIcon = y + 1 + this.fontHeight / 2 + 1;
			this.icon.paintWithMode(graphics, x + 3, yIcon, 6);
		}
		if (this.visibleText != null) {
			int xText = x + this.textX;
			int yText = y + this.fontHeight / 2;
			FontRegistry.drawText(graphics, this.visibleText, xText, yText, 2, this.fontSlot);
		}
	}

	/**
	 * Keeps the longest prefix, from scrollOffset on, that fits textMaxWidth. With 6 px characters
	 * and 20 px of room, 3 characters fit. scrolling stays true only while part of the text is cut
	 * off; an empty remainder turns it off.
	 */
	private void layoutVisibleText() {
		if (this.text == null) {
			return;
		}
		if (this.text.length() == 0) {
			this.visibleText = "";
			return;
		}
		int measure = 0;
		// The visible text starts at scrollOffset, so the offset must not exceed the text length.
		this.visibleText = this.text.substring(this.scrollOffset);
		int count = this.visibleText.length();
		int cutPos = -1;
		this.scrolling = count > 0;
		for (int pos = 0; pos < count; ++pos) {
			if ((measure += FontRegistry.charWidth(this.visibleText.charAt(pos), this.fontSlot)) > this.textMaxWidth) {
				cutPos = pos;
				break;
			}
			// Reaching the last character without overflow means the whole remainder fits.
			// Scrolling stops.
			if (pos == count - 1) {
				cutPos = count;
				this.scrolling = false;
			}
		}
		if (cutPos != -1) {
			this.visibleText = this.visibleText.substring(0, cutPos);
		}
	}

	public final void restartScroll(boolean withDelay) {
		// Rewinds and re-lays out the text right away.
		this.scrollOffset = 0;
		this.layoutVisibleText();
		if (withDelay) {
			// Moving lastScrollTime 2 s into the future makes updateScroll wait that long plus
			// scrollDelay. The elapsed time stays negative until then.
			this.lastScrollTime = System.currentTimeMillis() + 2000L;
		}
		// A row using a shared icon shows the second one during the delayed pause and the first
		// one otherwise.
		if (this.sharedIcon) {
			if (withDelay) {
				this.setIconFromRef(GuiResources.getFireEnd());
			}
			else {
				this.setIconFromRef(GuiResources.getFireStart());
			}
		}
	}

	/**
	 * Each due tick does one of three things. While text overflows, it steps one character. When
	 * the end is reached, it rewinds the offset and pauses 2 s; the visible text stays as it was
	 * until the next tick. That next tick then calls restartScroll(true), which lays out again and
	 * pauses once more. Text that fits calls restartScroll(true) on every due tick.
	 */
	public final void updateScroll() {
		if (System.currentTimeMillis() - this.lastScrollTime >= this.scrollDelay) {
			this.lastScrollTime = System.currentTimeMillis();
			if (this.scrolling) {
				++this.scrollOffset;
				this.layoutVisibleText();
				return;
			}
			if (this.scrollOffset > 0) {
				this.lastScrollTime = System.currentTimeMillis() + 2000L;
				this.scrollOffset = 0;
			}
			else {
				this.restartScroll(true);
			}
		}
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getContentWidth() {
		return this.textX + this.textWidth;
	}

	public final String getLabel() {
		return this.label;
	}

	/**
	 * The label is measured with Painter's font, not this row's font slot.
	 */
	public final int getLabelWidth() {
		return Painter.getTextWidth(this.label);
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setTag(final int tag) {
		this.tag = tag;
	}

	public final int getTag() {
		return this.tag;
	}

	public final void setHint(final String hint) {
		this.hint = hint;
	}

	public final String getHint() {
		return this.hint;
	}

	public final void setTooltip(final String tooltip) {
		this.tooltip = tooltip;
	}

	public final String getTooltip() {
		return this.tooltip;
	}

	public final void setListener(final CellListener listener) {
		this.listener = listener;
	}

	public final CellListener getListener() {
		return this.listener;
	}

	/**
	 * Status and S refs use the shared icons. Any other positive ref uses a smiley view (SmileyGrid) if one
	 * exists, or else a new entry loaded by id. Other refs keep the current icon.
	 */
	private void setIconFromRef(final int ref) {
		ViewEntry found = null;
		if (ref == GuiResources.getFireStart()) {
			this.icon = UserCell.primaryIcon;
			this.sharedIcon = true;
		}
		else if (ref == GuiResources.getFireEnd()) {
			this.icon = UserCell.secondaryIcon;
			this.sharedIcon = true;
		}
		else if (ref > 0 && (found = SmileyGrid.getFrameItem(ref)) == null) {
			ResourceManager.addBehavior(1);
			this.icon = new ViewEntry(ResourceManager.getImageEntryById(ref, true, true), 6);
		}
		// A ref that is neither shared nor positive keeps the current icon. It is still passed
		// through setIconView, so size and layout are refreshed.
		if (found == null) {
			this.setIconView(this.icon);
		}
		else {
			this.setIconView(found);
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cm");
	}

	public static void staticSuperCleaningRoutine() {
		UserCell.primaryIcon = null;
		UserCell.secondaryIcon = null;
	}

	static {
		MultiME.classLoaded("cm");
	}
}
