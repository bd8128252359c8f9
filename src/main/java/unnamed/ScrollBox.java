package unnamed;

import galaxy.Log;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A single row: children are placed side by side and, when wider than the box, scroll left like a
 * ticker.
 */
public final class ScrollBox extends Panel implements Presentable {
   private Rect clip = new Rect();
   private int scrollOffset;
   private int childrenWidth;
   private boolean focused;
   private String targetName;
   private long lastScrollTime;
   private long scrollDelayMs = 200L;
   private boolean focusable;
   private int layoutDy;

   static {
      MultiME.classLoaded("ar");
   }

   public ScrollBox(Screen screen, int width, int height, int layoutDy, String targetName, boolean focusable) {
      super(screen);
      this.bounds.setWidth(width);
      this.bounds.setHeight(height);
      this.targetName = targetName;
      this.focusable = focusable;
      this.layoutDy = layoutDy;
   }

   /**
    * Children are laid out with a width of 10000, so none wraps. childrenWidth sums the child
    * widths: widths 40, 60 and 50 give 150. A height of zero or less makes every child take the
    * tallest preferred height.
    */
   public final void layoutFlow(int x, int y, int defaultWidth) {
      int i = 0;
      this.bounds.setPosition(x, y);
      this.childrenWidth = 0;
      boolean autoHeight = this.bounds.getHeight() <= 0;

      int index;
      for(index = 0; index < this.childCount; ++index) {
         this.children[index].layoutFlow(x, y, 10000);
         if (!autoHeight) {
            this.children[index].stretchHeight(this.bounds.getHeight());
         }

         x += this.children[index].bounds.getWidth();
         this.childrenWidth += this.children[index].bounds.getWidth();
      }

      if (autoHeight) {
         int maxHeight = 0;

         int childHeight;
         for(index = 0; index < this.childCount; ++index) {
            if ((childHeight = this.children[index].getContentHeight()) > maxHeight) {
               maxHeight = childHeight;
            }
         }

         Log.sout("maxH = " + maxHeight);
         if (this.bounds.getHeight() > maxHeight) {
            maxHeight = this.bounds.getHeight();
         }

         for(index = 0; index < this.childCount; ++index) {
            this.children[index].stretchHeight(maxHeight);
         }

         Log.sout("scrollbox.maxH = " + maxHeight);
         this.bounds.setHeight(maxHeight);
      }

      if (this.bounds.getWidth() == 0) {
         this.bounds.setWidth(defaultWidth);
      }

      // layoutDy moves the children vertically after the horizontal pass and does not change
      // childrenWidth.
      if (this.layoutDy != 0) {
         Log.sout("scrollbox.layout.dy = " + this.layoutDy);

         for(i = 0; i < this.childCount; ++i) {
            this.children[i].offsetBy(0, this.layoutDy);
         }
      }

   }

   public final void paint(Graphics g) {
      Rect.apply(g, this.clip);
      this.bounds.fill(g);

      // The offset is applied only while painting and then removed, so the stored child bounds
      // stay unscrolled.
      for(int i = 0; i < this.childCount; ++i) {
         this.children[i].bounds.translate(this.scrollOffset, 0);
         this.children[i].paint(g);
         this.children[i].bounds.translate(-this.scrollOffset, 0);
      }

      this.clip.restore(g);
      if (this.focusable && this.focused) {
         Rect.drawRect(g, this.bounds.getX(), this.bounds.getY(), this.bounds.getWidth(), this.bounds.getHeight(), GuiResources.colorOutline);
      }

   }

   public final void focus() {
      this.focused = true;
   }

   public final void unfocus() {
      this.focused = false;
   }

   public final void activate() {
      this.screen.openCanvas(this.targetName, null);
   }

   public final String getName() {
      return null;
   }

   public final String getValue() {
      return null;
   }

   // moves the content 5 px left every scrollDelayMs; once the end is shown it waits 2 s and starts over
   public final boolean hasDirtyChild() {
      // The first call sets lastScrollTime 2 s ahead, which delays the start. With width 100 and
      // childrenWidth 150, the offset stops at -50 after 10 steps. Content no wider than the box
      // gives a limit of 0 or more, so it never moves.
      if (this.lastScrollTime == 0L) {
         this.lastScrollTime = System.currentTimeMillis() + 2000L;
      }

      if (System.currentTimeMillis() - this.lastScrollTime >= this.scrollDelayMs) {
         if (this.scrollOffset <= this.bounds.getWidth() - this.childrenWidth) {
            this.scrollOffset = 0;
            this.lastScrollTime = 0L;
         } else {
            this.scrollOffset -= 5;
            this.lastScrollTime = System.currentTimeMillis();
            if (this.scrollOffset <= this.bounds.getWidth() - this.childrenWidth) {
               this.lastScrollTime = 0L;
            }
         }
      }

      boolean changed = false;

      // Children get the same shifted bounds as in paint. The result is true if any child reports
      // a change.
      for(int i = 0; i < this.childCount; ++i) {
         this.children[i].bounds.translate(this.scrollOffset, 0);
         changed |= this.children[i].hasDirtyChild();
         this.children[i].bounds.translate(-this.scrollOffset, 0);
      }

      return changed;
   }

   public final boolean isFocusable() {
      return this.focusable;
   }

   public final int getContentWidth() {
      return this.bounds.getWidth();
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ar");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
