package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.Painter;
import multime.MultiME;

/**
 * Picker stacking a head image above a body image; left and right step the focused value
 * and up and down move focus between them.
 */
public final class DualValuePicker extends Control {
	private int head = -1;
	private int body = -1;
	
	private boolean headEnabled;
	private boolean bodyEnabled;
	private boolean allowNone;
	
	private int focus;

	private int headOffset;
	private int bodyOffset;
	
	private int headHeight;
	private int bodyHeight;
	
	private int baseY;
	
	private GuiImage headImage;
	private GuiImage bodyImage;
	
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
	 * Offsets are measured upward from baseY: bodyOffset is the height of the body part, and
	 * headOffset adds it so the head image sits on top. Value 0 uses the loaded image height
	 * instead of the Player table.
	 */
	private void updateLayout() {
		int headIdx = head - 1;
		int bodyIdx = body - 1;
		
		if (body == 0)
			bodyOffset = bodyImage.getHeight();
		else if (bodyIdx >= 0)
			bodyOffset = Player.secondHeights[bodyIdx];
		
		if (head == 0)
			headOffset = bodyOffset;
		else if (headIdx >= 0)
			headOffset = Player.firstHeights[headIdx] + bodyOffset;
		
		// The stack's bottom sits 10 pixels above the control's bottom edge.
		baseY = y + height - 10;
		
		layoutButtons();
	}
	
	private void layoutButtons() {
		int buttonY = 0;
		
		if (focus == 0)
			buttonY = baseY - headOffset - headHeight / 2;
		else if (focus == 1)
			buttonY = baseY - bodyOffset / 2;
		
		int buttonX = x + 5;
		// Moves up by half the 30-pixel button so it centres on the focused part.
		buttonY -= 15;
		prevButton.setPosition(buttonX, buttonY);
		
		buttonX = x + width - 35;
		nextButton.setPosition(buttonX, buttonY);
	}
	
	private void setHead(int head) {
		
		int oldHead = this.head;
		int min = allowNone ? 0 : 1;
		
		// Values wrap: above 49 goes to the minimum, below the minimum goes to 49. The minimum is
		// 0 only when allowNone is set.
		if (head > 49) {
			head = min;
		}
		if (head < min) {
			head = 49;
		}
		
		int imageId = head;
		
		// 0 stands for the default head
		if (head == 0)
			imageId = ResourceManager.headId;
		
		// The image and layout are reloaded only when the value actually changes.
		if (head != oldHead) {
			this.head = head;
			headImage = ResourceManager.getHeadImage(imageId);
			headHeight = headImage.getHeight();
			
			updateLayout();
			layoutButtons();
		}
	}
	
	private void setBody(int body) {
		
		int oldBody = this.body;
		int min = allowNone ? 0 : 1;
		// Same wrapping as setHead, with 51 as the top value.
		if (body > 51) {
			body = min;
		}
		if (body < min) {
			body = 51;
		}
		
		int imageId = body;
		
		// 0 stands for the default body
		if (body == 0)
			imageId = ResourceManager.bodyId;
		
		if (body != oldBody) {
			this.body = body;
			bodyImage = ResourceManager.getBodyImage(imageId);
			bodyHeight = bodyImage.getHeight();
			
			updateLayout();
			layoutButtons();
		}
	}
	
	private void step(int direction) {
		if (focus == 0 && headEnabled) {
			setHead(head + direction);
		} else if (focus == 1 && bodyEnabled) {
			setBody(body + direction);
		}
	}
	
	public void setHeadEnabled(boolean enabled) {
		headEnabled = enabled;
	}
	
	public void setBodyEnabled(boolean enabled) {
		bodyEnabled = enabled;
	}
	
	public void setAllowNone(boolean allowNone) {
		this.allowNone = allowNone;
	}
	
	/**
	 * prepare is not used.
	 */
	public void setSelection(int head, int body, boolean prepare) {
		setHead(head);
		setBody(body);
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
		
		// A tap inside the body part's height focuses it; the head part is checked after it, so
		// it takes focus where the two overlap.
		if (py < baseY && py > baseY - bodyHeight) {
			focus = 1;
			updateLayout();
			layoutButtons();
		}
		if (py < baseY - headOffset && py > baseY - headOffset - headHeight) {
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

		int key = keys.getKey();
		
		if (keys.isLeft()) {
			step(-1);
		} else if (keys.isRight()) {
			step(1);
		} else if (keys.isUp()) {
			focus--;
		} else if (keys.isDown()) {
			focus++;
		} else if (KeyInput.isActionKey(key) || KeyInput.isBackKey(key)) {
			action = 4;
		} else if (KeyInput.isMenuKey(key)){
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
		
		graphics.setColor(GuiResources.colorSelection);
		
		if (focus == 0) {
			// Fills a band behind the focused part; arrows are drawn only if that part is enabled.
			stageFocusY = baseY - headOffset - headHeight;
			stageFocusHeight = headHeight;
			shouldPaintButtons = headEnabled;
		} else if (focus == 1) {
			stageFocusY = baseY - bodyOffset;
			stageFocusHeight = bodyOffset;
			shouldPaintButtons = bodyEnabled;
		}
		
		graphics.fillRect(x + 7, stageFocusY, width - 14, stageFocusHeight);
		
		bodyImage.draw(graphics, cx, cy, Graphics.HCENTER | Graphics.BOTTOM);
		
		headImage.draw(graphics, cx, cy - headOffset, Graphics.HCENTER | Graphics.BOTTOM);
		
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
	
	public int getHead() {
		return head;
	}
	
	public int getBody() {
		return body;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dp");
	}
	
	public static void staticSuperCleaningRoutine() {		
	}
}
