/*
 * A row control that shows a label, scrolling it sideways when it is too long, and a cycling
 * option at its right edge, drawn as text or as an image. setBounds reserves room for the widest
 * text option, or 20 px in image mode, and gives what is left to the label as maxWidth. clipText
 * cuts the label from the scroll offset so that it fits. Each tick advances the offset by one
 * character every scrollDelay ms while text overflows, then pauses about 2 s and returns to the
 * start. handleKeys and nextOption cycle the option index with wraparound.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class TextCarousel extends Control {
	private String text;
	private String visibleText;
	private String[] options;
	private int optionCount;
	
	private int index;

	private int maxWidth = 170;
	private boolean moreText;
	
	private long lastScrollTime;
	private long scrollDelay = 250;
	
	private boolean textMode;
	
	private Image[] images;
	
	private int tag;

	static {
		MultiME.classLoaded("dn");
	}
	
	public TextCarousel(KeyInput container, String text, String[] options, Image[] images, boolean textMode) {
		super(container);
		this.font = 2;
		
		if (options != null) {
			this.options = options;
			this.optionCount = this.options.length;
		}
		
		if (images != null) {
			this.images = images;
			// When both arrays are given, the image count sets optionCount.
			this.optionCount = this.images.length;
		}
		
		this.textMode = textMode;
		
		this.text = text;
		// Until setBounds runs, clipping uses the default width of 170.
		clipText();
	}
	
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		
		int optionWidth = 0;
		if (textMode) {
			for (int i = 0; i < optionCount; i++) {
				// Options are measured in font 3, the same font paint draws them with.
				int textWidth = FontRegistry.stringWidth(options[i], 3);
				if (textWidth > optionWidth)
					optionWidth = textWidth;
			}
			optionWidth += 5;
		} else {
			optionWidth = 20;
		}
		
		// For example, a width of 200 with a widest option of 40 gives an optionWidth of 45 and a
		// maxWidth of 155.
		maxWidth = this.width - optionWidth;
		clipText();
	}
	
	// cuts the text from the scroll offset to what fits into maxWidth
	private void clipText() {
		if (text == null)
			return;
		
		if (text.length() == 0)
			return;
		
		int textWidth = 0;
		int last = -1;
		
		
		if (offset < 0)
			offset = 0;
		
		visibleText = text.substring(offset);
		
		int length = visibleText.length();
		moreText = true;
		for (int i = 0; i < length; i++) {
			textWidth += FontRegistry.charWidth(visibleText.charAt(i), font);
			// The character that overflows is left out. With maxWidth 10 and 4 px characters the
			// running widths are 4, 8 and 12, so last is 2 and two characters show.
			if (textWidth > maxWidth) {
				last = i;
				break;
			}
			
			if (i == length - 1) {
				last = length;
				// The whole tail fits, so tick will stop scrolling.
				moreText = false;
			}
		}
		
		if (last != -1)
			visibleText = visibleText.substring(0, last);
	}
	
	public void reset(boolean full) {
		offset = 0;
		clipText();
		
		if (full)
			lastScrollTime = System.currentTimeMillis() + 2000;
	}
	
	public int tick() {
		if (System.currentTimeMillis() - lastScrollTime >= scrollDelay) {
			lastScrollTime = System.currentTimeMillis();
			if (moreText) {
				offset++;
				clipText();
			} else {
				if (offset > 0) {
					lastScrollTime = System.currentTimeMillis() + 2000;
					// clipText is not called here, so the tail stays visible until the next due
					// tick finds offset 0 and calls reset(true), which shows the start and adds
					// another 2 s pause.
					offset = 0;
				} else
					reset(true);
			}
		}
		
		return 0;
	}
	
	public int paint(Graphics graphics) {
		FontRegistry.drawText(graphics, visibleText, x, y + (height / 2), 2, font);
		
		if (textMode) {
			if (options != null)
				FontRegistry.drawText(graphics, options[index], x + width, y + (height / 2), 7, 3);			
		} else {
			if (images != null) {
				// The image's right edge lines up with the control's right edge.
				int imageX = x + width - images[index].getWidth();
				graphics.drawImage(images[index], imageX, y + (height / 2), Graphics.LEFT | Graphics.VCENTER);				
			}
		}
		
		return 0;
	}
	
	public void paintHighlight(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(x - 2, y, width + 4, height);
	}
	
	public int handleKeys() {
		action = 0;

		int key = keys.getKey();
		
		if (keys.isRight()) {
			index++;
		} else if (keys.isLeft()) {
			index--;
		} else if (KeyInput.isActionKey(key) || KeyInput.isBackKey(key)) {
			action = 3;
		}
		
		if (index >= optionCount)
			index = 0;
		
		if (index < 0)
			index = optionCount - 1;
		
		return action;
	}
	
	public void nextOption() {
		index++;
		
		if (index >= optionCount)
			index = 0;
	}
	
	public void shiftY(int start, int step) {
		setPosition(x, y + step);
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		// An out-of-range index is ignored and the current selection is kept.
		if (index >= 0 && index < optionCount)
			this.index = index;
	}
	
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public int getTag() {
		return tag;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dn");
	}
	
	public static void staticSuperCleaningRoutine() {		
	}
}
