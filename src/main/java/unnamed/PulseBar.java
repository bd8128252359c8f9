/*
 * Draws a vertical bar that pulses in width. hasDirtyChild raises extent by Player.pulseStep until it
 * passes Player.pulseSize, then lowers it back to 0. paint centres a band of that width inside
 * the bounds and hands it to Player.drawPulse with the colour components and step. The colour is
 * parsed from "r:g:b" hex parts, or replaced with random values when random is non-null.
 */
package unnamed;

import galaxy.Painter;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class PulseBar extends Panel {

    private int red;
    private int green;
    private int blue;

    private int step;

    private int extent;
    private int falling;

    static {
        MultiME.classLoaded("b");
    }

    public PulseBar(Screen display, String colorSpec, int height, String random){
        super(display);

        // The width leaves a 4-pixel margin around the widest pulse; step is a quarter of the
        // height, so 20 gives 5.
        int width = Player.pulseSize + 4;

        bounds.setSize(width, height);

        String parts[];

        if(((parts = Painter.split(colorSpec, ':')) != null) && (parts.length >= 3)) {
            red = Painter.parseColor(parts[0]);
            green = Painter.parseColor(parts[1]);
            blue = Painter.parseColor(parts[2]);
        }

        step = height / 4;

        if(random != null){
            int rgb = Painter.parseColor("ffffff");

            red = Painter.randomInt(0, rgb);
            green = Painter.randomInt(0, rgb);
            blue = Painter.randomInt(0, rgb);
        }
    }

    public final void layoutFlow(int x, int y, int width){
        bounds.setPosition(x, y);
    }

    public final void paint(Graphics g){
        // The band's left edge is centred horizontally: a width of 14 with extent 6 starts at
        // left+4.
        int left = bounds.getLeft() + ((bounds.getWidth() - extent) / 2);

        Player.drawPulse(g, left, left + extent, bounds.getTop(), bounds.getBottom(), step, red, green, blue);
    }

    /**
     * Always reports that it changed, so callers repaint on every step.
     */
    public final boolean hasDirtyChild(){
        if(falling == 0){
            extent += Player.pulseStep;

            if(extent > Player.pulseSize){
                falling = 1;
            }
        } else{
            extent -= Player.pulseStep;

            if(extent <= 0){
                falling = 0;
                extent = 0;
            }
        }

        return true;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("b");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
