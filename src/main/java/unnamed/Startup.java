/*
 * Lays out and paints a bottom bar of up to two soft-key labels and maps touches to them. Label
 * text comes either from setButtonType, which looks up a fixed label pair by type, or from
 * setTexts; both, like setBounds, rerun layout, which derives the labels, hit rectangles, text
 * positions and textWidth that paint and hitTest then read. paint builds the bar from GuiResources
 * sprites, its shape chosen by the filled, forced and helpText state. The frame image is static
 * and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.ChatFactory;
import galaxy.Painter;
import galaxy.Strings;
import multime.MultiME;

public final class Startup {

	private String rightText;
	private String leftText;
	private String rightLabel;
	private String leftLabel;
	private static Image backgroundImage;
	private int index;
	private int top;
	private int width;
	private int itemHeight;
	private int normalHeight;
	private int tallHeight;
	private boolean visible;
	private Rect leftArea;
	private Rect rightArea;
	private int leftTextX;
	private int rightTextX;
	private String helpText;
	private boolean filled;
	private boolean separatorVisible;
	private boolean forced;
	private int textWidth;
	private int maxAreaWidth;

	public Startup(int w, int bottom, boolean tall) {
		separatorVisible = true;
		// Reloaded here each time, as staticSuperCleaningRoutine may have cleared the shared frame
		// image.
		loadImage();
		itemHeight = backgroundImage.getHeight();
		tallHeight = normalHeight = itemHeight;
		// Both heights come from the label cap's height, so the bar is as tall as that sprite
		// whichever value of tall is passed.
		tallHeight = normalHeight = GuiResources.getIcon(GuiResources.spriteLabelCap).getHeight();
		if (tall)
			itemHeight = tallHeight;
		else
			itemHeight = normalHeight;
		index = 0;
		// Runs layout before leftArea and rightArea are built; that is harmless because both texts
		// are still null, so layout skips both branches.
		setBounds(w, bottom);
		visible = true;
		leftArea = new Rect();
		rightArea = new Rect();
	}

	public final void setBounds(int w, int bottom) {
		// The bar sits on bottom: bottom 320 with itemHeight 20 gives top 300.
		top = bottom - itemHeight;
		width = w;
		layout();
	}

	public static void loadImage() {
		backgroundImage = GuiResources.getRawImage(GuiResources.spriteDialogFrame);
	}

	public final int getTop() {
		return top;
	}

	public final int getItemHeight() {
		return itemHeight;
	}

	public final int getTallHeight() {
		return tallHeight;
	}

	public final int getNormalHeight() {
		return normalHeight;
	}

	/**
	 * Sides without a label stay null, which layout, paint and hitTest treat as absent.
	 */
	public final void setButtonType(int type) {
		leftText = null;
		rightText = null;
		String[] labels = getButtonLabels(type);
		leftText = labels[0];
		rightText = labels[1];
		layout();
	}

	/**
	 * Returns a pair {left, right}, either of which may be null; type 10 and any unlisted type
	 * give two nulls.
	 */
	public static String[] getButtonLabels(int type) {
		String left = null;
		String right = null;
		switch (type) {
		case 11: // '\013'
			right = Strings.get(Strings.LABEL_HINT);
			break;

		case 16: // '\020'
			left = Strings.get(Strings.LABEL_MORE);
			right = Strings.get(Strings.LABEL_CANCEL);
			break;

		case 17: // '\021'
			right = Strings.get(Strings.LABEL_CANCEL);
			break;

		case 18: // '\022'
			right = Strings.get(Strings.LABEL_DETAILS);
			break;

		case 15: // '\017'
			left = Strings.get(Strings.LABEL_REPEAT);
			break;

		// Falls through into type 1, so type 2 gets the OK left label plus a cancel right label.
		case 2: // '\002'
			right = Strings.get(Strings.LABEL_CANCEL);
		case 1: // '\001'
			left = "OK";
			break;

		case 5: // '\005'
			left = Strings.get(Strings.LABEL_RETRY);
			right = Strings.get(Strings.LABEL_CANCEL);
			break;

		case 4: // '\004'
			left = Strings.get(Strings.LABEL_NO);
			right = Strings.get(Strings.LABEL_CANCEL);
			break;

		case 13: // '\r'
			left = Strings.get(Strings.LABEL_NO);
			break;

		case 3: // '\003'
			left = Strings.get(Strings.LABEL_YES);
			right = Strings.get(Strings.LABEL_CANCEL);
			break;

		case 14: // '\016'
			left = Strings.get(Strings.LABEL_IGNORE);
			break;

		case 12: // '\f'
			left = Strings.get(Strings.LABEL_ABORT);
			break;

		case 8: // '\b'
			left = Strings.get(Strings.LABEL_APPLY);
			right = Strings.get(Strings.LABEL_CANCEL);
			break;

		case 6: // '\006'
			left = Strings.get(Strings.LABEL_CLOSE);
			right = Strings.get(Strings.LABEL_BACK);
			break;

		case 7: // '\007'
			left = "\u041E\u041A";
			right = Strings.get(Strings.LABEL_BACK);
			break;

		case 9: // '\t'
			left = Strings.get(Strings.LABEL_SKIP);
			right = Strings.get(Strings.LABEL_CANCEL);
			break;

		case 10: // '\n'
		default:
			break;

		case 19: // '\023'
			left = Strings.get(Strings.CONFIRM_YES);
			right = Strings.get(Strings.CONFIRM_NO);
			break;
		}
		return (new String[] {left, right});
	}

	/**
	 * Rebuilds labels, hit rectangles and text positions from the texts, top and width. Each area
	 * is its label's font-3 width plus 5 px; the left one is anchored at x 0 and the right one at
	 * the right edge. For width 240 with labels 40 and 30 px wide, areas are 45 and 35 wide, the
	 * right starting at 205, maxAreaWidth is 45 and textWidth 240 - 90 - 20 = 130.
	 */
	private void layout() {
		leftLabel = null;
		rightLabel = null;
		if (leftText != null) {
			leftLabel = "* " + leftText;
			int w = 5 + Text.width(leftLabel, 3);
			leftArea = new Rect(0, top, w, itemHeight);
			leftTextX = leftArea.getHeight() + 2;
		}
		if (rightText != null) {
			// Compact mode drops the '# ' prefix from the right label only.
			if (!ChatFactory.isCompactMode())
				rightLabel = "# " + rightText;
			else
				rightLabel = rightText;
			int w = 5 + Text.width(rightLabel, 3);
			rightArea = new Rect(0 + width - w, top, w, itemHeight);
			rightTextX = rightArea.getHeight();
		}
		maxAreaWidth =
			Math.max(leftText == null ? 0 : leftArea.getWidth(),
					 rightText == null ? 0 : rightArea.getWidth());
		textWidth = width - maxAreaWidth * 2 - 20;
	}

	public final void show() {
		visible = true;
	}

	public final void showWithButtons(int type) {
        visible = true;
        setButtonType(type);
	}

	public final void setTexts(String leftArg, String rightArg) {
        visible = true;
        leftText = TextStyle.normalize(leftArg);
        rightText = TextStyle.normalize(rightArg);
        layout();
	}

	public final void hide() {
		visible = false;
	}

	/**
	 * Draws nothing while hidden. When filled, a frame without labels is drawn when neither label
	 * is set. A single full-width bar is drawn when forced, or when both labels are set and no
	 * help text is set. Otherwise each label gets its own segment of maxAreaWidth, joined by a mid
	 * piece and a filler.
	 */
	public final void paint(Graphics graphics) {
		if (!visible)
			return;
		// Text on both sides is drawn against the bar's last pixel row.
		int lineBottom = top + itemHeight - 1;
		// When filled, the chat background and optional grey top line go under whichever shape
		// follows.
		if (filled) {
			Rect.fill(graphics, 0, top, width, itemHeight, GuiResources.colorChatBackground);
			if (separatorVisible) {
				graphics.setColor(0x666666);
				graphics.drawLine(0, top, 0 + width, top);
			}
		}
		// An empty filled bar is a left cap, fill between the caps, and a cap drawn at the right
		// edge through drawEdge; nothing more is drawn.
		if (filled && leftText == null && rightText == null) {
			GuiResources.getIcon(GuiResources.spriteLabelCap).draw(graphics, 0, top, 0);
			int edgeWidth = GuiResources.getIcon(GuiResources.spriteLabelCap).getWidth();
			int fillX = 0 + edgeWidth;
			int fillWidth = width - edgeWidth * 2;
			Painter.fillArea(graphics, GuiResources.getRawImage(GuiResources.spriteLabelFill), fillX, top, fillWidth, 0, 0);
			Painter.drawEdge(graphics, GuiResources.getRawImage(GuiResources.spriteLabelCap), 0 + width, top, 24);
			return;
		}
		boolean barDrawn = false;
		// Reads as forced || (helpText == null && both texts set).
		if (forced || helpText == null && leftText != null && rightText != null) {
			int leftPad = 0;
			int barWidth = width;
			// Caps take both ends and shrink the fill: width 240 with a 6 px cap fills from x 6
			// for 228 px.
			if (filled) {
				GuiResources.getIcon(GuiResources.spriteLabelCap).draw(graphics, 0, top, 0);
				Painter.drawEdge(graphics, GuiResources.getRawImage(GuiResources.spriteLabelCap), 0 + width, top, 24);
				leftPad = GuiResources.getIcon(GuiResources.spriteLabelCap).getWidth();
				barWidth = width - leftPad * 2;
			}
			Painter.fillArea(graphics, GuiResources.getRawImage(GuiResources.spriteLabelFill), leftPad, top, barWidth, 0, 0);
			barDrawn = true;
		}
		if (leftText != null) {
			if (!barDrawn) {
				// Left segment: fill of maxAreaWidth, less the cap when filled, then an edge
				// piece, then middle fill up to the right segment or, without one, to the right
				// edge.
				int segWidth = maxAreaWidth;
				int leftX = 0;
				int leftEdge = 0;
				if (filled) {
					GuiResources.getIcon(GuiResources.spriteLabelCap).draw(graphics, 0, top, 0);
					int edgeWidth = GuiResources.getIcon(GuiResources.spriteLabelCap).getWidth();
					leftEdge = edgeWidth;
					leftX = 0 + edgeWidth;
					segWidth -= edgeWidth;
				}
				Painter.fillArea(graphics, GuiResources.getRawImage(GuiResources.spriteLabelFill), leftX, top, segWidth, 0, 0);
				int endX = leftX + segWidth;
				GuiResources.getIcon(GuiResources.spriteLabelEdge).draw(graphics, endX, top, 0);
				int midWidth = GuiResources.getIcon(GuiResources.spriteLabelEdge).getWidth();
				int afterMid = endX + midWidth;
				// E.g. width 240, maxAreaWidth 45, edge 8, right area 45, unfilled: afterMid is 53
				// and rest 187 - 53 = 134, so the middle fill ends at 187, where the right edge
				// piece starts.
				int restWidth = width - afterMid;
				if (rightText != null) {
					restWidth -= rightArea.getWidth() + midWidth;
				} else if (filled) {
					Painter.drawEdge(graphics, GuiResources.getRawImage(GuiResources.spriteMiddleCap), 0 + width, top, 24);
					restWidth -= leftEdge;
				}
				Painter.fillArea(graphics, GuiResources.getRawImage(GuiResources.spriteMiddleFill), afterMid, top, restWidth, 0, 0);
			}
			Text.draw(graphics, leftLabel, leftTextX, lineBottom, 5, 3);
		}
		if (rightText != null) {
			if (!barDrawn) {
				// Mirror of the left segment, built leftward from the right edge: the fill ends at
				// the right cap and the edge piece sits just left of it.
				int segWidth = maxAreaWidth;
				int rightX = 0 + width;
				int rightEdge = 0;
				if (filled) {
					int edgeWidth = GuiResources.getIcon(GuiResources.spriteLabelCap).getWidth();
					rightEdge = edgeWidth;
					rightX -= edgeWidth;
					segWidth -= edgeWidth;
					Painter.drawEdge(graphics, GuiResources.getRawImage(GuiResources.spriteLabelCap), rightX, top, 0);
				}
				int segStart = rightX - segWidth;
				Painter.fillArea(graphics, GuiResources.getRawImage(GuiResources.spriteLabelFill), segStart, top, segWidth, 0, 0);
				int midX = segStart - GuiResources.getIcon(GuiResources.spriteLabelEdge).getWidth();
				Painter.drawEdge(graphics, GuiResources.getRawImage(GuiResources.spriteLabelEdge), midX, top, 0);
				// Without a left label the middle fill covers the rest; endX is passed as a width,
				// and starting at the cap width while subtracting it keeps the fill ending at
				// midX.
				if (leftText == null) {
					int endX = midX;
					int startX = 0;
					if (filled) {
						GuiResources.getIcon(GuiResources.spriteMiddleCap).draw(graphics, 0, top, 0);
						endX -= rightEdge;
						startX = rightEdge;
					}
					Painter.fillArea(graphics, GuiResources.getRawImage(GuiResources.spriteMiddleFill), startX, top, endX, 0, 0);
				}
			}
			Text.draw(graphics, rightLabel, rightTextX, lineBottom, 5, 3);
		}
	}

	/**
	 * Returns 0 for the left area, 1 for the right, -1 when hidden or missed; left wins where the
	 * two overlap.
	 */
	public final int hitTest(int x, int y) {
		if (!visible)
			return -1;
		if (leftText != null && leftArea.contains(x, y))
			return 0;
		if (rightText != null && rightArea.contains(x, y))
			return 1;
		return -1;
	}

	public final void setHelpText(String text) {
		helpText = text;
	}

	public final int getTextWidth() {
		return textWidth;
	}

	public final void setFilled(boolean value) {
		filled = value;
	}

	public final void setSeparatorVisible(boolean value) {
		separatorVisible = value;
	}

	public final void forceDraw(boolean value) {
		forced = value;
	}

	static {
		MultiME.classLoaded("bm");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bm");
	}

	/**
	 * Drops the shared frame image; the constructor reloads it through loadImage.
	 */
	public static void staticSuperCleaningRoutine() {
		backgroundImage = null;
	}
}
