/*
 * Keeps a horizontally scrolling map scene: one x-sorted array of scene objects (planets as
 * Player, fleets as Fleet), a selection within it, a background gradient with an optional ruler
 * strip, sprites placed by percent, and two scrolling text lines. Text commands are split into
 * tokens with Painter.split and turned into planets and fleets, which addObject and removeObject
 * add and take out; sortObjects re-sorts by x and centerOnSelected moves scrollX. update is the
 * per-frame step: it animates and ticks objects, drops those that report they are finished, and
 * advances the subtitle. paintScene then draws the background, ruler, sprites, objects in layer
 * and depth order, the ticker and the frame. The object array, its counts, the scroll offsets, the
 * ruler image and the two vectors are static, so all instances share them and each constructor
 * call replaces the array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Painter;
import multime.MultiME;

public final class CharMath {
    private SceneSprite[] sprites;        // массив наложений
    private int spriteCount;              // количество наложений

    /**
     * Set false by loadSprites and true by update once it has started every sprite, so each loaded
     * sprite set is started once: on the first frame with effects in which no object tick reported
     * a change.
     */
    private boolean spritesStarted;

    /**
     * Holds only the last space-separated word of the text given to setCaption, after
     * TextStyle.normalize.
     */
    private String caption;

    /**
     * Set to 0 by every layout call; the x passed to layout is not stored.
     */
    private int left;

    /**
     * Computed by layout so that the view ends topMargin above the y it was given: y 320, height
     * 200 and margin 0 give top 120 and bottom 320.
     */
    private int top;

    /**
     * Width in pixels; also the range isVisible tests against, the base for sprite columns and
     * twice the centring offset.
     */
    private int width;
    private int height;

    /**
     * The number of entries in the objects array.
     */
    private static int objectCount;
    /**
     * The number of entries in the drawObjects array.
     */
    private static int drawCount;
    /**
     * Entries 0..objectCount-1 are non-null, and later slots are null. addObject grows the array
     * by 10 when full. The order is by x only after sortObjects has run.
     */
    private static SceneObject[] objects;
    /**
     * Either null or the object at objects[selectedIndex]; it is changed by trySelect,
     * selectPlanetById and removal.
     */
    private SceneObject selected;
    /**
     * A frozen copy of the objects that were visible when snapshotVisible ran. While it is
     * non-null, paintScene draws it instead of the live array and paintPlanets draws nothing;
     * clearAll drops it.
     */
    private SceneObject[]    filteredObjects;
    /**
     * The array paintScene walks in the current frame, either objects or filteredObjects;
     * drawCount holds how many of its entries are used.
     */
    private SceneObject[] drawObjects;
    /**
     * Name of the selection at the time of the snapshot, shown as the ticker while the snapshot is
     * drawn.
     */
    private String filterSelectionName;
    /**
     * Fleets added through registerFleet, each held once; removeFleet takes them out and
     * snapshotVisible empties the list.
     */
    private Vector dynamicObjects = new Vector();
    /**
     * The planet whose id equals homeId.
     */
    private Player homePlanet;
    /**
     * Id of the planet whose mode, flags and level carry over when it is registered again, and
     * whose tickHome runs in update.
     */
    private int homeId;
    /**
     * Index of the selected object in the objects array.
     */
    private int selectedIndex;

    /**
     * Horizontal offset added to object x when drawing and hit testing. centerOnSelected sets it
     * to width/2 minus the selected x: width 240 and x 500 give -380.
     */
    private static int scrollX;

    /**
     * Set by layout to the bottom of the view and passed as the vertical origin for painting and
     * hit tests.
     */
    private static int scrollY;

    /**
     * Image tiled along the top edge of the view when hasRuler is set.
     */
    private static GuiImage rulerImage;

    /**
     * Gap between the view bottom and the y given to layout; paintSubtitle adds it back to place
     * the subtitle.
     */
    private static int topMargin;

    /**
     * Objects whose pollState returned 1 during the latest update. The list is emptied at the
     * start of each update and handed out by getFinishedObjects.
     */
    private static Vector finishedObjects;

    /**
     * Image names that are kept when the non-standard images are removed.
     */
    private static Vector standardImages;

    /**
     * Its bounds follow layout. paintBack is drawn below the objects and paintFront above them.
     */
    private Overlay overlay;

    /**
     * Flat list of triples (start colour, end colour, percent of height). When it is null,
     * paintScene draws one band of a single colour over the full height.
     */
    private int[] backgroundGradient;

    /**
     * Whether scrolling keeps the selected object centred.
     */
    private boolean autoScroll = true;

    /**
     * When true, paintScene tiles rulerImage across the top of the view. It is set true only by
     * loadBackgroundGradient and cleared by clearAll.
     */
    private boolean hasRuler;

    /**
     * Raised by each registerPlanet and lowered when removePlanet actually removes a planet.
     * registerPlanet removes first, so registering id 5 twice gives +1, -1, +1 = 1.
     */
    private int planetCount = 0;

    private String counterText = "0";

    /**
     * True while the ticker window stopped before the end of the text, so further steps are left;
     * false once the window reached the last character.
     */
    private boolean tickerWraps;

    /**
     * While true, advanceTicker returns at once and paintScene draws tickerSource without stepping
     * it.
     */
    private boolean tickerDone = true;

    /**
     * The string drawn in the current frame; paintScene first sets it to tickerSource each frame,
     * and a step may then cut it to a window.
     */
    private String tickerText;

    /**
     * Chosen anew by every paintScene call: the selected object's name when nameShown is set, or
     * the snapshot name while a snapshot is drawn, else null.
     */
    private String tickerSource;

    /**
     * Index of the first character of the ticker window.
     */
    private int tickerOffset;

    /**
     * Time of the latest ticker step. Setting it 2000 ms ahead holds the text for two seconds plus
     * the pause.
     */
    private long tickerLastTime;

    /**
     * Milliseconds between ticker steps.
     */
    private long tickerPause = 250l;

    /**
     * True while the subtitle window stopped before the end of titleSource.
     */
    private boolean subtitleWraps;

    /**
     * True once the whole title fits in subtitleWidth; no scrolling happens then.
     */
    private boolean subtitleDone = true;

    /**
     * Clan name of the selected planet, read again on every update; null when there is none or it
     * is empty.
     */
    private String titleSource;

    /**
     * The part of titleSource that paintSubtitle draws; null hides the subtitle.
     */
    private String subtitleText;

    /**
     * The source text the subtitle was last laid out from.
     */
    private String subtitleSource;

    /**
     * Text width reported by GameScreen.infoPanel when the subtitle was last laid out; a new
     * width forces a new layout.
     */
    private int subtitleWidth;

    /**
     * Index of the first character of the subtitle window.
     */
    private int subtitleOffset;

    /**
     * Pixel width of the subtitle: the text width when it fits, otherwise subtitleWidth.
     */
    private int subtitlePixels;

    /**
     * Time of the latest subtitle step, pushed 2000 ms ahead to hold the text at its start or end.
     */
    private long subtitleLastTime;

    private long subtitlePause = 250l;

    /**
     * Column percentages given to placeSprite, one per sprite, kept so that layout can place
     * sprites again at a new size.
     */
    private int spriteCols[];

    /**
     * Row percentages given to placeSprite, before the clamp to 7..98.
     */
    private int spriteRows[];

    static {
        // Reports the class under the name "bu" to MultiME and creates the two shared vectors;
        // staticClinitSuperClone repeats these steps.
        MultiME.classLoaded("bu");
        finishedObjects = new Vector();
        standardImages = new Vector();
    }

    /**
     * Allocates a fresh 50-slot shared object array, takes ruler image entry 1 as the default,
     * creates the overlay and resets the margin. The factory argument is not read here.
     */
    public CharMath(GameScreen factory) {
        objects = new SceneObject[50];
        rulerImage = ResourceManager.getImageEntryById(1, false, false);
        overlay = new Overlay();
        resetMargins();
    }

    /**
     * topMargin ends at 0, so by default layout puts the view bottom exactly at the y it is given.
     */
    public static void resetMargins() {
        GuiResources.getSpriteImage(GuiResources.spritePanelTopLeft);
        topMargin = 3;
        topMargin = 0;
    }

    /**
     * The view is fixed at the left edge and sits above y. With y 320, height 200 and margin 0,
     * top is 120 and scrollY is 320. Every stored sprite is then placed again from its saved
     * percentages against the new size.
     */
    public final void layout(int x, int y, int width, int height) {
        this.left = 0;
        this.height = height;
        this.top = y - this.height - topMargin;
        this.width = width;
        scrollY = this.top + this.height;
        this.overlay.setBounds(this.left, this.top, this.width, this.height);
        int i = 0;
        while (i < this.spriteCount) {
            placeSprite(i, this.spriteCols[i], this.spriteRows[i], false);
            i++;
        }
    }

    /**
     * Keeps the text after the last space. "Red Star" becomes "Star". A space only at index 0, or
     * no space at all, keeps the whole string, since the index must be above 0.
     */
    public final void setCaption(String caption) {
        int space;
        if ((space = caption.lastIndexOf(32)) > 0) {
            caption = caption.substring(space + 1);
        }
        this.caption = TextStyle.normalize(caption);
    }

    public final String getCaption() {
        return this.caption;
    }

    /**
     * Bottom edge of the view, which is also the value layout stores in scrollY.
     */
    public final int getBottom() {
        return this.top + this.height;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Tests the point given by the two arguments against the view rectangle through Rect.contains.
     */
    public final boolean contains(int x, int y) {
        return Rect.contains(this.left, this.top, this.width, this.height, x, y);
    }

    /**
     * Adds or replaces a planet by id and returns it. Any planet with the same id is removed
     * first, so each id is held once. The home planet inherits state from the object it replaces.
     * With refresh set, the array is re-sorted and the view recentred.
     */
    private Player registerPlanet(Player planet, boolean refresh) {
        int id = planet.getId();
        // removePlanet lowers planetCount only when something was actually removed, so after the
        // increment below a replaced planet leaves the count unchanged.
        removePlanet(id);
        // Copies mode, flags and level from the previous home object so that a fresh record from
        // the server does not reset them. The highlight is always cleared.
        if (id == this.homeId) {
            if (this.homePlanet != null) {
                planet.setMode(this.homePlanet.getMode());
                planet.setFlags(this.homePlanet.getFlags());
                planet.setLevel(this.homePlanet.getLevel());
            }
            this.homePlanet = planet;
            this.homePlanet.setHighlighted(false);
        }
        addObject(planet);
        // Without refresh the planet stays at the end of the array, unsorted, until the next
        // sortObjects; parsePlanets relies on this for batch loads.
        if (refresh) {
            sortObjects();
        }
        this.planetCount++;
        this.counterText = new StringBuffer().append("").append(this.planetCount)
                .toString();
        return planet;
    }

    /**
     * Appends to the shared array. When the array is full it grows by 10, so the 51st object turns
     * 50 slots into 60.
     */
    private static void addObject(SceneObject object) {
        if (objectCount >= objects.length) {
            int expand = 10;
            SceneObject[] old = objects;
            SceneObject[] grown = new SceneObject[old.length + expand];
            System.arraycopy(old, 0, grown, 0, old.length);
            objects = grown;
        }
        objects[objectCount] = object;
        objectCount++;
    }

    /**
     * Removes the planet (kind 1) with this id. Comparing objectCount before and after tells
     * whether anything was removed, and only then is the counter lowered.
     */
    private SceneObject removePlanet(int planetId) {
        int countBefore = objectCount;
        SceneObject removedPlanet = removeObject(planetId, 1);
        if (objectCount < countBefore) {
            planetCount--;
            counterText = new StringBuffer().append("").append(planetCount)
                    .toString();
        }
        return removedPlanet;
    }

    public final String getCounterText() {
        return this.counterText;
    }

    /**
     * Removes the first object whose getId and getKind match the two arguments; callers pass kind
     * 1 for planets and 2 for fleets. Later entries shift left, so the array order is kept. The
     * selection is then mended and returned. When nothing matched, the current selection is
     * returned unchanged.
     */
    private SceneObject removeObject(int id, int kind) {
        if (objectCount == 0) {
            return null;
        }
        int removeIndex = -1;
        boolean removed = false;
        int i = 0;
        while (i < objectCount) {
            if (objects[i].getId() != id || objects[i].getKind() != kind) {
                i++;
                continue;
            }
            removed = true;
            removeIndex = i;
            int j = i;
            // Shifting rather than swapping in the last element keeps the x order that sortObjects
            // established.
            while (j < objectCount - 1) {
                objects[j] = objects[j + 1];
                j++;
            }
            objects[objectCount - 1] = null;
            objectCount--;
            break;
        }
        if (!removed) {
            return this.selected;
        }
        if (objectCount == 0) {
            this.selectedIndex = 0;
            this.selected = null;
            return null;
        }
        // Keeps the same object selected when an earlier slot was removed. With selectedIndex 3,
        // removing slot 1 reselects slot 2, the same object after the shift. Removing slot 3
        // itself selects the previous object at slot 2. An index past the new end is clamped to
        // the last slot.
        int sel = this.selectedIndex;
        if (this.selectedIndex >= objectCount) {
            sel = objectCount - 1;
        } else if (removeIndex >= 0 && removeIndex <= this.selectedIndex) {
            sel--;
        }
        if (sel < 0) {
            sel = 0;
        }
        // If trySelect refuses the object at sel because it is hidden or not selectable, selected
        // and selectedIndex keep their previous values.
        trySelect(sel);
        return this.selected;
    }

    public final void setHomeId(int id) {
        this.homeId = id;
    }

    /**
     * Reads one planet record from the tokens starting at offset. Any parse error
     * leaves the remaining fields unset.
     */
    private static Player parsePlanet(String[] parts, int offset, boolean hasStatus, boolean hasColors) {
        ViewEntry images = new ViewEntry();
        boolean hasAnim = false;
        Player planet = new Player();

        try {
            planet.setName(parts[offset++]);
            planet.setTitle(parts[offset++]);
            planet.setTypeId(Integer.parseInt(parts[offset++]));
            if (hasStatus) {
                planet.setStatus(Integer.parseInt(parts[offset++]));
            }
            // A count of 0 or more is an image number followed by one frame token. A negative
            // count gives the number of custom image entries that follow, five tokens each: name,
            // x, y, priority and one more value.
            int animCount = Integer.parseInt(parts[offset++]);
            if (animCount >= 0) {
                planet.setImage(animCount, Integer.parseInt(parts[offset++]));
            } else {
                // With custom images enabled, each entry becomes a SceneSprite in the animation
                // list. Otherwise the default image is used and the entries are skipped: a count
                // of -2 skips 10 tokens.
                animCount = Math.abs(animCount);
                if (GameScreen.loadCustomImages) {
                    hasAnim = true;
                    int i = 0;
                    while (i < animCount) {
                        String name = parts[offset++];
                        int posXAnim =
                                Integer.parseInt(parts[offset++]);
                        int posYAnim = Integer.parseInt(parts[offset++]);
                        int prior = Integer.parseInt(parts[offset++]);
                        // the fifth value of each entry is read but not used
                        Integer.parseInt(parts[offset++]);
                        SceneSprite image;
                        image = new SceneSprite(new GuiImage(name));
                        image.setPosition(posXAnim, posYAnim);
                        image.setPriority(prior);
                        images.addSprite(image);
                        i++;
                    }
                    planet.setAnimations(images);
                } else {
                    planet.setImage(Player.defaultImage, Player.defaultImageFrame);
                    offset += animCount * 5;
                }
            }
            // This token is the planet's x; y is always set to 0 here.
            int x = Integer.parseInt(parts[offset++]);
            planet.setPosition(x, 0);
            // Animation starts only after the position is set, and only when custom entries were
            // actually loaded.
            if (hasAnim) {
                planet.setAnimated(true);
                planet.startAnimation();
            }
            // Three colour tokens follow the x; the fourth argument to setColors is always -1.
            if (hasColors) {
                planet.setColors(Painter.parseColor(parts[offset++]), Painter.parseColor(parts[offset++]), Painter.parseColor(parts[offset]), -1);
            }
        } catch (Exception e) {
        }
        return planet;
    }

    /**
     * Reads consecutive records without a status token or colours, registers each without
     * re-sorting, and returns them in input order. The step to the next record is computed from
     * the fourth token of the record: 6 tokens for a count of 0 or more, and 5 + 5 × |count| for a
     * negative count, so a count of -1 moves 10 tokens. A non-numeric fourth token throws out of
     * this method, while parse errors inside parsePlanet are swallowed.
     */
    public final Vector parsePlanets(String s) {
        String[] values = Painter.split(s.trim());
        int stringLen = values.length;
        Vector planets = new Vector();
        int pos = 0;
        while (pos < stringLen) {
            Player planet = parsePlanet(values, pos, false, false);
            if (Integer.parseInt(values[pos + 3]) < 0) {
                pos += 5 + (Math.abs(Integer.parseInt(values[pos + 3])) * 5);
            } else {
                pos += 6;
            }
            planets.addElement(registerPlanet(planet, false));
        }
        return planets;
    }

    /**
     * Tests only the horizontal extent after scrolling. With width 240 and scrollX -380, an object
     * spanning 600..640 lands at 220..260, overlaps 0..240 and counts as visible.
     */
    private boolean isVisible(SceneObject object) {
        if (object.getRight() + scrollX > 0 && object.getLeft() + scrollX < width) {
            return true;
        }
        return false;
    }

    /**
     * Tokens are planet id and x. Unknown ids are ignored. The home planet, when off screen,
     * stands at the new x at once, while every other planet walks there, even when off
     * screen.
     */
    public final void updatePlanet(String s) {
        String[] values = Painter.split(s);
        int id = Integer.parseInt(values[0]);
        Player planet = getPlanetById(id);
        if (planet == null) {
            return;
        }
        boolean walk = true;
        if (planet == this.homePlanet && !isVisible(planet)) {
            walk = false;
        }
        int x = Integer.parseInt(values[1]);
        planet.setOwner(x, walk);
    }

    /**
     * Returns its argument unchanged.
     */
    public static int keepValue(int value) {
        return value;
    }

    /**
     * Returns its argument unchanged.
     */
    public static int echoValue(int value) {
        return value;
    }

    /**
     * Parses one full record, with the status token and three colours, starting at token 0. It is
     * registered with a re-sort, selected when it is the home planet, and has its images loaded
     * only if it is on screen now.
     */
    public final Player addPlanetFromString(String s) {
        String[] values = Painter.split(s.trim());
        Player planet = parsePlanet(values, 0, true, true);
        planet = registerPlanet(planet, true);
        if (planet.getId() == this.homeId) {
            selectPlanetById(this.homeId);
        }
        if (isVisible(planet)) {
            planet.loadImages();
        }
        return planet;
    }

    /**
     * Reads pairs of planet id and level; ids with no planet are skipped. An odd trailing id
     * throws when that planet exists, because its level is read past the end.
     */
    public final void setPlanetLevels(String s) {
        String[] numbers = Painter.split(s);
        int len = numbers.length;
        int i = 0;
        while (i < len) {
            int planetId = Integer.parseInt(numbers[i]);
            Player planet = getPlanetById(planetId);
            if (planet != null) {
                planet.setLevel(Integer.parseInt(numbers[i + 1]));
            }
            i += 2;
        }
    }

    /**
     * Tokens are planet id, status and three colours. A found planet is updated and then handed to
     * fadeOutOrRemove, which fades it out when visible or removes it at once when not. Returns the
     * planet, or null when the id is unknown.
     */
    public final Player removePlanetFromString(String s) {
        Player planet;
        String[] values = Painter.split(s);
        int planetId = Integer.parseInt(values[0]);
        if ((planet = getPlanetById(planetId)) != null) {
            planet.setStatus(Integer.parseInt(values[1]));
            planet.setColors(Painter.parseColor(values[2]), Painter.parseColor(values[3]), Painter.parseColor(values[4]), -1);
            fadeOutOrRemove(planet, 1);
        } else {
            new StringBuffer()
                    .append("Улетает игрок, которого нет в списке игроков планеты! id = ")
                    .append(planetId).toString();
        }
        return planet;
    }

    /**
     * A visible planet is only told to fade out and stays in the array; an off-screen planet is
     * removed immediately, which lowers the counter.
     */
    public final void fadeOutOrRemove(Player planet, int steps) {
        if (isVisible(planet)) {
            planet.fadeOut(steps);
        } else {
            removePlanet(planet.getId());
        }
    }

    /**
     * Token 1 is the planet id. Tokens 0, 2, 3 and 4 go to setBounds in that order.
     */
    public final void startPlanetAction(String s) {
        String[] values = Painter.split(s);
        int planetId = Integer.parseInt(values[1]);
        Player planet = getPlanetById(planetId);
        if (planet != null) {
            planet.setBounds(Integer.parseInt(values[0]), Integer.parseInt(values[2]), Integer.parseInt(values[3]), Integer.parseInt(values[4]));
        }
    }

    /**
     * Tokens are planet id and a type; only type 0 acts. The name is everything after the second
     * space, so it may contain spaces: "7 0 Big Red" gives "Big Red", which is stored through the
     * static Player.setOwnerName together with s1.
     */
    public static void setPlanetName(String s, String s1) {
        String[] values = Painter.split(s);
        int planetId = Integer.parseInt(values[0]);
        int type = Integer.parseInt(values[1]);
        if (type == 0) {
            int index = s.indexOf(' ');
            s = s.substring(s.indexOf(' ', index + 1) + 1);
            Player.setOwnerName(planetId, s, s1);
        }
    }

    /**
     * Removes the planet by id and re-sorts. A null argument does nothing.
     */
    public final void removePlanet(Player planet) {
        if (planet == null) {
            return;
        }
        removePlanet(planet.getId());
        sortObjects();
    }

    /**
     * Activates the planet only when it is non-null and on screen.
     */
    public final void activatePlanet(Player planet) {
        if (planet != null && isVisible(planet)) {
            planet.activate();
        }
    }

    /**
     * Draws the background gradient, the ruler, the sprites, all scene objects layer by layer,
     * the name ticker of the selected object and the frame around the view.
     */
    public final void paintScene(Graphics g, boolean showTicker) {
        int bgY;
        int len;
        int startY;
        int limit;
        int depthCount;
        int drawX;
        int gradientHeight;
        int span;
        // The ticker source is chosen afresh each frame. On the live scene only a selected object
        // with nameShown set supplies it, so a frame without one draws no ticker.
        this.tickerSource = null;
        if (this.filteredObjects == null) {
            this.drawObjects = objects;
            drawCount = objectCount;
            if (this.selected != null && this.selected.nameShown) {
                this.tickerSource = this.selected.getName();
            }
        } else {
            this.drawObjects = this.filteredObjects;
            drawCount = this.filteredObjects.length;
            this.tickerSource = this.filterSelectionName;
        }
        int[] gradient = this.backgroundGradient;
        bgY = this.top;
        drawX = this.left;
        gradientHeight = this.height + 1;
        span = this.width;
        // The fallback is one triple whose start and end colours are equal and whose percent is
        // 100, giving a solid fill.
        if (gradient == null) {
            gradient = new int[]{3223857,
                    3223857,
                    100};
        }
        // Ignores a partial trailing triple.
        len = gradient.length - (gradient.length % 3);
        startY = bgY;
        int i = 0;
        while (i < len) {
            // Band height is the percent of height + 1. With height 199 and 50 percent, the band
            // covers 100 rows.
            int h = gradient[i + 2] * gradientHeight / 100;
            // The last triple, or one followed by an all-zero triple, is stretched to fill down to
            // the bottom of the view whatever its percent.
            if (i + 3 >= gradient.length
                    || (gradient[i + 3] == 0 && gradient[i + 4] == 0 && gradient[i + 5] == 0)) {
                h = bgY + gradientHeight - startY;
            }
            int startColor = gradient[i];
            int endColor = gradient[i + 1];
            int endX = drawX + span;
            // Each channel moves from the start to the end colour: it changes every gradientStep
            // rows by gradientDelta. Red from 0 to 100 over 200 rows gives a step of 2 and a delta
            // of +1, so red rises at rows 2, 4, … 198 and ends at 99.
            if (h != 0) {
                int red = (startColor >> 16) & 255;
                int green = (startColor >> 8) & 255;
                int blue = startColor & 255;
                int rE = (endColor >> 16) & 255;
                int gE = (endColor >> 8) & 255;
                int bE = endColor & 255;
                int stepR = gradientStep(red, rE, h);
                int dR = gradientDelta(red, rE, h);
                int stepG = gradientStep(green, gE, h);
                int dG = gradientDelta(green, gE, h);
                int stepB = gradientStep(blue, bE, h);
                int dB = gradientDelta(blue, bE, h);
                int row = 0;
                while (row < h) {
                    if (row != 0) {
                        if (row % stepR == 0) {
                            red += dR;
                        }
                        if (row % stepG == 0) {
                            green += dG;
                        }
                        if (row % stepB == 0) {
                            blue += dB;
                        }
                    }
                    // Clamps each channel to 0..255 before the line is drawn, since the deltas can
                    // overshoot.
                    if (red >= 256) {
                        red = 255;
                    }
                    if (blue >= 256) {
                        blue = 255;
                    }
                    if (green >= 256) {
                        green = 255;
                    }
                    if (red < 0) {
                        red = 0;
                    }
                    if (blue < 0) {
                        blue = 0;
                    }
                    if (green < 0) {
                        green = 0;
                    }
                    g.setColor(red, green, blue);
                    g.drawLine(drawX, startY + row, endX, startY + row);
                    row++;
                }
            }
            // Bands are stacked downwards, each starting where the previous one ended.
            startY += h;
            i += 3;
        }
        // Tiles the ruler image across the top, offset by the scroll. The start is moved to zero
        // or left of it so the left edge is covered. With an image width of 32, scrollX 70 gives 6
        // and then -26, while scrollX -70 gives -6, which is kept.
        if (this.hasRuler) {
            span = rulerImage.getWidth();
            if (span != 0) {
                drawX = scrollX % span;
                if (drawX > 0) {
                    drawX -= span;
                }
                while (drawX < this.width) {
                    rulerImage.draw(g, drawX, this.top + 5, 0);
                    drawX += span;
                }
            }
        }
        // Sprites are drawn relative to the view's left and top, under the overlay back layer and
        // all objects.
        int j = 0;
        for (int count = this.spriteCount; j < count; j++) {
            this.sprites[j].paint(g, this.left, this.top);
        }
        this.overlay.paintBack(g);
        // Any exception from here on drops the rest of the frame, including the ticker, the
        // overlay front and the border.
        try {
            int rangeEnd = 0;
            depthCount = Player.depthLevels.length;
            // fleets of the lowest layer
            int k = drawCount - 1;
            for (limit = k; k >= 0; limit = k) {
                if (this.drawObjects[k] != this.selected && (this.drawObjects[k] instanceof Fleet)
                        && this.drawObjects[k].getLayer() == -1) {
                    paintObject(g, this.drawObjects[k]);
                }
                k--;
            }
            if (this.selected != null && this.selected.getLayer() == -1) {
                paintObject(g, this.selected);
            }
            // planets, grouped by the depth ranges
            int m = 0;
            // Planet bodies are drawn in depth ranges [depthLevels[m-1], depthLevels[m]), with the
            // last pass taking every depth at or above the final bound. With depthLevels {10, 20},
            // the passes draw depths 0..9, then 10..19, then 20 and up. A negative depth falls in
            // no range here.
            for (limit = depthCount; m <= limit; limit = depthCount) {
                int rangeStart;
                if (m - 1 < 0) {
                    rangeStart = 0;
                } else {
                    rangeStart = Player.depthLevels[m - 1];
                }
                if (m < depthCount) {
                    rangeEnd = Player.depthLevels[m];
                }
                int n = 0;
                for (limit = drawCount; n < limit; limit = drawCount) {
                    int depth;
                    if (this.drawObjects[n] != this.selected && (this.drawObjects[n] instanceof Player)) {
                        Player planet = (Player) this.drawObjects[n];
                        depth = planet.getDepth();
                        if ((depth >= rangeStart && depth < rangeEnd) || (m == depthCount
                                && depth >= rangeStart)) {
                            paintPlanet(g, planet);
                        }
                    }
                    n++;
                }
                m++;
            }
            // The selected planet's body is drawn after all other bodies.
            if (this.selected != null && (this.selected instanceof Player)) {
                paintPlanet(g, (Player) this.selected);
            }
            // middle layer objects
            int n2 = 0;
            // For each depth range, paintObject is called on the non-selected planets whose depth
            // lies inside that range; the other objects, apart from fleets of another layer, are
            // painted once, in the last pass.
            while (n2 <= depthCount) {
                int rangeStart;
                if (n2 - 1 < 0) {
                    rangeStart = 0;
                } else {
                    rangeStart = Player.depthLevels[n2 - 1];
                }
                if (n2 < depthCount) {
                    rangeEnd = Player.depthLevels[n2];
                }
                int n3 = drawCount - 1;
                while (n3 >= 0) {
                    int depth;
                    if (this.drawObjects[n3] != this.selected
                            && (!(this.drawObjects[n3] instanceof Fleet) || this.drawObjects[n3].getLayer() == 0)
                            && (!(this.drawObjects[n3] instanceof Player) ? n2 == depthCount
                            : (depth = ((Player) this.drawObjects[n3]).getDepth()) >= rangeStart
                            && (depth < rangeEnd || n2 == depthCount))) {
                        paintObject(g, this.drawObjects[n3]);
                    }
                    n3--;
                }
                n2++;
            }
            // The selected object is drawn again in full when it is a planet or a fleet of layer
            // 0.
            if (this.selected != null && ((this.selected instanceof Player)
                    || (this.selected instanceof Fleet) && this.selected.getLayer() == 0)) {
                paintObject(g, this.selected);
            }
            // fleets of the top layer
            int kk = drawCount - 1;
            // Fleets of layer 1 are drawn last, above planets and the middle layer.
            for (int lim = kk; kk >= 0; lim = kk) {
                if (this.drawObjects[kk] instanceof Fleet) {
                    if (this.drawObjects[kk].getLayer() == 1) {
                        paintObject(g, this.drawObjects[kk]);
                    }
                }
                kk--;
            }
            if (this.selected != null && (this.selected instanceof Fleet) && this.selected.getLayer() == 1) {
                paintObject(g, this.selected);
            }
            // Each time the pause runs out, a wrapping ticker moves on one character. At offset 0
            // it lays out the window and holds for two seconds. At the end (offset above 0, no
            // wrap) it holds for two seconds and jumps back to offset 0.
            if (showTicker && this.tickerSource != null) {
                this.tickerText = this.tickerSource;
                if (!this.tickerDone) {
                    long nowMillis = System.currentTimeMillis();
                    if (nowMillis - this.tickerLastTime >= this.tickerPause) {
                        this.tickerLastTime = System.currentTimeMillis();
                        if (this.tickerWraps) {
                            this.tickerOffset++;
                            advanceTicker();
                        } else if (this.tickerOffset <= 0) {
                            advanceTicker();
                            this.tickerLastTime = System.currentTimeMillis() + 2000l;
                        } else {
                            this.tickerLastTime = System.currentTimeMillis() + 2000l;
                            this.tickerOffset = 0;
                        }
                    }
                }
                // The ticker is drawn at the horizontal middle of the view on its top edge.
                FontRegistry.drawText(g, this.tickerText, this.left + (this.width / 2), this.top, 1, 4);
            }
            this.overlay.paintFront(g);
            // The bottom bar image is placed above the top by its height minus 3, so 3 pixels
            // overlap the view: a 20-pixel bar is drawn at top - 17. The centre bar fills the
            // width between the left bar and the frame icon at the right edge.
            int barOffset = GuiResources.getSpriteImage(GuiResources.spritePanelTopLeft).getHeight() - 3;
            int leftWidth = GuiResources.getSpriteImage(GuiResources.spritePanelTopLeft).getWidth();
            GuiResources
                    .getSprite(GuiResources.spritePanelTopLeft)
                    .draw(g, this.left, this.top - barOffset, 0);
            GuiResources.getSprite(GuiResources.spritePanelTopRight).draw(g, this.left + this.width, this.top - barOffset,
                    24);
            int middleWidth = this.width - (leftWidth + GuiResources.getSpriteImage(GuiResources.spritePanelTopRight).getWidth());
            Painter.tile(g, GuiResources.getSpriteImage(GuiResources.spritePanelTop), this.left + leftWidth, this.top - barOffset, middleWidth, 0,
                    0);
            // The left side strip runs from 3 pixels below top; the mirrored right one starts 15
            // pixels down.
            Painter.tile(g, GuiResources.getSpriteImage(GuiResources.spritePanelSide), this.left, this.top + 3, 0, this.height - 3, 0);
            Painter.tileMirrored(g, GuiResources.getSpriteImage(GuiResources.spritePanelSide), this.left + this.width, this.top + 15, 0, this.height - 15,
                    24);
        } catch (
                Exception e) {
        }
    }

    /**
     * Cuts tickerSource from tickerOffset into a window by adding FontRegistry.charWidth of each character
     * in style 4. tickerWraps becomes false only when the loop reaches the last character without
     * breaking. A text width of 0 or less shows the whole source and marks the ticker done.
     */
    private void advanceTicker() {
        if (this.tickerDone) {
            return;
        }
        if (FontRegistry.stringWidth(this.tickerSource, 4) <= 0) {
            this.tickerText = this.tickerSource;
            this.tickerDone = true;
            return;
        }
        this.tickerText = this.tickerSource.substring(this.tickerOffset);
        int charWidth = 0;
        int charLen = this.tickerText.length();
        int i = 0;
        int index = -1;
        this.tickerWraps = true;
        while (i < charLen) {
            charWidth += FontRegistry.charWidth(this.tickerText.charAt(i), 4);
            if (charWidth > 0) {
                index = i;
                break;
            }
            if (i == charLen - 1) {
                index = charLen;
                this.tickerWraps = false;
            }
            i++;
        }
        if (index != -1) {
            this.tickerText = this.tickerText.substring(0, index);
        }
    }

    /**
     * Drawn below the view, at the y that was given to layout, centred on width / 2.
     */
    public final void paintSubtitle(Graphics canvas) {
        if (this.subtitleText == null) {
            return;
        }
        FontRegistry.drawText(canvas, this.subtitleText, this.width / 2, this.top + this.height + topMargin, 1, 4);
    }

    /**
     * If the whole title fits in subtitleWidth, it is shown and marked done. Otherwise the window
     * starts at subtitleOffset and takes characters until their summed width exceeds
     * subtitleWidth. With width 50 and 8-pixel characters, the sum passes 50 at the seventh
     * character, so six characters (48 px) are shown. An offset past the end keeps the previous
     * text.
     */
    private void wrapSubtitle() {
        if (this.subtitleDone) {
            return;
        }
        int fullWidth = FontRegistry.stringWidth(this.titleSource, 4);
        if (fullWidth <= this.subtitleWidth) {
            this.subtitleText = this.titleSource;
            this.subtitleDone = true;
            this.subtitlePixels = fullWidth;
            return;
        }
        if (this.subtitleOffset >= this.titleSource.length()) {
            return;
        }
        this.subtitleText = this.titleSource.substring(this.subtitleOffset);
        int textWidth = 0;
        int charLen = this.subtitleText.length();
        int index = -1;
        this.subtitleWraps = true;
        int i = 0;
        while (i < charLen) {
            textWidth += FontRegistry.charWidth(this.subtitleText.charAt(i), 4);
            if (textWidth > this.subtitleWidth) {
                index = i;
                break;
            }
            if (i == charLen - 1) {
                index = charLen;
                this.subtitleWraps = false;
            }
            i++;
        }
        if (index != -1) {
            this.subtitleText = this.subtitleText.substring(0, index);
        }
    }

    /**
     * Steps like the ticker: it moves one character while wrapping, lays out and holds for two
     * seconds at offset 0, and at the end holds for two seconds and jumps back to 0.
     */
    private void scrollSubtitle() {
        if (this.subtitleWraps) {
            this.subtitleOffset++;
            wrapSubtitle();
        } else if (this.subtitleOffset <= 0) {
            wrapSubtitle();
            this.subtitleLastTime = System.currentTimeMillis() + 2000l;
        } else {
            this.subtitleLastTime = System.currentTimeMillis() + 2000l;
            this.subtitleOffset = 0;
        }
    }

    public final String getSubtitle() {
        return this.subtitleText;
    }

    /**
     * Draws the overlays of visible planets from the end of the array towards the start. Nothing
     * is drawn while a snapshot replaces the live scene.
     */
    public final void paintPlanets(Graphics g) {
        if (this.filteredObjects != null) {
            return;
        }
        for (int i = objectCount - 1; i >= 0; i--) {
            if ((objects[i] instanceof Player) && isVisible(objects[i])) {
                ((Player) objects[i]).paintOverlay(g, scrollX, scrollY);
            }
        }
    }

    private void paintPlanet(Graphics g, Player planet) {
        if (isVisible(planet)) {
            planet.paintBody(g, scrollX, scrollY);
        }
    }

    private boolean paintObject(Graphics canvas, SceneObject object) {
        if (isVisible(object)) {
            object.paint(canvas, scrollX, scrollY);
            return true;
        }
        return false;
    }

    /**
     * Freezes the visible objects into filteredObjects and empties the live scene. If nothing is
     * visible, filteredObjects keeps its previous value. Image names used by all objects and
     * sprites are first added to standardImages. The array, selection, home planet, fleet list and
     * serial are then cleared.
     */
    public final void snapshotVisible() {
        Vector v = new Vector();
        int i = 0;
        while (i < objectCount) {
            if (isVisible(objects[i])) {
                v.addElement(objects[i]);
            }
            i++;
        }
        if (!v.isEmpty()) {
            this.filteredObjects = new SceneObject[v.size()];
            v.copyInto(this.filteredObjects);
            if (this.selected != null) {
                this.filterSelectionName = this.selected.getName();
            }
        }
        collectNames(standardImages);
        int nn = 0;
        while (nn < objectCount) {
            objects[nn] = null;
            nn++;
        }
        objectCount = 0;
        this.selected = null;
        this.selectedIndex = 0;
        this.homePlanet = null;
        this.dynamicObjects.removeAllElements();
        this.planetCount = 0;
    }

    /**
     * Drops the snapshot, sprites, gradient, ruler flag and overlay state. The image names still
     * referenced are then gathered; sprites are already cleared by then, so only objects
     * contribute. Both lists go to ResourceManager.evictImages.
     */
    public final void clearAll() {
        this.filteredObjects = null;
        this.filterSelectionName = null;
        this.sprites = null;
        this.spriteCount = 0;
        this.backgroundGradient = null;
        this.hasRuler = false;
        this.overlay.reset();
        this.overlay.clear();
        Vector registered = new Vector();
        collectNames(registered);
        ResourceManager.evictImages(standardImages, registered);
        Log.sout("planet. remove all non-standard images");
    }

    /**
     * Sorts the objects by x and keeps the selected index in step.
     */
    private SceneObject sortObjects() {
        // An exchange sort over all pairs that swaps whenever a later object has a smaller x.
        // selectedIndex follows the selected object through each swap, so the index stays valid
        // afterwards. The view is then recentred.
        if (objectCount == 0) {
            return null;
        }
        int i = 0;
        while (i < objectCount) {
            int n = i + 1;
            while (n < objectCount) {
                if (objects[n].getX() < objects[i].getX()) {
                    SceneObject temp = objects[i];
                    objects[i] = objects[n];
                    objects[n] = temp;
                    if (objects[i] == this.selected) {
                        this.selectedIndex = i;
                    }
                    if (objects[n] == this.selected) {
                        this.selectedIndex = n;
                    }
                }
                n++;
            }
            i++;
        }
        centerOnSelected();
        return this.selected;
    }

    /**
     * Steps in direction dir, skipping objects that trySelect refuses, by recursion. It returns
     * false only when index is already at the boundary; it returns true even when no selectable
     * object was found further on, leaving the selection as it was. From index 2 going +1, with
     * slot 3 hidden and slot 4 selectable, slot 4 is selected.
     */
    private boolean moveSelection(int index, int dir) {
        if ((dir < 0 && index <= 0) || (dir > 0 && index >= objectCount - 1)) {
            return false;
        }
        if (!trySelect(index + dir)) {
            moveSelection(index + dir, dir);
        }
        return true;
    }

    public final SceneObject selectPrevious() {
        moveSelection(this.selectedIndex, -1);
        return this.selected;
    }

    public final SceneObject selectNext() {
        moveSelection(this.selectedIndex, 1);
        return this.selected;
    }

    /**
     * Turns centring back on before sorting, so the selection is recentred even after scrollTo or
     * setAutoScroll(false).
     */
    public final void resumeAutoScroll() {
        this.autoScroll = true;
        sortObjects();
    }

    /**
     * The per-frame step. It returns the selection after objects have been ticked, finished ones
     * removed, the order repaired and the view recentred. doEffects also controls animation of
     * visible objects, sprite start-up and overlay ticking.
     */
    public final SceneObject update(boolean doEffects) {
        if (!finishedObjects.isEmpty()) {
            finishedObjects.removeAllElements();
        }
        int resort = 0;
        boolean busy = false;
        int i = 0;
        while (i < objectCount) {
            if (doEffects && isVisible(objects[i])) {
                objects[i].animate();
            }
            // State 1 means finished: the object is recorded and removed by id as a planet or a
            // fleet. The next object shifts into slot i, which is why i is not advanced on this
            // branch.
            int state = objects[i].pollState();
            if (state == 1) {
                finishedObjects.addElement(objects[i]);
                if (objects[i].getKind() == 1) {
                    removePlanet(objects[i].getId());
                } else {
                    removeFleet(objects[i].getId());
                }
                resort = 1;
            } else {
                // State 2 only asks for a re-sort; the object stays.
                if (state == 2) {
                    resort = 1;
                }
                // Collects whether any object tick or the home planet's tickHome reported a change
                // this frame.
                busy |= objects[i].tick();
                if ((objects[i] instanceof Player) && ((Player) objects[i]).getId() == this.homeId) {
                    busy |= ((Player) objects[i]).tickHome();
                }
                i++;
            }
        }
        // Sprites are started once per load: on the first frame with effects in which no tick
        // reported a change.
        if (doEffects && !this.spritesStarted && !busy) {
            int n = 0;
            while (n < this.spriteCount) {
                this.sprites[n].start();
                n++;
            }
            this.spritesStarted = true;
        }
        // Re-sorts only when some object was removed or asked for it; centring runs every frame
        // either way.
        if (resort == 1) {
            sortObjects();
        }
        centerOnSelected();
        if (doEffects) {
            this.overlay.tick();
        }
        Player planet = getSelectedPlanet();
        if (planet == null) {
            this.titleSource = null;
            this.subtitleText = null;
            this.subtitleSource = null;
        } else {
            this.titleSource = planet.getClanName();
            if (this.titleSource == null || this.titleSource.length() == 0) {
                this.titleSource = null;
                this.subtitleText = null;
                this.subtitleSource = null;
            } else {
                boolean relayout;
                // The subtitle is laid out again when the clan name or the panel width changes. A
                // width of 10 or less skips the layout and leaves subtitleSource unchanged, so the
                // check repeats on the next frame.
                if (!Painter.equal(this.subtitleSource, this.titleSource) || this.subtitleWidth != GameScreen.infoPanel.getBodyWidth()) {
                    relayout = true;
                } else {
                    relayout = false;
                }
                if (relayout) {
                    this.subtitleOffset = 0;
                    this.subtitleWidth = GameScreen.infoPanel.getBodyWidth();
                    Log.sout("scrollKlanWidth = " + this.subtitleWidth);
                    if (this.subtitleWidth > 10) {
                        this.subtitleDone = false;
                        wrapSubtitle();
                        this.subtitleSource = this.titleSource;
                        if (!this.subtitleDone) {
                            this.subtitlePixels = this.subtitleWidth;
                        }
                        // Holds the first window for two seconds before scrolling begins.
                        this.subtitleLastTime = System.currentTimeMillis() + 2000l;
                    }
                }
                if (!this.subtitleDone) {
                    long nowMillis = System.currentTimeMillis();
                    if (nowMillis - this.subtitleLastTime >= this.subtitlePause) {
                        this.subtitleLastTime = System.currentTimeMillis();
                        scrollSubtitle();
                    }
                }
            }
        }
        return this.selected;
    }

    public static Vector getFinishedObjects() {
        return finishedObjects;
    }

    /**
     * Recentres only while autoScroll is on; the return value is always 0.
     */
    private int centerOnSelected() {
        if (this.selected != null && this.autoScroll) {
            scrollX = (this.width / 2) - this.selected.getX();
        }
        return 0;
    }

    /**
     * Scrolls so that pos lies at the middle of the view and always returns 0. autoScroll is not
     * cleared, so the next centring overrides this while it is on.
     */
    public final int scrollTo(int pos) {
        scrollX = (this.width / 2) - pos;
        return 0;
    }

    public final void setAutoScroll(boolean scroll) {
        this.autoScroll = scroll;
    }

    /**
     * Returns the first object with matching id and kind that is not hidden; callers use kind 1
     * for planets and 2 for fleets.
     */
    private static SceneObject findObject(int id, int kind) {
        int i = 0;
        while (i < objectCount) {
            if (objects[i].isHidden() || objects[i].getId() != id || objects[i].getKind() != kind) {
                i++;
            } else {
                return objects[i];
            }
        }
        return null;
    }

    public final Player getPlanetById(int id) {
        return (Player) findObject(id, 1);
    }

    /**
     * Exact name match among non-hidden objects of kind 1.
     */
    public final Player getPlanetByName(String s) {
        int i = 0;
        while (i < objectCount) {
            if (objects[i].isHidden() || objects[i].getKind() != 1 || !objects[i].getName().equals(s)) {
                i++;
            } else {
                return (Player) objects[i];
            }
        }
        return null;
    }

    public final Player getSelectedPlanet() {
        if (this.selected instanceof Player) {
            return (Player) this.selected;
        }
        return null;
    }

    /**
     * Reads pairs of planet id and count and passes the count to setCount. An unknown id skips its
     * value. A parse error stops processing, and earlier pairs stay applied.
     */
    public final void setPlanetCounts(String s) {
        int planetId;
        Player planet;
        int count;
        String[] values = Painter.split(s);
        int len = values.length;
        int i = 0;
        while (i < len) {
            try {
                planetId = Integer.parseInt(values[i]);
                i++;
                planet = getPlanetById(planetId);
                if (planet == null) {
                    i += 1;
                } else {
                    count = Integer.parseInt(values[i]);
                    planet.setCount(count);
                    i += 1;
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Replaces a planet's images. Tokens are id, count, then one frame token or five-token custom
     * entries, as in parsePlanet. The current image names are recorded in standardImages before
     * the animations are cleared. Any error leaves whatever was set so far.
     */
    public final void updatePlanetImages(String s) {
        int i = 0;
        String[] values = Painter.split(s);
        ViewEntry images = new ViewEntry();
        try {
            int planetId = Integer.parseInt(values[i++]);
            Player planet = getPlanetById(planetId);
            if (planet == null) {
                return;
            }
            planet.collectImageNames(standardImages);
            planet.clearAnimations();
            int animCount = Integer.parseInt(values[i++]);
            if (animCount >= 0) {
                planet.setImage(animCount, Integer.parseInt(values[i++]));
                return;
            } else if (GameScreen.loadCustomImages) {
                SceneSprite image;
                int animCount2 = Math.abs(animCount);
                int j = 0;
                while (j < animCount2) {
                    String name = values[i++];
                    int posx = Integer.parseInt(values[i++]);
                    int posy = Integer.parseInt(values[i++]);
                    int prior = Integer.parseInt(values[i++]);
                    // the fifth value of each entry is read but not used
                    Integer.parseInt(values[i++]);
                    image = new SceneSprite(new GuiImage(name));
                    image.setPosition(posx, posy);
                    image.setPriority(prior);
                    images.addSprite(image);
                    j++;
                }
                planet.setAnimations(images);
                planet.setPaused(false);
                planet.setAnimated(true);
                return;
            } else {
                planet.setImage(Player.defaultImage, Player.defaultImageFrame);
                return;
            }
        } catch (Exception e3) {
        }
    }

    public final SceneObject getSelected() {
        return this.selected;
    }

    /**
     * Selects by id without trySelect, so only the hidden flag is checked, not isSelectable. The
     * home planet reference is updated when the id is homeId. A missing id is logged and leaves
     * the selection unchanged.
     */
    public final Player selectPlanetById(int id) {
        SceneObject result = null;
        int i = 0;
        while (i < objectCount) {
            if (objects[i].isHidden() || objects[i].getId() != id || objects[i].getKind() != 1) {
                i++;
            } else {
                this.selectedIndex = i;
                result = objects[i];
                break;
            }
        }
        if (result != null) {
            this.selected = result;
            centerOnSelected();
            if (id == this.homeId) {
                this.homePlanet = (Player) result;
            }
        } else {
            Log.sout("object not found by id " + id);
        }
        return (Player) result;
    }

    /**
     * Objects add their own names through collectImageNames. Sprite image names are added only
     * when not already present.
     */
    private void collectNames(Vector out) {
        int i = 0;
        while (i < objectCount) {
            objects[i].collectImageNames(out);
            i++;
        }
        if (this.sprites != null) {
            int i2 = 0;
            while (i2 < this.spriteCount) {
                String name = this.sprites[i2].getImageName();
                if (name != null && out.indexOf(name) < 0) {
                    out.addElement(name);
                }
                i2++;
            }
        }
    }

    /**
     * Returns every planet whose isAt accepts the point under the current scroll, in array order.
     */
    public static Vector findPlanetsAt(int x, int y) {
        Vector result = new Vector();
        int i = 0;
        while (i < objectCount) {
            if ((objects[i] instanceof Player)
                    && ((Player) objects[i]).isAt(x, y, scrollX, scrollY)) {
                result.addElement(objects[i]);
            }
            i++;
        }
        return result;
    }

    /**
     * Selects the object under the point; when several are hit, the one of the highest layer wins.
     */
    public final SceneObject selectAt(int x, int y) {
        // Hit indexes are stored as strings in a Vector and parsed back below.
        Vector targets = new Vector();
        Vector indexes = new Vector();
        int i = 0;
        while (i < objectCount) {
            if (objects[i].hitTest(x, y, scrollX, scrollY)) {
                targets.addElement(objects[i]);
                indexes.addElement(String.valueOf(i));
            }
            i++;
        }
        int count = indexes.size();
        // A single hit is selected directly whatever its layer. With no hits the method returns
        // null.
        if (count == 1) {
            trySelect(Integer.parseInt((String) indexes.firstElement()));
            return this.selected;
        } else if (count <= 1) {
            return null;
        } else {
            // Hits are sorted into per-layer arrays at their hit position, so those arrays are
            // sparse and each counter only tells whether a layer was hit. Layer 1 beats 0, which
            // beats -1, and within that layer the first hit in array order is chosen.
            SceneObject[] lowHits = new SceneObject[count];
            SceneObject[] middleHits = new SceneObject[count];
            SceneObject[] topHits = new SceneObject[count];
            int[] lowIndexes = new int[count];
            int[] middleIndexes = new int[count];
            int[] topIndexes = new int[count];
            int lowCount = 0;
            int middleCount = 0;
            int topCount = 0;
            int ii = 0;
            while (ii < count) {
                SceneObject hit = (SceneObject) targets.elementAt(ii);
                int index = Integer.parseInt((String) indexes.elementAt(ii));
                int layer = hit.getLayer();
                if (layer == -1) {
                    lowHits[ii] = hit;
                    lowIndexes[ii] = index;
                    lowCount++;
                } else if (layer == 0) {
                    middleHits[ii] = hit;
                    middleIndexes[ii] = index;
                    middleCount++;
                } else if (layer == 1) {
                    topHits[ii] = hit;
                    topIndexes[ii] = index;
                    topCount++;
                }
                ii++;
            }
            int chosen = -1;
            SceneObject[] objs = null;
            int[] nums = null;
            if (topCount > 0) {
                objs = topHits;
                nums = topIndexes;
            } else if (middleCount > 0) {
                objs = middleHits;
                nums = middleIndexes;
            } else if (lowCount > 0) {
                objs = lowHits;
                nums = lowIndexes;
            }
            int iii = 0;
            while (iii < count) {
                if (objs[iii] != null) {
                    chosen = nums[iii];
                    break;
                }
                iii++;
            }
            // If trySelect refuses the chosen object, the previous selection is returned.
            if (chosen >= 0) {
                trySelect(chosen);
                return this.selected;
            }
            return null;
        }
    }

    /**
     * Refuses hidden and non-selectable objects; otherwise sets the selection and recentres.
     */
    private boolean trySelect(int index) {
        if (objects[index].isHidden() || !objects[index].isSelectable()) {
            return false;
        }
        this.selectedIndex = index;
        this.selected = objects[index];
        centerOnSelected();
        return true;
    }

    /**
     * Sets the mode of the planet named by the first token. Mode 4 is held by one planet only:
     * any other planet in mode 4 is set back to mode 2.
     */
    public final Player applyPlanetMode(String s, int mode) {
        Player result = null;
        int planetId = Integer.parseInt(Painter.split(s)[0]);
        int j = 0;
        while (j < objectCount) {
            Player planet = null;
            if (j >= 0 && j < objectCount) {
                if (!(objects[j] instanceof Player)) {
                    planet = null;
                } else {
                    planet = (Player) objects[j];
                }
            }
            if (planet != null) {
                // For modes other than 4 the method returns at the first planet with the id. Mode
                // 4 walks the whole array so that every other holder is demoted.
                if (mode != 4) {
                    if (planet.getId() == planetId) {
                        result = planet;
                        planet.setMode(mode);
                        return result;
                    }
                } else {
                    if (planet.getMode() == 4) {
                        planet.setMode(2);
                    }
                    if (planet.getId() == planetId) {
                        result = planet;
                        planet.setMode(mode);
                    }
                }
            }
            j++;
        }
        return result;
    }

    /**
     * Tokens are planet id and title. The title is one token, and it is set only when the planet
     * exists.
     */
    public final Player setPlanetTitle(String s) {
        String[] values = Painter.split(s);
        Player planet = getPlanetById(Integer.parseInt(values[0]));
        if (planet != null) {
            planet.setTitle(values[1]);
        }
        return planet;
    }

    public final void resetOverlay() {
        this.overlay.reset();
    }

    /**
     * The overlay is always reset first. Value 1 sets mode 1, 2 clears it, 3 sets mode 2, and any
     * other value only resets it.
     */
    public final void applyOverlayMode(String s) {
        String[] values = Painter.tokenize(s);
        int mode = Painter.toInt(values[0]);
        this.overlay.reset();
        if (mode == 1) {
            this.overlay.setMode(1);
        } else if (mode == 2) {
            this.overlay.clear();
        } else if (mode == 3) {
            this.overlay.setMode(2);
        }
    }

    public final void showOverlay() {
        this.overlay.show();
    }

    /**
     * Compares the distance between two characters with tolerance plus
     * Player.extraTolerance(tolerance). 'a' and 'c' with tolerance 1 and an extra of 0 differ by
     * 2, which gives false.
     */
    public static boolean closeEnough(char first, char second, int tolerance) {
        return !(Math.abs(first - second) > tolerance + Player.extraTolerance(tolerance));
    }

    /**
     * Reads gradient triples (start colour, end colour, percent of height). A trailing extra
     * value selects the ruler image; a trailing zero triple turns on the default ruler.
     */
    public final void loadBackgroundGradient(String s) {
        int imageId;
        this.hasRuler = false;
        String[] values = Painter.split(s);
        int len = values.length;
        // Only whole triples are stored.
        int count = len - (len % 3);
        this.backgroundGradient = new int[count];
        for (int i = 0; i < count; i++) {
            this.backgroundGradient[i] = Painter.parseColor(values[i]);
        }
        // Leftover tokens (one or two) turn on the ruler, using the last token as the image id; a
        // negative id falls back to entry 1.
        if (len % 3 != 0) {
            this.hasRuler = true;
            if ((imageId = Painter.toInt(values[len - 1])) < 0) {
                rulerImage = ResourceManager.getImageEntryById(1, true, true);
            } else {
                rulerImage = ResourceManager.getImageEntryById(imageId, true, true);
            }
        } else if (len > 3 && this.backgroundGradient[len - 1] == 0 && this.backgroundGradient[len - 2] == 0
                && this.backgroundGradient[len - 3] == 0) {
            this.hasRuler = true;
            rulerImage = ResourceManager.getImageEntryById(1, true, true);
        }
    }

    /**
     * Returns how many rows pass between changes of one channel. Equal values return the full row
     * count, so the channel never changes inside the band. A difference larger than the row count
     * changes it every row, and otherwise rows divided by difference: 200 rows and a difference of
     * 100 give 2.
     */
    private static int gradientStep(int start, int end, int rows) {
        if (end == start) {
            return rows;
        }
        if (rows < Math.abs(end - start)) {
            return 1;
        }
        return rows / Math.abs(end - start);
    }

    /**
     * The third argument receives the band height in rows. The change per step is the difference
     * divided by rows when that difference is at least the row count, otherwise ±1. From 0 to 255
     * over 50 rows the delta is 5, so red ends at 245 after 49 steps.
     */
    private static int gradientDelta(int start, int end, int rows) {
        if (end == start) {
            return 0;
        }
        if (Math.abs(end - start) >= rows) {
            return (end - start) / rows;
        }
        if (end > start) {
            return 1;
        }
        return -1;
    }

    /**
     * Reads groups of four tokens: image name, column percent, row percent and priority. At most
     * 20 sprites are read, into arrays allocated once with 20 slots. A group that fails to parse
     * is skipped. Clearing spritesStarted lets update start the new set.
     */
    public final void loadSprites(String s) {
        int i;
        if (this.sprites == null) {
            this.sprites = new SceneSprite[20];
            this.spriteCols = new int[20];
            this.spriteRows = new int[20];
        }
        String[] values = Painter.split(s);
        int count = values.length / 4;
        if (count > 20) {
            count = 20;
        }
        for (i = 0; i < count; i++) {
            try {
                // i << 2 is i × 4, the first token of group i.
                this.sprites[i] = new SceneSprite(values[i << 2], false);
                placeSprite(i, Integer.parseInt(values[(i << 2) + 1]), Integer.parseInt(values[(i << 2) + 2]),
                        true);
                this.sprites[i].setPriority(Integer.parseInt(values[(i << 2) + 3]));
            } catch (Exception e) {
            }
        }
        this.spriteCount = count;
        this.spritesStarted = false;
    }

    /**
     * Places a sprite at col percent of the width and row percent (clamped to 7..98) of the height.
     */
    private void placeSprite(int i, int col, int row, boolean create) {
        if (!create && (i < 0 || i >= this.spriteCount)) {
            return;
        }
        this.spriteCols[i] = col;
        this.spriteRows[i] = row;
        int scaledRow = row;
        if (scaledRow < 7) {
            scaledRow = 7;
        }
        if (scaledRow > 98) {
            scaledRow = 98;
        }
        this.sprites[i].setPosition(col * this.width / 100, (scaledRow - 7) * this.height / 91);
    }

    /**
     * True when the selection is the home planet, including when both are null.
     */
    public final boolean isHomeSelected() {
        if (this.selected == this.homePlanet) {
            return true;
        }
        return false;
    }

    public final Player getHomePlanet() {
        return this.homePlanet;
    }

    /**
     * Tokens are fleet id, owner, x and y as floats (y negated), layer, a point count n, then n
     * values and n triples. The count must fit in the remaining tokens divided by 4, which matches
     * those 4n tokens: n = 2 needs 14 tokens in all. The fleet replaces any fleet with the same
     * id.
     */
    public final Fleet addFleet(String s, String name) {
        String[] values = Painter.split(s);
        int i = 0;
        int fleetId = Integer.parseInt(values[i++]);
        int ownerId = Integer.parseInt(values[i++]);
        int x = (int) Float.parseFloat(values[i++]);
        int y = -(int) Float.parseFloat(values[i++]);
        int layer = Integer.parseInt(values[i++]);
        int points = Integer.parseInt(values[i++]);
        if (points < 0 || points > (values.length - i) / 4) {
            throw new IllegalArgumentException("points = " + points);
        }
        int[] images = new int[points];
        int[] times = new int[points];
        int[][] offsets = new int[points][2];
        for (int i8 = 0; i8 < points; i8++) {
            images[i8] = Integer.parseInt(values[i++]);
        }
        for (int i9 = 0; i9 < points; i9++) {
            times[i9] = Integer.parseInt(values[i++]);
            offsets[i9][0] = Integer.parseInt(values[i++]);
            offsets[i9][1] = Integer.parseInt(values[i++]);
        }
        Fleet fleet = new Fleet(fleetId, name, ownerId, layer, x, y, images, times, offsets);
        registerFleet(fleet);
        return fleet;
    }

    /**
     * Removes any fleet with the same id, appends this one, keeps it once in dynamicObjects, then
     * re-sorts and recentres.
     */
    private void registerFleet(Fleet fleet) {
        removeFleet(fleet.getId());
        addObject(fleet);
        if (!this.dynamicObjects.contains(fleet)) {
            this.dynamicObjects.addElement(fleet);
        }
        sortObjects();
    }

    /**
     * The y token is negated, as in the other fleet commands.
     */
    public final void setFleetPosition(String s) {
        String[] values = Painter.split(s);
        Fleet fleet = getFleetById(Integer.parseInt(values[0]));
        if (fleet == null) {
            return;
        }
        float posx = Float.parseFloat(values[1]);
        float posy = -Float.parseFloat(values[2]);
        fleet.setPosition(posx, posy);
    }

    /**
     * Passes x, negated y, a third float (truncated) and an integer to moveTo.
     */
    public final void flyFleet(String s) {
        String[] values = Painter.split(s);
        Fleet fleet = getFleetById(Integer.parseInt(values[0]));
        if (fleet == null) {
            return;
        }
        fleet.moveTo((int) Float.parseFloat(values[1]), -((int) Float.parseFloat(values[2])),
                (int) Float.parseFloat(values[3]), Integer.parseInt(values[4]));
    }

    /**
     * Tokens are fleet id, stop count, then that many stops. The count is checked against the
     * tokens left, and a bad count throws IllegalArgumentException.
     */
    public final void setFleetStops(String s) {
        String[] values = Painter.split(s);
        int i = 1;
        Fleet fleet = getFleetById(Integer.parseInt(values[0]));
        if (fleet == null) {
            return;
        }
        int i2 = i + 1;
        int stopCount = Integer.parseInt(values[i]);
        if (stopCount < 0 || stopCount > values.length - i2) {
            throw new IllegalArgumentException("stops = " + stopCount);
        }
        int[] stops = new int[stopCount];
        for (int i3 = 0; i3 < stops.length; i3++) {
            stops[i3] = Integer.parseInt(values[i2]);
            i2++;
        }
        fleet.setStops(stops);
    }

    public static void loadFleetSettings(String s) {
        Fleet.loadSettings(s);
    }

    public final void setFleetSpeed(String s) {
        String[] values = Painter.split(s);
        Fleet fleet = getFleetById(Integer.parseInt(values[0]));
        if (fleet != null) {
            fleet.setSpeed(Integer.parseInt(values[1]));
        }
    }

    /**
     * Passes two points, each with its y negated, and a final integer to move.
     */
    public final void setFleetMove(String s) {
        String[] values = Painter.split(s);
        Fleet fleet = getFleetById(Integer.parseInt(values[0]));
        if (fleet == null) {
            return;
        }
        fleet.move(Float.parseFloat(values[1]), -Float.parseFloat(values[2]),
                Float.parseFloat(values[3]), -Float.parseFloat(values[4]), Integer.parseInt(values[5]));
    }

    private Fleet getFleetById(int fleetId) {
        return (Fleet) findObject(fleetId, 2);
    }

    /**
     * Removes the fleet by id, drops it from dynamicObjects, and releases its owner's data only
     * when no other fleet of that owner is left. Returns the selection as repaired by
     * removeObject.
     */
    public final SceneObject removeFleet(int fleetId) {
        Fleet fleet = getFleetById(fleetId);
        if (fleet == null) {
            return null;
        }
        SceneObject so = removeObject(fleetId, 2);
        this.dynamicObjects.removeElement(fleet);
        releaseOwner(fleet.getOwnerId(), true);
        return so;
    }

    /**
     * Removes every fleet of the owner in place, stepping i back so the slot refilled by the shift
     * is checked again. If the selected slot moved or the selected fleet was removed, the selection
     * is sought again from the slot it moved to, forwards first and then backwards. The owner's
     * data is always released.
     */
    public final Vector removeFleetsOfOwner(int owner) {
        int i;
        Fleet fleet;
        int sel = this.selectedIndex;
        Vector removed = new Vector();
        int n = 0;
        while (true) {
            i = n;
            if (i >= objectCount) {
                break;
            }
            if (objects[i] instanceof Fleet) {
                fleet = (Fleet) objects[i];
                if (fleet.getOwnerId() == owner) {
                    int m = i;
                    while (m < objectCount - 1) {
                        objects[m] = objects[m + 1];
                        if (sel == m + 1) {
                            sel = m;
                        }
                        m++;
                    }
                    objects[objectCount - 1] = null;
                    objectCount--;
                    i--;
                    removed.addElement(fleet);
                }
            }
            n = i + 1;
        }
        if ((sel != this.selectedIndex || removed.contains(this.selected))
                && !moveSelection(sel - 1, 1)) {
            moveSelection(sel, -1);
        }
        releaseOwner(owner, false);
        return removed;
    }

    public final Fleet getSelectedFleet() {
        if (this.selected == null || !(this.selected instanceof Fleet)) {
            return null;
        }
        return (Fleet) this.selected;
    }

    /**
     * The first token is the owner id; the name is everything after the second space.
     */
    public static void setFleetName(String s, String s1) {
        String[] values = Painter.split(s);
        Fleet.setOwnerName(Painter.toInt(values[0]), s.substring(s.indexOf(' ', s.indexOf(' ') + 1) + 1), s1);
    }

    /**
     * Matches the argument against each fleet's owner id and returns the first such fleet in array
     * order.
     */
    public static Fleet findFleetByOwner(int ownerId) {
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] instanceof Fleet) {
                Fleet fleet = (Fleet) objects[i];
                if (fleet.getOwnerId() == ownerId) {
                    return fleet;
                }
            }
        }
        return null;
    }

    public static String getFleetName(int ownerId) {
        Fleet fleet = findFleetByOwner(ownerId);
        if (fleet != null) {
            return fleet.getName();
        }
        return "<unknown>";
    }

    /**
     * Lists the distinct owner ids of all fleets as decimal strings, in first-seen order.
     */
    public static Vector listFleetOwnerIds() {
        Vector ids = new Vector();
        for (int i = 0; i < objectCount; i++) {
            if (objects[i] instanceof Fleet) {
                String idStr = new StringBuffer().append("").append(((Fleet) objects[i]).getOwnerId()).toString();
                if (!ids.contains(idStr)) {
                    ids.addElement(idStr);
                }
            }
        }
        return ids;
    }

    /**
     * Releases the owner's data unless checkOthers is set and a fleet of that owner remains.
     */
    private static void releaseOwner(int ownerId, boolean checkOthers) {
        int i;
        if (!checkOthers) {
            Fleet.releaseOwner(ownerId);
            Player.releaseOwner(ownerId);
            return;
        }
        boolean hasOtherFleets = false;
        for (i = 0; i < objectCount; i++) {
            if ((objects[i] instanceof Fleet) && ((Fleet) objects[i]).getOwnerId() == ownerId) {
                hasOtherFleets = true;
                break;
            }
        }
        if (!hasOtherFleets) {
            Fleet.releaseOwner(ownerId);
            Player.releaseOwner(ownerId);
        }
    }

    /**
     * Repeats the static initializer; call it after staticSuperCleaningRoutine before
     * finishedObjects or standardImages are used again.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bu");
        finishedObjects = new Vector();
        standardImages = new Vector();
    }

    /**
     * Resets all shared state. Because objects becomes null, adding objects needs a new instance,
     * whose constructor allocates the array again.
     */
    public static void staticSuperCleaningRoutine() {
        objectCount = 0;
        drawCount = 0;
        objects = null;
        scrollX = 0;
        scrollY = 0;
        rulerImage = null;
        topMargin = 0;
        finishedObjects = null;
        standardImages = null;
    }
}
