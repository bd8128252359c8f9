/*
 * Draws a vertical bar that pulses in width. animate raises extent by Planet.animStep until it
 * passes Planet.markerSize, then lowers it back to 0. paint centres a band of that width inside
 * the bounds and hands it to Planet.drawPulse with the colour components and step. The colour is
 * parsed from "r:g:b" hex parts, or replaced with random values when option is non-null.
 */
package unnamed;

import galaxy.ResourceIds;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class PulseBar extends Utf8Codec {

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
        int w = Planet.markerSize + 4;

        bounds.setSize(w, h);

        String rgb_str[];

        if(((rgb_str = ResourceIds.split(str, ':')) != null) && (rgb_str.length >= 3)) {
            red = ResourceIds.parseHex(rgb_str[0]);
            green = ResourceIds.parseHex(rgb_str[1]);
            blue = ResourceIds.parseHex(rgb_str[2]);
        }

        step = h / 4;

        if(option != null){
            int defColor = ResourceIds.parseHex("ffffff");

            red = ResourceIds.random(0, defColor);
            green = ResourceIds.random(0, defColor);
            blue = ResourceIds.random(0, defColor);
        }
    }

    public final void moveTo(int x, int y, int LorT){
        bounds.setPosition(x, y);
    }

    public final void paint(Graphics g){
        // The band's left edge is centred horizontally: a width of 14 with extent 6 starts at
        // left+4.
        int y = bounds.getLeft() + ((bounds.getWidth() - extent) / 2);

        Planet.drawPulse(g, y, y + extent, bounds.getTop(), bounds.getBottom(), step, red, green, blue);
    }

    /**
     * Always reports that it changed, so callers repaint on every step.
     */
    public final boolean animate(){
        if(phase == 0){
            extent += Planet.animStep;

            if(extent > Planet.markerSize){
                phase = 1;
            }
        } else{
            extent -= Planet.animStep;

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
