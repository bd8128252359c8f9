/*
 * A focusable checkbox panel that draws a box image, adds a check image when checked and adds an
 * outline while highlighted. A value of "1" at construction starts it checked, and activate flips
 * the flag and the string value together. The two images are static and shared by all instances;
 * the constructor loads them when unset, and staticSuperCleaningRoutine clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class CheckItem extends Panel implements Presentable {
	private String label;
	private String value;
	
	private boolean highlighted;
	private boolean checked;
	
	private static Image checkImage;
	private static Image boxImage;

	static {
		MultiME.classLoaded("dm");
	}

	public CheckItem(String label, String value, Screen parentDisplay) {
		super(parentDisplay);
		this.label = label;
		this.value = value;
		
		setOrder(2);
		
		// Any other value, including null, starts unchecked, and getValue returns it unchanged
		// until the first activate.
		if (value != null) {
			if (value.equals("1"))
				checked = true;
		}
		
		// Only the first construction loads the images, or the first after
		// staticSuperCleaningRoutine has set them to null.
		if (checkImage == null) {
			checkImage = ResourceManager.getImage(ResourceManager.checkImageId);
			boxImage = ResourceManager.getImage(ResourceManager.boxImageId);
		}
	}
	
	public void paint(Graphics g) {
		int x = bounds.getX();
		int y = bounds.getY();
		int width = bounds.getWidth();
		int height = bounds.getHeight();
		g.drawImage(boxImage, x, y, 0);
		
		if (checked)
			g.drawImage(checkImage, x, y, 0);
		
		if (highlighted)
			Rect.drawRect(g, x - 2, y - 2, width + 4, height + 4, GuiResources.colorOutline);
	}

	public void layoutFlow(int startx, int starty, int availableWidth) {
		bounds.setPosition(startx, starty);
		// The bounds are a square the width of the box image, and availableWidth has no effect.
		int size = ResourceManager.getImage(ResourceManager.boxImageId).getWidth();
		bounds.setSize(size, size);
	}
	
	/**
	 * Toggles the checked state and keeps value in step, so getValue reports "1" or "0"
	 * afterwards.
	 */
	public void activate() {
		if (checked == false) {
			checked = true;
			value = "1";
		} else {
			checked = false;
			value = "0";
		}
	}
	
	/**
	 * focus turns the highlight border on and unfocus turns it off.
	 */
	public void focus() {
		highlighted = true;
	}
	
	public void unfocus() {
		highlighted = false;
	}

	public String getName() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dm");
	}

	public static void staticSuperCleaningRoutine() {
		checkImage = null;
		boxImage = null;
	}
}
