/*
 * A panel that draws a pulsing horizontal band through Player.drawPulse. Each call to
 * hasDirtyChild grows or shrinks the band's extent by Player.pulseStep. paint draws a span of that
 * extent centred in a box whose width is fixed at construction. The colour comes from an "r:g:b"
 * spec, or from random values when the last constructor argument is non-null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import galaxy.Painter;
import multime.MultiME;

public final class PulsingBar extends Panel {

	private int colorR;
	private int colorG;
	private int colorB;

	private int step;
	private int extent;
	private int falling;

	public PulsingBar(Screen display, String colorSpec, int height, String random) {
		super(display);
		// The box width is fixed once from Player.pulseSize plus 4. layoutFlow never changes it.
		int width = Player.pulseSize + 4;
		this.bounds.setSize(width, height);
		String[] parts;
		// A spec with fewer than three parts leaves all three channels at 0.
		if ((parts = Painter.split(colorSpec, ':')) != null && parts.length >= 3) {
			this.colorR = Painter.parseColor(parts[0]);
			this.colorG = Painter.parseColor(parts[1]);
			this.colorB = Painter.parseColor(parts[2]);
		}
		// A quarter of the height is passed to drawPulse as its step.
		this.step = height / 4;
		if (random != null) {
			// any non-null value switches to random colors
			int rgb = Painter.parseColor("ffffff");
			// Each channel is drawn separately from randomInt over 0 to the parsed "ffffff" value.
			// This replaces any colour taken from the spec.
			this.colorR = Painter.randomInt(0, rgb);
			this.colorG = Painter.randomInt(0, rgb);
			this.colorB = Painter.randomInt(0, rgb);
		}
	}

	/**
	 * Only the position is updated. The offered width is ignored, so the size set in the
	 * constructor stays.
	 */
	public final void layoutFlow(int x, int y, int width) {
		this.bounds.setPosition(x, y);
	}

	public final void paint(Graphics graphics) {
		// The span is centred: the start is left + (width - extent) / 2.
		int bandLeft = this.bounds.getLeft() + (this.bounds.getWidth() - this.extent) / 2;
		int bandRight = bandLeft + this.extent;
		Player.drawPulse(graphics, bandLeft, bandRight, this.bounds.getTop(), this.bounds.getBottom(), this.step, this.colorR, this.colorG, this.colorB);
	}

	/**
	 * Rises until extent exceeds pulseSize, then falls and is clamped at 0. Always returns
	 * true.
	 */
	public final boolean hasDirtyChild() {
		// falling works as a 0/1 direction flag. With pulseStep 6 and pulseSize 20, extent runs 6,
		// 12, 18, 24, then flips and runs 18, 12, 6, 0, and then rises again.
		if (this.falling == 0) {
			this.extent += Player.pulseStep;
			if (this.extent > Player.pulseSize) {
				this.falling = 1;
			}
		} else {
			this.extent -= Player.pulseStep;
			if (this.extent <= 0) {
				this.falling = 0;
				this.extent = 0;
			}
		}
		return true;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cl");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("cl");
	}
}
