/*
 * Serves smiley images, codes and editable texts through static lookups, and shows a selectable
 * grid of smileys. The constructor loads the sprite sheets (and animated strips, when enabled)
 * into smileFrames, sets itemCount from frameOrder and loads the texts. layout must run before
 * paint, handleInput or selectAt, because it fixes cellSize, columns, rows and the origin that all
 * of them use. Static image lookups take ids equal to a raw frame index plus 1000 and read the
 * last constructed instance, so a SmileyGrid must exist first. Custom texts live in static arrays
 * and are stored in ImageCache (SMILE_STATUSES) in a versioned byte format.
 */
package unnamed;

import galaxy.Painter;
import galaxy.Log;
import galaxy.Resources;
import galaxy.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class SmileyGrid extends BaseView {

    static {
        MultiME.classLoaded("an");
    }

    private static int initialized = 0;
    /**
     * Index of the frame set that getSmileImage and getActiveFrameSize read. It is 0 unless the
     * extra set is loaded, in which case it is 1.
     */
    private static int activeSet = 0;
    /**
     * Indexed as [set][raw image id]. Each set has 66 slots, so valid ids run from 1000 to 1065
     * once the 1000 offset is removed.
     */
    private ViewEntry[][] smileFrames;
    private int columns;
    private int rows;
    /**
     * Side length in pixels of one square cell, per set, taken from the sheet width in
     * loadSmileImage.
     */
    private static int[] frameSizes;
    /**
     * Position in the grid, counted row by row over frameOrder. It always equals selectedRow *
     * columns + selectedCol after each input step.
     */
    private int selectedIndex;

    /**
     * Searched in order by findCode and getSelectedCode. findCode pairs each entry with codeIds at
     * the same position to get its raw image id.
     */
    private static String[] smileCodes = {
        "0:)", "0:-)", "<:)", "<:-)", ":)", ":-)", ":]", ";)", ";-)", ":D", ":p", ":\u0440",
        ":\u0420", ":P", "\u041e:}", "O:}", ":(", ":\u043e", ":o", ":|", ":-/", ":\\", "\u043e_\u041e", "o_O",
        ":[", "\u0425(", "X(", ":\u041e", ":O", "()", "(-)", "\\_/", "]:->", "^_^", ":-.", ":-*", ":-!", "8-)",
        "%)", "%D", "(*)", "(|)", "(I)", "@}", "(d=)", "(q=)", "8(", "8-(", "(:@", "(.)(.)", "@=", "..|.."
    };
    private static int[] codeIds = {
        52, 52, 53, 53, 0, 0, 1, 3, 3, 4, 5, 5, 5, 5, 7, 7, 8, 9, 9,
        10, 11, 12, 13, 13, 14, 15, 15, 16, 16, 17, 18, 19, 20, 21, 22, 23,
        40, 41, 42, 45, 47, 48, 48, 49, 50, 51, 54, 54, 55, 57, 56, 59
    };

    /**
     * Raw image ids shown in the grid, in display order. Its length becomes itemCount.
     */
    private static int[] frameOrder = {
        0, 1, 3, 4, 5, 7, 8, 9, 10, 11,
        12, 13, 14, 15, 16, 17, 18, 19,
        20, 21, 22, 23, 40, 41, 42, 45,
        50, 51, 52, 53, 54, 55
    };

    /**
     * Defaults from Resources, kept so reloadTexts can tell user edits from untouched defaults.
     */
    private static String[] originalTexts;
    private static String[] customTexts;
    public static int smileCount;

    /**
     * Maps a text slot index to its raw image id. getSmileId, getOriginalText and setCustomText
     * translate between slot and image id through it.
     */
    private static int[] smileIds = {
        17, 18, 0, 1, 4, 5, 7, 8, 9, 10,
        11, 12, 13, 14, 15, 20, 21, 65,
        22, 40, 41, 42, 45, 25, 24, 44,
        26, 27, 43, 58, 39, 61, 28, 29,
        30, 31, 63, 62, 64, 36, 19, 60,
        33, 34, 35, 37, 38
    };

    static {
        smileCount = smileIds.length;
    }

    private Displayable displayable;
    private int originX;
    private int originY;
    private int cellSize;
    private int selectedRow;
    private int selectedCol;
    /**
     * Set by each constructor call. The static frame and image getters dereference it.
     */
    private static SmileyGrid instance;
    private static boolean animatedSmiles;

    public SmileyGrid(KeyInput keyInput, int screenWidth, int screenHeight) {
        super(keyInput);
        instance = this;
        // Size comes first because layout, run later, derives the column count from the width.
        setBounds(screenWidth, screenHeight);
        setMargins(3, 2);
        setDisplayable(Resources.getScreen(Resources.currentScreen));
        loadImages();
        itemCount = frameOrder.length;
        reloadTexts();
    }

    /**
     * Reloads default texts and merges them with any stored custom texts. When nothing stored can
     * be read, customTexts becomes a copy of the first smileCount defaults. On a reload (oldTexts
     * not null), any stored text still equal to the previous default is replaced by the new
     * default, and the merged result is saved again.
     */
    public static void reloadTexts() {
        String[] oldTexts = originalTexts;
        String[] texts = Resources.getSmileTexts();
        originalTexts = new String[texts.length];
        for(int i = 0; i < texts.length; ++i) {
            originalTexts[i] = texts[i];
        }
        boolean customLoaded = loadCustomTexts();
        if(!customLoaded) {
            customTexts = new String[smileCount];
            System.arraycopy(originalTexts, 0, customTexts, 0, smileCount);
        } else if(oldTexts != null) {
            // texts the user never changed follow the new defaults
            boolean needSave = false;
            // Reading customTexts[i] up to smileCount assumes the stored count read by
            // loadCustomTexts is at least smileCount.
            for(int i = 0; i < smileCount; ++i)
                if(customTexts[i].equals(oldTexts[i])) {
                    customTexts[i] = originalTexts[i];
                    needSave = true;
                }

            if(needSave)
                saveCustomTexts();
        }
    }

    /**
     * Strips the 1000 offset, finds the slot whose smileIds entry matches, then checks that slot's
     * code list from Resources. Example: id 1017 gives raw id 17, which is slot 0. An id with no
     * slot returns false.
     */
    public static boolean containsCode(int smileId, String code) {
        int index = -1;
        smileId -= 1000;
        for(int i = 0; i < smileIds.length; ++i)
            if(smileIds[i] == smileId) {
                index = i;
                break;
            }

        if(index < 0)
            return false;
        String[] codes = Resources.getSmileCodes(index);
        for(int i = 0; i < codes.length; ++i)
            if(codes[i].equals(code))
                return true;

        return false;
    }

    public final void loadImages() {
        String baseName = "/res/smiles/sm";
        String extension;

        // Sheet suffix 1 is used up to 176 and 2 above it. With these operands minDim is 240,
        // which selects "2".
        int minDim = Math.min(240, 400);

        if(minDim <= 176) {
            extension = "1";
        } else {
            extension = "2";
        }

        int setCount = 1;
        activeSet = 0;
        // The extra set makes set 0 the "_a" sheet, optionally overlaid with animated strips, and
        // set 1 the "sm2" sheet.
        if (Settings.hasExtraSmileSet()) {
            activeSet = 1;
            setCount = 2;
        }

        animatedSmiles = Settings.animatedSmiles;
        // Both arrays are rebuilt here, so any frames loaded earlier are dropped.
        smileFrames = new ViewEntry[setCount][66];
        frameSizes = new int[setCount];

        if (!Settings.hasExtraSmileSet())
            loadSmileImage(0, (new StringBuffer()).append(baseName).append(extension).toString());
        else {
            loadSmileImage(0, (new StringBuffer()).append(baseName).append("_a").toString());
            if (animatedSmiles)
            	loadAnimatedFrames(0, "/res/smiles/", "_a");

            loadSmileImage(activeSet, (new StringBuffer()).append(baseName).append("2").toString());
        }

    }

    /**
     * Cuts a sheet into square cells, row by row and left to right, so cell r,c lands at frame
     * index r * columns + c. A missing file only logs and leaves that set's slots null. It also
     * overwrites the columns and rows fields, which layout later recomputes for the grid.
     */
    private void loadSmileImage(int setIndex, String path) {
        Image src = Painter.loadImage(path);
        if(src == null) {
        	Log.sout("не найден файл с картинками смайлов! fileName = " + path);
            return;
        }

        Log.sout("smiles. file = " + path);
        // the sheet is four cells wide
        frameSizes[setIndex] = src.getWidth() / 4;
        int frameSize = frameSizes[setIndex];
        columns = src.getWidth() / frameSize;
        rows = src.getHeight() / frameSize;
        int frameIndex = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                Image frame = Image.createImage(src, c * frameSize, r * frameSize, frameSize, frameSize, 0);
                smileFrames[setIndex][frameIndex] = new ViewEntry(frame, 1, 0);
                ++frameIndex;
                if (frameIndex >= 66)
                    break;
            }

        }

    }

    /**
     * Replaces single-image frames in a set with animations for the ids that have a frame count
     * here (0, 3, 4, 5, 9, 14). Each strip image is named basePath + "a" + id + suffix, for
     * example "a14_a", and holds its frames side by side.
     */
    private void loadAnimatedFrames(int setIndex, String basePath, String suffix) {
        int[] frameCounts = new int[66];
        int[][] delays = new int[66][];
        int[][] sequences = new int[66][];
        frameCounts[0] = 2;
        // Each delay pairs with the step at the same position in the sequence. Here frame 0 holds
        // for 1500, then the two frames alternate at 200.
        delays[0] = (new int[] {
                1500, 200, 200, 200
        });
        sequences[0] = (new int[] {
                0, 1, 0, 1
        });
        frameCounts[3] = 3;
        delays[3] = (new int[] {
                1000, 100, 1000
        });
        sequences[3] = (new int[] {
                0, 1, 2
        });
        frameCounts[4] = 2;
        delays[4] = (new int[] {
                100, 100
        });
        sequences[4] = (new int[] {
                0, 1
        });
        frameCounts[5] = 2;
        delays[5] = (new int[] {
                100, 100
        });
        sequences[5] = (new int[] {
                0, 1
        });
        frameCounts[9] = 2;
        delays[9] = (new int[] {
                1000, 100, 300, 100
        });
        sequences[9] = (new int[] {
                0, 1, 0, 1
        });
        frameCounts[14] = 9;
        delays[14] = (new int[] {
                1000, 150, 150, 150, 150, 150, 150, 150, 150
        });
        sequences[14] = (new int[] {
                0, 1, 2, 3, 4, 5, 6, 7, 8
        });
        for(int i = 0; i < 66; ++i) {
            if(frameCounts[i] == 0)
                continue;
            Image src = Painter.loadImage((new StringBuffer()).append(basePath).append("a").append(i).append(suffix).toString());
            ViewEntry anim = new ViewEntry();
            // Example: a 144 px wide strip with 9 frames gives 16 px per frame. The strip's full
            // height is used.
            int singleWidth = src.getWidth() / frameCounts[i];
            int singleHeight = src.getHeight();
            SceneSprite[] animFrames = new SceneSprite[frameCounts[i]];
            for(int j = 0; j < frameCounts[i]; ++j) {
                Image subImg = Image.createImage(src, j * singleWidth, 0, singleWidth, singleHeight, 0);
                SceneSprite sf = new SceneSprite(subImg, 1);
                sf.setAnchor(0);
                animFrames[j] = sf;
            }

            anim.setAnimation(animFrames, delays[i], sequences[i], 2);
            anim.startAnimation();
            smileFrames[setIndex][i] = anim;
        }

    }

    /**
     * Draws each grid item at a stride of cellSize + 3. Example: with 9 columns and originX 10 and
     * cellSize 19, item 10 sits in column 1, row 1, at x 32. The selected cell gets a filled
     * square first, so the smiley is drawn on top of it.
     */
    public final int paint(Graphics g) {
        if(super.paint(g) == -1)
            return -1;
        for(int i = 0; i < itemCount; ++i) {
            int cellX = originX + (i % columns) * (cellSize + 3);
            int cellY = originY + (i / columns) * (cellSize + 3);
            if(i == selectedIndex) {
                g.setColor(GuiResources.colorSelection);
                g.fillRect(cellX, cellY, frameSizes[0] + 2, frameSizes[0] + 2);
            }
            // Advancing the animation on each paint is what moves animated smileys. Only set 0 is
            // shown in the grid.
            smileFrames[0][frameOrder[i]].updateAnimation();
            // Anchor 3 is HCENTER | VCENTER in MIDP Graphics, so the image is centred in its cell.
            smileFrames[0][frameOrder[i]].paintWithMode(g, cellX + (cellSize >> 1), cellY + (cellSize >> 1), 3);
        }

        return 0;
    }

    public final void setDisplayable(Displayable d) {
        displayable = d;
    }

    public final Displayable getDisplayable() {
        return displayable;
    }

    /**
     * Fits as many columns as the width allows after a 25 px allowance, then shrinks width to
     * exactly those columns. Example: 16 px frames and width 240 give cellSize 19 and stride 22.
     * That yields 9 columns, width 223, and 4 rows for 32 items. The selection is reset to the
     * first cell.
     */
    public final void layout() {
        cellSize = frameSizes[0] + 3;
        columns = (width - 25) / (cellSize + 3);
        width = columns * (cellSize + 3) + 25;
        rows = itemCount / columns;
        if(itemCount % columns != 0)
            rows++;
        height = rows * (cellSize + 3) + 20 + getHeaderHeight();
        setCellMetrics(cellSize + 3, 10, 10);
        originX = x + 10;
        originY = y + 10;
        originY += getHeaderHeight();
        selectedIndex = 0;
        selectedRow = 0;
        selectedCol = 0;
    }

    /**
     * Moves the selection with wrap-around and returns the state. Vertical and horizontal moves
     * that land on an empty cell of a partial last row are pulled back onto an item. Action or
     * back keys give 4, another navigation key gives 2, and anything else gives 0.
     */
    public final int handleInput() {
        if(super.handleInput() == -1) {
            return 0;
        }
        state = 0;
        int key = input.getKey();
        if(input.isDown()) {
            selectedRow++;
            if(selectedRow > rows - 1)
                selectedRow = 0;
            selectedIndex = selectedRow * columns + selectedCol;
            // Landing past the last item in a partial last row wraps to the top of the same
            // column.
            if(selectedIndex > itemCount - 1) {
                selectedRow = 0;
                selectedIndex = selectedCol;
            }
        } else
        if(input.isUp()) {
            selectedRow--;
            if(selectedRow < 0)
                selectedRow = rows - 1;
            selectedIndex = selectedRow * columns + selectedCol;
            // Example: 32 items, 9 columns, column 6 wrapping up to row 3 gives index 33. The
            // selection moves to row 32 / 9 - 1 = 2, which is index 24.
            if(selectedIndex > itemCount - 1) {
                selectedRow = itemCount / columns - 1;
                selectedIndex = selectedRow * columns + selectedCol;
            }
        } else
        if(input.isLeft()) {
            selectedCol--;
            if(selectedCol < 0)
                selectedCol = columns - 1;
            selectedIndex = selectedRow * columns + selectedCol;
            // Jumps to the last filled column of the partial row. With 32 items and 9 columns that
            // is column 32 % 9 - 1 = 4.
            if(selectedIndex > itemCount - 1) {
                selectedCol = itemCount % columns - 1;
                selectedIndex = selectedRow * columns + selectedCol;
            }
        } else
        if(input.isRight()) {
            selectedCol++;
            if(selectedCol > columns - 1)
                selectedCol = 0;
            selectedIndex = selectedRow * columns + selectedCol;
            if(selectedIndex > itemCount - 1) {
                selectedCol = 0;
                selectedIndex = selectedRow * columns;
            }
        } else
        if(KeyInput.isActionKey(key) || KeyInput.isBackKey(key))
            state = 4;
        else
        if(KeyInput.isMenuKey(key))
            state = 2;
        return state;
    }

    /**
     * Maps the grid position to its raw image id, then returns the first code with that id.
     * Example: position 3 gives frameOrder 4, and the first codeIds entry equal to 4 is ":D". If
     * no code matches, the first code is returned.
     */
    public final String getSelectedCode() {
        int selectedCodeIndex = 0;
        if(selectedIndex < 0 || selectedIndex > smileCodes.length)
            return null;
        int codeId = frameOrder[selectedIndex];
        for(int i = 0; i < smileCodes.length; ++i)
            if(codeIds[i] == codeId) {
                selectedCodeIndex = i;
                break;
            }

        return smileCodes[selectedCodeIndex];
    }

    /**
     * Hit-tests a point against the grid and records the outcome in hitResult: -1 for a miss or an
     * empty cell, 0 for a newly selected cell, and 1 for a tap on the cell that was already
     * selected.
     */
    public final void selectAt(int x, int y) {
        hitResult = -1;
        if(
                x < originX || x > originX + columns * (cellSize + 3) ||
                y < originY || y > originY + rows * (cellSize + 3))
            return;
        int relX = x - originX;
        int relY = y - originY;
        int cellIndex = relX / (cellSize + 3) + (relY / (cellSize + 3)) * columns;
        if(cellIndex > itemCount - 1)
            return;
        hitResult = 0;
        int prevIndex = selectedIndex;
        selectedIndex = cellIndex;
        if(selectedIndex == prevIndex)
            hitResult = 1;
    }

    /**
     * Returns 1 when the tap should act on the selection: a hit while no release is pending, or a
     * second tap on the same cell. A base result of 2 is turned into a posted key event instead.
     */
    public final int handleTap(int x, int y) {
        int handled = super.onPointerPressed(x, y);
        if(handled < 0)
            return 0;
        if(handled == 2) {
            input.addFlag(KeyInput.SOFT_RIGHT);
            return 0;
        }
        if(hitResult < 0)
            return 0;
        return (!pendingRelease || hitResult > 0) ? 1 : 0;
    }


    public static ViewEntry getFrameItem(int imgId) {
        return getFrameAt(0, imgId);
    }

    public static GuiImage getSprite(int imgId) {
        return getSpriteAt(0, imgId);
    }

    private static GuiImage getSpriteAt(int setIndex, int imgId) {
        ViewEntry anim = getFrameAt(setIndex, imgId);
        if(anim == null)
            return null;
        else
            return anim.getFirstSpriteData();
    }

    /**
     * Turns an image id into a raw index and rejects anything outside 1000 to 1065. A slot that
     * was never loaded still returns null.
     */
    private static ViewEntry getFrameAt(int setIndex, int imgId) {
        imgId -= 1000;
        if(imgId < 0 || imgId >= 66)
            return null;
        else
    	{
    		return instance.smileFrames[setIndex][imgId];
    	}
    }

    /**
     * Unlike getFrameItem and getSprite, this reads the active set, which is set 1 when the extra
     * smiley set is present.
     */
    public static Image getSmileImage(int imgId) {
        GuiImage sprite = getSpriteAt(activeSet, imgId);
        if(sprite == null)
            return null;
        else
            return sprite.getImage();
    }

    /**
     * Finds the code that starts earliest in text. On a tie the earlier array entry wins, because
     * the comparison is strict. Returns the code, its position and its image id as strings, or
     * null. Example: "ok ;) :(" yields {";)", "3", "1003"}.
     */
    public static String[] findCode(String text) {
        int pos = text.length();
        int foundIndex = -1;
        for(int i = 0; i < smileCodes.length; ++i) {
            int codePos = text.indexOf(smileCodes[i]);
            if(codePos >= 0 && codePos < pos) {
                pos = codePos;
                foundIndex = i;
            }
        }

        if(foundIndex >= 0)
            return (new String[] {
                    smileCodes[foundIndex], String.valueOf(pos), String.valueOf(1000 + codeIds[foundIndex])
            });
        else
            return null;
    }

    public static int getSmileCount() {
        return smileCount;
    }

    public static int getSmileId(int index) {
        if(index >= 0 && index < smileCount)
            return 1000 + smileIds[index];
        else
            return -1;
    }

    public static String getCustomText(int index) {
        if(index >= 0 && index < smileCount)
            return customTexts[index];
        else
            return null;
    }

    public static String getOriginalText(int smileId) {
        int index = -1;
        smileId -= 1000;
        for(int i = 0; i < smileCount; ++i)
            if(smileIds[i] == smileId) {
                index = i;
                break;
            }

        if(index < 0)
            return null;
        else
            return originalTexts[index];
    }

    public static void setCustomText(String text, int smileId) {
        int index = -1;
        smileId -= 1000;
        for(int i = 0; i < smileCount; ++i)
            if(smileIds[i] == smileId) {
                index = i;
                break;
            }

        if(index >= 0)
            customTexts[index] = text;
    }

    /**
     * Writes the version string "2", a short count, then each custom text as UTF. Any stream or
     * store failure is swallowed, so nothing is saved and no error reaches the caller.
     */
    public static void saveCustomTexts() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // "2" is the format version checked when loading
            dos.writeUTF("2");
            dos.writeShort(smileCount);
            for(int i = 0; i < smileCount; ++i)
                dos.writeUTF(customTexts[i]);

            dos.flush();
            byte data[] = out.toByteArray();
            dos.close();
            out.close();
            ImageCache.saveSmileStatuses(data);
        }
        catch(Exception ignored) { }
    }

    /**
     * Returns true only when the stored data has version "2" and all texts were read. customTexts
     * is replaced before the loop, so a failure partway leaves a partly filled array. reloadTexts
     * then overwrites it because false is returned.
     */
    private static boolean loadCustomTexts() {
        byte data[] = ImageCache.loadSmileStatuses();
        if(data == null)
            return false;
        boolean success = false;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(in);
        try {
            String version = dis.readUTF();
            if(version.equals("2")) {
                int count = dis.readShort();
                customTexts = new String[count];
                for(int i = 0; i < count; ++i)
                    customTexts[i] = dis.readUTF();

                success = true;
            }
            dis.close();
            in.close();
        }
        catch(Exception ignored) { }
        return success;
    }

    public static int getBaseFrameSize() {
        return frameSizes[0];
    }

    public static int getActiveFrameSize() {
        return frameSizes[activeSet];
    }

	/**
	 * Resets every static table and counter to its initial values and recomputes smileCount, for
	 * reuse of the class without reloading it.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("an");
	    initialized = 0;
	    activeSet = 0;
	    smileCodes = (new String[] {
	            "0:)", "0:-)", "<:)", "<:-)", ":)", ":-)", ":]", ";)", ";-)", ":D", ":p", ":"+
	            "\u0440", ":"+"\u0420", ":P", "\u041e:}", "O:}", ":(", ":\u043E", ":o", ":|", ":-/", ":\\", 
	            "\u043E\u005F\u041E", "o_O", ":[", "\u0425(", "X(", ":\u041E", ":O", "()", "(-)", "\\_/", 
	            "]:->", "^_^", ":-.", ":-*", ":-!", "8-)", "%)", "%D", "(*)", "(|)", "(I)", "@}", "(d=)", 
	            "(q=)", "8(", "8-(", "(:@", "(.)(.)", "@=", "..|.."
	        });
	    codeIds = (new int[] {
	            52, 52, 53, 53, 0, 0, 1, 3, 3, 4, 5, 5, 5, 5, 7, 7, 8, 9, 9, 10, 
	            11, 12, 13, 13, 14, 15, 15, 16, 16, 17, 18, 19, 20, 21, 22, 23, 
	            40, 41, 42, 45, 47, 48, 48, 49, 50, 51, 54, 54, 55, 57, 56, 59
	        });
	    frameOrder = (new int[] {
	            0, 1, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
	            20, 21, 22, 23, 40, 41, 42, 45, 50, 51, 52, 53, 54, 55
	        });
	    smileIds = (new int[] {
	            17, 18, 0, 1, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 21, 
	            65, 22, 40, 41, 42, 45, 25, 24, 44, 26, 27, 43, 58, 39, 61, 
	            28, 29, 30, 31, 63, 62, 64, 36, 19, 60, 33, 34, 35, 37, 38
	        });
	    smileCount = smileIds.length;
	}

	/**
	 * Drops the static state. The static getters that read instance, frameSizes or the text arrays
	 * need a new SmileyGrid before they are used again.
	 */
	public static void staticSuperCleaningRoutine() {
		initialized = 0;
	    activeSet = 0;
	    frameSizes = null;
	    originalTexts = null;
	    customTexts = null;
	    instance = null;
	    animatedSmiles = false;		
	}

}
