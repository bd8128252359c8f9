/*
 * A TextBox that collects text for a ResultHandler. open stores the handler and tag, offers paste
 * only while GameScreen.pasteText is non-empty, and shows the box. commandAction only records a
 * result code, and notifyHandler later passes it to the handler with the current string and tag.
 * The text is delivered only when notifyHandler is polled, not from the command callback. The
 * insert command saves the caret so that a later insertText can place text there.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Strings;
import multime.FakeDisplay;
import multime.MultiME;

public final class InputBox extends TextBox implements CommandListener {
	private Command okCommand, cancelCommand, insertCommand, pasteCommand;
	private Displayable returnScreen;
	
	private ResultHandler handler;
	private int handlerTag;
	
	private int result;
	
	private int caretPos = -1;

	static {
		MultiME.classLoaded("do");
	}
		
	public InputBox(FakeDisplay display, Displayable returnScreen) {
		// The box starts with a 255-character limit and no constraints until configure replaces
		// them.
		super(null, null, 255, 0);
		
		this.returnScreen = returnScreen;
		
		okCommand = new Command("OK", Command.OK, 1);
		insertCommand = new Command(Strings.get(Strings.INSERT), Command.ITEM, 2);
		cancelCommand = new Command(Strings.get(Strings.CANCEL), Command.CANCEL, 3);
		pasteCommand = new Command(Strings.get(Strings.PASTE), Command.ITEM, 4);
		
		addCommand(okCommand);
		addCommand(cancelCommand);
		
		setCommandListener(this);
	}
	
	public void configure(String title, String content, int maxSize, int constraints) {
		try {
			if (title == null)
				title = "";
			
			if (content == null) {
				content = "";
			} else {
	        	// For example, maxSize 10 with 14 characters of content sets the limit to 14, so
	        	// setString is given text that fits.
	        	if (content.length() > maxSize) // grow the limit to fit the given content
	        		maxSize = content.length();
			}
			setMaxSize(maxSize);
			
			setTitle(title);
			setString(content);
			setConstraints(constraints);
		} catch (Exception ex) {
		}
	}
	
	public Displayable getReturnScreen() {
		return returnScreen;
	}
	
	public void insertText(String content) {
		insertAt(content, false);
	}
	
	private void insertAt(String content, boolean useLiveCaret) {
		// A caretPos of -1, which open sets, puts inserted text at the start.
		int pos = caretPos < 0 ? 0 : caretPos;
		if (useLiveCaret)
			pos = getCaretPosition();
		
		try {
			insert(content, pos);
		} catch (Exception ex) {
		}
	}
	
	public void setInsertVisible(boolean visible) {
		try {
			if (visible)
				addCommand(insertCommand);
			else
				removeCommand(insertCommand);
		} catch (Exception ex) {
		}
	}
	
	public void open(ResultHandler handler, int tag) {
		this.handler = handler;
		this.handlerTag = tag;
		
		// Paste is offered only while GameScreen.pasteText is non-empty.
		if (GameScreen.pasteText.length() > 0)
			addCommand(pasteCommand);	
		else
			removeCommand(pasteCommand);
		
		GameScreen.show(this);
		caretPos = -1;
	}
	
	public void openWith(ResultHandler handler) {
		// The tag from the previous open is reused.
		open(handler, handlerTag);
	}
	
	public void reopen() {
		open(handler, handlerTag);
	}
		
	// result codes: 1 ok, 2 insert, 3 cancel, 4 no handler
	public void commandAction(Command c, Displayable d) {
		// MultiME may handle the command first, in which case no result is recorded.
		if (MultiME.previewCommandAction(this, c, d))
			return;
		
		try {
			if (handler == null) {
				Log.sout("textbox handler is NULL");
				result = 4;
				return;
			}
			
			if (c == okCommand) {
				result = 1;
			} else if (c == insertCommand) {
				result = 2;
				// The caret is saved here because it is needed after the box returns to text
				// entry, when insertText runs.
				caretPos = getCaretPosition();
			} else if (c == cancelCommand) {
				result = 3;
			} else if (c == pasteCommand) {
				// Paste never sets result, so it stays in the box and notifyHandler has nothing
				// new to deliver.
				String clip = GameScreen.pasteText;
				if (clip == null || clip.length() == 0)
					return;
				
				String current = getString();
		    	// cut the clip so that it fits into the remaining space
		    	int newLength = current.length() + clip.length();
		    	
		    	if (newLength > this.getMaxSize()) {
		    		// For example, a limit of 20 with 15 characters present and an 8-character
		    		// clip gives 23, so the clip is cut to 5 characters.
		    		clip = clip.substring(0, clip.length() - (newLength - this.getMaxSize()));
		    	}
		    	
		    	// Paste uses the live caret, unlike insertText, which uses the caret saved by the
		    	// insert command.
		    	insertAt(clip, true);				
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Returns false if no result is pending; otherwise delivers it once (when a handler is set)
	 * and clears it to 0.
	 */
	public boolean notifyHandler() {
		if (result == 0)
			return false;
		
		if (handler != null)
			handler.handleResult(getString(), result, handlerTag);
		result = 0;
		
		return true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("do");
	}
	
	public static void staticSuperCleaningRoutine() {
	}
}
