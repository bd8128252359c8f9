/*
 * Draws a vertical bar that pulses in width. hasDirtyChild raises extent by Player.pulseStep until it
 * passes Player.pulseSize, then lowers it back to 0. paint centres a band of that width inside
 * the bounds and hands it to Player.drawPulse with the colour components and step. The colour is
 * parsed from "r:g:b" hex parts, or replaced with random values when option is non-null.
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
    private int phase;

    static {
        MultiME.classLoaded("b");
    }

    public PulseBar(Screen activity, String str, int h, String option){
        super(activity);

        // The width leaves a 4-pixel margin around the widest pulse; step is a quarter of the
        // height, so 20 gives 5.
        int w = Player.pulseSize + 4;

        bounds.setSize(w, h);

        String rgb_str[];

        if(((rgb_str = Painter.split(str, ':')) != null) && (rgb_str.length >= 3)) {
            red = Painter.parseColor(rgb_str[0]);
            green = Painter.parseColor(rgb_str[1]);
            blue = Painter.parseColor(rgb_str[2]);
        }

        step = h / 4;

        if(option != null){
            int defColor = Painter.parseColor("ffffff");

            red = Painter.randomInt(0, defColor);
            green = Painter.randomInt(0, defColor);
            blue = Painter.randomInt(0, defColor);
        }
    }

    public final void layoutFlow(int x, int y, int LorT){
        bounds.setPosition(x, y);
    }

    public final void paint(Graphics g){
        // The band's left edge is centred horizontally: a width of 14 with extent 6 starts at
        // left+4.
        int y = bounds.getLeft() + ((bounds.getWidth() - extent) / 2);

        Player.drawPulse(g, y, y + extent, bounds.getTop(), bounds.getBottom(), step, red, green, blue);
    }

    /**
     * Always reports that it changed, so callers repaint on every step.
     */
    public final boolean hasDirtyChild(){
        if(phase == 0){
            extent += Player.pulseStep;

            if(extent > Player.pulseSize){
                phase = 1;
            }
        } else{
            extent -= Player.pulseStep;

            if(extent <= 0){
                phase = 0;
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
