package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Painter;
import galaxy.Strings;
import multime.MultiME;

public final class ConfirmDialog2 extends Screen {
	/**
	 * Modes, close modes and outcomes. CANCEL_BUTTON shares the value 2 with CONFIRM, but CONFIRM
	 * applies only to outcome.
	 */
	private static final int NO_BUTTONS 		= 0;
	private static final int CANCEL_BUTTON 		= 2;
	private static final int YES_NO_BUTTONS 	= 4;
	
	private static final int CONFIRM	 		= 2;
	private static final int CANCEL	 			= 1;	

	private static final int INPUT			 	= 3;
	
	private boolean tapped;
	
	private long closeBlockedAt;
	private long closeDelay = 2000L;
	
	private int closeMode;	
	private int resultCode;

	private String yesText;
	private String noText;

	private Screen nextScreen;
	private String expectedInput;
	
	private boolean iconVisible = true;
	
	private boolean ready;

	private int mode;
	
	private static int dotSize;
	private static int dotGap;
	
	private static int dotSpan;
	private int dotFrame = 0;
	
	private long lastFrameTime = 0;
	private long frameInterval = 250L;
	
	private int dotsX;
	private int dotsY;
	
	private int outcome;

	private Object parent;
	
	private boolean closable = true;
	private boolean closableDefault = true;
	
	private String title;
	private String payload;
	private String tag;
	
	static {
		MultiME.classLoaded("br");
		dotSize = 8;
		dotGap = 4;
		dotSpan = dotSize * 3 + dotGap * 2;
	}
	
	/*
	 Initializes a confirmation dialog box.
	 
	 top = top of the dialog.
	 dialogHeight = dialog height.
	 game = the game screen.
	 input = an Input object.
	 */
	public ConfirmDialog2(int top, int dialogHeight, GameScreen game, KeyInput input, Pointer pointer, Dialog bar) {
		super(game, input, pointer);
		
		dialog = bar;				

		height = dialogHeight;
		
		// dotSize, dotGap and dotSpan are static, so the most recently constructed dialog sets
		// them for every instance. dotSpan must be recomputed after any change to the other two.
		dotSize = GuiResources.getSprite(GuiResources.spriteDot).getWidth();
		dotGap = 1;
		
		dotSpan = dotSize * 3 + dotGap * 2;
		
		focusable = true;
		
		iconVisible = GameScreen.iconVisibleDefault;
		
		setPosition(top, dialogHeight);
		
		// Set the icon rectangle.
		if (Assets.icon != null) {
			scrollBar.setSize(Assets.icon.getWidth() + 10, Assets.icon.getHeight() + 10);
		}		
		
		ready = false;
	}
	
	public final void setNextScreen(Screen nextScreen) {
		this.nextScreen = nextScreen;
	}
	
	public final Screen getNextScreen() {
		return this.nextScreen;
	}
	
	public final void updateLabels() {
		if (mode == CANCEL_BUTTON) {
			yesText = "OK";
			noText = Strings.get(Strings.CANCEL);
		} else if (mode == YES_NO_BUTTONS) {
			yesText = Strings.get(Strings.YES);		
			
			noText = Strings.get(Strings.NO);
		} else {
			yesText = noText = null;
		}
	}	
	
	public final void onFocusChanged(boolean lostFocus) {}
	
	public final void setTextSafely(String html) {
		if (html == null) return;
		
		boolean wasLocked = GameScreen.isInputLocked();
		try {
			GameScreen.setInputLocked(false);
			// The input lock is lifted only for the append and then set back to its previous
			// value, also when the append throws.
			setText(html);
			GameScreen.setInputLocked(wasLocked);
		} catch (Exception e) {
			GameScreen.setInputLocked(wasLocked);
		}
	}
	
	/*
	 Paints the dialog: the frame, the content (painted by the super-class),
	 the animated dots in input mode and the icon.
	 */
	public final int paint(Graphics g) {
		int titleColor = GuiResources.colorChatBackground;
		
		Rect.fillRoundRect(g, x, y, width, 21, 15, 15, titleColor);
		
		Rect.fillRect(g, x, y + 12, width, 32, titleColor);
		
		if (super.paint(g) == -1) return -1;
		
		GuiResources.drawTitleBar(g, x, y, width, height, 12);
		
		if (mode == INPUT) {
			// Drawing starts dotSpan left of dotsX. With the static defaults that is 8*3 + 4*2 =
			// 32 pixels.
			int px = dotsX - dotSpan;
			int py = dotsY;

			// Update the current frame.
			if (System.currentTimeMillis() - lastFrameTime >= frameInterval) {		
				// dotFrame cycles 0, 1, 2, 3, while the loop below counts dots 1 to 3, so frame 0
				// highlights no dot. At 250 ms per frame, a full cycle takes one second.
				dotFrame = (++dotFrame % 4);
	
				lastFrameTime = System.currentTimeMillis();
			}
			
			// Draw the dots.
			for (int i = 1 ; i <= 3 ; i++) {
				g.setColor(GuiResources.colorOutline);
				if (i == dotFrame) {
					GuiResources.getSprite(GuiResources.spriteDotActive).draw(g, px, py, 0);
				} else {
					GuiResources.getSprite(GuiResources.spriteDot).draw(g, px, py, 0);
				}
				
				px += dotSize + dotGap;
			}
		}
		
		// Draw the icon.
		if (iconVisible) {
			Assets.icon.draw(g, x + width - 16 + 3, y + 16 - 3, 3);
		}
		
		return 0;
	}
	
	/*
	 Helper method. Layouts this dialog.
	 */
	public final void layout() {
		int newHeight = height;
		
		// Fit the height to the content.
		if (content != null) {
	 		newHeight = content.getHeight()			// Height of the content area.
							+ 32 						// The top margin.
							+ Screen.margin
							;
		}

		// The height only ever shrinks to fit the content. It never grows past the height given at
		// construction.
		if (newHeight < height) height = newHeight;
		
		layoutCentered();
		
		// Set the position of the content.
		y = contentY;
		
		contentY += 32; 				// The margin top.
		
		bodyHeight = height - 32; 
  
		if (content != null) {
			content.layoutAt(contentY, x, false);
		}
		
		// Set the position of the icon.
		if (iconVisible) {
			// offset is half the spare width of scrollBar (the icon area) around the icon, which
			// centers the icon inside the area.
			int offset = (scrollBar.getWidth() - Assets.icon.getWidth()) / 2;
			scrollBar.moveTo(x + width - scrollBar.getWidth() - 3 + offset, y + 3 - offset);
		}
		
		dotsX = x + width - 12;
		dotsY = contentY + 2;
 	}
	
	/*
	 Centers the dialog on the game screen.
	 */
	public final int layoutCentered() {
		int startY = contentY;
		
		x = (GameScreen.screenWidth - width) / 2;
		
		contentY = GameScreen.centerY(this) - height / 2;
		
		// Returns how far the dialog moved vertically.
		return contentY - startY;
	}
	
	/*
	 Hides this component.
	 */
	public final void dismiss() {
		setActive(false);
	}

	// ************************************* Event processing methods *************************************

	public final int handleInput() {
		// In input mode a pending confirm key is cleared before the confirm check below.
		if (mode == INPUT) {
			if (KeyInput.isCloseKey(input.getKey())) input.clear();
		}
		
		// A return of 2 means a button was chosen.
		if (KeyInput.isCloseKey(input.getKey())) {
			closeMode = YES_NO_BUTTONS;					
			return 2;
		}
		
		int action;
		
		outcome = CANCEL;
		
		closeMode = NO_BUTTONS;
		
		// Does the super-class process the input?
		action = super.handleInput();
		
		// A -1 from the super-class is reported as 0, meaning nothing was handled.
		if (action == -1) return 0;
			
		// Has a button been selected?
		if (closeMode != NO_BUTTONS) return 2;

		int key = input.getKey();
		
		// While the content is not full, any action is ignored, so Cancel or Menu can still close
		// the dialog.
		if (content != null && !content.isScrolling()) action = 0;
		
		if (action == 0) {
			// Is the closable property enabled?
			if (closable && content != null && !content.isActive()) {		
				if (KeyInput.isBackKey(key)	
				 || KeyInput.isMenuKey(key)
				) {
					closeMode = YES_NO_BUTTONS;	
					return 2;
				}
			}
		}
		
		return action;
	}

	public final void reset() {
		resetState(true);
	}
	
	private void resetState(boolean refreshLabels) {
		super.reset();
		
		// Update the label on the buttons.
		if (refreshLabels) {
			updateLabels();

			// Remove any "closability" from the dialog.
			if (mode == YES_NO_BUTTONS) {
				closable = false;
			}			
		}
		
		if (mode == INPUT) {
			iconVisible = false;
		}
		
		// If the default is false, this also restarts the close delay timer.
		setClosable(closableDefault);
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final int getMode() {
		return mode;
	}
	
	public final void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public final int getResultCode() {
		return this.resultCode;
	}

	/*
	 This method overrides the updateCloseState() method from the super-class.
	 Once the close delay has passed, a dialog with buttons becomes closable again.
	 Returns 1 if the icon has been tapped in input mode.
	 */
	public final int updateCloseState() {
		if (super.updateCloseState() == -1) return -1;
		
		// If necessary, update the closable flag.
		if (!closable) {
			// Update the flag.
			closable = (mode == CANCEL_BUTTON || mode == YES_NO_BUTTONS) 
										? (System.currentTimeMillis() - closeBlockedAt >= this.closeDelay) 
										: false
										;
			
			if (closable) {
				Log.sout("allowClose.show cancel");
			}
		}
		
		// A tap is reported once.
		if (tapped) {
			tapped = false;
			return 1;
		}
		else return 0;
	}

	/*
	 Makes the play icon visible.
	 */
	public final void enableIcon() {
		iconVisible = true;
	}

	public final int getOutcome() {
		return outcome;		
	}  
	
	public final ConfirmDialog2 getRootDialog() {
		ConfirmDialog2 ret;
		Object obj;

		ret = null;
		
		obj = parent;
		
		// Walks up the parent chain for as long as the parents are dialogs of this class and
		// returns the outermost one. Returns null if the direct parent is not one, and never
		// returns this dialog itself.
		while (obj != null && obj instanceof ConfirmDialog2) {
			ret = (ConfirmDialog2) obj;
			
			obj = ret.parent;
		}
		
		return ret;
	}
	
	public final Object getParent() {
		return parent;
	}

	public final void setParent(Object parent) {
		this.parent = parent;
	}

	public final void setClosableDefault(boolean closableDefault) {
		this.closableDefault = closableDefault;
	}

	/*
	 Sets whether the dialog can be closed. When closing is disabled,
	 the close delay starts counting from now.
	 */
	public final void setClosable(boolean closable) {
		Log.sout("fnSetAllowClose, value = " + closable);
		this.closable = closable;
		
		if (!this.closable) {
			closeBlockedAt = System.currentTimeMillis(); 
		}
	}	
	
	public final int handlePointer() {
		int posX = pointer.getX();
		int posY = pointer.getY();
		
		// If the play button is visible, check if the user has selected it.
		if (iconVisible && pointer.isPressed() && scrollBar.contains(posX, posY)) {
			pointer.consume();
			
			if (mode == INPUT) {
				tapped = true;
			} else {
				// Forward the selection to the input as a key flag.
				input.addFlag(KeyInput.SOFT_RIGHT);
			}
			
			return 1;
		}
		
		// Does the dialog box contains the point?
		if (Rect.contains(this.x, y, width, height, posX, posY)) {
			super.handlePointer();
		}
		
		// Consume any remaining press.
		if (pointer.isPressed()) pointer.consume();
		
		return 0;
	}

	public final boolean isClosing() {
		return (closeMode == CANCEL_BUTTON || closeMode == YES_NO_BUTTONS);
	}
	
	public final boolean isFinishing() {
		return closeMode == 3 || closeMode == YES_NO_BUTTONS;
	}	

	public final void drawText(String text) {
		if (text == null) return;
		
		// Format the text.
		text = TextStyle.normalize(text);
		
		int maxWidth = width - 10 - scrollBar.getWidth();
		
		FontRegistry.wrapText(text, maxWidth, 1, 3);					
	}
	
	public final void setExpectedInput(String expectedInput) {
		this.expectedInput = expectedInput;
	}
	
	public final boolean checkInput(String text) {
		return Painter.matches(expectedInput, text);
	}
	
	public final void showConfirm(String title, String yesText, String noText, String payload, String tag, boolean fullReset) {
		this.mode = YES_NO_BUTTONS;

		this.title = title;
		this.payload = payload;
		this.tag = tag;
		
		this.yesText = yesText;
		this.noText = noText;

		// If either label is null, both are replaced by the localized Yes/No texts, including one
		// that was passed in.
		if (this.yesText == null || this.noText == null) {
			updateLabels();
		}
		
		String text = this.title;
		
		text += "<br>"
				  + "<space h=\"30%\" />"
					+ "<table align=\"center\">" 
					+ "<tr>" 
					+ "<td w=\"100%\">"
					
					+ Html.format(this.yesText, null, "confirm_yes")
					
					+ "    "

					+ Html.format(this.noText, null, "confirm_no")

					+ "</td>"
					+ "</tr>"
					+ "</table>";

		// Add the new text.
		setTextSafely(text);

		content.scrollTo(0);
		// Scrolling by minus the full content height returns the content to its top.
		content.setPosition(0, -content.getHeight());

		layout();

		if (fullReset) resetState(false);
		
		// This must come after resetState, which sets closable back to closableDefault. Disabling
		// closing here also restarts the close delay, so the dialog cannot be closed for 2000 ms.
		setClosable(false);
	}

	public final void markConfirmed() {
		outcome		= CONFIRM;
		
		closeMode = YES_NO_BUTTONS;
	}
	
	public final void markCancelled() {
		outcome		= CANCEL;	

		closeMode = YES_NO_BUTTONS;		
	}
	
	public final String getTag() {
		return tag;
	}
	
	public final String getPayload() {
		return payload;
	}
	
	public final boolean isCancellable() {
		return false;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("br");
		dotSize = 8;
		dotGap = 4;		
		dotSpan = dotSize * 3 + dotGap * 2;		
	}

	public static void staticSuperCleaningRoutine() {
		dotSize = 0;
		dotGap = 0;
		dotSpan = 0;
	}

}
