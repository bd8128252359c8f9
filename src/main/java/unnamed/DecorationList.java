/*
 * Builds one drawable view from a UTF-8 key/value description: a stack of image frames, a timed
 * frame animation, a rectangle, a text string, or a grid of one tiled image. load decodes the
 * bytes, reads the "type" header and fills either the frame array or the shape fields, while
 * addFrame and setFrames keep that array and recompute the union bounds that become this object's
 * size. Animations need tick called repeatedly: it waits until every frame reports loaded, then
 * restart and the timed steps through frameOrder choose the frame that paintFrame draws. Until
 * then paintFrame draws nothing, because the loading flag is still set.
 */
package unnamed;

import galaxy.Log;
import galaxy.Painter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class DecorationList extends Rect{
    /**
     * Values of the "type" header; the tiled grid uses the literal 3 throughout.
     */
    private static final int VIEW_IMG = 1;
    private static final int VIEW_ANIM = 2;

    private static final int VIEW_RECT = 4;
    private static final int VIEW_STRING = 5;

    /**
     * Only the first frameCount slots are in use: the default constructor makes 5 slots and the
     * image constructors make 1, and addFrame grows the array by 5 when it is full.
     */
    private SceneSprite[] frames;
    private int frameCount;

    /**
     * Union of all frame rectangles, in frame coordinates, rebuilt by updateBounds; its size is
     * copied into the inherited width and height.
     */
    private Rect bounds = new Rect();

    private int type = VIEW_IMG;

    private int layer;

    /**
     * Set by setFrames and cleared only by tick once every frame has loaded.
     */
    private boolean loading;

    /**
     * seqPos indexes frameOrder and frameTimes, frame is the resulting index into frames, and
     * count is the sequence length. repeatMode is reused: for animations 2 means loop, and for
     * rectangles 1 means filled.
     */
    private int seqPos, frame, count, repeatMode;
    private long lastTick, frameDelay;

    private int[] frameTimes, frameOrder;

    private int color, depth;
    private int lineWidth;
    private String text;

    private TextStyle font;
    private int align;

    private GuiImage image;

    /**
     * Grid layout for type 3: cell counts, extra gaps between cells, and per-row and per-column
     * skew offsets.
     */
    private int columns, rows, colGap, rowGap, colStep, rowStep;

    private int tag;

    static {
        MultiME.classLoaded("ay");
    }

    public DecorationList(){
        frames = new SceneSprite[5];
    }

    public DecorationList(int layer){
        this();
        this.layer = layer;
    }

    /**
     * Wraps a single image as the only frame, with the given anchor; imageType is handed to the
     * SceneSprite.
     */
    public DecorationList(Image img, int imageType, int anchor){
        this.frames = new SceneSprite[1];

        SceneSprite anim = new SceneSprite(img, imageType);
        anim.setAnchor(anchor);

        addFrame(anim);
    }

    /**
     * Single-frame wrapper around an already cached image, always with alignment 6.
     */
    public DecorationList(GuiImage img, int interval){
        this.frames = new SceneSprite[1];

        SceneSprite anim = new SceneSprite(img);
        anim.setAnchor(6);

        addFrame(anim);
    }

    public int getLayer(){
        return layer;
    }

    /**
     * Reads the image width of the first frame; it returns 0 when there is no frame.
     */
    public int getFrameWidth(){
        if((frames == null) || (frameCount <= 0)){
            return 0;
        }

        return frames[0].getType();
    }

    /**
     * Leaves every field unchanged when the bytes do not decode to a string.
     */
    public void load(byte[] data){
        String strdata;

        if((strdata = Panel.decodeString(data, 0, data.length)) == null){
            return;
        }
        Log.sout("VIEW data = " + strdata);

        HttpHeaders map = new HttpHeaders(strdata);

        type = map.getIntHeader("type");

        depth = map.getIntHeader("depth");

        // A negative depth is clamped to 0, which is the value getDepth then reports.
        if(depth < 0){
            depth = 0;
        }

        // Every list is optional except imgid, which the loaders dereference. imgpos is split into
        // rows on ';' and into numbers on ','; each frame reads two values from its own row, and
        // every list that is present must have an entry for each image id.
        if((type == VIEW_IMG) || (type == VIEW_ANIM)){
            int[] seq, time, align;
            int[] imgid = null;
            String imgpos_str, align_str, time_str, seq_str;
            int[][] imgpos = null;
            String str;

            if((str = map.getHeader("imgid")) != null){
                imgid = HttpHeaders.parseIntList(str);
            }

            if((imgpos_str = map.getHeader("imgpos")) != null){
                imgpos = Painter.parseMatrix(imgpos_str, ';', ',');
            }

            align = null;

            if((align_str = map.getHeader("align")) != null){
                align = HttpHeaders.parseIntList(align_str);
            }

            time = null;

            if((time_str = map.getHeader("time")) != null){
                time = HttpHeaders.parseIntList(time_str);
            }

            seq = null;

            if((seq_str = map.getHeader("seq")) != null){
                seq = HttpHeaders.parseIntList(seq_str);
            }

            // The animType header becomes repeatMode through setFrames, where 2 makes the sequence
            // loop.
            int mode = map.getIntHeader("animType");

            if(type == VIEW_IMG){
                loadPictures(imgid, imgpos, align);

                return;
            }

            loadAnimation(imgid, imgpos, align, time, seq, mode);

            return;
        }

        if(type == VIEW_RECT){
            int w, h, mode, lineWidth;
            int color;

            w = map.getIntHeader("w");
            h = map.getIntHeader("h");

            w = CharMath.keepValue(w);
            h = CharMath.keepValue(h);

            color = 0;

            String color_str = map.getHeader("color");

            if(color_str != null){
                color = Painter.parseColor(color_str);
            }

            mode = map.getIntHeader("rectType");
            lineWidth = map.getIntHeader("lineWidth");

            // A missing or non-positive line width becomes 1, which selects the single drawRect
            // outline in paintFrame.
            if(lineWidth <= 0){
                lineWidth = 1;
            }

            this.type = VIEW_RECT;

            this.repeatMode = mode;
            this.lineWidth = lineWidth;
            this.color = color;

            // The rectangle's size goes into the inherited width and height, and paintFrame draws
            // from those.
            setSize(w, h);

            return;
        }

        if(type == VIEW_STRING){
            String text;
            int align, font, color;

            text = map.getHeader("text");
            align = map.getIntHeader("align");
            color = map.getIntHeader("color");
            font = map.getIntHeader("font");

            this.type = VIEW_STRING;
            this.text = text;

            // The renderer is looked up with the colour header and then sized from the font
            // header; a missing text header leaves text null.
            this.font = FontRegistry.getFont(color);
            this.font.setSpacing(font);

            this.align = align;

            return;
        }

        // grid of one tiled image
        if(type == 3){
            int align;
            int imgid;
            int[] pos, dim,
                    dxy, dxy1;

            align = map.getIntHeader("align");

            // Defaults used when a header is absent: origin position, a 1x1 grid, and no gaps or
            // skew. Each header that is present must supply at least two numbers, because both
            // entries are read.
            pos = new int[]{
                        0, 0
                    };
            dim = new int[]{
                        1, 1
                    };
             dxy = new int[]{
                        0, 0
                    };
            dxy1 = new int[]{
                        0, 0
                    };

            String temp;
            if((temp = map.getHeader("pos")) != null){
                pos = HttpHeaders.parseIntList(temp);
            }
            if((temp = map.getHeader("dim")) != null){
                dim = HttpHeaders.parseIntList(temp);
            }
            if((temp = map.getHeader("dxy")) != null){
                dxy = HttpHeaders.parseIntList(temp);
            }
            if((temp = map.getHeader("dxy1")) != null){
                dxy1 = HttpHeaders.parseIntList(temp);
            }

            pos[0] = CharMath.keepValue(pos[0]);
            pos[1] = CharMath.keepValue(pos[1]);

            dim[0] = CharMath.keepValue(dim[0]);
            dim[1] = CharMath.keepValue(dim[1]);

            dxy[0] = CharMath.keepValue(dxy[0]);
            dxy[1] = CharMath.keepValue(dxy[1]);

            dxy1[0] = CharMath.keepValue(dxy1[0]);
            dxy1[1] = CharMath.keepValue(dxy1[1]);


            // The image key comes from the align header's value, turned into a string below.
            imgid = align;

            type = 3;

            // The entry may still be loading; paintFrame checks isLoaded and skips drawing until
            // it is ready.
            image = ResourceManager.getImageEntry(String.valueOf(imgid));

            columns = dim[0];
            rows = dim[1];

            colGap = dxy[0];
            rowGap = dxy[1];

            colStep = dxy1[0];
            rowStep = dxy1[1];

            setPosition(pos[0], pos[1]);
        }
    }

    /**
     * Creates one SceneSprite per image id and appends it through addFrame. The y position is
     * negated, so a positive value in the data moves a frame upward.
     */
    private void loadPictures(int[] imgid, int[][] imgpos, int[] align){
        this.type = VIEW_IMG;

        int len = imgid.length;

        for(int p = 0; p < len; p++){
            Log.sout("view.load pic = " + imgid[p]);

            SceneSprite anim = new SceneSprite(imgid[p] + "", true);

            if(imgpos != null){
                anim.setPosition(CharMath.keepValue(imgpos[p][0]), -CharMath.keepValue(imgpos[p][1]));
            }

            if(align != null){
                anim.setAnchor(align[p]);
            }

            addFrame(anim);
        }

    }

    /**
     * Builds a fresh array sized to the id list and passes it to setFrames. That replaces the
     * current frames and resets count to the sequence length.
     */
    private void loadAnimation(int[] imgid, int[][] imgpos,
            int[] align, int[] time, int[] seq,
            int mode){
        count = imgid.length;

        SceneSprite[] tempFrames = new SceneSprite[count];

        for(int p = 0; p < count; p++){
            Log.sout("view.load pic = " + imgid[p]);

            SceneSprite anim = new SceneSprite(imgid[p] + "", true);

            if(imgpos != null){
                anim.setPosition(CharMath.keepValue(imgpos[p][0]), -CharMath.keepValue(imgpos[p][1]));
            }

            if(align != null){
                anim.setAnchor(align[p]);
            }

            tempFrames[p] = anim;
        }

        setFrames(tempFrames, time, seq, mode);

    }

    /**
     * Recomputes the bounds on every call, so the view's size always covers all frames added so
     * far.
     */
    public SceneSprite addFrame(SceneSprite anim){
        if(frameCount >= frames.length){
            SceneSprite[] grown = new SceneSprite[frameCount + 5];
            System.arraycopy(frames, 0, grown, 0, frameCount);
            frames = grown;
        }

        frames[frameCount] = anim;

        frameCount++;

        updateBounds();

        return anim;
    }

    /**
     * Marks the view as loading so nothing is drawn until tick sees every frame loaded. A null
     * time counts as no times. When seq is null the order defaults to identity; for example, three
     * times {100,200,300} give the order {0,1,2}. Only steps present in both seq and time count,
     * so without times the animation stays on no frame.
     */
    public void setFrames(SceneSprite[] tempFrames, int[] time, int[] seq, int mode){
        int p;

        this.loading = true;
        this.frames = tempFrames;
        this.frameCount = tempFrames.length;

        updateBounds();

        frameTimes = (time == null) ? new int[0] : time;

        if(seq == null){
            seq = new int[frameTimes.length];

            for(p = 0; p < seq.length; p++){
                seq[p] = p;
            }
        }

        frameOrder = seq;
        count = Math.min(seq.length, frameTimes.length);

        type = VIEW_ANIM;
        this.repeatMode = mode;
    }

    /**
     * Passes -1 as the anchor, so each frame is drawn with its own.
     */
    public void paint(Graphics g, int x, int y){
        paintFrame(g, x, y, -1);
    }

    /**
     * Image views draw every frame from last to first, so frame 0 ends on top. An animation draws
     * only its current frame and draws nothing once a non-looping sequence has moved past its last
     * entry.
     */
    public void paintFrame(Graphics g, int x, int y, int anchor){
        if(loading){
            return;
        }

        if(type == VIEW_IMG){
            for(int p = this.frameCount - 1; p >= 0; p--){
                frames[p].paint(g, x + this.x, y + this.y, anchor);
            }

            return;
        }

        if((type == VIEW_ANIM) && (seqPos < count)){
            frames[this.frame].paint(g, x + this.x, y + this.y, anchor);

            return;
        }

        if(type == VIEW_RECT){
            g.setColor(color);

            // Mode 1 fills the area. Width 1 uses drawRect, which in MIDP covers width+1 by
            // height+1 pixels. Thicker borders are four filled bands inside the area; for example,
            // width 3 on a 20x10 rectangle fills rows 0-2 and 7-9 and columns 0-2 and 17-19.
            if(repeatMode == 1){
                g.fillRect(x + this.x, y + this.y, width, height);
            } else if(lineWidth == 1){
                g.drawRect(x + this.x, y + this.y, width, height);
            } else{
                int tx = x + this.x;
                int ty = y + this.y;

                g.fillRect(tx, ty, width, lineWidth);
                g.fillRect(tx, ty + height - lineWidth, width, lineWidth);

                g.fillRect(tx, ty, lineWidth, height);
                g.fillRect(tx + width - lineWidth, ty, lineWidth, height);
            }

            return;
        }

        if(type == VIEW_STRING){
            if(font != null){
                font.drawString(g, text, x + this.x, y + this.y, align);
            }
        } else if(this.type == 3){
            if(image == null){
                return;
            }

            if(!image.isLoaded()){
                return;
            }

            int w = image.getWidth();
            int h = image.getHeight();

            int xpos;
            int ypos;

            // Each cell is offset by the image size plus the gap, and each row or column also adds
            // the skew. For example, with 16x16 cells, colGap 2, colStep 4 and the rest 0, cell
            // r=1, c=2 lands at x+left+40 and y+top+16.
            for(int r = 0; r<rows; r++) {
                for(int c = 0; c<columns; c++) {

                    xpos = x + this.x + c * (w + colGap) + r * colStep;
                    ypos = y + this.y + r * (h + rowGap) + c * rowStep;
                    image.draw(g, xpos, ypos, 0);
                }
            }

        }

    }

    /**
     * Keeps the smallest left and top and the largest right and bottom over all frames. For
     * example, (0,0)-(10,10) and (5,-4)-(20,6) give x 0, y -4, width 20 and height 14. With no
     * frames, both bounds and size stay unchanged.
     */
    private void updateBounds(){
        int x1;
        int y1;
        int x2;
        int y2;

        if(frameCount == 0){
            return;
        }

        x1 = frames[0].getLeft();
        y1 = frames[0].getTop();
        x2 = frames[0].getRight();
        y2 = frames[0].getBottom();

        for(int p = 1; p < frameCount; p++){
            if(frames[p].getLeft() < x1){
                x1 = frames[p].getLeft();
            }
            if(frames[p].getTop() < y1){
                y1 = frames[p].getTop();
            }

            if(frames[p].getRight() > x2){
                x2 = frames[p].getRight();
            }

            if(frames[p].getBottom() > y2){
                y2 = frames[p].getBottom();
            }
        }

        bounds.setBounds(x1, y1, x2 - x1, y2 - y1);
        setSize(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Recomputes before returning, and always returns the same Rect instance that this object
     * keeps.
     */
    public Rect getBounds(boolean check){
        updateBounds();

        return bounds;
    }

    /**
     * Swaps each frame's image for whatever ResourceManager now holds under the same id.
     */
    public void reloadFrames(){
        for(int p = 0; p < frameCount; p++){
            GuiImage img = ResourceManager.getImageEntry(frames[p].getImage().getName());
            frames[p].setImage(img);
        }
    }

    public int getFrameCount(){
        return frameCount;
    }

    /**
     * Any index outside 0..frameCount-1 yields null rather than an exception.
     */
    public SceneSprite getFrame(int id){
        if((id < 0) || (id > (frameCount - 1))){
            return null;
        }

        return frames[id];
    }

    public GuiImage getFirstImage(){
        if(frameCount == 0) return null;
        return frames[0].getImage();
    }

    /**
     * Only animations react. While loading, each call checks every frame and starts the sequence
     * once all are ready. Afterwards it advances at most one step per call, once the current
     * entry's time has passed. For example, times {100,100} in mode 2 go 0, 1, 0 and so on, every
     * 100 ms. Without looping, passing the end sets frameDelay to 0 and stops all further steps; a
     * zero time entry stops it the same way.
     */
    public void tick(){
        if(type == VIEW_ANIM){
            if(loading){
                boolean loaded = true;

                for(int c = 0; c < frameCount; c++){
                    if(!frames[c].isLoaded()){
                        loaded = false;

                        break;
                    }
                }

                if(loaded == true){
                    this.loading = false;

                    restart();
                }

                return;
            }

            if((frameDelay > 0) && ((System.currentTimeMillis() - lastTick) >= frameDelay)){
                seqPos++;

                if(repeatMode == 2){
                    seqPos %= count;
                }

                if(seqPos < count){
                    frame = frameOrder[seqPos];

                    frameDelay = frameTimes[seqPos];

                    lastTick = System.currentTimeMillis();
                } else{
                    frameDelay = 0;
                }

                return;
            }
        }
    }

    /**
     * Does nothing for an empty sequence; otherwise it starts at the first entry with that entry's
     * delay.
     */
    public void restart(){
        if(count > 0){
            lastTick = System.currentTimeMillis();
            frameDelay = frameTimes[0];
            seqPos = 0;
            frame = frameOrder[seqPos];
        }
    }

    public boolean isLoading(){
        return loading;
    }

    public int getDepth(){
        return depth;
    }

    public void setTag(int l){
        this.tag = l;
    }

    /**
     * Returns the previously set tag or 0 if it was never set.
     */
    public int getTag(){
        return this.tag;
    }

    /**
     * Repeats the static initializer's registration.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ay");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
