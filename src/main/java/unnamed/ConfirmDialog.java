/*
 * Runs a modal message box inside the base Screen: it sizes itself to its content, centers on
 * screen, draws a title bar, an optional icon and, for button type 3, a three-dot waiting
 * animation, and drives the shared MessageBar soft-key labels. showConfirm builds a two-button
 * HTML body, lays it out and blocks closing; updateCloseState lifts that block once
 * closeDelayMillis has passed, for button types 2 and 4 only. Input and pointer handlers record a
 * closeMode and outcome that callers read through isClosing, isFinishing and getOutcome.
 */
package unnamed;

import galaxy.Midlet;
import galaxy.ProgressTracker;
import galaxy.ResourceIds;
import galaxy.Texts;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ConfirmDialog extends Screen {
	private int resultCode;
	private boolean showIcon;
	private Screen owner;
	/**
	 * When false, processInput will not close on confirm or accept, and the message bar shows only
	 * the second label, or none for type 4.
	 */
	private boolean allowClose;
	/**
	 * Time of the last setAllowClose(false); updateCloseState measures closeDelayMillis from here.
	 */
	private long closeBlockedAt;
	private long closeDelayMillis;
	private boolean defaultAllowClose;
	private String firstButtonText;
	private String secondButtonText;
	/**
	 * Selects the preset: 2 gives OK/Back, 3 the waiting animation, 4 Yes/No as HTML buttons;
	 * other values clear the labels.
	 */
	private int buttonType;
	private Object parent;
	/**
	 * 1 after cancel or ordinary input, 2 after finish.
	 */
	private int outcome;
	private String message;
	/**
	 * 0 means still open; 2 counts as closing, 3 as finishing, 4 as both.
	 */
	private int closeMode;
	private static int dotWidth;
	private static int dotHeight;
	private static int dotGap;
	/**
	 * Total width of the three dots with two gaps: 3 * 8 + 2 * 4 = 32 px.
	 */
	private static int dotsWidth;
	/**
	 * Cycles 0 to 3; frame i fills dot i, so frame 0 shows all three dots as outlines.
	 */
	private int animFrame;
	private long lastFrameTime;
	private long frameDelayMillis;
	private String keyword;
	private int dotsX;
	private String detailText;
	private boolean initialized;
	private int dotsY;
	private String footerText;

	public ConfirmDialog(int top, int height, ProgressTracker progress, Keys keys, Container2 container,
			MessageBar messageBar) {
		super(progress, keys, container);
		this.closeDelayMillis = 2000;
		this.allowClose = true;
		this.defaultAllowClose = true;
		this.showIcon = true;
		this.animFrame = 0;
		this.lastFrameTime = 0;
		this.frameDelayMillis = 250;
		this.messageBar = messageBar;
		this.height = height;
		ConfirmDialog.dotWidth = 8;
		ConfirmDialog.dotHeight = 4;
		ConfirmDialog.dotGap = 4;
		ConfirmDialog.dotsWidth = 3 * ConfirmDialog.dotWidth + 2
				* ConfirmDialog.dotGap;
		this.active = true;
		this.showIcon = ProgressTracker.iconsEnabled;
		// Called before initialized is set, so any showButtons or setAllowClose reached from here
		// leaves the message bar alone.
		this.setBounds(top, height);
		// The icon's hit box is the icon plus 10 px each way; layoutDialog later centers the icon
		// in this box.
		if (Widget2.chatIcon != null) {
			this.titleBounds
					.setSize(Widget2.chatIcon.getWidth() + 10,
							Widget2.chatIcon.getHeight() + 10);
		}

		this.initialized = true;
	}

	public void setOwner(Screen owner) {
		this.owner = owner;
	}

	public Screen getOwner() {
		return this.owner;
	}

	/**
	 * Fills in the default labels for the current button type; any other type clears both.
	 */
	public void updateButtonLabels() {
		if (this.buttonType == 2) {
			this.firstButtonText = "OK";
			this.secondButtonText = Texts.get(Texts.BACK);
		} else if (this.buttonType == 4) {
			this.firstButtonText = Texts.get(Texts.YES);
			this.secondButtonText = Texts.get(Texts.NO);
		} else {
			this.secondButtonText = null;
			this.firstButtonText = null;
		}
	}

	/**
	 * Does nothing before the constructor finishes, while the dialog is hidden, or while
	 * ProgressTracker is locked unless force is true.
	 */
	public void showButtons(boolean force) {
		if (!this.initialized) {
			return;
		}
		if (!force && ProgressTracker.isLocked()) {
			return;
		}
		if (!this.visible) {
			return;
		}
		Midlet.sout("msgbox.show buttons");
		// Type 4 keeps the bar empty because its choices are the HTML buttons that showConfirm
		// builds.
		if (this.buttonType == 4) {
			this.messageBar.setText(null, null);
		} else {
			this.messageBar.setText(this.firstButtonText, this.secondButtonText);
		}
	}

	public void showHtml(String html) {
		if (html == null) {
			return;
		}
		boolean silent = ProgressTracker.isSilent();
		try {
			// appendHtml runs with silent mode off, and the previous setting is restored
			// afterwards, also when it throws. Exceptions are dropped.
			ProgressTracker.setSilent(false);
			this.appendHtml(html);
			ProgressTracker.setSilent(silent);
		} catch (Exception e) {
			ProgressTracker.setSilent(silent);
		}
	}

	public int paintDialog(Graphics graphics) {
		int color = SkinResources.colorChatBackground;
		Bounds.fillRoundRect(graphics, this.left, this.titleY, this.width,
				SkinResources.getBarHeight() * 2 / 3, 12, 12, color);
		Bounds.fillRect(graphics, this.left, this.titleY + 10, this.width,
				SkinResources.getBarHeight(), color);
		// When the base class returns -1, nothing else is drawn and -1 is passed on.
		if (super.paintDialog(graphics) == -1) {
			return -1;
		}
		SkinResources.drawPanel(graphics, this.left, this.titleY, this.width,
				this.height, 0);
		if (this.buttonType == 3) {
			if (System.currentTimeMillis() - this.lastFrameTime >= this.frameDelayMillis) {
				// The frame advances once per frameDelayMillis, giving a full cycle 0, 1, 2, 3, 0
				// every second at 250 ms.
				this.animFrame = ++this.animFrame % 4;
				this.lastFrameTime = System.currentTimeMillis();
			}
			int dotY = this.dotsY;
			// Dots start 32 px left of dotsX and step 12 px, at offsets -32, -20 and -8, so the
			// last one ends exactly at dotsX.
			int x = this.dotsX - dotsWidth;
			for (int i = 1; i <= 3; ++i) {
				graphics.setColor(SkinResources.colorOutline);
				if (i == this.animFrame) {
					graphics.fillRect(x, dotY, dotWidth + 1, dotHeight + 1);
				} else {
					graphics.drawRect(x, dotY, dotWidth, dotHeight);
				}
				x += dotWidth + dotGap;
			}
		}
		if (this.showIcon) {
			Widget2.chatIcon.draw(graphics, this.left + this.width
					- SkinResources.getBarHeight() / 2 + 2, this.titleY
					+ SkinResources.getBarHeight() / 2 - 2, 3);
		}
		return 0;
	}

	/**
	 * Shrinks the height to fit the content but never grows it, re-centers, then moves top below
	 * the title bar so that top and contentHeight describe the body.
	 */
	public void layoutDialog() {
		int height = this.height;
		if (this.content != null) {
			int totalMargin = 2 * Screen.margin;
			height = this.content.getHeight() + SkinResources.getBarHeight()
					+ totalMargin;
		}
		// Example: a height of 200 with a 100 px content, a 20 px bar and a margin of 4 becomes
		// 100 + 20 + 8 = 128.
		if (height < this.height) {
			this.height = height;
		}
		this.centerVertically();
		// Runs after centering, so titleY is the centered top edge and the body starts one bar
		// height below it.
		this.titleY = this.top;
		this.top += SkinResources.getBarHeight();
		this.contentHeight = this.height - SkinResources.getBarHeight();
		if (this.content != null) {
			int contentY = this.top + Screen.margin;
			this.content.layoutAt(contentY, this.left, false);
		}
		if (this.showIcon) {
			int iconOffset = (this.titleBounds.getWidth() - Widget2.chatIcon
					.getWidth()) / 2;
			this.titleBounds
					.setPosition(this.left + this.width
							- this.titleBounds.getWidth() - 2 + iconOffset,
							this.titleY + 2 - iconOffset);
		}
		// The dot animation is right-aligned 10 px in from the right edge and centered vertically
		// in the body.
		this.dotsX = this.left + this.width - 10;
		this.dotsY = this.top + (this.contentHeight - dotHeight) / 2;
	}

	/**
	 * Centers horizontally on screenWidth and vertically around getCenterY, and returns how far
	 * top moved.
	 */
	public int centerVertically() {
		int oldTop = this.top;
		this.left = (ProgressTracker.screenWidth - this.width) / 2;
		this.top = ProgressTracker.getCenterY(this) - this.height / 2;
		return this.top - oldTop;
	}

	public void reset() {
		this.setActive(false);
	}

	public int processInput() {
		int inputResult;
		// The waiting animation swallows the cancel key.
		if (this.buttonType == 3 && Keys.isCancel(this.input.getKey())) {
			// Clearing the key stops the cancel check below from closing a waiting dialog.
			this.input.clear();
		}
		// Cancel sets closeMode 4 and returns 2.
		if (Keys.isCancel(this.input.getKey())) {
			this.closeMode = 4;
			return 2;
		}
		// Reset before the base class handles input; a close mode set there makes this return 2.
		this.outcome = 1;
		this.closeMode = 0;
		// -1 from the base class is reported as 0, meaning nothing happened.
		if ((inputResult = super.processInput()) == -1) {
			return 0;
		}
		if (this.closeMode != 0) {
			return 2;
		}
		int keyCode = this.input.getKey();
		// While the content is not scrolled to its end, the base result is forced to 0, so confirm
		// keys can still close.
		if (this.content != null && !this.content.isAtEnd()) {
			inputResult = 0;
		}
		// Confirm or accept closes only when closing is allowed and the content cannot scroll.
		if ((inputResult == 0) && this.allowClose
				&& this.content != null
				&& !this.content.isScrollable()
				&& (Keys.isConfirm(keyCode) || Keys.isAccept(keyCode))) {
			this.closeMode = 4;
			return 2;
		}
		return inputResult;

	}

	public void onOpen() {
		this.openDialog(true);
	}

	/**
	 * Label refresh is skipped when reopening from showConfirm so that its custom labels survive.
	 */
	private void openDialog(boolean refreshLabels) {
		super.onOpen();
		if (refreshLabels) {
			this.updateButtonLabels();
			if (this.buttonType == 4) {
				this.allowClose = false;
			}
		}
		if (this.buttonType == 3) {
			this.showIcon = false;
		}
		// Applies the default, which also redraws the bar or restarts the close delay; showConfirm
		// overrides it afterwards.
		this.setAllowClose(this.defaultAllowClose);
	}

	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}

	public int getButtonType() {
		return this.buttonType;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	/**
	 * Only types 2 and 4 ever unblock. Example: after setAllowClose(false), a call 1500 ms later
	 * stays blocked and one at 2000 ms allows closing and shows the buttons.
	 */
	public int updateCloseState() {
		if (super.updateCloseState() == -1) {
			return -1;
		}
		if (!this.allowClose) {
			this.allowClose = this.buttonType == 2
					|| this.buttonType == 4;
			this.allowClose &= System.currentTimeMillis() - this.closeBlockedAt >= this.closeDelayMillis;
			if (this.allowClose) {
				Midlet.sout("allowClose.show cancel");
				this.showButtons(false);
			}
		}
		return 0;
	}

	public int getOutcome() {
		return this.outcome;
	}

	/**
	 * Follows parent links while they are ConfirmDialogs and returns the last one reached, or null
	 * when the direct parent is not one.
	 */
	public ConfirmDialog getRootDialog() {
		ConfirmDialog result = null;
		Object o = this.parent;
		while (o != null && o instanceof ConfirmDialog) {
			result = (ConfirmDialog) o;
			o = result.parent;
		}
		return result;
	}

	public Object getParent() {
		return this.parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	public void setDefaultAllowClose(boolean allow) {
		this.defaultAllowClose = allow;
	}

	/**
	 * Allowing close shows the buttons; blocking it clears the first label, keeps the second for
	 * types other than 4, and restarts the delay timer.
	 */
	public void setAllowClose(boolean allow) {
		Midlet.sout(new StringBuffer()
				.append("fnSetAllowClose, value = ")
				.append(allow).toString());
		this.allowClose = allow;
		if (this.allowClose) {
			this.showButtons(false);
			return;
		}
		// The bar is only changed after construction and while ProgressTracker is unlocked; the
		// timestamp is updated either way.
		if (this.initialized && !ProgressTracker.isLocked()) {

			if (this.buttonType == 4) {
				this.messageBar.setText(null, null);
			} else {
				this.messageBar.setText(null, this.secondButtonText);
			}
		}
		this.closeBlockedAt = System.currentTimeMillis();
	}

	public int handlePointer() {
		int y;
		int x;
		x = this.pointer.getX();
		y = this.pointer.getY();
		// A press on the icon is consumed and turned into an input flag, returning 1 before the
		// body sees it.
		if (this.showIcon && this.pointer.isPressed()
				&& this.titleBounds.contains(x, y)) {
			this.pointer.consume();
			this.input.addFlag(262144);
			return 1;
		}
		// Only pointer positions inside the dialog rectangle reach the base handler.
		if (Bounds.contains(this.left, this.titleY, this.width, this.height, x,
				y)) {
			super.handlePointer();
		}
		// A press is consumed even outside the dialog.
		if (this.pointer.isPressed()) {
			this.pointer.consume();
		}
		return 0;
	}

	public boolean isClosing() {
		// finish and cancel both set closeMode 4, which counts as both closing and finishing.
		// outcome tells them apart: 2 means finished, 1 means cancelled.
		if (this.closeMode == 2 || this.closeMode == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Finishing covers closeMode 3 and 4; closeMode 2 closes without finishing.
	 */
	public boolean isFinishing() {
		if (this.closeMode == 3 || this.closeMode == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Title text is drawn in the width left after a 10 px margin and the icon box.
	 */
	public void drawTitle(String title) {
		if (title == null) {
			return;
		}
		TextRenderer.drawText(TextUtil.normalize(title), this.width - 10
				- this.titleBounds.getWidth(), 1, 3);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean matchesKeyword(String text) {
		return ResourceIds.matches(this.keyword, text);
	}

	/**
	 * Type 4 dialog: the message, a vertical spacer, then two centered HTML buttons with the ids
	 * confirm_yes and confirm_no.
	 */
	public void showConfirm(String content, String firstButton,
			String secondButton, String detail, String footer, boolean open) {
		this.buttonType = 4;
		this.message = content;
		this.detailText = detail;
		this.footerText = footer;
		this.firstButtonText = firstButton;
		this.secondButtonText = secondButton;
		// If either label is missing, both are replaced by the default Yes and No.
		if (this.firstButtonText == null || this.secondButtonText == null) {
			this.updateButtonLabels();
		}
		String html = new StringBuffer().append(this.message)
				.append("<br><space h=\"30%\" /><table align=\"center\"><tr><td w=\"100%\">")
				.toString();
		html = new StringBuffer().append(html)
				.append(HtmlBuilder.button(this.firstButtonText, null, "confirm_yes"))
				.toString();
		html = new StringBuffer().append(html).append("    ").toString();
		html = new StringBuffer()
				.append(html)
				.append(HtmlBuilder.button(this.secondButtonText, null, "confirm_no"))
				.toString();
		html = new StringBuffer().append(html).append("</td></tr></table>")
				.toString();
		this.showHtml(html);
		// The content is scrolled to the top and placed at minus its own height before
		// layoutDialog positions it.
		this.content.scrollTo(0);
		this.content.setPosition(0, -this.content.getHeight());
		this.layoutDialog();
		if (open) {
			this.openDialog(false);
		}
		// Runs last, so the dialog always starts blocked and can close only after
		// closeDelayMillis.
		this.setAllowClose(false);
	}

	/**
	 * Both finish and cancel end the dialog; only outcome tells them apart.
	 */
	public void finish() {
		this.outcome = 2;
		this.closeMode = 4;
	}

	public void cancel() {
		this.outcome = 1;
		this.closeMode = 4;
	}

	public String getFooterText() {
		return this.footerText;
	}

	public String getDetailText() {
		return this.detailText;
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	static {
		// The static block and staticClinitSuperClone set the same dot sizes; the constructor sets
		// them again.
		MultiME.classLoaded("ae");
		ConfirmDialog.dotWidth = 8;
		ConfirmDialog.dotHeight = 4;
		ConfirmDialog.dotGap = 4;
		ConfirmDialog.dotsWidth = 3 * ConfirmDialog.dotWidth + 2
				* ConfirmDialog.dotGap;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ae");
		ConfirmDialog.dotWidth = 8;
		ConfirmDialog.dotHeight = 4;
		ConfirmDialog.dotGap = 4;
		ConfirmDialog.dotsWidth = 3 * ConfirmDialog.dotWidth + 2
				* ConfirmDialog.dotGap;
	}

	/**
	 * Zeroes the dot sizes; paintDialog then draws zero-sized dots until a constructor or
	 * staticClinitSuperClone restores them.
	 */
	public static void staticSuperCleaningRoutine() {
		ConfirmDialog.dotHeight = ConfirmDialog.dotWidth = ConfirmDialog.dotGap = ConfirmDialog.dotsWidth = 0;

	}
}
