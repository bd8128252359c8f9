/*
 * A drawable scene element whose type picks how it paints: 1 is a stack of static sprites, 2 is a
 * timed animation, 3 is a grid of one image, 4 is a rectangle, and 5 is text. load decodes
 * header-style text and fills the fields for the chosen type. paintWithMode draws relative to the
 * given offset plus the entry's own position. For type 2, updateAnimation must be called each
 * frame; it unpauses once every sprite has loaded and then steps through frames. The entry's size
 * follows the union of its sprites' rectangles, and some fields serve more than one type, such as
 * loopMode, which holds the fill mode of a rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galaxy.Log;
import galaxy.Painter;
import multime.MultiME;

public final class ViewEntry extends Rect {
	
	private SceneSprite[] sprites;
	private int spriteCount;
	private Rect bounds = new Rect();
	/**
	 * Entries start as the static-sprite type until load or setAnimation changes it.
	 */
	private int type = 1;
	private int layer;
	// true until every sprite of an animation has finished loading
	private boolean paused;
	/**
	 * frameIndex is the step within frameOrder, currentFrame is the sprite shown for that step,
	 * and frameTotal is the number of steps.
	 */
	private int frameIndex, currentFrame, frameTotal;
	private int loopMode;
	private long frameStartTime;
	private long frameDelay;
	private int[] frameDurations, frameOrder;
	private int color;
	private int lineWidth;
	private String text;
	private TextStyle textFont;
	private int align;
	private GuiImage gridItem;
	private int gridCols, gridRows;
	private int gapX, gapY;
	private int stepX, stepY;
	private int depth;
	private int extra;

	public ViewEntry() {
		// Starts with room for five sprites. addSprite grows the array five at a time.
		this.sprites = new SceneSprite[5];
	}

	public ViewEntry(int layer) {
		this();
		this.layer = layer;
	}

	public ViewEntry(Image image, int imageType, int anchor) {
		this.sprites = new SceneSprite[1];
		SceneSprite sprite = new SceneSprite(image, imageType);
		sprite.setAnchor(anchor);
		this.addSprite(sprite);
	}

	public ViewEntry(GuiImage image, int anchor) {
		this.sprites = new SceneSprite[1];
		SceneSprite sprite = new SceneSprite(image);
		sprite.setAnchor(anchor);
		this.addSprite(sprite);
	}

	public final int getLayer() {
		return this.layer;
	}

	/**
	 * Returns the first sprite's type, not a width, and 0 when there are no sprites.
	 */
	public final int getFirstSpriteWidth() {
		if (this.sprites == null || this.spriteCount <= 0) {
			return 0;
		}
		return this.sprites[0].getType();
	}

	public final void load(final byte[] data) {
		String decoded;
		// Data that does not decode leaves the entry unchanged.
		if ((decoded = Panel.decodeString(data, 0, data.length)) == null) {
			return;
		}
		Log.sout("VIEW data = " + decoded);
		final HttpHeaders headers = new HttpHeaders(decoded);
		this.type = headers.getIntHeader("type");
		this.depth = headers.getIntHeader("depth");
		// A negative or missing depth is clamped to 0.
		if (this.depth < 0) {
			this.depth = 0;
		}
		// Both sprite types read the same keys. Type 2 adds the animation keys.
		if (this.type == 1 || this.type == 2) {
			int[] imgIds = null;
			int[][] imgPos = null;
			int[] aligns = null;
			int[] times = null;
			int[] sequence = null;
			String value;
			if ((value = headers.getHeader("imgid")) != null) {
				imgIds = HttpHeaders.parseIntList(value);
			}
			if ((value = headers.getHeader("imgpos")) != null) {
				imgPos = Painter.parseMatrix(value, ';', ',');
			}
			if ((value = headers.getHeader("align")) != null) {
				aligns = HttpHeaders.parseIntList(value);
			}
			if ((value = headers.getHeader("time")) != null) {
				times = HttpHeaders.parseIntList(value);
			}
			if ((value = headers.getHeader("seq")) != null) {
				sequence = HttpHeaders.parseIntList(value);
			}
			final int animType = headers.getIntHeader("animType");
			if (this.type != 1) {
				this.loadAnimatedFrames(imgIds, imgPos, aligns, times, sequence, animType);
			}
			else {
				this.loadStaticFrames(imgIds, imgPos, aligns);
			}
		}
		else if (this.type == 4) {
			final int rawWidth = headers.getIntHeader("w");
			final int rawHeight = headers.getIntHeader("h");
			// Every size and coordinate from the data goes through CharMath.keepValue before use.
			final int scaledWidth = CharMath.keepValue(rawWidth);
			final int scaledHeight = CharMath.keepValue(rawHeight);
			int rectColor = 0;
			String colorText;
			if ((colorText = headers.getHeader("color")) != null) {
				rectColor = Painter.parseColor(colorText);
			}
			final int rectType = headers.getIntHeader("rectType");
			int strokeWidth;
			// A missing or non-positive line width becomes 1.
			if ((strokeWidth = headers.getIntHeader("lineWidth")) <= 0) {
				strokeWidth = 1;
			}
			this.type = 4;
			// The rectangle's fill mode is kept in loopMode. paintWithMode fills the rectangle
			// when it is 1.
			this.loopMode = rectType;
			this.lineWidth = strokeWidth;
			this.color = rectColor;
			this.setSize(scaledWidth, scaledHeight);
		}
		else if (this.type == 5) {
			final String label = headers.getHeader("text");
			final int textAlign = headers.getIntHeader("align");
			final int textColor = headers.getIntHeader("color");
			final int font = headers.getIntHeader("font");
			this.type = 5;
			this.text = label;
			// The color header selects the font from the registry, and the font header's value is
			// passed to setSpacing.
			this.textFont = FontRegistry.getFont(textColor);
			this.textFont.setSpacing(font);
			this.align = textAlign;
		}
		else if (this.type == 3) {
			final int itemAlign = headers.getIntHeader("align");
			// Defaults are position 0,0, a single 1 by 1 item, and no gaps or shifts.
			int[] pos = {
				0, 0
			};
			int[] dim = {
				1, 1
			};
			int[] dxy = {
				0, 0
			};
			int[] dxy1 = {
				0, 0
			};
			final String posText = headers.getHeader("pos");
			if (posText != null) {
				pos = parsePair(posText, pos);
			}
			final String dimText = headers.getHeader("dim");
			if (dimText != null) {
				dim = parsePair(dimText, dim);
			}
			final String dxyText = headers.getHeader("dxy");
			if (dxyText != null) {
				dxy = parsePair(dxyText, dxy);
			}
			final String dxy1Text = headers.getHeader("dxy1");
			if (dxy1Text != null) {
				dxy1 = parsePair(dxy1Text, dxy1);
			}
			final int posX = CharMath.keepValue(pos[0]);
			final int posY = CharMath.keepValue(pos[1]);
			final int cols = CharMath.keepValue(dim[0]);
			final int rows = CharMath.keepValue(dim[1]);
			final int spaceX = CharMath.keepValue(dxy[0]);
			final int spaceY = CharMath.keepValue(dxy[1]);
			final int shiftX = CharMath.keepValue(dxy1[0]);
			final int shiftY = CharMath.keepValue(dxy1[1]);
			this.type = 3;
			// The grid image is looked up by the align value turned into a name.
			this.gridItem = ResourceManager.getImageEntry(String.valueOf(itemAlign));
			this.gridCols = cols;
			this.gridRows = rows;
			this.gapX = spaceX;
			this.gapY = spaceY;
			this.stepX = shiftX;
			this.stepY = shiftY;
			this.setPosition(posX, posY);
		}
	}

	/**
	 * Returns the parsed list, which may hold more than two values, or the fallback when fewer
	 * than two parse.
	 */
	private static int[] parsePair(final String text, final int[] fallback) {
		final int[] parsed = HttpHeaders.parseIntList(text);
		if (parsed == null || parsed.length < 2) {
			return fallback;
		}
		return parsed;
	}

	private static boolean hasPosition(final int[][] imgPos, final int i) {
		return imgPos != null && i < imgPos.length && imgPos[i] != null && imgPos[i].length >= 2;
	}

	private void loadStaticFrames(final int[] imgIds, final int[][] imgPos, final int[] aligns) {
		this.type = 1;
		if (imgIds == null) {
			return;
		}
		int i = 0;
		while (i < imgIds.length) {
			Log.sout("view.load pic = " + imgIds[i]);
			final SceneSprite sprite = new SceneSprite("" + imgIds[i], true);
			if (hasPosition(imgPos, i)) {
				// The y coordinate from the data is negated before it is set.
				sprite.setPosition(CharMath.keepValue(imgPos[i][0]), -CharMath.keepValue(imgPos[i][1]));
			}
			if (aligns != null && i < aligns.length) {
				sprite.setAnchor(aligns[i]);
			}
			this.addSprite(sprite);
			++i;
		}
	}

	private void loadAnimatedFrames(final int[] imgIds, final int[][] imgPos, final int[] aligns, final int[] times, final int[] sequence, final int animType) {
		if (imgIds == null) {
			return;
		}
		// This count is provisional. setAnimation replaces frameTotal with the number of usable
		// steps.
		this.frameTotal = imgIds.length;
		final SceneSprite[] frames = new SceneSprite[this.frameTotal];
		int i = 0;
		while (i < this.frameTotal) {
			Log.sout("view.load pic = " + imgIds[i]);
			final SceneSprite sprite = new SceneSprite("" + imgIds[i], true);
			if (hasPosition(imgPos, i)) {
				sprite.setPosition(CharMath.keepValue(imgPos[i][0]), -CharMath.keepValue(imgPos[i][1]));
			}
			if (aligns != null && i < aligns.length) {
				sprite.setAnchor(aligns[i]);
			}
			frames[i] = sprite;
			++i;
		}
		this.setAnimation(frames, times, sequence, animType);
	}

	public final SceneSprite addSprite(final SceneSprite sprite) {
		// When the array is full it grows by five: a fifth add into five slots makes ten. Bounds
		// are recomputed on every add.
		if (this.spriteCount >= this.sprites.length) {
			final SceneSprite[] grown = new SceneSprite[this.spriteCount + 5];
			System.arraycopy(this.sprites, 0, grown, 0, this.spriteCount);
			this.sprites = grown;
		}
		this.sprites[this.spriteCount] = sprite;
		++this.spriteCount;
		this.updateBounds();
		return sprite;
	}

	public final void setAnimation(final SceneSprite[] sprites, final int[] frameDurations, int[] frameOrder, final int loopMode) {
		// Nothing paints until updateAnimation finds every sprite loaded.
		this.paused = true;
		this.sprites = sprites;
		this.spriteCount = sprites.length;
		this.updateBounds();
		// With no durations, the frame count ends up 0 and the animation never starts.
		this.frameDurations = (frameDurations == null) ? new int[0] : frameDurations;
		if (frameOrder == null) {
			// The default order is the identity over the durations. Three durations give the order
			// 0, 1, 2.
			frameOrder = new int[this.frameDurations.length];
			for (int i = 0; i < frameOrder.length; ++i) {
				frameOrder[i] = i;
			}
		}
		this.frameOrder = frameOrder;
		// Only steps with both an order entry and a duration count. Five order entries and three
		// durations give three steps.
		this.frameTotal = Math.min(frameOrder.length, this.frameDurations.length);
		this.type = 2;
		this.loopMode = loopMode;
	}

	public final void paint(final Graphics graphics, final int offsetX, final int offsetY) {
		this.paintWithMode(graphics, offsetX, offsetY, -1);
	}

	public final void paintWithMode(final Graphics graphics, final int offsetX, final int offsetY, final int anchor) {
		// A paused entry draws nothing, whatever its type.
		if (this.paused) {
			return;
		}
	
		if (this.type == 1) {
			// Sprites are drawn from last to first, so sprite 0 ends up on top.
			for (int i = this.spriteCount - 1; i >= 0; --i) {
				this.sprites[i].paint(graphics, offsetX + this.x, offsetY + this.y, anchor);
			}
		}
		else if (this.type == 2 && this.frameIndex < this.frameTotal && this.currentFrame >= 0 && this.currentFrame < this.spriteCount) {
			this.sprites[this.currentFrame].paint(graphics, offsetX + this.x, offsetY + this.y, anchor);
		}
		else if (this.type == 4) {
			graphics.setColor(this.color);
			if (this.loopMode == 1) {
				graphics.fillRect(offsetX + this.x, offsetY + this.y, this.width, this.height);
			}
			else if (this.lineWidth == 1) {
				// With a width of 1, a single outline is drawn.
				graphics.drawRect(offsetX + this.x, offsetY + this.y, this.width, this.height);
			}
			else {
				// Thicker borders are four filled bars inside the rectangle. For a 20 by 10
				// rectangle with width 2, the bottom bar starts at top plus 8.
				final int left = offsetX + this.x;
				final int top = offsetY + this.y;
				graphics.fillRect(left, top, this.width, this.lineWidth);
				graphics.fillRect(left, top + this.height - this.lineWidth, this.width, this.lineWidth);
				graphics.fillRect(left, top, this.lineWidth, this.height);
				graphics.fillRect(left + this.width - this.lineWidth, top, this.lineWidth, this.height);
			}
		}
		else if (this.type != 5) {
			if (this.type == 3) {
				if (this.gridItem != null) {
					if (this.gridItem.isLoaded()) {
						final int itemWidth = this.gridItem.getWidth();
						final int itemHeight = this.gridItem.getHeight();
						for (int j = 0; j < this.gridRows; ++j) {
							for (int k = 0; k < this.gridCols; ++k) {
								// Each item is placed by its column k and row j, with stepX and
								// stepY skewing rows and columns. With a 10 px item, gapX 2 and
								// stepX 3, column 1 of row 1 sits at x 15.
								this.gridItem.draw(graphics, offsetX + this.x + k * (itemWidth + this.gapX) + j * this.stepX, offsetY + this.y + j * (itemHeight + this.gapY) + k * this.stepY, 0);
							}
						}
					}
				}
			}
		}
		else if (this.textFont != null) {
			// The text is drawn with align as the BitmapFont-style anchor code.
			this.textFont.drawString(graphics, this.text, offsetX + this.x, offsetY + this.y, this.align);
		}
			
	}

	/**
	 * Takes the union of all sprite rectangles. The entry's size is set from it; its position is
	 * left alone. With no sprites, nothing changes.
	 */
	private void updateBounds() {
		if (this.spriteCount == 0) {
			return;
		}
		int left = this.sprites[0].getLeft();
		int top = this.sprites[0].getTop();
		int right = this.sprites[0].getRight();
		int bottom = this.sprites[0].getBottom();
		for (int m = 1; m < this.spriteCount; ++m) {
			if (this.sprites[m].getLeft() < left) {
				left = this.sprites[m].getLeft();
			}
			if (this.sprites[m].getTop() < top) {
				top = this.sprites[m].getTop();
			}
			if (this.sprites[m].getRight() > right) {
				right = this.sprites[m].getRight();
			}
			if (this.sprites[m].getBottom() > bottom) {
				bottom = this.sprites[m].getBottom();
			}
		}
		this.bounds.setBounds(left, top, right - left, bottom - top);
		this.setSize(this.bounds.getWidth(), this.bounds.getHeight());
	}

	public final Rect getBounds(final boolean refresh) {
		// The bounds are recomputed on every call, whatever the argument.
		this.updateBounds();
		return this.bounds;
	}

	public final void refreshSprites() {
		for (int i = 0; i < this.spriteCount; ++i) {
			final GuiImage image = this.sprites[i].getImage();
			// Each sprite's image is fetched again from ResourceManager by its name.
			final GuiImage reloaded = ResourceManager.getImageEntry(image.getName());
			this.sprites[i].setImage(reloaded);
		}
	}

	public final int getSpriteCount() {
		return this.spriteCount;
	}

	public final SceneSprite getSprite(final int index) {
		// An index outside 0 to spriteCount - 1 gives null.
		if (index < 0 || index > this.spriteCount - 1) {
			return null;
		}
		return this.sprites[index];
	}

	public final GuiImage getFirstSpriteData() {
		if (this.spriteCount == 0) {
			return null;
		}
		return this.sprites[0].getImage();
	}

	public final void updateAnimation() {
		if (this.type != 2) {
			return;
		}
		if (this.paused) {
			// While paused, the animation only checks whether every sprite has loaded, then starts
			// from step 0.
			int allLoaded = 1;
			for (int i = 0; i < this.spriteCount; ++i) {
				if (!this.sprites[i].isLoaded()) {
					allLoaded = 0;
					break;
				}
			}
			if (allLoaded == 1) {
				this.paused = false;
				this.startAnimation();
			}
			return;
		}
		// A frame delay of 0 means stopped. After the delay, the next step is taken.
		if (this.frameDelay > 0L && System.currentTimeMillis() - this.frameStartTime >= this.frameDelay) {
			++this.frameIndex;
			if (this.loopMode == 2) {
				// Loop mode 2 wraps the step. With durations 100 and 200, sprite 0 shows for 100
				// ms, then sprite 1 for 200 ms, then it repeats.
				this.frameIndex %= this.frameTotal;
			}
			if (this.frameIndex < this.frameTotal) {
				this.currentFrame = this.frameOrder[this.frameIndex];
				this.frameDelay = this.frameDurations[this.frameIndex];
				this.frameStartTime = System.currentTimeMillis();
			}
			else {
				// Without wrapping, running past the last step stops the timer for good.
				this.frameDelay = 0L;
			}
		}
	}

	public final void startAnimation() {
		// With no steps, nothing is set and the animation stays still.
		if (this.frameTotal > 0) {
			this.frameStartTime = System.currentTimeMillis();
			this.frameDelay = this.frameDurations[0];
			this.frameIndex = 0;
			this.currentFrame = this.frameOrder[this.frameIndex];
		}
	}

	public final boolean isPaused() {
		return this.paused;
	}

	public final int getDepth() {
		return this.depth;
	}

	public final void setExtra(final int extra) {
		this.extra = extra;
	}

	public final int getExtra() {
		return this.extra;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cj");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("cj");
	}
}
