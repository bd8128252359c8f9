package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.Painter;
import multime.MultiME;

/**
 * Picker stacking two images, with first drawn above second; left and right step the focused value
 * and up and down move focus between them.
 */
public final class DualValuePicker extends Control {
	private int first = -1;
	private int second = -1;
	
	private boolean firstEnabled;
	private boolean secondEnabled;
	private boolean allowNone;
	
	private int focus;

	private int firstOffset;
	private int secondOffset;
	
	private int firstHeight;
	private int secondHeight;
	
	private int baseY;
	
	private GuiImage firstImage;
	private GuiImage secondImage;
	
	private Rect prevButton = new Rect(0, 0, 30, 30);
	private Rect nextButton = new Rect(0, 0, 30, 30);
	
	private String title;

	static {
		MultiME.classLoaded("dp");
	}
	
	public DualValuePicker(KeyInput container) {
		super(container);
	}
	
	/**
	 * Offsets are measured upward from baseY: secondOffset is the height of the second part, and
	 * firstOffset adds it so the first image sits on top. Value 0 uses the loaded image height
	 * instead of the Metrics table.
	 */
	private void updateLayout() {
		int firstIdx = first - 1;
		int secondIdx = second - 1;
		
		if (second == 0)
			secondOffset = secondImage.getHeight();
		else if (secondIdx >= 0)
			secondOffset = Player.secondHeights[secondIdx];
		
		if (first == 0)
			firstOffset = secondOffset;
		else if (firstIdx >= 0)
			firstOffset = Player.firstHeights[firstIdx] + secondOffset;
		
		// The stack's bottom sits 10 pixels above the control's bottom edge.
		baseY = y + height - 10;
		
		layoutButtons();
	}
	
	private void layoutButtons() {
		int buttonY = 0;
		
		if (focus == 0)
			buttonY = baseY - firstOffset - firstHeight / 2;
		else if (focus == 1)
			buttonY = baseY - secondOffset / 2;
		
		int buttonX = x + 5;
		// Moves up by half the 30-pixel button so it centres on the focused part.
		buttonY -= 15;
		prevButton.setPosition(buttonX, buttonY);
		
		buttonX = x + width - 35;
		nextButton.setPosition(buttonX, buttonY);
	}
	
	private void setFirst(int first) {
		
		int oldFirst = this.first;
		int min = allowNone ? 0 : 1;
		
		// Values wrap: above 49 goes to the minimum, below the minimum goes to 49. The minimum is
		// 0 only when allowNone is set.
		if (first > 49) {
			first = min;
		}
		if (first < min) {
			first = 49;
		}
		
		int first2 = first;
		
		// 0 stands for the default head
		if (first == 0)
			first2 = ResourceManager.headId;
		
		// The image and layout are reloaded only when the value actually changes.
		if (first != oldFirst) {
			this.first = first;
			firstImage = ResourceManager.getHeadImage(first2);
			firstHeight = firstImage.getHeight();
			
			updateLayout();
			layoutButtons();
		}
	}
	
	private void setSecond(int second) {
		
		int oldSecond = this.second;
		int min = allowNone ? 0 : 1;
		// Same wrapping as setFirst, with 51 as the top value.
		if (second > 51) {
			second = min;
		}
		if (second < min) {
			second = 51;
		}
		
		int second2 = second;
		
		// 0 stands for the default body
		if (second == 0)
			second2 = ResourceManager.bodyId;
		
		if (second != oldSecond) {
			this.second = second;
			secondImage = ResourceManager.getBodyImage(second2);
			secondHeight = secondImage.getHeight();
			
			updateLayout();
			layoutButtons();
		}
	}
	
	private void step(int direction) {
		if (focus == 0 && firstEnabled) {
			setFirst(first + direction);
		} else if (focus == 1 && secondEnabled) {
			setSecond(second + direction);
		}
	}
	
	public void setFirstEnabled(boolean enabled) {
		firstEnabled = enabled;
	}
	
	public void setSecondEnabled(boolean enabled) {
		secondEnabled = enabled;
	}
	
	public void setAllowNone(boolean allowNone) {
		this.allowNone = allowNone;
	}
	
	/**
	 * prepare is not used.
	 */
	public void setSelection(int first, int second, boolean prepare) {
		setFirst(first);
		setSecond(second);
	}
	
	public int handlePointer(int px, int py) {
		int result = super.handlePointer(px, py);
		// A pointer result of 2 or any nonzero key result posts the right soft key and ends handling.
		if (result == 2) {
			keys.addFlag(KeyInput.SOFT_RIGHT);
			return 0;
		}
		
		result = super.handleKeys();
		if (result < 0)
			return result;
		
		if (result != 0) {
			keys.addFlag(KeyInput.SOFT_RIGHT);
			return 0;
		}
		
		if (prevButton.contains(px, py)) {
			step(-1);
			return 0;
		}
		if (nextButton.contains(px, py)) {
			step(1);
			return 0;
		}
		
		int optionX = px - x;
		
		// Taps outside the control return -1 so others can handle them.
		if (optionX < 0 || optionX > width || py < y || py > y + height)
			return -1;
		
		// A tap inside the second part's height focuses it; the first part is checked after it, so
		// it takes focus where the two overlap.
		if (py < baseY && py > baseY - secondHeight) {
			focus = 1;
			updateLayout();
			layoutButtons();
		}
		if (py < baseY - firstOffset && py > baseY - firstOffset - firstHeight) {
			focus = 0;
			updateLayout();
			layoutButtons();
		}
		
		return 0;
	}
	
	public int handleKeys() {
		int keyResult = super.handleKeys();
		if (keyResult < 0)
			return keyResult;
		
		action = 0;

		int type = keys.getKey();
		
		if (keys.isLeft()) {
			step(-1);
		} else if (keys.isRight()) {
			step(1);
		} else if (keys.isUp()) {
			focus--;
		} else if (keys.isDown()) {
			focus++;
		} else if (KeyInput.isActionKey(type) || KeyInput.isBackKey(type)) {
			action = 4;
		} else if (KeyInput.isMenuKey(type)){
			action = 2;
		}
		
		// Focus wraps between 0 and 1.
		if (focus >= 2)
			focus = 0;
		
		if (focus < 0)
			focus = 1;
		
		layoutButtons();
		
		return action;
	}
	
	public int paint(Graphics graphics) {
		int result = super.paint(graphics);
		if (result == -1)
			return -1;
		
		int cx = x + width / 2;
		int cy = baseY;
		
		int stageFocusY = 0;
		int stageFocusHeight = 0;
		boolean shouldPaintButtons = true;
		
		graphics.setColor(GuiResources.colorSlot0);
		
		if (focus == 0) {
			// Fills a band behind the focused part; arrows are drawn only if that part is enabled.
			stageFocusY = baseY - firstOffset - firstHeight;
			stageFocusHeight = firstHeight;
			shouldPaintButtons = firstEnabled;
		} else if (focus == 1) {
			stageFocusY = baseY - secondOffset;
			stageFocusHeight = secondOffset;
			shouldPaintButtons = secondEnabled;
		}
		
		graphics.fillRect(x + 7, stageFocusY, width - 14, stageFocusHeight);
		
		secondImage.draw(graphics, cx, cy, Graphics.HCENTER | Graphics.BOTTOM);
		
		int firstY = cy - firstOffset;
		
		firstImage.draw(graphics, cx, firstY, Graphics.HCENTER | Graphics.BOTTOM);
		
		if (shouldPaintButtons) {
			Image arrow = GuiResources.getSpriteImage(GuiResources.spriteTabLeft);
			// paint prev button
			int previousX = prevButton.getX() + prevButton.getWidth() / 2;
			int arrowY = prevButton.getY() + prevButton.getHeight() / 2;
			Painter.drawMirrored(graphics, arrow, previousX, arrowY, Graphics.HCENTER | Graphics.VCENTER);
			
			// paint next button
			int nextX = nextButton.getX() + prevButton.getWidth() / 2;
			graphics.drawImage(arrow, nextX, arrowY, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		return 0;
	}
	
	public void refresh() {
		prepare();
		updateLayout();
		layoutButtons();
		notifyChanged();
	}
	
	public void setLabel(String title) {
		this.title = title;
	}
	
	public String getLabel() {
		return title;
	}
	
	public int getFirst() {
		return first;
	}
	
	public int getSecond() {
		return second;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dp");
	}
	
	public static void staticSuperCleaningRoutine() {		
	}
}
