package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Painter;
import galaxy.Strings;
import multime.MultiME;

public final class ConfirmDialog2 extends Screen {
	/**
	 * Modes and button states. CANCEL_BUTTON shares the value 2 with CONFIRM, but CONFIRM applies
	 * only to pressState.
	 */
	private static final int NO_BUTTONS 		= 0;
	private static final int CANCEL_BUTTON 		= 2;
	private static final int YES_NO_BUTTONS 	= 4;
	
	private static final int CONFIRM	 		= 2;
	private static final int CANCEL	 			= 1;	

	private static final int INPUT			 	= 3;
	
	private boolean tapped;
	
	private long lastCloseTime;
	private long closeDelay = 2000L;
	
	private int buttonState;	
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
	
	private int pressState;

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
	 
	 id = ID of the dialog.
	 dialogHeight = dialog height.
	 game = the game screen.
	 input = an Input object.
	 */
	public ConfirmDialog2(int id, int dialogHeight, GameScreen game, KeyCodes input, Environment env, MessageDialog messageDialog) {
		super(game, input, env);
		
		alternativeCloseDialog = messageDialog;				

		height = dialogHeight;
		
		// dotSize, dotGap and dotSpan are static, so the most recently constructed dialog sets
		// them for every instance. dotSpan must be recomputed after any change to the other two.
		dotSize = GuiSkin.getGuiImage(GuiSkin.slotCursor).getWidth();
		GuiSkin.getGuiImage(GuiSkin.slotCursor).getHeight();
		dotGap = 1;
		
		dotSpan = dotSize * 3 + dotGap * 2;
		
		repaintRequest = true;
		
		iconVisible = GameScreen.iconVisibleDefault;
		
		setPosition(id, dialogHeight);
		
		// Set the icon rectangle.
		if (Widget.icon != null) {
			iconArea.setLocation(Widget.icon.getWidth() + 10, Widget.icon.getHeight() + 10);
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
			noText = Strings.get(Strings.TEXT_CLOSE);
		} else if (mode == YES_NO_BUTTONS) {
			yesText = Strings.get(Strings.TEXT_YES);		
			
			noText = Strings.get(Strings.TEXT_NO);
		} else {
			yesText = noText = null;
		}
	}	
	
	public final void onFocusChanged(boolean lostFocus) {}
	
	public final void setTextSafely(String item) {
		if (item == null) return;
		
		try {
			boolean wasLocked = GameScreen.isInputLocked();
			GameScreen.setInputLocked(false);
			// The input lock is lifted only for the append and then set back to its previous
			// value.
			appendText(item);
			GameScreen.setInputLocked(wasLocked);
		} catch (Exception e) {}
	}
	
	/*
	 Paints the dialog: the frame, the content (painted by the super-class),
	 the animated dots in input mode and the icon.
	 */
	public final int paint(Graphics g) {
		int titleColor = GuiSkin.colorChatBackground;
		
		Border.draw(g, posX, top, width, 21, 15, 15, titleColor);
		
		Border.draw(g, posX, top + 12, width, 32, titleColor);
		
		int ret = super.paint(g);
		
		if (ret == -1) return -1;
		
		GuiSkin.drawChatBubble(g, posX, top, width, height, 12);
		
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
				g.setColor(GuiSkin.colorChatText);
				if (i == dotFrame) {
					GuiSkin.getGuiImage(GuiSkin.slotHighlightBar).draw(g, px, py, 0);
				} else {
					GuiSkin.getGuiImage(GuiSkin.slotCursor).draw(g, px, py, 0);
				}
				
				px += dotSize + dotGap;
			}
		}
		
		// Draw the icon.
		if (iconVisible) {
			Widget.icon.draw(g, posX + width - 16 + 3, top + 16 - 3, 3);
		}
		
		return 0;
	}
	
	/*
	 Helper method. Layouts this dialog.
	 */
	public final void layoutDialog() {
		int contentHeight = height;
		
		// Fit the height to the content.
		if (content != null) {
	 		contentHeight = content.getHeight()			// Height of the content area.
							+ 32 						// The top margin.
							+ Screen.spacing
							;
		}

		// The height only ever shrinks to fit the content. It never grows past the height given at
		// construction.
		if (contentHeight < height) height = contentHeight;
		
		centerOnScreen();
		
		// Set the position of the content.
		top = posY;
		
		posY += 32; 				// The margin top.
		
		limitY = height - 32; 
  
		if (content != null) {
			content.layout(posY, posX, false);
		}
		
		// Set the position of the icon.
		if (iconVisible) {
			// offset is half the spare width of iconArea around the icon, which centers the icon
			// inside the area.
			int offset = (iconArea.getWidth() - Widget.icon.getWidth()) / 2;
			iconArea.moveTo(posX + width - iconArea.getWidth() - 3 + offset, top + 3 - offset);
		}
		
		dotsX = posX + width - 12;
		dotsY = posY + 2;
 	}
	
	/*
	 Centers the dialog on the game screen.
	 */
	public final int centerOnScreen() {
		int startY = posY;
		
		posX = (GameScreen.screenWidth - width) / 2;
		
		posY = GameScreen.centerY(this) - height / 2;
		
		// Returns how far the dialog moved vertically.
		return posY - startY;
	}
	
	/*
	 Hides this component.
	 */
	public final void dismiss() {
		setVisible(false);
	}

	// ************************************* Event processing methods *************************************

	public final int handleInput() {
		// In input mode a pending confirm key is cleared before the confirm check below.
		if (mode == INPUT) {
			if (KeyCodes.isConfirmKey(input.getKey())) input.clear();
		}
		
		// A return of 2 means a button was chosen.
		if (KeyCodes.isConfirmKey(input.getKey())) {
			buttonState = YES_NO_BUTTONS;					
			return 2;
		}
		
		int action;
		
		pressState = CANCEL;
		
		buttonState = NO_BUTTONS;
		
		// Does the super-class process the input?
		action = super.handleInput();
		
		// A -1 from the super-class is reported as 0, meaning nothing was handled.
		if (action == -1) return 0;
			
		// Has a button been selected?
		if (buttonState != NO_BUTTONS) return 2;

		int key = input.getKey();
		
		// While the content is not full, any action is ignored, so Cancel or Menu can still close
		// the dialog.
		if (!content.isFull()) action = 0;
		
		if (action == 0) {
			// Is the closable property enabled?
			if (closable && content != null && !content.isEmpty()) {		
				if (KeyCodes.isCancelKey(key)	
				 || KeyCodes.isMenuKey(key)
				) {
					buttonState = YES_NO_BUTTONS;	
					return 2;
				}
			}
		}
		
		return action;
	}

	public final void onShow() {
		resetState(true);
	}
	
	private void resetState(boolean processInputs) {
		super.onShow();
		
		// Update the label on the buttons.
		if (processInputs) {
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
	 This method overrides the updateCloseTimer() method from the super-class.
	 Once the close delay has passed, a dialog with buttons becomes closable again.
	 Returns 1 if the icon has been tapped in input mode.
	 */
	public final int updateCloseTimer() {
		int ret = super.updateCloseTimer();
		
		if (ret == -1) return -1;
		
		// If necesary, update the "allowClose" flag.
		if (!closable) {
			// Update the flag.
			closable = (mode == CANCEL_BUTTON || mode == YES_NO_BUTTONS) 
										? (System.currentTimeMillis() - lastCloseTime >= this.closeDelay) 
										: false
										;
			
			if (closable) {
				Log.print("allowClose.show cancel");
			}
		}
		
		if (tapped) return 1;
		else return 0;
	}

	/*
	 Makes the play icon visible.
	 */
	public final void enableIcon() {
		iconVisible = true;
	}

	public final int getPressState() {
		return pressState;		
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
		Log.print("fnSetAllowClose, value = " + closable);
		this.closable = closable;
		
		if (!this.closable) {
			lastCloseTime = System.currentTimeMillis(); 
		}
	}	
	
	public final int handlePointer() {
		int posX = pointer.getX();
		int posY = pointer.getY();
		
		// If the play button is visible, check if the user has selected it.
		if (iconVisible && pointer.isPressed() && iconArea.contains(posX, posY)) {
			pointer.consume();
			
			if (mode == INPUT) {
				tapped = true;
			} else {
				// Forward the selection to the input as a key flag.
				input.addFlag(262144);
			}
			
			return 1;
		}
		
		// Does the dialog box contains the point?
		if (Border.contains(this.posX, top, width, height, posX, posY)) {
			super.handlePointer();
		}
		
		// Consume any remaining press.
		if (pointer.isPressed()) pointer.consume();
		
		return 0;
	}

	public final boolean isButtonActive() {
		return (buttonState == CANCEL_BUTTON || buttonState == YES_NO_BUTTONS);
	}
	
	public final boolean isButtonHighlighted() {
		return buttonState == 3 || buttonState == YES_NO_BUTTONS;
	}	

	public final void drawText(String item) {
		if (item == null) return;
		
		// Format the text.
		item = TextFormatter.format(item);
		
		int maxWidth = width - 10 - iconArea.getWidth();
		
		TextStyles.wrapText(item, maxWidth, 1, 3);					
	}
	
	public final void setExpectedInput(String expectedInput) {
		this.expectedInput = expectedInput;
	}
	
	public final boolean checkInput(String item) {
		return Painter.matches(expectedInput, item);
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
					
					+ Markup.build(this.yesText, null, "confirm_yes")
					
					+ "    "

					+ Markup.build(this.noText, null, "confirm_no")

					+ "</td>"
					+ "</tr>"
					+ "</table>";

		// Add the new text.
		setTextSafely(text);

		content.setMode(0);
		// Scrolling by minus the full content height returns the content to its top.
		content.scrollBy(0, -content.getHeight());

		layoutDialog();

		if (fullReset) resetState(false);
		
		// This must come after resetState, which sets closable back to closableDefault. Disabling
		// closing here also restarts the close delay, so the dialog cannot be closed for 2000 ms.
		setClosable(false);
	}

	public final void markConfirmed() {
		pressState		= CONFIRM;
		
		buttonState = YES_NO_BUTTONS;
	}
	
	public final void markCancelled() {
		pressState		= CANCEL;	

		buttonState = YES_NO_BUTTONS;		
	}
	
	public final String getTag() {
		return tag;
	}
	
	public final String getPayload() {
		return payload;
	}
	
	public final boolean isScrollable() {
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
