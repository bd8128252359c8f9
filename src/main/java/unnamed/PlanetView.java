/*
 * Keeps one shared list of map objects (planets of type 1 and stations of type 2), fills it from
 * space-separated data strings, and draws it as a horizontally scrolling panel with a gradient
 * background, an optional tiled image, decorations, a frame and scrolling caption text. Parse
 * methods such as addPlanetFromData, parsePlanets and addStation build objects and append them
 * with addObject. Removals go through removeMatching, which shifts the array down and repairs the
 * selection. updateObjects is the per-frame tick: it advances every object, drops those whose tick
 * reports 1, re-sorts by x, recentres scrollX on the selection and advances the subtitle. paint
 * then draws either the live array or the frozen snapshot taken by snapshotAndClear. The object
 * array, its count, the scroll offsets and the background image are static, so every instance and
 * the static helpers share one list, and a constructor must run first because it allocates that
 * array.
 */
package unnamed;

import galaxy.Midlet;
import galaxy.ProgressTracker;
import galaxy.ResourceIds;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class PlanetView
{
    /**
     * Shared object array. Slots 0..objectCount-1 hold live entries and later slots are null.
     * sortObjects keeps the entries ordered by x, which the selection-stepping and picking code
     * depend on.
     */
    private static MapObject[] objects;
    /**
     * selected is the current selection and selectedIndex is its slot in objects. filteredObjects
     * is non-null only between snapshotAndClear and clearSnapshot, and while set it replaces
     * objects as the list paint draws. drawList is chosen anew at the start of each paint.
     */
    private MapObject selected, filteredObjects[], drawList[];
    /**
     * objectCount counts live entries in objects. drawCount is how many entries of drawList the
     * current paint walks.
     */
    private static int objectCount, drawCount;
    private int selectedIndex;
    /**
     * Horizontal offset added to every object's x when testing visibility and painting;
     * updateScrollTarget and centerOn set it so a chosen x lands at width / 2.
     */
    private static int scrollX;
    /**
     * Set by layout to the panel's bottom edge and passed to every object paint and hit test as
     * the vertical reference.
     */
    private static int scrollY;
    private Planet homePlanet;
    private int homeId;
    /**
     * Tile image repeated across the panel when hasBackgroundTiles is set; setBackground replaces
     * it.
     */
    private static CachedImage background;
    private boolean hasBackgroundTiles;
    private Indicator indicator;
    private int originX, originY;
    private int width, height;
    /**
     * Mirror of the stations added by addStation; removeStation and snapshotAndClear keep it in
     * step with objects.
     */
    private Vector stations = new Vector();
    private String title;
    private static int margin;
    /**
     * Flat list of (start colour, end colour, percent) triples used by fillBackground; null
     * selects the built-in single section.
     */
    private int backgroundGradient[];
    /**
     * Objects removed during the most recent updateObjects call. The vector is static and is
     * emptied at the start of each call, so readers must use it before the next tick.
     */
    private static Vector readyObjects;
    /**
     * Image names gathered by snapshotAndClear and updatePlanetImages; clearSnapshot hands them to
     * ImageManager.evictImages together with the names still referenced.
     */
    private static Vector imageNames;
    /**
     * At most 20 decorations, allocated on first setDecorations and reused afterwards.
     */
    private Decoration decorations[];
    /**
     * Raw percentage positions of each decoration, kept so layout can rescale them when the panel
     * size changes.
     */
    private int decorationX[], decorationY[];
    private int decorationCount;
    /**
     * Becomes true once updateObjects has started the decorations, which it does only after no
     * object is animating; setDecorations resets it.
     */
    private boolean decorationsReady;
    /**
     * Number of registered planets, kept in step by registerPlanet and removePlanet; counterText
     * holds the same number as a string.
     */
    private int planetCount = 0;

    /**
     * Creates the two shared vectors; staticClinitSuperClone repeats these steps after
     * staticSuperCleaningRoutine has nulled them.
     */
    static
    {
        MultiME.classLoaded("aj");
        readyObjects = new Vector();
        imageNames = new Vector();
    }

    /**
     * Allocates a fresh 50-slot shared array, replacing whatever array the static field held, and
     * loads image entry 1 as the default background tile.
     */
    public PlanetView(final ProgressTracker progressTracker)
    {
        objects = new MapObject[50];
        background = ImageManager.getImageEntryById(1, false, false);
        indicator = new Indicator();

        initLayout();
    }

    /**
     * margin ends as 0 here; layout subtracts it above the panel and paintSubtitle adds it below.
     */
    public static void initLayout()
    {
        SkinResources.getSpriteImage(SkinResources.spriteIndexMargin);
        margin = 3;
        margin = 0;
    }

    /**
     * Places the panel so that its bottom sits margin above the given originY. Example: originY
     * 300, height 80, margin 0 gives a panel top of 220 and scrollY 300. The decorations are then
     * rescaled because their pixel positions depend on width and height.
     */
    public final void layout(final int originX, final int originY, final int width, final int height)
    {
        this.originX = 0;
        this.height = height;
        this.originY = originY - this.height - margin;
        this.width = width;
        scrollY = this.originY + this.height;
        indicator.setBounds(this.originX, this.originY, this.width, this.height);

        // create is false, so only slots below decorationCount are touched and the stored
        // percentages are reused unchanged.
        for (int i = 0; i < decorationCount; i++)
        {
            setDecoration(i, decorationX[i], decorationY[i], false);
        }
    }

    /**
     * Keeps only the text after the last space, provided that space is not the first character.
     * Example: "Blue Alpha" becomes "Alpha", while " Alpha" has its space at 0 and is kept whole
     * before formatting.
     */
    public final void setTitle(String title)
    {
        final int pos = title.lastIndexOf(' ');

        if (pos > 0)
        {
            title = title.substring(pos + 1);
        }

        this.title = TextUtil.formatName(title);
    }

    public final String getTitle()
    {
        return title;
    }

    /**
     * Bottom edge in screen coordinates; equals scrollY after layout.
     */
    public final int getBottom()
    {
        return originY + height;
    }

    public final int getOriginY()
    {
        return originY;
    }

    public final int getWidth()
    {
        return width;
    }

    /** Checks if coordinates are in planet panel*/
    public final boolean isInside(final int x, final int y)
    {
        return Bounds.contains(originX, originY, width, height, x, y);
    }

    /**
     * Any existing planet with the same id is removed first, so ids stay unique in the list. When
     * the id is the home id, state, flags and amount carry over from the previous home object
     * before the new one becomes homePlanet. A replaced planet first lowers planetCount in
     * removePlanet and then raises it again here, so the count is net unchanged.
     */
    private Planet registerPlanet(final Planet planet, final boolean sort)
    {
        final int id = planet.getId();

        // Removal may shift slots and move the selection, so it runs before the new planet is
        // appended.
        removePlanet(id);

        if (id == homeId)
        {
            if (homePlanet != null)
            {
                planet.setState(homePlanet.getState());
                planet.setFlags(homePlanet.getFlags());
                planet.setAmount(homePlanet.getAmount());
            }

            homePlanet = planet;
            homePlanet.setHighlighted(false);
        }

        addObject(planet);

        // parsePlanets passes false to avoid one sort per record; addPlanetFromData passes true so
        // the new entry lands in x order at once.
        if (sort)
        {
            sortObjects();
        }

        planetCount++;
        counterText = "" + planetCount;

        return planet;
    }

    /**
     * Appends at slot objectCount and grows the array by 10 slots when it is full. Example: with
     * 50 entries in 50 slots the array becomes 60 slots long. The entry is left unsorted; callers
     * sort afterwards.
     */
    private static void addObject(final MapObject object)
    {
        if (objectCount >= objects.length)
        {
            final MapObject objs[] = new MapObject[objects.length + 10];
            System.arraycopy(objects, 0, objs, 0, objects.length);
            objects = objs;
        }

        objects[objectCount] = object;
        objectCount++;
    }

    /**
     * A removal is detected by the drop in objectCount, so the counter falls only when a type-1
     * entry was actually found.
     */
    private MapObject removePlanet(final int id)
    {
        final int oldCount = objectCount;
        final MapObject mo = removeMatching(id, 1);

        if (objectCount < oldCount)
        {
            planetCount--;
            counterText = "" + planetCount;
        }

        return mo;
    }

    private String counterText = "0";
    public final String getCounterText()
    {
        return counterText;
    }

    /**
     * Removes the first entry that matches both id and type and returns the resulting selection.
     * Later entries shift down one slot and the freed last slot is nulled. The selection is then
     * repaired: an index past the new end is clamped to the last slot, and a removal at or before
     * the selection steps it back one. Example: with the selection at slot 3, removing slot 1
     * gives sel 2, which is the same object after the shift. Removing slot 5 leaves it at 3.
     */
    private MapObject removeMatching(final int id, final int type)
    {
        if (objectCount == 0)
        {
            return null;
        }

        int removed = -1;

        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i].getId() == id && objects[i].getType() == type)
            {
                removed = i;

                for (int j = i; j < objectCount - 1; j++)
                {
                    objects[j] = objects[j + 1];
                }

                objects[objectCount - 1] = null;
                objectCount--;

                break;
            }
        }

        // No match means the array and the selection are unchanged.
        if (removed < 0)
        {
            return selected;
        }

        // The last entry is gone, so the selection is cleared rather than pointed at an empty
        // slot.
        if (objectCount == 0)
        {
            this.selectedIndex = 0;
            selected = null;
            return null;
        }

        int sel = this.selectedIndex;

        // Clamps an index that now lies past the end, for example the selected last entry itself
        // having been removed.
        if (this.selectedIndex >= objectCount)
        {
            sel = objectCount - 1;
        }
        else if (removed >= 0 && removed <= this.selectedIndex)
        {
            sel--;
        }

        if (sel < 0)
        {
            sel = 0;
        }

        // If the chosen slot is hidden or not selectable, selectIndex refuses it and selected and
        // selectedIndex keep their previous values.
        selectIndex(sel);

        return selected;
    }

    public final void setHomeId(final int homeId)
    {
        this.homeId = homeId;
    }

    /**
     * Reads one planet record starting at pos. With hasLevel a level field follows the kind. A
     * negative image count -n introduces n texture groups of five fields each (name, x, y, frame,
     * one field read and ignored). When custom images are disabled those groups are skipped and
     * the default image is used. Any parse error is swallowed, and the partly filled planet is
     * still returned.
     */
    private static Planet parsePlanet(final String as[], int pos, final boolean hasLevel, final boolean hasColors)
    {
        int numTextures = 0;
        final DecorationList decorations = new DecorationList();
        int customImages = 0;
        final Planet planet = new Planet();

        try
        {
            planet.setName(as[pos++]);
            planet.setClan(as[pos++]);
            planet.setKind(Integer.parseInt(as[pos++]));

            if (hasLevel)
            {
                planet.setLevel(Integer.parseInt(as[pos++]));
            }

            final int numImages = Integer.parseInt(as[pos++]);

            if (numImages >= 0)
            {
                // With a non-negative count, the count and the next field are passed to setImage
                // and no texture groups follow.
                planet.setImage(numImages, Integer.parseInt(as[pos++]));
            }
            else
            {
                numTextures = Math.abs(numImages);

                if (ProgressTracker.customImagesEnabled)
                {
                    customImages = 1;

                    for (int i = 0; i < numTextures; i++)
                    {
                        final String imageName = as[pos++];
                        final int x = Integer.parseInt(as[pos++]);
                        final int y = Integer.parseInt(as[pos++]);
                        final int frame = Integer.parseInt(as[pos++]);
                        Integer.parseInt(as[pos++]);

                        final Decoration decoration = new Decoration(new CachedImage(imageName));
                        decoration.setPosition(x, y);
                        decoration.setFrame(frame);

                        decorations.add(decoration);
                    }

                    planet.setDecorations(decorations);
                }
                else
                {
                    planet.setImage(Planet.defaultImageId, Planet.defaultImageFrame);
                    // Keeps pos aligned with the next record field. Example: numImages -2 skips 10
                    // fields.
                    pos += 5 * numTextures;
                }
            }

            // The field after the image data is the x position; y is always 0 for planets.
            final int position = Integer.parseInt(as[pos++]);
            planet.setPosition(position, 0);

            if (customImages == 1)
            {
                planet.setCustomImage(true);
                planet.prepareDecorations();
            }

            if (hasColors)
            {
                // The third colour is read from as[pos] without an increment because it is the
                // last field of the record.
                planet.setColors(ResourceIds.parseColor(as[pos++]), ResourceIds.parseColor(as[pos++]), ResourceIds.parseColor(as[pos]), -1);
            }
        }
        catch (final Exception e){}

        return planet;
    }

    /**
     * Parses consecutive planet records from one space-separated string. Each record starts with
     * name, clan, kind and an image count (index pos + 3). A count of zero or more takes six
     * fields in all. A negative count -n skips 5 + 5·n fields; for example, -2 advances pos by 15.
     * Planets are added without sorting here.
     */
    public final Vector parsePlanets(final String data)
    {
        int localCount = 0, pos = 0;
        final String array[] = ResourceIds.split(data.trim());
        final int length = array.length;
        final Vector vector = new Vector();

        while (pos < length)
        {
            final Planet planet = parsePlanet(array, pos, false, false);
            // parsePlanet does not report how far it read, so the image count at offset 3 is read
            // again here to find the start of the next record.
            final int n = Integer.parseInt(array[pos + 3]);

            if (n < 0)
            {
                localCount = Math.abs(n);
                pos += 5 + localCount * 5;
            }
            else
            {
                pos += 6;
            }

            // Registering a record whose id is already present replaces the older planet.
            vector.addElement(registerPlanet(planet, false));
        }

        return vector;
    }

    /**
     * Only the horizontal extent is checked. An object is visible when any part of it falls
     * between 0 and width after adding scrollX. Example: width 240, scrollX -100, left 300 and
     * right 340 give 200..240, which overlaps and so counts as visible.
     */
    private boolean isVisible(final MapObject object)
    {
        if (object.getRight() + PlanetView.scrollX > 0)
        {
            if (object.getLeft() + PlanetView.scrollX < width)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Data is "id x". Other planets always animate the move; the home planet jumps without
     * animation when it is currently off-screen.
     */
    public final void movePlanet(final String data)
    {
        final String array[] = ResourceIds.split(data);

        final Planet planet = getPlanet(Integer.parseInt(array[0]));

        if (planet == null)
        {
            return;
        }

        boolean animate = true;

        if (planet == homePlanet)
        {
            if (!isVisible(planet))
            {
                animate = false;
            }
        }

        planet.moveTo(Integer.parseInt(array[1]), animate);
    }

    public static int identity(final int a)
    {
        return a;
    }

    public static int echo(final int a)
    {
        return a;
    }

    /**
     * A full record with level and colour fields, sorted into place at once. The home planet is
     * also selected. The appear animation starts only if the planet is currently on screen.
     */
    public final Planet addPlanetFromData(final String data)
    {
        final String array[] = ResourceIds.split(data.trim());

        final Planet planet = registerPlanet(parsePlanet(array, 0, true, true), true);

        if (planet.getId() == homeId)
        {
            selectPlanetById(homeId);
        }

        if (isVisible(planet))
        {
            planet.startAppear();
        }

        return planet;
    }

    /**
     * Data is a list of "id amount" pairs; unknown ids are skipped. The field count must be even,
     * because a lone trailing id makes the read of array[i + 1] throw.
     */
    public final void updateAmounts(final String data)
    {
        final String array[] = ResourceIds.split(data);
        final int length = array.length;

        for (int i = 0; i < length; i += 2)
        {
            final Planet planet = getPlanet(Integer.parseInt(array[i]));

            if (planet != null)
            {
                planet.setAmount(Integer.parseInt(array[i + 1]));
            }
        }
    }

    /**
     * Data is "id level colour colour colour". The planet's level and colours are updated before
     * fadeOutOrRemove runs with mode 1. Returns null when no visible planet has that id.
     */
    public final Planet removePlanetFromData(final String data)
    {
        final String array[] = ResourceIds.split(data);
        final int planetId = Integer.parseInt(array[0]);
        final Planet planet;
        planet = getPlanet(planetId);

        if (planet != null)
        {
            planet.setLevel(Integer.parseInt(array[1]));
            planet.setColors(ResourceIds.parseColor(array[2]), ResourceIds.parseColor(array[3]), ResourceIds.parseColor(array[4]), -1);
            fadeOutOrRemove(planet, 1);
        }
        else
        {
            new StringBuffer().append("Улетает игрок, которого нет в списке игроков планеты! id = ").append(planetId).toString();
        }

        return planet;
    }

    /**
     * A visible planet is told to leave with the given mode; an off-screen planet is removed
     * immediately instead.
     */
    public final void fadeOutOrRemove(final Planet planet, final int mode)
    {
        if (isVisible(planet))
        {
            planet.leave(mode);
        }
        else
        {
            removePlanet(planet.getId());
        }
    }

    /**
     * Data is "actionId planetId status team value"; note that the planet id is the second field.
     * Unknown planets are ignored.
     */
    public final void startPlanetAction(final String s)
    {
        final String array[] = ResourceIds.split(s);
        final Planet planet = getPlanet(Integer.parseInt(array[1]));

        if (planet != null)
        {
            final int actionId = Integer.parseInt(array[0]);
            final int status = Integer.parseInt(array[2]);
            final int team = Integer.parseInt(array[3]);
            final int value = Integer.parseInt(array[4]);
            planet.startAction(actionId, status, team, value);
        }
    }

    /**
     * Only metadata id 0 is registered. The text is everything after the second space. Example:
     * "12 0 red giant" gives a = 2 and b = 5, so "red giant" is stored for planet 12.
     */
    public static void setPlanetText(final String data, final String metadata)
    {
        final String array[] = ResourceIds.split(data);
        final int planetId = Integer.parseInt(array[0]);
        final int metadataId = Integer.parseInt(array[1]);

        if (metadataId == 0)
        {
            int a, b;
            a = data.indexOf(' ');
            b = data.indexOf(' ', a + 1);
            Planet.registerText(planetId, data.substring(b + 1), metadata);
        }
    }

    /**
     * Unlike the id overload, this one also re-sorts, which in turn recentres the scroll on the
     * selection.
     */
    public final void removePlanet(final Planet planet)
    {
        if (planet == null)
        {
            return;
        }

        removePlanet(planet.getId());

        sortObjects();
    }

    public final void playPlanetEffect(final Planet planet)
    {
        if (planet == null)
        {
            return;
        }

        if (isVisible(planet))
        {
            planet.playEffect();
        }
    }

    /**
     * Paints the frame from back to front: gradient background, tiles, decorations, indicator
     * background, low stations, planet bodies, the remaining objects, high stations, caption,
     * indicator and the surrounding frame. Within each group the selected object is painted after
     * the others so that it ends up on top. While a snapshot is active, its frozen list and stored
     * caption are used in place of the live objects.
     */
    public final void paint(final Graphics g, final boolean animate)
    {
        fullText = null;

        if (filteredObjects == null)
        {
            drawList = objects;
            drawCount = objectCount;

            // The caption comes from the selection only when that object asks for its name to be
            // shown.
            if (selected != null && selected.showName)
            {
                fullText = selected.getName();
            }
        }
        else
        {
            drawList = filteredObjects;
            drawCount = filteredObjects.length;
            fullText = selectedCaption;
        }

        fillBackground(g);

        if (hasBackgroundTiles)
        {
            final int imageWidth = background.getWidth();

            if (imageWidth != 0)
            {
                // Starts the first tile at or left of 0 so the repeats cover the whole width.
                // Example: imageWidth 100 and scrollX 250 give 50, then -50, so tiles land at -50,
                // 50, 150 and so on until x reaches width.
                int x = scrollX % imageWidth;

                if (x > 0)
                {
                    x -= imageWidth;
                }

                while (x < width)
                {
                    background.draw(g, x, originY + 5, 0);
                    x += imageWidth;
                }
            }
        }

        for (int i = 0; i < decorationCount; i++)
        {
            decorations[i].paint(g, originX, originY);
        }

        indicator.paintBackground(g);

        try
        {
            int limit = 0;
            final int textureCount = Planet.layerBounds.length;
            int i;

            // Stations below the planets
            for (i = drawCount - 1; i >= 0; i--)
            {
                // The walk runs from the last slot back to the first; the selection is skipped
                // here and painted after the loop.
                if (drawList[i] != selected && drawList[i] instanceof Station)
                {
                    if (drawList[i].getLayer() == -1)
                    {
                        paintObject(g, drawList[i]);
                    }
                }
            }

            if (selected != null && selected.getLayer() == -1)
            {
                paintObject(g, selected);
            }

            // Planet bodies, grouped by texture range
            for (int j = 0; j <= textureCount; j++)
            {
                // Each pass j takes textures from layerBounds[j - 1] up to layerBounds[j], and the
                // final pass takes everything at or above the last bound. Example: layerBounds
                // {10, 20} gives passes [0,10), [10,20) and [20, no limit). With an empty
                // layerBounds there is a single pass that takes every texture id from 0 up.
                int rangeStart;

                if (j - 1 < 0)
                {
                    rangeStart = 0;
                }
                else
                {
                    rangeStart = Planet.layerBounds[j - 1];
                }

                if (j < textureCount)
                {
                    limit = Planet.layerBounds[j];
                }

                for (i = 0; i < drawCount; i++)
                {
                    if (drawList[i] != selected && drawList[i] instanceof Planet)
                    {
                        final Planet planet;
                        planet = (Planet) drawList[i];
                        final int textureId = planet.getTextureId();

                        if ((textureId >= rangeStart && textureId < limit) || (j == textureCount && textureId >= rangeStart))
                        {
                            paintPlanet(g, planet);
                        }
                    }
                }
            }

            if (selected != null && selected instanceof Planet)
            {
                paintPlanet(g, (Planet) selected);
            }

            // Remaining objects: planets in the pass of their texture range, the others in the
            // last pass
            for (int j = 0; j <= textureCount; j++)
            {
                // The ranges are rebuilt the same way as in the body passes; non-planet objects
                // are drawn only in the last pass, so they end up above all planet ranges.
                int rangeStart;

                if (j - 1 < 0)
                {
                    rangeStart = 0;
                }
                else
                {
                    rangeStart = Planet.layerBounds[j - 1];
                }

                if (j < textureCount)
                {
                    limit = Planet.layerBounds[j];
                }

                for (i = drawCount - 1; i >= 0; i--)
                {
                    if (drawList[i] != selected)
                    {
                        // Low and high stations are left to their own passes, so only layer-0
                        // stations and non-station objects continue here.
                        if (!(drawList[i] instanceof Station) || drawList[i].getLayer() == 0)
                        {
                            if (drawList[i] instanceof Planet)
                            {
                                final Planet planet = (Planet) drawList[i];
                                final int textureId = planet.getTextureId();

                                if (textureId < rangeStart || (textureId >= limit && j != textureCount))
                                {
                                    continue;
                                }
                            }
                            else if (j != textureCount)
                            {
                                continue;
                            }

                            paintObject(g, drawList[i]);
                        }
                    }
                }
            }

            // The selection is repainted here when it is a planet or a layer-0 station, so it sits
            // above the objects of its own group.
            if (selected != null && (selected instanceof Planet || (selected instanceof Station && selected.getLayer() == 0)))
            {
                paintObject(g, selected);
            }

            // Stations above the planets
            for (i = drawCount - 1; i >= 0; i--)
            {
                // Layer-1 stations are painted last among objects, above every planet.
                if (drawList[i] instanceof Station)
                {
                    final int type = drawList[i].getLayer();

                    if (type == 1)
                    {
                        paintObject(g, drawList[i]);
                    }
                }
            }

            if (selected != null && selected instanceof Station && selected.getLayer() == 1)
            {
                paintObject(g, selected);
            }

            // Text
            if (animate)
            {
                // The caption is drawn only on animated frames. While textDone is false, each
                // textDelay ms either shifts the window one character or, at the end, holds it for
                // an extra 2000 ms before rewinding.
                if (fullText != null)
                {
                    visibleText = fullText;

                    if (!textDone && System.currentTimeMillis() - textTimer >= textDelay)
                    {
                        textTimer = System.currentTimeMillis();

                        if (hasMoreText)
                        {
                            lineOffset++;
                            advanceText();
                        }
                        else if (lineOffset > 0)
                        {
                            textTimer = System.currentTimeMillis() + 2000;
                            lineOffset = 0;
                        }
                        else
                        {
                            advanceText();
                            textTimer = System.currentTimeMillis() + 2000;
                        }
                    }

                    TextRenderer.drawString(g, visibleText, originX + (width / 2), originY, 1, 4);
                }
            }

            indicator.paint(g);

            // Top
            final int barOffset = SkinResources.getSpriteImage(SkinResources.spriteIndexTopLeft).getHeight() - 3;
            // The top bar is raised so that its last 3 rows overlap the panel top. The middle
            // sprite is tiled across the width left between the two corner sprites.
            final int leftWidth = SkinResources.getSpriteImage(SkinResources.spriteIndexTopLeft).getWidth();
            SkinResources.getSprite(SkinResources.spriteIndexTopLeft).draw(g, originX, originY - barOffset, 0);
            SkinResources.getSprite(SkinResources.spriteIndexTopRight).draw(g, originX + width, originY - barOffset, 24);
            {
                final int w = width - (leftWidth + SkinResources.getSpriteImage(SkinResources.spriteIndexTopRight).getWidth());
                ResourceIds.tileImage(g, SkinResources.getSpriteImage(SkinResources.spriteIndexTop), originX + leftWidth, originY - barOffset, w, 0, 0);
            }

            // Sides
            ResourceIds.tileImage(g, SkinResources.getSpriteImage(SkinResources.spriteIndexSide), originX, originY + 3, 0, height - 3, 0);
            // The left side starts 3 rows below the top and the mirrored right side 15 rows below;
            // both run down to the panel bottom.
            ResourceIds.tileImageMirrored(g, SkinResources.getSpriteImage(SkinResources.spriteIndexSide), originX + width, originY + 15, 0, height - 15, 24);
        }
        catch (final Exception e){}
    }

    /**
     * Scroll state of the caption drawn at the panel top: the full text, the part currently shown,
     * the first shown character, the step delay and the next step time.
     */
    private String visibleText, fullText;
    private int lineOffset;
    private long textDelay = 250;
    private long textTimer;
    private boolean textDone = true;
    private boolean hasMoreText;

    private void advanceText()
    {
        if (textDone)
        {
            return;
        }

        final int textWidth = TextRenderer.stringWidth(fullText, 4);

        // A string with no measurable width is shown whole and ends the scroll at once.
        if (textWidth <= 0)
        {
            visibleText = fullText;
            textDone = true;

            return;
        }

        visibleText = fullText.substring(lineOffset);
        final int charCount = visibleText.length();

        int width;
        int wrap = -1;
        width = 0;
        hasMoreText = true;

        for (int i = 0; i < charCount; ++i)
        {
            width += TextRenderer.charWidth(visibleText.charAt(i), 4);

            if (width > 0)
            {
                wrap = i;

                break;
            }

            if (i == charCount - 1)
            {
                wrap = charCount;
                hasMoreText = false;
            }
        }

        if (wrap != -1)
        {
            visibleText = visibleText.substring(0, wrap);
        }
    }

    /* Subtitle */

    private long subtitleTimer;
    /**
     * Scroll state of the clan subtitle drawn below the panel. subtitleWidth is the space the info
     * bar offers, subtitleOffset is the first shown character, and lastSubtitle detects when the
     * text has changed.
     */
    private long subtitleDelay = 250;
    private String subtitleVisible, subtitleFull;
    private String lastSubtitle;
    private int subtitleWidth;
    private int subtitleTextWidth;
    private int subtitleOffset;
    private boolean subtitleHasMore;
    private boolean subtitleDone = true;

    /**
     * Nothing is drawn until updateObjects has produced visible text; the text is placed at the
     * panel's horizontal centre, just below its bottom edge.
     */
    public final void paintSubtitle(final Graphics g)
    {
        if (subtitleVisible == null)
        {
            return;
        }

        final int x = width / 2;
        final int y = originY + height + margin;
        TextRenderer.drawString(g, subtitleVisible, x, y, 1, 4);
    }

    /**
     * If the whole text fits, it is shown and the scroll is finished. Otherwise the text from
     * subtitleOffset is cut before the first character that overflows subtitleWidth. Example:
     * width 50, 8-pixel characters and "ABCDEFGHIJ" at offset 0: the seventh character brings the
     * total to 56, so "ABCDEF" is shown. At offset 4, "EFGHIJ" totals 48 and fits, so
     * subtitleHasMore becomes false.
     */
    private void advanceSubtitle()
    {
        if (subtitleDone)
        {
            return;
        }

        final int textWidth = TextRenderer.stringWidth(subtitleFull, 4);

        if (textWidth <= subtitleWidth)
        {
            subtitleVisible = subtitleFull;
            subtitleDone = true;
            subtitleTextWidth = textWidth;

            return;
        }

        // An offset at or past the end keeps the previously visible text.
        if (subtitleOffset >= subtitleFull.length())
        {
            return;
        }

        subtitleVisible = subtitleFull.substring(subtitleOffset);
        final int charCount = subtitleVisible.length();

        int width = 0;
        int wrap = -1;
        subtitleHasMore = true;

        for (int i = 0; i < charCount; ++i)
        {
            width += TextRenderer.charWidth(subtitleVisible.charAt(i), 4);

            if (width > subtitleWidth)
            {
                wrap = i;

                break;
            }

            if (i == charCount - 1)
            {
                wrap = charCount;
                subtitleHasMore = false;
            }
        }

        if (wrap != -1)
        {
            subtitleVisible = subtitleVisible.substring(0, wrap);
        }
    }

    /**
     * Cycles through three states. While there is more text, the window moves one character. When
     * the end is shown, it holds for 2000 ms and rewinds the offset. At offset 0, it redraws from
     * the start and holds again. The hold replaces the timer with a future time, so the next step
     * comes 2000 ms plus subtitleDelay later.
     */
    private void tickSubtitle()
    {
        if (subtitleHasMore)
        {
            subtitleOffset++;
            advanceSubtitle();
        }
        else if (subtitleOffset > 0)
        {
            subtitleTimer = System.currentTimeMillis() + 2000;
            subtitleOffset = 0;
        }
        else
        {
            advanceSubtitle();
            subtitleTimer = System.currentTimeMillis() + 2000;
        }
    }

    public final String getSubtitle()
    {
        return subtitleVisible;
    }

    /**
     * Skipped while a snapshot is shown; otherwise each visible planet's overlay is drawn, walking
     * from the last slot to the first.
     */
    public final void paintOverlays(final Graphics g)
    {
        if (filteredObjects != null)
        {
            return;
        }

        for (int i = objectCount - 1; i >= 0; --i)
        {
            if (objects[i] instanceof Planet)
            {
                if (isVisible(objects[i]))
                {
                    ((Planet) objects[i]).paintOverlay(g, scrollX, scrollY);
                }
            }
        }
    }

    private void paintPlanet(final Graphics g, final Planet planet)
    {
        if (isVisible(planet))
        {
            planet.paintBody(g, scrollX, scrollY);
        }
    }

    /**
     * Returns whether the object was on screen and so was drawn.
     */
    private boolean paintObject(final Graphics g, final MapObject object)
    {
        if (isVisible(object))
        {
            object.paint(g, scrollX, scrollY);

            return true;
        }

        return false;
    }

    /* Filter */

    private String selectedCaption;

    /**
     * Freezes the currently visible objects into filteredObjects, so paint can keep showing them
     * while the live list is emptied. If nothing is visible, filteredObjects keeps its previous
     * value. The selection's name becomes the frozen caption. Image names are collected before the
     * slots are nulled, so they still describe the outgoing objects.
     */
    public final void snapshotAndClear()
    {
        final Vector vector = new Vector();

        for (int i = 0; i < objectCount; i++)
        {
            if (isVisible(objects[i]))
            {
                vector.addElement(objects[i]);
            }
        }

        if (!vector.isEmpty())
        {
            filteredObjects = new MapObject[vector.size()];
            vector.copyInto(filteredObjects);

            if (selected != null)
            {
                selectedCaption = selected.getName();
            }
        }

        // Remember the images still in use
        collectNames(imageNames);

        for (int i = 0; i < objectCount; i++)
        {
            objects[i] = null;
        }

        objectCount = 0;
        selected = null;
        selectedIndex = 0;
        homePlanet = null;
        stations.removeAllElements();
        planetCount = 0;
    }

    /**
     * Ends the snapshot started by snapshotAndClear and also drops decorations, the gradient and
     * the tiles, and resets the indicator. The names referenced by the new objects and decorations
     * are collected and passed with imageNames to ImageManager.evictImages.
     */
    public final void clearSnapshot()
    {
        filteredObjects = null;
        selectedCaption = null;
        decorations = null;
        decorationCount = 0;
        backgroundGradient = null;
        hasBackgroundTiles = false;
        indicator.reset();
        indicator.setBothDirections();
        final Vector removed = new Vector();
        collectNames(removed);
        ImageManager.evictImages(imageNames, removed);
        Midlet.sout("planet. remove all non-standard images");
    }

    /**
     * Exchange sort by ascending x, quadratic in objectCount. Both swapped slots are checked
     * against the selection so selectedIndex follows it. Equal x values are never swapped because
     * the test is strict. After sorting, the scroll is recentred.
     */
    private MapObject sortObjects()
    {
        if (objectCount == 0)
        {
            return null;
        }

        MapObject temp;

        for (int i = 0; i < objectCount; i++)
        {
            for (int j = i + 1; j < objectCount; j++)
            {
                if (objects[j].getX() < objects[i].getX())
                {
                    temp = objects[i];
                    objects[i] = objects[j];
                    objects[j] = temp;

                    if (objects[i] == selected)
                    {
                        selectedIndex = i;
                    }

                    if (objects[j] == selected)
                    {
                        selectedIndex = j;
                    }
                }
            }
        }

        updateScrollTarget();

        return selected;
    }

    /**
     * Steps from slot from in direction dir, and if the next slot is hidden or not selectable,
     * keeps stepping further in the same direction. It returns false only when the first step
     * would leave the array. Example: with the selection at 2, slot 3 hidden and slot 4
     * selectable, selectNext selects slot 4. If no later slot is selectable, the selection stays
     * but true is still returned.
     */
    private boolean moveSelection(final int from, final int dir)
    {
        if ((dir < 0 && from <= 0) || (dir > 0 && from >= objectCount - 1))
        {
            return false;
        }

        if (!selectIndex(from + dir))
        {
            moveSelection(from + dir, dir);
        }

        return true;
    }

    public final MapObject selectPrevious()
    {
        moveSelection(selectedIndex, -1);
        return selected;
    }

    public final MapObject selectNext()
    {
        moveSelection(selectedIndex, 1);
        return selected;
    }

    /**
     * Re-enables centring and re-sorts at once, which also snaps scrollX back to the selection.
     */
    public final void resumeAutoScroll()
    {
        autoScroll = true;
        sortObjects();
    }

    private boolean autoScroll = true;

    /**
     * Per-frame update. Objects that are on screen are animated only when animate is true, but
     * every object is ticked. A tick status of 1 removes the object and records it in
     * readyObjects, and status 2 only requests a re-sort. The decorations start on the first
     * animated frame in which nothing is animating. The subtitle is then refreshed from the
     * selected planet's clan. Returns the selection after all removals.
     */
    public final MapObject updateObjects(final boolean animate)
    {
        if (!readyObjects.isEmpty())
        {
            readyObjects.removeAllElements();
        }

        int resort = 0;
        boolean busy = false;
        int i = 0;

        while (i < objectCount)
        {
            if (animate && isVisible(objects[i]))
            {
                objects[i].animate();
            }

            // The tick runs even for off-screen objects, so their moves and departures still
            // finish.
            final int status = objects[i].tick();

            if (status == 1)
            {
                readyObjects.addElement(objects[i]);

                // Removal goes through the type-specific path, so the planet counter or the
                // station mirror and group release stay in step.
                if (objects[i].getType() == 1)
                {
                    removePlanet(objects[i].getId());
                }
                else
                {
                    removeStation(objects[i].getId());
                }

                resort = 1;

                // The next object has moved into this slot
                continue;
            }

            if (status == 2)
            {
                resort = 1;
            }

            busy |= objects[i].isAnimating();

            // The home planet contributes its own animation state as well, keeping the decorations
            // waiting until it has settled.
            if (objects[i] instanceof Planet && ((Planet) objects[i]).getId() == homeId)
            {
                busy |= ((Planet) objects[i]).isHomeAnimating();
            }

            i++;
        }

        if (animate && !decorationsReady)
        {
            if (!busy)
            {
                for (int j = 0; j < decorationCount; j++)
                {
                    decorations[j].start();
                }

                decorationsReady = true;
            }
        }

        if (resort == 1)
        {
            sortObjects();
        }

        updateScrollTarget();

        if (animate)
        {
            indicator.tick();
        }

        final Planet planet;
        planet = getSelectedPlanet();

        if (planet == null)
        {
            subtitleFull = null;
            subtitleVisible = null;
            lastSubtitle = null;

            return selected;
        }

        subtitleFull = planet.getClan();

        if (subtitleFull == null || subtitleFull.length() == 0)
        {
            subtitleFull = null;
            subtitleVisible = null;
            lastSubtitle = null;

            return selected;
        }

        // Recomputes the scroll when either the clan text or the width offered by the info bar has
        // changed since the last setup.
        boolean refresh = !(ResourceIds.equal(lastSubtitle, subtitleFull) && subtitleWidth == ProgressTracker.infoBar.getClanWidth());

        if (refresh)
        {
            subtitleOffset = 0;
            subtitleWidth = ProgressTracker.infoBar.getClanWidth();
            Midlet.sout("scrollKlanWidth = " + subtitleWidth);

            // Widths of 10 or less get no scroll setup, so no subtitle text is produced for them.
            if (subtitleWidth > 10)
            {
                subtitleDone = false;
                advanceSubtitle();
                lastSubtitle = subtitleFull;

                // When the text overflows, the reported text width is the whole available width.
                if (!subtitleDone)
                {
                    subtitleTextWidth = subtitleWidth;
                }

                // The first scroll step waits 2000 ms so the start of the text can be read.
                subtitleTimer = System.currentTimeMillis() + 2000;
            }
        }

        if (!subtitleDone)
        {
            // Steps at most once per subtitleDelay ms, measured from subtitleTimer, which
            // tickSubtitle may push into the future.
            if (System.currentTimeMillis() - subtitleTimer >= subtitleDelay)
            {
                subtitleTimer = System.currentTimeMillis();
                tickSubtitle();
            }
        }

        return selected;
    }

    /**
     * The same shared vector, refilled on every updateObjects call; callers must read it before
     * the next tick.
     */
    public static Vector getReadyObjects()
    {
        return readyObjects;
    }

    /**
     * Example: width 240 and selected x 500 give scrollX -380, so the selection is drawn at x 120.
     * Nothing happens when there is no selection or auto scroll is off. Always returns 0.
     */
    private int updateScrollTarget()
    {
        if (selected != null && autoScroll)
        {
            scrollX = (width / 2) - selected.getX();
        }

        return 0;
    }

    /**
     * Ignores autoScroll. If auto scroll is on and something is selected, the next
     * updateScrollTarget call overrides this value.
     */
    public final int centerOn(final int x)
    {
        scrollX = (width / 2) - x;
        return 0;
    }

    public final void setAutoScroll(final boolean autoScroll)
    {
        this.autoScroll = autoScroll;
    }

    // Planet actions

    private static MapObject findObject(final int id, final int type)
    {
        // Returns the first visible match of id and type in x order; hidden objects are never
        // found here.
        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i].isHidden() || objects[i].getId() != id || objects[i].getType() != type)
            {
                continue;
            }

            return objects[i];
        }

        return null;
    }

    public final Planet getPlanet(final int id)
    {
        return (Planet) findObject(id, 1);
    }

    /**
     * Exact, case-sensitive name match among visible planets; the first match in x order wins.
     */
    public final Planet findPlanetByName(final String name)
    {
        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i].isHidden())
            {
                continue;
            }

            if (objects[i].getType() == 1
                && objects[i].getName().equals(name))
            {
                return (Planet) objects[i];
            }
        }

        return null;
    }

    public final Planet getSelectedPlanet()
    {
        if (selected instanceof Planet)
        {
            return ((Planet) selected);
        }

        return null;
    }

    /**
     * Data is a list of "id mark" pairs. The first malformed pair ends the update, so later pairs
     * are not applied while earlier ones remain.
     */
    public final void updateMarks(final String s)
    {
        final String array[] = ResourceIds.split(s);

        for (int i = 0; i < array.length; i += 2)
        {
            try
            {
                final int planetId = Integer.parseInt(array[i]);
                final Planet planet = getPlanet(planetId);

                if (planet != null)
                {
                    planet.setMark(Integer.parseInt(array[i + 1]));
                }
            }
            catch (final Exception e)
            {
                return;
            }
        }
    }

    /**
     * Data is "id n frame" or "id -n" followed by n groups of five fields (name, x, y, frame,
     * ignored). Unlike a planet record, no position field follows. The current image names are
     * added to imageNames before the images are cleared. A parse error leaves the planet partly
     * updated and is swallowed.
     */
    public final void updatePlanetImages(final String s)
    {
        int offset = 0;
        final String array[] = ResourceIds.split(s);

        try
        {
            // offset ends at 2 after the two increments, so the first texture group starts at
            // array[2].
            offset++;
            final Planet planet = getPlanet(Integer.parseInt(array[0]));

            if (planet == null)
            {
                return;
            }

            planet.collectImageNames(imageNames);
            planet.clearImages();

            int n = 0;

            offset++;
            n = Integer.parseInt(array[1]);

            if (n >= 0)
            {
                planet.setImage(n, Integer.parseInt(array[2]));
            }
            else
            {
                if (ProgressTracker.customImagesEnabled)
                {
                    final int max = Math.abs(n);
                    final DecorationList decorations = new DecorationList();

                    for (int i = 0; i < max; i++)
                    {
                        final String imageName = array[offset++];
                        final int x = Integer.parseInt(array[offset++]);
                        final int y = Integer.parseInt(array[offset++]);
                        final int frame = Integer.parseInt(array[offset++]);
                        Integer.parseInt(array[offset++]);

                        final Decoration d = new Decoration(new CachedImage(imageName));
                        d.setPosition(x, y);
                        d.setFrame(frame);

                        decorations.add(d);
                    }

                    planet.setDecorations(decorations);

                    planet.setImageLoaded(false);
                    planet.setCustomImage(true);
                }
                else
                {
                    planet.setImage(Planet.defaultImageId, Planet.defaultImageFrame);
                }
            }
        }
        catch (final Exception e)
        {
        }
    }

    public final MapObject getSelected()
    {
        return selected;
    }

    /**
     * Unlike selectIndex, this does not ask whether the planet is selectable. Hidden planets are
     * skipped. When the home id is chosen, homePlanet is pointed at the found object. A miss
     * leaves the selection unchanged and returns null.
     */
    public final Planet selectPlanetById(final int id)
    {
        MapObject found = null;

        for (int i = 0; i < objectCount; i++)
        {
            if (!objects[i].isHidden() && objects[i].getId() == id && objects[i].getType() == 1)
            {
                found = objects[i];
                selectedIndex = i;
                break;
            }
        }

        if (found != null)
        {
            selected = found;
            updateScrollTarget();

            if (id == homeId)
            {
                homePlanet = (Planet) found;
            }
        }
        else
        {
            Midlet.sout("object not found by id " + id);
        }

        return (Planet) found;
    }

    /**
     * Decoration names are added only if not already present; what each object adds is left to its
     * own collectImageNames.
     */
    private void collectNames(final Vector names)
    {
        for (int i = 0; i < objectCount; i++)
        {
            objects[i].collectImageNames(names);
        }

        if (decorations != null)
        {
            for (int i = 0; i < decorationCount; i++)
            {
                final String name = decorations[i].getImageName();

                if (name != null && names.indexOf(name) < 0)
                {
                    names.addElement(name);
                }
            }
        }
    }

    /**
     * Returns every planet whose body contains the point, in x order; hidden planets are not
     * skipped here.
     */
    public final static Vector findPlanetsAt(final int x, final int y)
    {
        final Vector result = new Vector();

        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i] instanceof Planet)
            {
                if (((Planet) objects[i]).hitTestBody(x, y, scrollX, scrollY))
                {
                    result.addElement(objects[i]);
                }
            }
        }

        return result;
    }

    /**
     * A single hit is selected directly. With several hits, layer 1 beats layer 0, which beats
     * layer -1, and within the chosen layer the lowest slot, that is the leftmost x, wins.
     * Example: hits at slot 2 on layer 0 and slot 5 on layer 1 select slot 5. Returns null when
     * nothing is hit, leaving the selection unchanged.
     */
    public final MapObject pickObject(final int x, final int y)
    {
        final Vector objs = new Vector();
        final Vector indices = new Vector();

        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i].hitTest(x, y, scrollX, scrollY))
            {
                objs.addElement(objects[i]);
                indices.addElement(String.valueOf(i));
            }
        }

        final int count = indices.size();

        if (count == 1)
        {
            selectIndex(Integer.parseInt((String) indices.firstElement()));
            return selected;
        }
        else if (count > 1)
        {
            // The per-layer arrays are indexed by hit position, so each array keeps nulls where a
            // hit belongs to another layer; the scan below skips those.
            final MapObject lowHits[] = new MapObject[count];
            final MapObject middleHits[] = new MapObject[count];
            final MapObject topHits[] = new MapObject[count];

            final int lowIndexes[] = new int[count];
            final int middleIndexes[] = new int[count];
            final int topIndexes[] = new int[count];

            int lowCount = 0;
            int middleCount = 0;
            int topCount = 0;

            for (int i = 0; i < count; i++)
            {
                final MapObject mo = (MapObject) objs.elementAt(i);
                final int idx = Integer.parseInt((String) indices.elementAt(i));
                final int layer = mo.getLayer();

                if (layer == -1)
                {
                    lowHits[i] = mo;
                    lowIndexes[i] = idx;
                    lowCount++;
                }
                else if (layer == 0)
                {
                    middleHits[i] = mo;
                    middleIndexes[i] = idx;
                    middleCount++;
                }
                else if (layer == 1)
                {
                    topHits[i] = mo;
                    topIndexes[i] = idx;
                    topCount++;
                }
            }

            int idx = -1;
            MapObject mo[] = null;
            int[] indices2 = null;

            if (topCount > 0)
            {
                mo = topHits;
                indices2 = topIndexes;
            }
            else if (middleCount > 0)
            {
                mo = middleHits;
                indices2 = middleIndexes;
            }
            else if (lowCount > 0)
            {
                mo = lowHits;
                indices2 = lowIndexes;
            }

            for (int i = 0; i < count; i++)
            {
                if (mo[i] == null)
                {
                    continue;
                }

                idx = indices2[i];

                break;
            }

            if (idx >= 0)
            {
                selectIndex(idx);
                return selected;
            }
        }

        return null;
    }

    /**
     * A hidden or unselectable slot is refused and the selection is left unchanged; the return
     * value lets moveSelection skip past it.
     */
    private boolean selectIndex(final int index)
    {
        if (objects[index].isHidden())
        {
            return false;
        }

        if (objects[index].isSelectable())
        {
            selectedIndex = index;
            selected = objects[index];
            updateScrollTarget();

            return true;
        }

        return false;
    }

    /**
     * State 4 is exclusive: every planet currently in state 4 drops to 2, the target gets 4, and
     * the whole list is walked. Any other state is applied to the first planet with the id, which
     * is then returned. Returns null when the id is absent.
     */
    public final Planet setPlanetState(final String data, final int what)
    {
        final String array[] = ResourceIds.split(data);
        final int planetId = Integer.parseInt(array[0]);
        Planet result = null;

        for (int i = 0; i < objectCount; i++)
        {
            Planet planet = null;

            if (i >= 0 && i < objectCount)
            {
                if (objects[i] instanceof Planet)
                {
                    planet = (Planet) objects[i];
                }
            }

            if (planet == null)
            {
                continue;
            }

            if (what == 4)
            {
                final int prevStatus = planet.getState();

                if (prevStatus == 4)
                {
                    planet.setState(2);
                }

                if (planet.getId() == planetId)
                {
                    planet.setState(what);
                    result = planet;
                }
            }
            else
            {
                if (planet.getId() == planetId)
                {
                    planet.setState(what);
                    return planet;
                }
            }
        }

        return result;
    }

    /**
     * Data is "id clan"; an unknown id changes nothing and returns null.
     */
    public final Planet setPlanetClan(final String data)
    {
        final String array[] = ResourceIds.split(data);
        final int planetId = Integer.parseInt(array[0]);
        Planet planet = getPlanet(planetId);
        if (planet != null)
        {
            planet.setClan(array[1]);
        }
        return planet;
    }

    public final void resetIndicator()
    {
        indicator.reset();
    }

    /**
     * Mode 1 sets direction 1, mode 2 sets both directions and mode 3 sets direction 2. Any other
     * mode leaves the indicator just reset.
     */
    public final void setIndicatorFromData(final String data)
    {
        final String array[] = ResourceIds.splitFields(data);
        final int mode = ResourceIds.parseNumber(array[0]);
        indicator.reset();

        if (mode == 1)
        {
            indicator.setDirection(1);
        }
        else if (mode == 2)
        {
            indicator.setBothDirections();
        }
        else if (mode == 3)
        {
            indicator.setDirection(2);
        }
    }

    public final void activateIndicator()
    {
        indicator.activate();
    }

    /**
     * True when the two characters differ by no more than dist plus Planet.tolerance(dist).
     * Example: 'a' and 'd' differ by 3, so with dist 2 they are close only if the tolerance is at
     * least 1.
     */
    public static boolean isClose(final char c1, final char c2, final int dist)
    {
        final int diff = Math.abs(c1 - c2);

        if (diff > dist + Planet.tolerance(dist))
        {
            return false;
        }

        return true;
    }

    /**
     * backgroundGradient holds triples of (start colour, end colour, percent of height). Example: with
     * height 99, gradientHeight is 100 and a 30 % section is 30 rows. The last triple, or the one
     * before an all-zero triple, stretches to fill whatever remains, so rounding never leaves a
     * gap at the bottom.
     */
    private void fillBackground(final Graphics g)
    {
        // The height is taken one row larger so the sections cover the full panel. The percentages
        // are scaled against this value.
        final int gradientHeight = height + 1;
        int[] gradient = backgroundGradient;

        // Without a parsed gradient, one flat section of a fixed colour covers the whole height.
        if (gradient == null)
        {
            gradient = new int[3];
            gradient[0] = 3223857;
            gradient[1] = 3223857;
            gradient[2] = 100;
        }

        // A trailing incomplete triple is ignored.
        final int len = gradient.length - (gradient.length % 3);
        int y = originY;

        for (int i = 0; i < len; i += 3)
        {
            int sectionHeight = gradient[i + 2] * gradientHeight / 100;

            // The last section takes the rest of the height
            if (i + 3 >= gradient.length || (gradient[i + 3] == 0 && gradient[i + 4] == 0 && gradient[i + 5] == 0))
            {
                // The remaining rows, so the final section always ends exactly at originY +
                // gradientHeight.
                sectionHeight = originY + gradientHeight - y;
            }

            drawGradient(g, originX, y, width, sectionHeight, gradient[i], gradient[i + 1]);

            y += sectionHeight;
        }
    }

    /**
     * Each channel moves from its start to its end value either by delta every step rows or by a
     * larger delta every row, and is clamped to 0..255. Example: R from 0 to 100 over 200 rows
     * gives step 2 and delta 1, reaching 99 on the last row. R from 0 to 200 over 50 rows gives
     * step 1 and delta 4, reaching 196.
     */
    private void drawGradient(final Graphics g, final int x, final int y, final int lineWidth, final int sectionHeight,
                              final int gradientColorStart, final int gradientColorEnd)
    {
        if (sectionHeight == 0)
        {
            return;
        }

        int gradientR = (gradientColorStart >> 16) & 0xFF;
        int gradientG = (gradientColorStart >> 8) & 0xFF;
        int gradientB = (gradientColorStart) & 0xFF;

        final int gradientFinalR = (gradientColorEnd >> 16) & 0xFF;
        final int gradientFinalG = (gradientColorEnd >> 8) & 0xFF;
        final int gradientFinalB = (gradientColorEnd) & 0xFF;

        final int stepR = computeStep(gradientR, gradientFinalR, sectionHeight);
        final int deltaR = computeDelta(gradientR, gradientFinalR, sectionHeight);
        final int stepG = computeStep(gradientG, gradientFinalG, sectionHeight);
        final int deltaG = computeDelta(gradientG, gradientFinalG, sectionHeight);
        final int stepB = computeStep(gradientB, gradientFinalB, sectionHeight);
        final int deltaB = computeDelta(gradientB, gradientFinalB, sectionHeight);

        for (int row = 0; row < sectionHeight; row++)
        {
            // Row 0 always uses the start colour exactly.
            if (row != 0)
            {
                if (row % stepR == 0)
                {
                    gradientR += deltaR;
                }

                if (row % stepG == 0)
                {
                    gradientG += deltaG;
                }

                if (row % stepB == 0)
                {
                    gradientB += deltaB;
                }
            }

            if (gradientR >= 256)
            {
                gradientR = 255;
            }

            if (gradientB >= 256)
            {
                gradientB = 255;
            }

            if (gradientG >= 256)
            {
                gradientG = 255;
            }

            if (gradientR < 0)
            {
                gradientR = 0;
            }

            if (gradientB < 0)
            {
                gradientB = 0;
            }

            if (gradientG < 0)
            {
                gradientG = 0;
            }

            g.setColor(gradientR, gradientG, gradientB);
            // Each line runs from x to x + lineWidth inclusive.
            g.drawLine(x, y + row, x + lineWidth, y + row);
        }
    }

    /**
     * Per-change amount: 0 for equal ends, a unit step when the distance is smaller than the
     * length, otherwise the truncated distance per row.
     */
    private static int computeDelta(final int start, final int end, final int length)
    {
        if (end == start)
        {
            return 0;
        }

        if (Math.abs(end - start) < length)
        {
            return (end > start) ? 1 : -1;
        }

        return (end - start) / length;
    }

    /**
     * Row interval between changes. Equal ends return length, so row % step never reaches 0 inside
     * the section and the colour stays flat.
     */
    private static int computeStep(final int start, final int end, final int length)
    {
        if (end == start)
        {
            return length;
        }

        if (length < Math.abs(end - start))
        {
            return 1;
        }

        return length / Math.abs(end - start);
    }

    /** Parses the background gradient and the optional tiled background image */
    public final void setBackground(final String data)
    {
        // The data is read as colour triples; any leftover fields mean a tiled background follows,
        // and the last field is the tile id. Example: 7 fields give 6 gradient values, and field 7
        // is the id. A negative id falls back to image entry 1.
        hasBackgroundTiles = false;

        final String items[] = ResourceIds.split(data);
        final int len = items.length;
        // Rounds the field count down to whole triples; the percent fields go through parseColor
        // like the colours.
        final int count = len - items.length % 3;
        backgroundGradient = new int[count];

        for (int i = 0; i < count; i++)
        {
            backgroundGradient[i] = ResourceIds.parseColor(items[i]);
        }

        if (len % 3 != 0)
        {
            hasBackgroundTiles = true;
            final int id = ResourceIds.parseNumber(items[len - 1]);

            if (id < 0)
            {
                background = ImageManager.getImageEntryById(1, true, true);
            }
            else
            {
                background = ImageManager.getImageEntryById(id, true, true);
            }
        }
        else if (len > 3)
        {
            // Exact triples ending in an all-zero triple also turn on tiles, using image entry 1.
            if (backgroundGradient[len - 1] == 0
                && backgroundGradient[len - 2] == 0
                && backgroundGradient[len - 3] == 0)
            {
                hasBackgroundTiles = true;
                background = ImageManager.getImageEntryById(1, true, true);
            }
        }
    }

    /**
     * Data is groups of four fields, "name x y frame", and at most 20 groups are read. Example: 10
     * fields give 2 decorations, and the last 2 fields are ignored. A malformed group is swallowed
     * but still counted, so its slot keeps whatever it held. decorationsReady is cleared so
     * updateObjects starts the new set.
     */
    public final void setDecorations(final String data)
    {
        if (decorations == null)
        {
            decorations = new Decoration[20];
            decorationX = new int[20];
            decorationY = new int[20];
        }

        final String array[] = ResourceIds.split(data);

        int length = (array.length) / 4;
        if (length > 20)
        {
            length = 20;
        }

        for (int i = 0; i < length; i++)
        {
            try
            {
                decorations[i] = new Decoration(array[(i << 2)], false);
                setDecoration(i, Integer.parseInt(array[(i << 2) + 1]), Integer.parseInt(array[(i << 2) + 2]), true);
                decorations[i].setFrame(Integer.parseInt(array[(i << 2) + 3]));
            }
            catch (final Exception e)
            {
            }
        }

        decorationCount = length;
        decorationsReady = false;
    }

    /**
     * Input x and y are percentages. y is clamped to 7..98 and shifted to 0..91 before scaling.
     * Example: x=50 with width 240 gives 120; y=98 with height 91 gives 91. Raw values are stored
     * so that layout() can rescale them later. With create false, an index outside the current
     * count is ignored.
     */
    private void setDecoration(int i, int x, int y, boolean create)
    {
        if (!create && (i < 0 || i >= decorationCount))
        {
            return;
        }

        // The raw percentages are stored before clamping, so a later rescale starts from the
        // values that were given.
        decorationX[i] = x;
        decorationY[i] = y;

        if (y < 7)
        {
            y = 7;
        }

        if (y > 98)
        {
            y = 98;
        }

        y -= 7;

        x = (x * width) / 100;
        y = (y * height) / 91;

        decorations[i].setPosition(x, y);
    }

    /* Home planet */

    public final boolean isHomeSelected()
    {
        // Also true when there is neither a selection nor a home planet.
        return selected == homePlanet;
    }

    public final Planet getHomePlanet()
    {
        return homePlanet;
    }

    // Stations

    public final Station addStation(final String data, final String name)
    {
        // Data is "id type x y pics n", then n colours, then n groups of "beam rotationX
        // rotationY". Coordinates are parsed as floats, truncated, and y is negated. The check
        // below caps n at a quarter of the remaining fields, since each state uses four. Example:
        // 8 fields after the header allow at most 2 states. A station with the same id is
        // replaced.
        final String array[] = ResourceIds.split(data);
        int i = 0;
        final int id = Integer.parseInt(array[i++]);
        final int stationType = Integer.parseInt(array[i++]);
        final int x = (int) Float.parseFloat(array[i++]), y = -(int) Float.parseFloat(array[i++]);
        final int numPics = Integer.parseInt(array[i++]);
        final int numStates = Integer.parseInt(array[i++]);

        if (numStates < 0 || numStates > (array.length - i) / 4)
        {
            throw new IllegalArgumentException("numStates = " + numStates);
        }

        final int colors[] = new int[numStates];
        final int beamColors[] = new int[numStates];
        final int objectRotation[][] = new int[numStates][2];

        for (int j = 0; j < numStates; j++)
        {
            colors[j] = Integer.parseInt(array[i++]);
        }

        for (int j = 0; j < numStates; j++)
        {
            beamColors[j] = Integer.parseInt(array[i++]);
            objectRotation[j][0] = Integer.parseInt(array[i++]);
            objectRotation[j][1] = Integer.parseInt(array[i++]);
        }

        final Station station = new Station(id, name, stationType, numPics, x, y, colors, beamColors, objectRotation);

        removeStation(station.getId());
        PlanetView.addObject(station);

        if (!stations.contains(station))
        {
            stations.addElement(station);
        }

        // Sorting places the new station by x and recentres on the selection.
        sortObjects();

        return station;
    }

    /**
     * Data is "id x y" as floats with y negated, matching the sign used by addStation.
     */
    public final void moveStation(final String s)
    {
        final String array[] = ResourceIds.split(s);
        final Station station = findStation(Integer.parseInt(array[0]));

        if (station == null)
        {
            return;
        }

        station.moveTo(Float.parseFloat(array[1]), -Float.parseFloat(array[2]));
    }

    /**
     * Data is "id x y a b". x, y and a are parsed as floats and truncated, y is negated, and b is
     * a plain integer.
     */
    public final void flyStation(final String data)
    {
        final String array[] = ResourceIds.split(data);
        final Station station = findStation(Integer.parseInt(array[0]));

        if (station == null)
        {
            return;
        }

        station.flyTo((int) Float.parseFloat(array[1]), -(int) Float.parseFloat(array[2]), (int) Float.parseFloat(array[3]), Integer.parseInt(array[4]));
    }

    /**
     * Data is "id n" followed by n integers; n may not exceed the number of fields left.
     */
    public final void setStationStates(final String data)
    {
        final String array[] = ResourceIds.split(data);
        int offset = 0;
        final Station station = findStation(Integer.parseInt(array[offset++]));

        if (station == null)
        {
            return;
        }

        final int numStates = Integer.parseInt(array[offset++]);

        if (numStates < 0 || numStates > array.length - offset)
        {
            throw new IllegalArgumentException("numStates = " + numStates);
        }

        final int marines[] = new int[numStates];

        for (int i = 0; i < numStates; i++)
        {
            marines[i] = Integer.parseInt(array[offset++]);
        }

        station.setStates(marines);
    }

    public final static void configureStations(final String s)
    {
        Station.configure(s);
    }

    public final void setStationState(final String s)
    {
        final String array[] = ResourceIds.split(s);
        final Station station = findStation(Integer.parseInt(array[0]));

        if (station != null)
        {
            station.setState(Integer.parseInt(array[1]));
        }
    }

    /**
     * Data is "id x1 y1 x2 y2 n". The four coordinates are floats with both y values negated.
     */
    public final void animateStation(final String data)
    {
        final String array[] = ResourceIds.split(data);
        final Station station = findStation(Integer.parseInt(array[0]));

        if (station == null)
        {
            return;
        }

        station.animateMove(Float.parseFloat(array[1]), -Float.parseFloat(array[2]), Float.parseFloat(array[3]), -Float.parseFloat(array[4]), Integer.parseInt(array[5]));
    }

    private Station findStation(final int id)
    {
        return (Station) findObject(id, 2);
    }

    /**
     * Returns the selection after removal, or null when no visible station has the id. The group
     * is released only if no other station of the same group remains.
     */
    public final MapObject removeStation(final int id)
    {
        final Station station = findStation(id);

        if (station == null)
        {
            return null;
        }

        final MapObject mo = removeMatching(id, 2);
        stations.removeElement(station);
        releaseGroup(station.getGroupId(), true);

        return mo;
    }

    /**
     * Removes every station whose group id equals groupId. After a shift, i is decremented so the
     * slot just filled is checked again. sel follows the selected object down as the slots shift.
     */
    public final Vector removeStationsOfGroup(final int groupId)
    {
        Station station;
        int sel = selectedIndex;
        Vector removed = new Vector();

        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i] instanceof Station)
            {
                station = (Station) objects[i];

                if (station.getGroupId() == groupId)
                {
                    for (int j = i; j < objectCount - 1; j++)
                    {
                        objects[j] = objects[j + 1];

                        if (sel == j + 1)
                        {
                            sel = j;
                        }
                    }

                    objects[objectCount - 1] = null;
                    objectCount--;
                    i--;

                    removed.addElement(station);
                }
            }
        }

        // If the selected slot moved or the selected station was removed, the selection is
        // re-resolved from slot sel by trying forward first, then backward.
        if (sel != selectedIndex || removed.contains(selected))
        {
            if (!moveSelection(sel - 1, 1))
            {
                moveSelection(sel, -1);
            }
        }

        releaseGroup(groupId, false);

        return removed;
    }

    public final Station getSelectedStation()
    {
        if (selected == null || !(selected instanceof Station))
        {
            return null;
        }

        return (Station) selected;
    }

    /**
     * Like setPlanetText, the text is everything after the second space. Here it is keyed by the
     * first field's number and the second field is not checked.
     */
    public static void setStationText(final String actionData, final String data)
    {
        final String array[] = ResourceIds.split(actionData);
        Station.registerText(ResourceIds.parseNumber(array[0]), actionData.substring(actionData.indexOf(' ', actionData.indexOf(' ') + 1) + 1), data);
    }

    /**
     * Returns the first station of the group in x order; hidden stations are included.
     */
    public static Station findStationByGroup(final int groupId)
    {
        Station station;

        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i] instanceof Station)
            {
                station = (Station) objects[i];

                if (station.getGroupId() == groupId)
                {
                    return station;
                }
            }
        }

        return null;
    }

    public static String getStationName(final int groupId)
    {
        Station station;

        station = findStationByGroup(groupId);

        if (station != null)
        {
            return station.getName();
        }

        return "<unknown>";
    }

    /**
     * Group ids are returned as decimal strings, each once, in the x order of their first station.
     */
    public static Vector listStationGroupIds()
    {
        final Vector result = new Vector();
        String str;

        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i] instanceof Station)
            {
                str = "" + ((Station) objects[i]).getGroupId();

                if (!result.contains(str))
                {
                    result.addElement(str);
                }
            }
        }

        return result;
    }

    /**
     * With orphanCheck false the group is released at once. With true it is released only when no
     * station in the list still carries the group id.
     */
    private static void releaseGroup(final int groupId, boolean orphanCheck)
    {
        if (!orphanCheck)
        {
            Station.releaseGroup(groupId);
            Planet.releaseGroup(groupId);

            return;
        }

        boolean remove = false;
        Station station;

        for (int i = 0; i < objectCount; i++)
        {
            if (objects[i] instanceof Station)
            {
                station = (Station) objects[i];

                if (station.getGroupId() == groupId)
                {
                    remove = true;
                    break;
                }
            }
        }

        if (!remove)
        {
            Station.releaseGroup(groupId);
            Planet.releaseGroup(groupId);
        }
    }

    /**
     * Repeats the static initializer, restoring the shared vectors after
     * staticSuperCleaningRoutine.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("aj");
        PlanetView.readyObjects = new Vector();
        PlanetView.imageNames = new Vector();
    }

    /**
     * Resets every static field. The object array is nulled, so a new PlanetView must be
     * constructed, and staticClinitSuperClone must run, before objects are added or updateObjects
     * is called again.
     */
    public static void staticSuperCleaningRoutine()
    {
        PlanetView.objectCount = 0;
        PlanetView.drawCount = 0;
        PlanetView.objects = null;
        PlanetView.scrollX = 0;
        PlanetView.scrollY = 0;
        PlanetView.background = null;
        PlanetView.margin = 0;
        PlanetView.readyObjects = null;
        PlanetView.imageNames = null;
    }
}
