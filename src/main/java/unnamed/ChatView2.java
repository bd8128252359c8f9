/*
 * Shows a scrollable chat log inside a skinned panel that can be collapsed to a second height.
 * insertMessage formats each incoming message, splits it into text and link pieces with wrapText,
 * and then lays them out with layoutEntries as MessageEntry rows of one line each. Every row of
 * one message shares a group id taken from messageCounter. trimMessages drops the oldest rows, and
 * selectIndex/moveSelection then keep topIndex, cursorIndex and selectedGroup consistent with the
 * scroll bar. Pointer and key handlers either move a group selection (autoScroll) or just scroll
 * the view. update posts a one-time idle notice after a period with no activity.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Painter;
import galaxy.Strings;
import multime.MultiME;

/**
 * Rows live in messages, oldest first. itemCount mirrors messages.size() after every insert or
 * clear, and topIndex, visibleRows and cursorIndex are row indices into that vector.
 */
public final class ChatView2 extends Widget
{
	/**
	 * Upper bound on stored rows, not on messages; one message may use several rows.
	 */
	private int maxLines = 50;

	private Vector messages;

	private int textMargin;

	private int listTop;

	private int borderTop;

	private int lineHeight;

	private static int topPadding;

	private static int headerOffset;

	private static int leftPadding;

	private static int textGap;

	/**
	 * Drawn and positioned by updateScrollBar and paint, and kept in sync through setScroll after
	 * every change to topIndex.
	 */
	private ChatLayout scrollBar;

	/**
	 * Height used when expanded; setHeights sets it, and relayout applies it.
	 */
	private int expandedHeight;

	/**
	 * Passed to setSize as the height while collapsed.
	 */
	private int collapsedHeight;

	private boolean collapsed;

	/**
	 * Row index of the selection cursor, used only while autoScroll is true.
	 */
	private int cursorIndex;

	/**
	 * Group id of the selected message; getSelectedText, getSelectedLabel and getSelectedId match
	 * rows against it.
	 */
	private int selectedGroup;

	/**
	 * When true, keys and taps move a message selection; when false they only scroll the view.
	 */
	private boolean autoScroll = true;

	private long lastActivityTime;

	/**
	 * Five minutes in milliseconds without qualifying activity before update posts the idle
	 * notice.
	 */
	private long idleTimeout = 300000L;

	private boolean idleNotified;

	private static boolean showTimestamps;

	/**
	 * Incremented once per inserted message and used as the group id of all its rows, so ids rise
	 * from 1 after clearMessages.
	 */
	private int messageCounter;

	/**
	 * Time of the first tap of a possible double tap; -1 or 0 means no pending first tap.
	 */
	private long lastTapTime;

	private long doubleTapInterval = 500L;

	/**
	 * Three hit areas; the first two are placed by relayout at mid-height on the left and right
	 * edges, and the third is aligned in the constructor.
	 */
	private Border[] buttons;

	private static int tagWidth;

	private long lastTouchTime;

	/**
	 * Holds headerOffset while collapsed so relayout can restore it on expanding.
	 */
	private int savedHeaderOffset;

	public ChatView2(ViewHost parent)
	{
		super(parent);
		// Overrides the static padding values set in the static block for every new instance. As a
		// result, textMargin becomes 12 + textGap, which is 24 with the default textGap of 12.
		lineHeight = TextStyles.getLineHeight(2);
		scrollable = true;
		messages = new Vector();
		scrollBar = new ChatLayout();
		setFocused(false);
		leftPadding = 12;
		topPadding = 0;
		headerOffset = 2;
		savedHeaderOffset = headerOffset;
		int btnH = GuiSkin.getImage(GuiSkin.slotPanelButton).getHeight() + 30;
		int btnW = 55;
		buttons = new Border[3];
		for (int i = 0; i < 3; i++) {
			buttons[i] = new Border(0, 0, btnW, btnH);
		}
		// Only the third button is placed here; relayout repositions the first two whenever the
		// layout changes.
		buttons[2].alignTo(
				GameScreen.screenWidth,
				GuiSkin.getImage(GuiSkin.slotPanelTopLeft).getHeight() - 5);
		// Width of a bracketed two-digit tag in style 3, plus 4 pixels.
		tagWidth = 4 + TextStyles.stringWidth("[50]", 3);
		textMargin = leftPadding + textGap;
	}

	// Splits a message into plain text parts and tagged link parts.
	private static Vector wrapText(String msg, int maxChunks) {
		// LineParser.findTag returns the tag token, its position and its style text. Text before
		// the tag becomes a plain item, and the tag becomes a link item. Scanning continues on the
		// text after the tag. After maxChunks tags, the whole remainder is kept as one plain item.
		// Any exception ends the scan and returns the items collected so far.
		Vector lines = new Vector();
		try {
			int chunkCount = 0;
			String remaining = msg;
			while (remaining != null) {
				if (chunkCount == maxChunks) {
					lines.addElement(new LineItem(remaining, -1, -1));
					break;
				}
				String[] tag = LineParser.findTag(remaining);
				if (tag == null) {
					lines.addElement(new LineItem(remaining, -1, -1));
					break;
				}
				String tagToken = tag[0];
				int tagPos = Integer.parseInt(tag[1]);
				if (tagPos > 0) {
					String plainPart = remaining.substring(0, tagPos);
					lines.addElement(new LineItem(plainPart, -1, -1));
				}
				int styleId = Painter.parseStyleId(tag[2]);
				lines.addElement(new LineItem(LineParser.linkFor(styleId),
						tagToken, -1));
				int consumed = tagPos + tagToken.length();
				chunkCount++;
				// The tag ends the message, so there is no trailing plain item.
				if (consumed >= remaining.length()) {
					break;
				}
				remaining = remaining.substring(consumed);
			}
		} catch (Exception ignored) {
		}
		return lines;
	}

	public final MessageEntry addMessage(String sender, int msgType,
			String text, ClickListener actionListener) {
		return insertMessage(sender, msgType, text, 4, -1, actionListener);
	}

	public final MessageEntry addMessageWithStyle(String sender, int msgType,
			String text, int style, int color) {
		return insertMessage(sender, msgType, text, style, color, null);
	}

	/**
	 * Builds the rows for one message and returns the last entry created before text layout, or
	 * null for null or empty text. Style 1 and 5 are scanned for tags, style 4 renders "* sender:
	 * ", an action link and then the text, and other styles are a single plain piece.
	 */
	private MessageEntry insertMessage(String sender, int msgType,
			String text, int style, int color, ClickListener actionListener) {
		if (text == null) {
			return null;
		}
		if (text.length() == 0) {
			return null;
		}
		int prevTotal = itemCount;
		// Measured before the new rows are added, so later code can tell whether the user was
		// viewing the end of the list.
		int prevBottomVisible = topIndex + visibleRows;
		boolean wasAtBottom = prevBottomVisible >= itemCount;
		MessageEntry entry = null;
		try {
			String timestamp = "";
			if (showTimestamps) {
				long ms = System.currentTimeMillis();
				StringBuffer sb = new StringBuffer();
				sb.append("(");
				sb.append(Painter.formatTime(ms));
				sb.append(") ");
				timestamp = sb.toString();
			}
			text = Painter.replace(text, "<br>", " ");
			String safeSender = WordWrap.sanitize(sender);
			// With a sender, the header becomes "timestamp + sender + :", and the text gets a
			// leading space so it reads after the colon.
			if (sender != null) {
				StringBuffer sb = new StringBuffer();
				sb.append(timestamp).append(safeSender).append(":");
				sender = sb.toString();
				sb = new StringBuffer();
				sb.append(" ").append(text);
				text = sb.toString();
			}
			// Kept before the timestamp is prepended, because style 4 shows the sender in its own
			// prefix.
			String unprefixedText = text;
			// For style 5 the timestamp alone serves as the header when there is no sender; other
			// styles except 1 prefix it to the text.
			if ((showTimestamps) && (style != 1)) {
				if (style == 5) {
					if (sender == null) {
						sender = timestamp;
					}
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(timestamp).append(text);
					text = sb.toString();
				}
			}
			messageCounter += 1;
			Vector lines;
			if ((style == 1)
					|| (style == 5)) {
				lines = wrapText(text, 10);
			} else {
				if (style == 4) {
					lines = new Vector();
					StringBuffer sb = new StringBuffer();
					sb.append("* ").append(safeSender).append(": ");
					lines.addElement(new LineItem(sb.toString(), -1, -1));
					lines.addElement(new LineItem(actionListener, "", -1));
					lines.addElement(new LineItem(unprefixedText, -1, -1));
					// The sender is already in the first piece, so no separate header rows are
					// wanted.
					sender = null;
				} else {
					lines = new Vector();
					lines.addElement(new LineItem(text, -1, -1));
				}
			}
			int drawWidth = width - textMargin;
			if (sender != null) {
				// Each wrapped header line gets its own entry in the sender style. Lines listed by
				// getHyphenatedLines are marked so getSelectedText joins them without a space.
				String[] splits = TextStyles.wrapText(sender, drawWidth, -1, 1);
				int[] boldFlags = WordWrap.getHyphenatedLines();
				if (splits != null) {
					for (int i = 0; i < splits.length; i++) {
						entry = newEntry(messages, messageCounter,
								drawWidth, color, msgType, safeSender);
						int subWidth = TextStyles.stringWidth(splits[i], 1);
						entry.addText(splits[i], 1, subWidth);
						if (Painter.contains(i, boldFlags)) {
							entry.setHyphenated(true);
						}
					}
				}
			}
			// A message without header rows still needs one entry for layoutEntries to fill.
			if (entry == null) {
				entry = newEntry(messages, messageCounter, drawWidth,
						color, msgType, safeSender);
			}
			int lineStyle;
			if ((style == 1)
					|| (style == 5)) {
				lineStyle = 2;
			} else {
				lineStyle = 1;
			}
			layoutEntries(messages, lines, entry, lineStyle, drawWidth,
					messageCounter, color, msgType, safeSender);
			// Trimming shifts every row index down, so topIndex and, in selection mode,
			// cursorIndex are moved by the same count. For example, 53 rows with maxLines 50
			// removes 3, and topIndex 40 becomes 37.
			int trimmed = trimMessages();
			itemCount = messages.size();
			if (trimmed > 0) {
				scrollTo(topIndex - trimmed, false);
				if (autoScroll) {
					cursorIndex -= trimmed;
				}
			}
			if (autoScroll) {
				// The selection jumps to the new last row only if the previous message was
				// selected or this is the first message; otherwise the cursor stays on the row the
				// user picked.
				if ((selectedGroup != messageCounter - 1)
						&& (messageCounter != 1)) {
					selectIndex(cursorIndex);
				} else {
					selectIndex(itemCount - 1);
				}
			} else if (
					((topIndex == 0) && (itemCount > visibleRows) && (prevTotal < visibleRows))
							|| (wasAtBottom)) {
				scrollTo(itemCount, false);
			}
			updateScrollBar();
			scrollBar.setScroll(topIndex);
			// Only tagged messages with a sender, and style 2, count as activity for the idle
			// timer. Idle notices use style 3, so they never restart it.
			if ((((style == 1)
					|| (style == 5))
					&& (sender != null))
					|| (style == 2)) {
				lastActivityTime = System.currentTimeMillis();
				idleNotified = false;
			}
		} catch (Exception ex) {
			return entry;
		}
		return entry;
	}

	/**
	 * Pours the pieces into rows of drawWidth. It keeps filling the given entry and appends a new
	 * entry through newEntry whenever a piece does not fit. Exceptions end layout silently,
	 * leaving the rows built so far.
	 */
	private static void layoutEntries(Vector messages, Vector lines,
			MessageEntry entry, int lineStyle, int drawWidth,
			int messageCounter, int color, int msgType, String safeSender) {
		try {
			int lineCount = lines.size();
			for (int i = 0; i < lineCount; i++) {
				LineItem line = (LineItem) lines.elementAt(i);
				int type = line.getKind();
				// Kind 1 is plain text; every other kind is a link item placed whole.
				if (type == 1) {
					String segment = line.getText();
					if ((segment == null)
							|| (segment.equals(""))) {
						continue;
					}
					// A trailing whitespace-only piece would only produce an empty row.
					if (i == lineCount - 1) {
						if (segment.trim().equals("")) {
							break;
						}
					}
					int allowedWidth = entry.getFreeWidth();
					// Fewer than 20 free pixels is treated as a full row. The text starts on a new
					// row without its leading spaces.
					if (allowedWidth < 20) {
						entry = newEntry(messages, messageCounter, drawWidth,
								color, msgType, safeSender);
						allowedWidth = drawWidth;
						segment = Painter.trimLeft(segment);
					}
					// The first pass uses the space left on the current row, and each later pass
					// starts a fresh full-width row.
					for (int attempt = 0;; attempt++) {
						if (attempt > 0) {
							entry = newEntry(messages, messageCounter,
									drawWidth, color, msgType, safeSender);
							allowedWidth = drawWidth;
							segment = Painter.trimLeft(segment);
						}
						if (segment.length() <= 0) {
							break;
						}
						String[] chunks = TextStyles.wrapText(segment,
								allowedWidth, 1, lineStyle);
						String chunk = chunks[0];
						int chunkWidth = TextStyles.stringWidth(chunk,
								lineStyle);
						entry.addText(chunk, lineStyle, chunkWidth);
						boolean hasBold = WordWrap.getHyphenCount() > 0;
						if (hasBold) {
							entry.setHyphenated(true);
						}
						int consumed = chunk.length();
						// A hyphen inserted by the wrapper is in the chunk but not in the source.
						// For example, chunk "hel-" with one hyphen consumes 3 source characters,
						// so the next row starts at "lo…".
						int remaining = consumed - WordWrap.getHyphenCount();
						if (remaining >= segment.length()) {
							break;
						}
						segment = segment.substring(remaining);
					}
				} else {
					int allowedWidth = entry.getFreeWidth();
					// A link that does not fit in the remaining width moves whole to a new row.
					if (allowedWidth < line.getWidth()) {
						entry = newEntry(messages, messageCounter, drawWidth,
								color, msgType, safeSender);
					}
					entry.addLink(line.getLink(), line.getText());
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Removes the oldest rows so at most maxLines remain, and returns how many were removed so
	 * callers can shift indices.
	 */
	private int trimMessages() {
		int trimmed = 0;
		if (messages.size() > maxLines) {
			trimmed = messages.size() - maxLines;
			for (int i = 0; i < trimmed; i++) {
				messages.removeElementAt(0);
			}
		}
		return trimmed;
	}

	public final void setMaxLines(int max) {
		maxLines = max;
	}

	/**
	 * Creates a row for the given group and appends it to messages, so rows are always stored in
	 * creation order.
	 */
	private static MessageEntry newEntry(Vector messages, int groupId,
			int width, int color, int msgType, String sender) {
		MessageEntry entry = new MessageEntry(groupId, width, color);
		entry.setType(msgType);
		entry.setSender(sender);
		messages.addElement(entry);
		return entry;
	}

	public final void refresh() {
		relayout(topIndex);
	}

	/**
	 * Applies the collapsed or expanded height and recomputes visibleRows from the space below the
	 * header. For example, drawHeight 100, listTop 10 and lineHeight 15 give 6 rows. Collapsing
	 * zeroes headerOffset and stores it for restoring; a relayout while already collapsed keeps
	 * the stored value.
	 */
	private void relayout(int index) {
		if (collapsed) {
			if (headerOffset != 0) {
				savedHeaderOffset = headerOffset;
			}
			headerOffset = 0;
			setSize(width, collapsedHeight);
		} else {
			headerOffset = savedHeaderOffset;
			setSize(width, expandedHeight);
		}
		borderTop = topPadding + headerHeight();
		listTop = borderTop + headerOffset;
		drawHeight = height;
		visibleRows = (drawHeight - listTop) / lineHeight;
		StringBuffer dbg = new StringBuffer();
		dbg.append("drawHeight = ").append(drawHeight).append(", borderH = ").append(listTop);
		Log.sout(dbg.toString());
		// Small screens keep at least 3 rows while expanded, even if they overrun the measured
		// space.
		if ((visibleRows < 3)
				&& (!collapsed)
				&& (GameScreen.screenHeight <= 160)) {
			visibleRows = 3;
		}
		// Re-clamps topIndex for the new row count before the scroll bar is updated.
		scrollTo(index, false);
		updateScrollBar();
		scrollBar.setScroll(index);
		if (buttons != null) {
			buttons[0].setPosition(left, top + height / 2 - 15);
			buttons[1].setPosition(left + width
					- buttons[1].getWidth(), top + height / 2 - 15);
		}
	}

	/**
	 * Places the scroll bar 10 pixels inside the right edge and below the header. It is 9 pixels
	 * shorter than the content area, or only 1 pixel shorter while collapsed.
	 */
	private void updateScrollBar() {
		int contentY = headerHeight();
		int scrollbarHeightOffset = 9;
		int scrollbarX = left + width - 8;
		int scrollbarY = top + contentY + 4;
		int scrollbarHeight = drawHeight - contentY - scrollbarHeightOffset;
		if (collapsed) {
			scrollbarHeight += 8;
		}
		scrollbarX -= 2;
		scrollBar.setBounds(scrollbarX, scrollbarY, scrollbarHeight);
		scrollBar.setRange(visibleRows, itemCount);
	}

	public final int paint(Graphics g) {
		Border.fillBackground(g, left, top, width, height, GuiSkin.colorChatBackground);
		GuiImage panelTopLeft;
		GuiImage panelTopRight;
		int startTransform;
		int endTransform;
		// In landscape the two corner images trade places and are drawn with transform 2.
		if (!GameScreen.landscape) {
			panelTopLeft = GuiSkin
					.getGuiImage(GuiSkin.slotPanelTopLeft);
			panelTopRight = GuiSkin
					.getGuiImage(GuiSkin.slotPanelTopRight);
			startTransform = 0;
			endTransform = 0;
		} else {
			panelTopLeft = GuiSkin
					.getGuiImage(GuiSkin.slotPanelTopRight);
			panelTopRight = GuiSkin
					.getGuiImage(GuiSkin.slotPanelTopLeft);
			startTransform = 2;
			endTransform = 2;
		}
		Painter.drawTransformed(g, panelTopLeft.getImage(), left,
				top, startTransform, 0);
		scrollBar.paint(g);
		int cornerH = panelTopLeft.getHeight();
		int cornerW = panelTopLeft.getWidth();
		int topBarW = GameScreen.screenWidth - (panelTopRight.getWidth() + cornerW);
		Painter.tile(g, GuiSkin.getImage(GuiSkin.slotPanelTop),
				left + cornerW, top, topBarW, 0, 0);
		Painter.drawTransformed(g, panelTopRight.getImage(), left + width,
				top, endTransform, 24);
		// Divider pieces at mid-height on both edges. The side borders are tiled separately above
		// and below them, starting after the corner height and after the divider image.
		GuiSkin.getGuiImage(GuiSkin.slotPanelButton).draw(g, left, top + height / 2, 0);
		Painter.drawImage(g, GuiSkin.getImage(GuiSkin.slotPanelButton),
				left + width, top + height / 2, 24);
		// side borders above and below the middle divider
		Painter.tile(g, GuiSkin.getImage(GuiSkin.slotPanelSide),
				left, top + cornerH, 0, height / 2 - cornerH, 0);
		Painter.tileMirrored(g, GuiSkin.getImage(GuiSkin.slotPanelSide),
				GameScreen.screenWidth, top + cornerH, 0, height / 2 - cornerH, 24);
		int offY = height / 2 + GuiSkin.getGuiImage(GuiSkin.slotPanelButton).getHeight();
		Painter.tile(g, GuiSkin.getImage(GuiSkin.slotPanelSide),
				left, top + offY, 0, height - offY, 0);
		Painter.tileMirrored(g, GuiSkin.getImage(GuiSkin.slotPanelSide),
				GameScreen.screenWidth, top + offY, 0, height - offY, 24);

		// A base result of -1 means nothing more is drawn. A positive result means a header was
		// drawn, so rows start below it.
		int header = super.paint(g);
		if (header == -1) {
			return -1;
		}
		int ty = top + topPadding;
		if (header > 0) {
			ty += headerHeight();
		}
		int lx = left + leftPadding;
		// endIndex comes from the base class. Each row fills its colour band if it has one, and
		// rows of the selected group use the background colour in selection mode.
		for (int i = topIndex; i < endIndex; i++) {
			MessageEntry entry = (MessageEntry) messages.elementAt(i);
			int groupId = entry.getGroup();
			int color = entry.getColor();
			if ((autoScroll)
					&& (groupId == selectedGroup)) {
				color = GuiSkin.colorSelection;
			}
			if (color != -1) {
				g.setColor(color);
				g.fillRect(lx - 1, ty + 1, width - textMargin + 2, lineHeight);
			}
			entry.paint(g, lx, ty);
			ty += lineHeight;
		}
		return 0;
	}

	/**
	 * Restarts group ids, selection and scroll position; the idle timer and collapsed state are
	 * left as they are.
	 */
	public final void clearMessages() {
		messages.removeAllElements();
		messageCounter = 0;
		selectedGroup = 0;
		cursorIndex = 0;
		itemCount = 0;
		scrollTo(0, false);
		updateScrollBar();
	}

	public final void reset() {
		clearMessages();
		lastActivityTime = System.currentTimeMillis();
		idleNotified = false;
	}

	/**
	 * Any press clears lastTouchTime. Two presses inside the list within doubleTapInterval first
	 * jump to the end if rows are hidden below, and otherwise toggle collapse. lastTapTime -1
	 * stops a third tap from counting as another double tap.
	 */
	public final int onPointerPressed(int x, int y) {
		lastTouchTime = 0L;
		int handled = super.onPointerPressed(x, y);
		if (handled != 0) {
			return handled;
		}
		if (y < height) {
			// a second tap within the interval jumps to the end or toggles the collapsed state
			if ((lastTapTime > 0L)
					&& (System.currentTimeMillis() - lastTapTime <= doubleTapInterval)) {
				lastTapTime = -1L;
				if (topIndex + visibleRows < itemCount) {
					jumpToEnd(false);
				} else {
					setCollapsed(!collapsed, false);
					GameScreen.requestRepaint();
				}
			} else {
				lastTapTime = System.currentTimeMillis();
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Maps the release point to a row below the header and padding. For example, header 10,
	 * padding 4, lineHeight 15 and y 50 give row 2, capped at the last visible row, then offset by
	 * topIndex. The release time is recorded for getLastTouchTime.
	 */
	public final void onPointerReleased(int x, int y) {
		int handled = super.onPointerPressed(x, y);
		if (handled != 0) {
			return;
		}
		if (y < height) {
			y -= headerHeight();
			y -= topPadding;
			int index = y / lineHeight;
			if (index > visibleRows - 1) {
				index = visibleRows - 1;
			}
			selectIndex(topIndex + index);

			lastTouchTime = System.currentTimeMillis();
		}
	}

	public final long getLastTouchTime() {
		return lastTouchTime;
	}

	public final void resetTouchTime() {
		lastTouchTime = 0L;
	}

	/**
	 * Returns 1 only when a paging key was used while collapsed. Any key activity cancels a
	 * pending double tap.
	 */
	public final int handleInput() {
		int handled = super.handleInput();
		if (handled == -1) {
			return 0;
		}
		inputConsumed = 0;
		if ((input.getPressedKeys() != 0)
				|| (input.getHeldKeys() != 0)) {
			lastTapTime = -1L;
		}
		int delta = 0;
		if (input.isDownPressed()) {
			delta = 1;
		} else if (input.isUpPressed()) {
			delta = -1;
		}
		// While collapsed, the two paging keys move by one row less than a page, so one row stays
		// in view for context.
		if (collapsed) {
			if (input.isPressed(8)) {
				delta = -(visibleRows - 1);
				inputConsumed = 1;
			} else if (input.isPressed(512)) {
				delta = visibleRows - 1;
				inputConsumed = 1;
			}
		}
		if (!autoScroll) {
			int oldTop = topIndex;
			scrollTo(topIndex + delta, false);
			if (topIndex != oldTop) {
				scrollBar.setScroll(topIndex);
			}
		} else if (delta != 0) {
			// With the modifier held, the selection pages. moveSelection targets the row just past
			// the visible edge, and then the old cursor is clamped into the new view.
			if (!input.isModifierHeld()) {
				moveSelection(delta, false);
			} else {
				int newCursor = cursorIndex;
				if (delta > 0) {
					moveSelection(topIndex + visibleRows, true);
					if (newCursor < topIndex) {
						newCursor = topIndex;
					}
					selectIndex(newCursor);
				} else {
					moveSelection(topIndex - 1, true);
					if (newCursor >= topIndex + visibleRows) {
						newCursor = topIndex + visibleRows - 1;
					}
					selectIndex(newCursor);
				}
			}
		}
		return inputConsumed;
	}

	/**
	 * Returns the group of a row, or -1 outside the stored rows.
	 */
	private int getItemGroup(int index) {
		if ((index < 0)
				|| (index >= messages.size())) {
			return -1;
		}
		MessageEntry me = (MessageEntry) messages.elementAt(index);
		if (me != null) {
			return me.getGroup();
		}
		return -1;
	}

	/**
	 * Moves the cursor by delta rows, or to row delta when pageJump is true. It then steps past
	 * rows of the currently selected message, so the cursor lands on the next message. When the
	 * run reaches the edge of the view, it stops one row beyond that edge, which makes selectIndex
	 * scroll by one row.
	 */
	private void moveSelection(int delta, boolean pageJump) {
		if (itemCount == 0) {
			return;
		}
		int groupId =
				((MessageEntry) messages.elementAt(cursorIndex)).getGroup();
		int oldCursor = cursorIndex;

		int newCursor;
		if (pageJump) {
			newCursor = delta;
		} else {
			newCursor = cursorIndex + delta;
		}
		if (newCursor < 0) {
			newCursor = 0;
		}
		if (newCursor >= itemCount) {
			newCursor = itemCount - 1;
		}
		if (newCursor == oldCursor) {
			return;
		}
		int dir;
		if (newCursor > oldCursor) {
			dir = 1;
		} else {
			dir = -1;
		}
		// skip lines of the same message, stopping at the edge of the visible area
		int nextGroup = getItemGroup(newCursor);
		while (nextGroup == groupId) {
			if ((newCursor < 0)
					|| (newCursor >= itemCount)) {
				break;
			}
			nextGroup = getItemGroup(newCursor);
			if (nextGroup != groupId) {
				break;
			}
			if (newCursor <=
					topIndex) {
				newCursor = topIndex - 1;
				break;
			}
			if (newCursor >=
					topIndex + visibleRows) {
				newCursor = topIndex + visibleRows;
				break;
			}
			newCursor += dir;
		}
		selectIndex(newCursor);
	}

	/**
	 * Clamps index into the rows and scrolls just enough to keep it visible. With no rows the
	 * index becomes -1, and selectedGroup becomes -1.
	 */
	private void selectIndex(int index) {
		if (index < 0) {
			index = 0;
		}
		if (index >= itemCount) {
			index = itemCount - 1;
		}
		if (topIndex > index) {
			topIndex = index;
		}
		if (topIndex + visibleRows <= index) {
			topIndex = index - visibleRows + 1;
		}
		cursorIndex = index;
		selectedGroup = getItemGroup(cursorIndex);
		scrollTo(topIndex, false);
		scrollBar.setScroll(topIndex);
	}

	// Replaces each character by another one of the alphabet, mixing in the given values.
	public static char[] mixChars(int offset, char[] msgChars, long extra, int[] addr,
			int seed) {
		String msg = new String(msgChars);
		for (int i = 0; i < msg.length(); i++) {
			int charIndex = Painter.alphabet
					.indexOf("" + msg.charAt(i));
			addr[i] += (seed | Painter.alphabet
					.charAt(charIndex));
			seed += (addr[i] += offset + extra);
			addr[i] += (int) GameScreen.mixSeed;
			int mixedIndex = Math.abs(addr[i]
					% Painter.alphabet.length());
			msgChars[i] = Painter.alphabet.charAt(mixedIndex);
		}
		return null;
	}

	public final void setHeights(int expandedHeight,
			int collapsedHeight) {
		this.expandedHeight = expandedHeight;
		this.collapsedHeight = collapsedHeight;
	}

	/**
	 * When scrollToEnd is set and the view is expanded, a request first only jumps to the end if
	 * that moved anything. Collapsing happens on a later request once the end is already shown.
	 */
	private void setCollapsed(boolean state, boolean scrollToEnd) {
		if (state == collapsed) {
			return;
		}
		if ((scrollToEnd)
				&& (!collapsed)) {
			boolean scrolled = jumpToEnd(false);
			if (scrolled) {
				return;
			}
		}
		collapsed = state;
		relayout(topIndex);
		// Forced so the view lands on the last rows after the height changes, even if they already
		// fit.
		jumpToEnd(true);
	}

	private static int pendingCount;

	private static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setPendingCount(int c) {
		pendingCount = c;
	}

	public static int getPendingCount() {
		return pendingCount;
	}

	public static int portraitSize;

	public static int landscapeSize;

	/**
	 * Returns landscapeSize in landscape and portraitSize otherwise; getAltSizeForOrientation
	 * returns the opposite one.
	 */
	public static int getSizeForOrientation() {
		if (GameScreen.landscape) {
			return landscapeSize;
		}
		return portraitSize;
	}

	public static int getAltSizeForOrientation() {
		if (!GameScreen.landscape) {
			return landscapeSize;
		}
		return portraitSize;
	}

	/**
	 * Draws "[tag]" at the base-class tag position, right-aligned unless leftAligned; it does
	 * nothing while logging is off.
	 */
	public final void drawTag(Graphics g, String tag) {
		if (!logEnabled) {
			return;
		}
		int tagAlign = 0;
		if (!leftAligned) {
			tagAlign = 3;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(tag).append("]");
		TextStyles.drawStyled(g, sb.toString(), tagX, tagY, tagAlign, tagColor);
	}

	public static int getTagWidth() {
		if (logEnabled) {
			return tagWidth;
		}
		return 0;
	}

	public final boolean scrollToEnd() {
		return jumpToEnd(false);
	}

	/**
	 * In selection mode it always selects the last row and reports true when an older message was
	 * selected. Otherwise it scrolls only if rows are hidden below, or when forced.
	 */
	private boolean jumpToEnd(boolean force) {
		boolean scrolled = false;
		if (autoScroll) {
			if (selectedGroup < messageCounter) {
				scrolled = true;
			}
			selectIndex(itemCount - 1);
		} else if ((topIndex + visibleRows < itemCount)
				|| (force)) {
			scrollTo(itemCount, false);
			scrollBar.setScroll(topIndex);
			scrolled = true;
		}
		return scrolled;
	}

	public final boolean isCollapsed() {
		return collapsed;
	}

	public final void toggleCollapsed() {
		setCollapsed(!collapsed, true);
	}

	/**
	 * Posts one idle notice per idle period. The time shown is now minus the timeout, when the
	 * idle period began if checked on time. idleNotified stays set until qualifying activity or
	 * reset clears it.
	 */
	public final int update() {
		int updated = super.update();
		if (updated < 0) {
			return -1;
		}
		if ((!idleNotified) && (itemCount > 0)
				&& (System.currentTimeMillis() - lastActivityTime >= idleTimeout)) {
			long elapsed = System.currentTimeMillis() - idleTimeout;
			String idleStr = Painter.formatTime(elapsed);
			StringBuffer sb = new StringBuffer();
			sb.append("** ").append(Strings.get(Strings.idleSince)).append(" ")
					.append(idleStr);
			addMessageWithStyle(null, -1, sb.toString(), 3, GuiSkin.colorText);
			idleNotified = true;
		}
		return 0;
	}

	public final void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public static void setShowTimestamps(boolean showTimestamps) {
		ChatView2.showTimestamps = showTimestamps;
	}

	/**
	 * Joins the rows of the selected message in order. A space goes between rows unless the
	 * previous row ended in a wrapper hyphen.
	 */
	public final String getSelectedText() {
		String text = "";
		boolean firstItem = true;
		boolean needSpace = false;
		for (int i = 0; i < messages.size(); i++) {
			MessageEntry me = (MessageEntry) messages.elementAt(i);
			if (me.getGroup() != selectedGroup) {
				continue;
			}
			if (!firstItem) {
				if (needSpace) {
					StringBuffer sb = new StringBuffer();
					sb.append(text).append(" ");
					text = sb.toString();
				} else {
					firstItem = false;
				}
			} else {
				firstItem = false;
			}
			needSpace = !me.isHyphenated();
			StringBuffer sb = new StringBuffer();
			sb.append(text).append(me.getText());
			text = sb.toString();
		}
		return text;
	}

	/**
	 * The first row of the selected group carries the sender; it returns null when no row matches.
	 */
	public final String getSelectedLabel() {
		for (int i = 0; i < messages.size(); i++) {
			MessageEntry me = (MessageEntry) messages.elementAt(i);
			if (me.getGroup() == selectedGroup) {
				return me.getSender();
			}
		}
		return null;
	}

	public final int getSelectedId() {
		for (int i = 0; i < messages.size(); i++) {
			MessageEntry me = (MessageEntry) messages.elementAt(i);
			if (me.getGroup() == selectedGroup) {
				return me.getId();
			}
		}
		return -1;
	}

	public final boolean isOverFirstButton(int x, int y) {
		return buttons[0].contains(x, y);
	}

	public final boolean isOverSecondButton(int x, int y) {
		return buttons[1].contains(x, y);
	}

	public final boolean isOverThirdButton(int x, int y) {
		return buttons[2].contains(x, y);
	}

	static {
		// Static defaults. The constructor overrides leftPadding, topPadding and headerOffset for
		// each instance.
		MultiME.classLoaded("cy");
		topPadding = 4;
		headerOffset = 4;
		leftPadding = 5;
		textGap = 12;
		showTimestamps = true;
		tagWidth = 20;
		portraitSize = 10;
		landscapeSize = 58;
		logEnabled = true;
		pendingCount = 0;
	}

	/**
	 * Reapplies the same static defaults as the static initializer.
	 */
	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("cy");
		topPadding = 4;
		headerOffset = 4;
		leftPadding = 5;
		textGap = 12;
		showTimestamps = true;
		tagWidth = 20;
		portraitSize = 10;
		landscapeSize = 58;
		logEnabled = true;
		pendingCount = 0;
	}

	/**
	 * Sets every static value to zero or false; the static defaults are back only after
	 * staticClinitSuperClone runs.
	 */
	public static void staticSuperCleaningRoutine()
	{
		topPadding = 0;
		headerOffset = 0;
		leftPadding = 0;
		textGap = 0;
		showTimestamps = false;
		tagWidth = 0;
		portraitSize = 0;
		landscapeSize = 0;
		logEnabled = false;
		pendingCount = 0;
	}
}
