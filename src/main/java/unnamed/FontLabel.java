/*
 * Measures text in the device default font and draws it in one stored colour, first moving the
 * given point according to an alignment code.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class FontLabel extends TextStyle {
   private Font font;
   private int color;

   static {
      MultiME.classLoaded("as");
   }

   public FontLabel() {
      this.font = Font.getDefaultFont();
   }

   public final int getFontHeight() {
      return this.font.getHeight();
   }

   public final int getCharWidth(char character) {
      return this.font.charWidth(character);
   }

   public final int getStringWidth(String text) {
      return this.font.stringWidth(text);
   }

   /**
    * Stores the colour that drawString sets on the Graphics before each draw.
    */
   public final void setSpacing(int color) {
      this.color = color;
   }

   /**
    * Returns the text's full width in this font, whatever the alignment. Example: width 40, height
    * 12, code 4 and point (100, 50) draw at (80, 44).
    */
   public final int drawString(Graphics graphics, String text, int x, int y, int alignment) {
      graphics.setColor(this.color);
      graphics.setFont(this.font);
      int textWidth = this.font.stringWidth(text);
      int textHeight = this.font.getHeight();
      // Codes 1 and 4 centre horizontally, 3 and 6 right-align, 2 and 4 centre vertically, and 5
      // and 6 bottom-align; any other code leaves the point as the top-left.
      switch (alignment) {
         case 1:
            x -= this.getStringWidth(text) / 2;
            break;
         case 2:
            y -= textHeight / 2;
            break;
         case 3:
            x -= this.getStringWidth(text);
            break;
         case 4:
            x -= this.getStringWidth(text) / 2;
            y -= textHeight / 2;
            break;
         case 5:
            y -= textHeight;
            break;
         case 6:
            x -= this.getStringWidth(text);
            y -= textHeight;
      }

      // MIDP treats anchor 0 as top-left.
      graphics.drawString(text, x, y, 0);
      return textWidth;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("as");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
