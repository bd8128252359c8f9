/*
 * Draws and lays out a soft-key bar along the bottom of the screen with a primary label on the
 * left and a secondary label on the right. setText or setPreset stores the label texts and calls
 * layout, which builds each label's hit box and derives the shared segment width and the free text
 * width between the labels. paint then draws either a full sprite strip or separate segments per
 * label, depending on the filled, forced and hint settings. hitTest maps a point to 0 for primary,
 * 1 for secondary or -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.ProgressTracker;
import galaxy.ResourceIds;
import galaxy.Texts;
import multime.MultiME;

public final class MessageBar {
	private int selectedIndex;
	private int top;
	private int width;
	private int height;
	private int textHeight;
	private int rowHeight;
	private boolean visible;
	/**
	 * These boxes are also the hit areas in hitTest; each is valid only while its text is
	 * non-null.
	 */
	private Bounds primaryBox;
	private Bounds secondaryBox;
	private String primaryText;
	private String secondaryText;
	private String primaryLabel;
	private String secondaryLabel;
	private int primaryTextX;
	private int secondaryTextX;
	private String hint;
	/**
	 * Shared across instances; loadImage refills it and staticSuperCleaningRoutine clears it.
	 */
	private static Image barImage;
	/**
	 * Filled mode paints a background and adds end-cap sprites at both edges.
	 */
	private boolean filled = false;
	private boolean showTopLine = true;
	/**
	 * Forcing draws the full strip even when only one label is set or a hint is present.
	 */
	private boolean forced = false;
	private int textWidth;
	/**
	 * Width of the wider label box; both label segments are drawn this wide so the two sides
	 * match.
	 */
	private int maxLabelWidth;

	public int getTop() {
		return this.top;
	}

	public int getHeight() {
		return this.height;
	}

	public int getRowHeight() {
		return this.rowHeight;
	}

	public int getTextHeight() {
		return this.textHeight;
	}

	static {
		MultiME.classLoaded("ab");
	}

	public MessageBar(int width, int bottomY, boolean singleRow) {
		MessageBar.loadImage();
		this.height = MessageBar.barImage.getHeight();
		this.rowHeight = this.textHeight = this.height;
		this.rowHeight = this.textHeight = SkinResources.getSprite(SkinResources.spriteLabelCap).getHeight();
		this.height = singleRow ? this.rowHeight : this.textHeight;
		this.selectedIndex = 0;
		// Runs before the boxes are created; this works only because both texts are still null, so
		// layout skips them.
		this.setBounds(width, bottomY);
		this.visible = true;
		this.primaryBox = new Bounds();
		this.secondaryBox = new Bounds();
	}

	public void setBounds(int width, int bottomY) {
		// The bar sits directly above bottomY.
		this.top = bottomY - this.height;
		this.width = width;
		this.layout();
	}

	public static void loadImage() {
		MessageBar.barImage = SkinResources.getSpriteImage(SkinResources.spriteDialogFrame);
	}

	/**
	 * Labels come from getButtonLabels and are stored without normalizing, unlike setText.
	 */
	public void setPreset(int presetId) {
		String[] labels;
		this.primaryText = null;
		this.secondaryText = null;
		labels = MessageBar.getButtonLabels(presetId);
		this.primaryText = labels[0];
		this.secondaryText = labels[1];
		this.layout();
	}

	/**
	 * Returns a two-element array with null for any missing label; unknown ids, 10 included, give
	 * two nulls.
	 */
	public static String[] getButtonLabels(int presetId) {
		String primary = null;
		String secondary = null;
		switch (presetId) {
		case 2: {
			secondary = Texts.get(Texts.BACK);
		}
		// falls through: preset 2 also gets the OK label
		case 1: {
			primary = "OK";
			break;
		}
		case 3: {
			primary = Texts.get(Texts.ACCEPT);
			secondary = Texts.get(Texts.BACK);
			break;
		}
		case 4: {
			primary = Texts.get(Texts.CHANGE);
			secondary = Texts.get(Texts.BACK);
			break;
		}
		case 5: {
			primary = Texts.get(Texts.NEXT);
			secondary = Texts.get(Texts.BACK);
			break;
		}
		case 6: {
			primary = Texts.get(Texts.APPROVE);
			secondary = Texts.get(Texts.DECLINE);
			break;
		}
		case 7: {
			primary = "\u041e\u041a";
			secondary = Texts.get(Texts.DECLINE);
			break;
		}
		case 8: {
			primary = Texts.get(Texts.DONE);
			secondary = Texts.get(Texts.BACK);
			break;
		}
		case 9: {
			primary = Texts.get(Texts.RETRY);
			secondary = Texts.get(Texts.BACK);
			break;
		}
		case 11: {
			secondary = Texts.get(Texts.CLOSE);
			break;
		}
		case 12: {
			primary = Texts.get(Texts.SELECT);
			break;
		}
		case 13: {
			primary = Texts.get(Texts.CHANGE);
			break;
		}
		case 14: {
			primary = Texts.get(Texts.PREVIOUS);
			break;
		}
		case 15: {
			primary = Texts.get(Texts.EDIT);
			break;
		}
		case 16: {
			primary = Texts.get(Texts.CONFIRM);
			secondary = Texts.get(Texts.BACK);
			break;
		}
		case 17: {
			secondary = Texts.get(Texts.BACK);
			break;
		}
		case 18: {
			secondary = Texts.get(Texts.FORWARD);
			break;
		}
		case 19: {
			primary = Texts.get(Texts.YES);
			secondary = Texts.get(Texts.NO);
			break;
		}
		default:
			break;
		}
		return new String[] { primary, secondary };
	}

	/**
	 * Rebuilds both labels and boxes from the texts; a null text clears its label and leaves its
	 * old box unused.
	 */
	private void layout() {
		int primaryWidth;
		int secondaryWidth;

		this.secondaryLabel = null;
		this.primaryLabel = null;
		if (this.primaryText != null) {
			this.primaryLabel = "* " + this.primaryText;
			// Box width is the measured label plus 5 px.
			primaryWidth = 5 + TextRenderer.measure(this.primaryLabel, 3);
			this.primaryBox = new Bounds(0, this.top, primaryWidth, this.height);
			// Where the label is drawn: 2 px inside its box.
			this.primaryTextX = this.primaryBox.getX() + 2;

		}
		if (this.secondaryText != null) {

			// The hash prefix is dropped in simple text mode; the primary label always keeps its
			// star prefix.
			this.secondaryLabel = ProgressTracker.isSimpleText() ? secondaryText : "# " + secondaryText;
			secondaryWidth = 5 + TextRenderer.measure(secondaryLabel, 3);
			// Right-aligned: example, a bar 240 wide with a 40 px label gives a box starting at x
			// = 200.
			secondaryBox = new Bounds(0 + this.width - secondaryWidth, this.top, secondaryWidth, this.height);
			this.secondaryTextX = this.secondaryBox.getX();
		}
		this.maxLabelWidth = Math.max(this.primaryText != null ? this.primaryBox.getWidth() : 0,
				this.secondaryText != null ? this.secondaryBox.getWidth() : 0);
		// Space left between the labels: with width 240 and boxes of 50 and 40, 240 - 2 * 50 - 20
		// = 120.
		this.textWidth = this.width - this.maxLabelWidth * 2 - 20;
	}

	public void show() {
		this.visible = true;
	}

	public void hide() {
		this.visible = false;
	}

	public void showPreset(int presetId) {
		this.visible = true;
		this.setPreset(presetId);
	}

	/**
	 * Also makes the bar visible; passing two nulls leaves an empty bar.
	 */
	public void setText(String primary, String secondary) {
		this.visible = true;
		this.primaryText = TextUtil.normalize(primary);
		this.secondaryText = TextUtil.normalize(secondary);
		this.layout();
	}

	// true draws the full strip; false draws the per-label segments again.
	public void forceDraw(boolean value) {
		this.forced = value;
	}

	/**
	 * Labels are drawn on the bar's bottom row, lastY.
	 */
	public void paint(Graphics graphics) {
		int y = this.top;
		if (!this.visible) {
			return;
		}
		int lastY = y + this.height - 1;
		if (this.filled) {
			Bounds.fillRect(graphics, 0, this.top, this.width, this.height, SkinResources.colorChatBackground);

			if (this.showTopLine) {
				graphics.setColor(6710886);
				graphics.drawLine(0, this.top, 0 + this.width, this.top);
			}
		}
		// Filled with no labels: caps at both ends around a tiled fill, and nothing else is drawn.
		if (this.filled && this.primaryText == null && this.secondaryText == null) {
			SkinResources.getSprite(SkinResources.spriteLabelCap).draw(graphics, 0, this.top, 0);
			int capWidth = SkinResources.getSprite(SkinResources.spriteLabelCap).getWidth();
			int tiledX = 0 + capWidth;
			int tiledWidth = this.width - capWidth * 2;
			ResourceIds.drawTiled(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelFill), tiledX, this.top,
					tiledWidth, 0, 0);
			ResourceIds.drawCap(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelCap), 0 + this.width,
					this.top, 24);
			return;
		}

		boolean barDrawn = false;
		// One strip across the full width is used when forced, or when both labels are set and no
		// hint is present.
		if (this.forced || (this.hint == null && this.primaryText != null && this.secondaryText != null)) {
			int tiledX = 0;
			int tiledWidth = this.width;
			if (this.filled) {
				SkinResources.getSprite(SkinResources.spriteLabelCap).draw(graphics, 0, this.top, 0);
				ResourceIds.drawCap(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelCap),
						0 + this.width, this.top, 24);
				tiledX = SkinResources.getSprite(SkinResources.spriteLabelCap).getWidth();
				tiledWidth = this.width - tiledX * 2;
			}
			ResourceIds.drawTiled(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelFill), tiledX, this.top,
					tiledWidth, 0, 0);
			barDrawn = true;
		}
		if (this.primaryText != null) {
			if (!barDrawn) {
				// Left segment: fill of maxLabelWidth less any cap, then an edge sprite, then the
				// middle fill towards the right side.
				int segWidth = this.maxLabelWidth;
				int startX = 0;
				int offset = 0;
				if (this.filled) {
					SkinResources.getSprite(SkinResources.spriteLabelCap).draw(graphics, 0, this.top, 0);
					offset = SkinResources.getSprite(SkinResources.spriteLabelCap).getWidth();
					startX += offset;
					segWidth -= offset;
				}
				ResourceIds.drawTiled(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelFill), startX,
						this.top, segWidth, 0, 0);
				startX += segWidth;
				SkinResources.getSprite(SkinResources.spriteLabelEdge).draw(graphics, startX, this.top, 0);
				int capWidth = SkinResources.getSprite(SkinResources.spriteLabelEdge).getWidth();
				startX += capWidth;
				int tiledWidth = this.width - startX;
				// Stops the middle fill short of the secondary segment and its edge sprite, which
				// the block below draws.
				if (this.secondaryText != null) {
					tiledWidth -= this.secondaryBox.getWidth() + capWidth;
				} else if (this.filled) {
					ResourceIds.drawCap(graphics, SkinResources.getSpriteImage(SkinResources.spriteMiddleCap),
							0 + this.width, this.top, 24);
					tiledWidth -= offset;
				}
				ResourceIds.drawTiled(graphics, SkinResources.getSpriteImage(SkinResources.spriteMiddleFill), startX,
						this.top, tiledWidth, 0, 0);
			}
			TextRenderer.draw(graphics, this.primaryLabel, this.primaryTextX, lastY, 5, 3);
		}
		if (this.secondaryText != null) {
			if (!barDrawn) {
				int segWidth = this.maxLabelWidth;
				// Mirror of the primary segment, built leftward from the right edge.
				int startX = 0 + this.width;
				int offset = 0;
				if (this.filled) {
					offset = SkinResources.getSprite(SkinResources.spriteLabelCap).getWidth();
					startX -= offset;
					segWidth -= offset;
					ResourceIds.drawCap(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelCap), startX,
							this.top, 0);
				}
				startX -= segWidth;
				ResourceIds.drawTiled(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelFill), startX,
						this.top, segWidth, 0, 0);
				startX -= SkinResources.getSprite(SkinResources.spriteLabelEdge).getWidth();
				ResourceIds.drawCap(graphics, SkinResources.getSpriteImage(SkinResources.spriteLabelEdge), startX,
						this.top, 0);
				// With no primary label, the middle fill covers everything from the left edge up
				// to this edge sprite.
				if (this.primaryText == null) {
					int tiledWidth = startX;
					int tiledX = 0;
					if (this.filled) {
						SkinResources.getSprite(SkinResources.spriteMiddleCap).draw(graphics, 0, this.top, 0);
						tiledX += offset;
						tiledWidth -= offset;
					}
					ResourceIds.drawTiled(graphics, SkinResources.getSpriteImage(SkinResources.spriteMiddleFill), tiledX,
							this.top, tiledWidth, 0, 0);
				}
			}
			TextRenderer.draw(graphics, this.secondaryLabel, this.secondaryTextX, lastY, 5, 3);
		}
	}

	/**
	 * Returns -1 while hidden; where the boxes overlap, primary is checked first and wins.
	 */
	public int hitTest(int x, int y) {
		if (!this.visible) {
			return -1;
		}
		if (this.primaryText != null && this.primaryBox.contains(x, y)) {
			return 0;
		}
		if (this.secondaryText != null && this.secondaryBox.contains(x, y)) {
			return 1;
		}
		return -1;
	}

	/**
	 * Any non-null hint stops the full strip from being drawn unless forced.
	 */
	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getTextWidth() {
		return this.textWidth;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public void setShowTopLine(boolean show) {
		this.showTopLine = show;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ab");
	}

	/**
	 * Releases the shared image; it must be loaded again before a new bar is built.
	 */
	public static void staticSuperCleaningRoutine() {
		MessageBar.barImage = null;
	}
}
