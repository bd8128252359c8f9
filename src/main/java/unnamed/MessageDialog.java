/*
 * Draws a dialog's bottom bar as a skinned frame, with either two labelled buttons (left and
 * right) or a row of four icon buttons, and maps touches to button indices. Labels come from
 * setTexts or from a numeric type in setButtonType. refreshButtons then picks the skin images that
 * match each label. setPosition anchors the bar by its bottom edge and lays all buttons out again.
 * While locked, label changes are ignored. hitTestButton leaves the hit button pressed until
 * resetButtons or resetButton clears it.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Painter;
import galaxy.Strings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class MessageDialog 
{
  /**
   * Static, so it is shared by every dialog. Each constructor reloads it, and its height serves
   * only as a starting value that is overwritten at once.
   */
  private static Image bgImage;
  private boolean visible;
  private boolean locked;
  /**
   * Selects the taller expanded frame and height for the whole life of the dialog.
   */
  private boolean compact;
  /**
   * Set only by setButtonType with type 6. It switches paint and hit testing from slots 0 and 1 to
   * slots 2 to 5.
   */
  private boolean allButtonsMode;
  private int top;
  private int width;
  private int height;
  /**
   * Each height is a corner piece's height plus the height of the icon row below it.
   */
  private int collapsedHeight;
  private int expandedHeight;
  /**
   * Width minus 70, recomputed on each refreshButtons call.
   */
  private int textLimit;
  private String secondaryText;
  private String primaryText;
  /**
   * Used only by the next paint of the expanded frame, which clears it, so setMessage opens the
   * hint gap for a single paint.
   */
  private String pendingMessage;
  /**
   * Width in px of the hint gap text. It has an effect only while a message is pending.
   */
  private int textWidth;
  private int offsetX;
  
  /**
   * Slots 0 and 1 hold the left and right labelled buttons; slots 2 to 5 hold the icon row.
   */
  private DialogButton[] buttons;
  
  static
  {
    MultiME.classLoaded("bn");
  }
  
  public MessageDialog(int barWidth, int posY, boolean isCompact)
  {
    // Must run before bgImage is read on the next line.
    loadImages();
    height = bgImage.getHeight();
    collapsedHeight = height;
    expandedHeight = height;
    compact = isCompact;
    expandedHeight = GuiSkin.getGuiImage(GuiSkin.slotBarExpandedCorner).getHeight() 
                  + GuiSkin.getGuiImage(GuiSkin.slotIconD).getHeight();
    collapsedHeight = GuiSkin.getGuiImage(GuiSkin.slotBarCorner).getHeight() 
                    + GuiSkin.getGuiImage(GuiSkin.slotIconD).getHeight();
    
    if (compact) {
      height = expandedHeight;
    } else {
      height = collapsedHeight;
    }
    offsetX = 0;
    
    // The buttons array is still null here, and both texts are null, so refreshButtons touches no
    // button and layoutButtons returns early. This call only sets top, width and textLimit.
    setPosition(barWidth, posY);
    visible = true;
    
    buttons = new DialogButton[6];
    
    DialogButton btnOk = new DialogButton(GuiSkin.getGuiImage(GuiSkin.slotPrimaryButton), 
                                          GuiSkin.getGuiImage(GuiSkin.slotPrimaryButtonPressed), 
                                          0);
    btnOk.setCentered(true);
    // The anchor is set first so that setPosition centres on it. With width 240, the anchor x is
    // 60, and a 50 px button starts at 35.
    btnOk.setAnchor(offsetX + (width / 4), top + height - btnOk.getHeight());
    btnOk.setPosition(offsetX + (width / 4), top + height - btnOk.getHeight());
    buttons[0] = btnOk;
    
    DialogButton btnCancel = new DialogButton(GuiSkin.getGuiImage(GuiSkin.slotSecondaryButton), 
                                              GuiSkin.getGuiImage(GuiSkin.slotSecondaryButtonPressed), 
                                              0);
    btnCancel.setCentered(true);
    btnCancel.setAnchor(offsetX + (width * 3 / 4), top + height - btnCancel.getHeight());
    btnCancel.setPosition(offsetX + (width * 3 / 4), top + height - btnCancel.getHeight());
    buttons[1] = btnCancel;
    
    DialogButton btnAdd = new DialogButton(GuiSkin.getGuiImage(GuiSkin.slotNextButton), 
                                         GuiSkin.getGuiImage(GuiSkin.slotNextButtonPressed), 
                                         0);
    buttons[2] = btnAdd;
    
    DialogButton btnDiplomacy = new DialogButton(GuiSkin.getGuiImage(GuiSkin.slotKeyA), 
                                         GuiSkin.getGuiImage(GuiSkin.slotKeyB), 
                                         0);
    buttons[3] = btnDiplomacy;
    
    DialogButton btnAttack = new DialogButton(GuiSkin.getGuiImage(GuiSkin.slotKeyC), 
                                         GuiSkin.getGuiImage(GuiSkin.slotKeyD), 
                                         0);
    buttons[4] = btnAttack;
    
    DialogButton btnSend = new DialogButton(GuiSkin.getGuiImage(GuiSkin.slotKeyE), 
                                         GuiSkin.getGuiImage(GuiSkin.slotKeyF), 
                                         0);
    buttons[5] = btnSend;
    // Repeats the placement of all six buttons, including the four row buttons that were not
    // positioned above.
    layoutButtons();
  }
  
  private void layoutButtons()
  {
    if (buttons == null)
      return;
    DialogButton btnOk = buttons[0];
    // The anchor is set again on every layout because setPosition captures an anchor only while
    // both anchor values are -1. Without this, moving the bar would leave the buttons centred on
    // the old spot.
    btnOk.setAnchor(offsetX + (width / 4), top + height - btnOk.getHeight());
    btnOk.setPosition(offsetX + (width / 4), top + height - btnOk.getHeight());
    DialogButton btnCancel = buttons[1];
    btnCancel.setAnchor(offsetX + (width * 3 / 4), top + height - btnCancel.getHeight());
    btnCancel.setPosition(offsetX + (width * 3 / 4), top + height - btnCancel.getHeight());
    int totalWidth = 0;
    for (int i = 2; i <= 5; i++) {
      totalWidth += buttons[i].getWidth();
    }
    // The space left after 5 px edges is split into five equal gaps. Width 240 with four 40 px
    // buttons gives gap (240-160-10)/5 = 14, so the buttons start at x 19, 73, 127 and 181, and
    // the last ends at 221.
    int gap = (width - totalWidth - 10) / 5;
    int pos = gap + 5;
    for (int i = 2; i <= 5; i++) {
      buttons[i].setPosition(pos, top + height - buttons[i].getHeight());
      pos += buttons[i].getWidth() + gap;
    }
  }
  
  public final void setPosition(int barWidth, int bottom)
  {
    // The bar hangs above the given bottom edge. A bottom of 320 with height 40 gives top 280.
    top = (bottom - height);
    width = barWidth;
    // Recomputes textLimit for the new width before the buttons are moved.
    refreshButtons();
    layoutButtons();
  }
  
  public static void loadImages()
  {
    bgImage = GuiSkin.getGuiRawImage(GuiSkin.slotDialogFrame);
  }
  
  public final int getY()
  {
    return top;
  }
  
  public final int getHeight()
  {
    return height;
  }
  
  public final int getExpandedHeight()
  {
    return expandedHeight;
  }
  
  public final int getCollapsedHeight()
  {
    return collapsedHeight;
  }
  
  /**
   * Ignored while locked. The first argument labels the left button (primaryText, slot 0), the
   * second labels the right one (secondaryText, slot 1).
   */
  public final void setTexts(String primary, String secondary)
  {
    if (locked) {
      return;
    }
    // Returns to the two-button layout even after type 6 was shown.
    allButtonsMode = false;
    
    // Each label is passed through TextStyle.normalize before it is stored.
    this.primaryText = TextStyle.normalize(primary);
    this.secondaryText = TextStyle.normalize(secondary);
    refreshButtons();
  }
  
  public final void setButtonType(int type)
  {
    if (locked) {
      return;
    }
    // Clears both labels first; the switch below then sets them again.
    primaryText = null;
    secondaryText = null;
    allButtonsMode = false;
    
    // Type 6 also sets texts below, but in this mode paint and hit testing ignore the two labelled
    // buttons.
    if (type == 6) {
      allButtonsMode = true;
    }
    String[] texts = null;
    switch (type)
    {
    case 19: 
      texts = new String[] { Strings.get(Strings.YES), Strings.get(Strings.NO) };
      break;
    case 18: 
      texts = new String[] { null, Strings.get(Strings.HIDE) };
      break;
    case 17: 
      texts = new String[] { null, Strings.get(Strings.CANCEL) };
      break;
    case 1: 
      texts = new String[] { "OK", null };
      break;
    case 2: 
      texts = new String[] { "OK", Strings.get(Strings.CANCEL) };
      break;
    case 8: 
      texts = new String[] { Strings.get(Strings.NEXT), Strings.get(Strings.CANCEL) };
      break;
    case 9: 
      texts = new String[] { Strings.get(Strings.SEND), Strings.get(Strings.CANCEL) };
      break;
    case 12: 
      texts = new String[] { Strings.get(Strings.CONFIRM), null };
      break;
    case 11: 
      texts = new String[] { null, Strings.get(Strings.CLOSE) };
      break;
    case 5: 
      texts = new String[] { Strings.get(Strings.APPLY), Strings.get(Strings.CANCEL) };
      break;
    case 7: 
      texts = new String[] { "\u041e\u041a", Strings.get(Strings.BACK) };
      break;
    case 6: 
      texts = new String[] { Strings.get(Strings.MENU), Strings.get(Strings.BACK) };
      break;
    case 3: 
      texts = new String[] { Strings.get(Strings.ACCEPT), Strings.get(Strings.CANCEL) };
      break;
    case 16: 
      texts = new String[] { Strings.get(Strings.DELETE), Strings.get(Strings.CANCEL) };
      break;
    case 13: 
      texts = new String[] { Strings.get(Strings.SELECT), null };
      break;
    case 15: 
      texts = new String[] { Strings.get(Strings.DONE), null };
      break;
    case 4: 
      texts = new String[] { Strings.get(Strings.SELECT), Strings.get(Strings.CANCEL) };
      break;
    case 14: 
      texts = new String[] { Strings.get(Strings.OPEN), null };
    }
    // An unlisted type leaves both labels null, so in the two-button layout nothing is painted or
    // hit.
    if (texts == null) {
      texts = new String[] { null, null };
    }
    primaryText = texts[0];
    secondaryText = texts[1];
    refreshButtons();
  }
  
  private void refreshButtons()
  {
    String label;
    // Only slots with text get new images. A null label leaves the old images in place, but that
    // button is then neither painted nor hit-tested.
    if (primaryText != null)
    {
      label = primaryText;
      if (label != null)
      {
        GuiImage normalImg;
        GuiImage pressedImg;
        // The plain "OK" and the escaped literal used by type 7 both get the OK skin.
        if (label.equals("OK") || label.equals("\u041e\u041a"))
        {
          normalImg = GuiSkin.getGuiImage(GuiSkin.slotOkButton);
          pressedImg = GuiSkin.getGuiImage(GuiSkin.slotOkButtonPressed);
        }
        else
        {
          // The label is compared with the localized string, so a custom text from setTexts that
          // equals it also gets the delete skin.
          if (label.equals(Strings.get(Strings.DELETE)))
          {
            normalImg = GuiSkin.getGuiImage(GuiSkin.slotDeleteButton);
            pressedImg = GuiSkin.getGuiImage(GuiSkin.slotDeleteButtonPressed);
          }
          else
          {
            if (label.equals(Strings.get(Strings.NEXT)))
            {
              normalImg = GuiSkin.getGuiImage(GuiSkin.slotNextButton);
              pressedImg = GuiSkin.getGuiImage(GuiSkin.slotNextButtonPressed);
            }
            else
            {
              normalImg = GuiSkin.getGuiImage(GuiSkin.slotPrimaryButton);
              pressedImg = GuiSkin.getGuiImage(GuiSkin.slotPrimaryButtonPressed);
            }
          }
        }
        buttons[0].setImages(normalImg, pressedImg);
      }
    }
    if (secondaryText != null)
    {
      label = secondaryText;
      if (label != null)
      {
        GuiImage normalImg;
        GuiImage pressedImg;
        // The right button has two skins: a cancel skin and a general one.
        if (label.equals(Strings.get(Strings.CANCEL)))
        {
          normalImg = GuiSkin.getGuiImage(GuiSkin.slotSecondaryButtonAlias);
          pressedImg = GuiSkin.getGuiImage(GuiSkin.slotSecondaryButtonPressedAlias);
        }
        else
        {
          normalImg = GuiSkin.getGuiImage(GuiSkin.slotSecondaryButton);
          pressedImg = GuiSkin.getGuiImage(GuiSkin.slotSecondaryButtonPressed);
        }
        buttons[1].setImages(normalImg, pressedImg);
      }
    }
    textLimit = (width - 70);
  }
  
  public final void show()
  {
    visible = true;
  }
  
  public final void showButtonType(int type)
  {
    visible = true;
    // visible is set even while locked, in which case setButtonType leaves the old labels in
    // place.
    setButtonType(type);
  }
  
  public final void showTexts(String primary, String secondary)
  {
    visible = true;
    // As with showButtonType, a locked dialog becomes visible with its previous labels.
    setTexts(primary, secondary);
  }
  
  public final void hide()
  {
    visible = false;
  }
  
  public final void paint(Graphics g)
  {
    if (!visible) {
      return;
    }
    // Non-compact dialogs outside all-buttons mode get the slim frame. Compact dialogs, or any
    // dialog in all-buttons mode, get the expanded frame with the optional hint gap.
    if ((!compact) && (!allButtonsMode))
    {
      GuiSkin.getGuiImage(GuiSkin.slotBarCorner).draw(g, 0, top, 0);
      // The right corner is a mirrored copy of the left one, placed at the bar's right edge.
      Painter.drawMirrored(g, GuiSkin.getGuiRawImage(GuiSkin.slotBarCorner), offsetX + width, top, 24);
      
      int headerHeight = GuiSkin.getGuiImage(GuiSkin.slotBarCorner).getHeight();
      int tiledX = GuiSkin.getGuiImage(GuiSkin.slotBarCorner).getWidth() + offsetX;
      // The middle strip fills the space between the two corners. With width 240 and 20 px
      // corners, it is 200 px wide.
      int tiledWidth = width - tiledX * 2;
      Painter.tile(g, GuiSkin.getGuiRawImage(GuiSkin.slotBarTop), tiledX, top, tiledWidth, 0, 0);
      Painter.tile(g, GuiSkin.getGuiRawImage(GuiSkin.slotIconE), tiledX, top + headerHeight, tiledWidth, 0, 0);
      
      GuiSkin.getGuiImage(GuiSkin.slotIconD).draw(g, 0, top + headerHeight, 0);
      Painter.drawMirrored(g, GuiSkin.getGuiRawImage(GuiSkin.slotIconD), offsetX + width, top + headerHeight, 24);
    }
    else
    {
      int extraWidth = 0;
      if ((pendingMessage != null) && (pendingMessage.length() > 0))
      {
        // The gap is the text width plus one and a half corner widths. A text width of 100 with 12
        // px corners gives 118.
        extraWidth = textWidth;
        extraWidth += GuiSkin.getGuiImage(GuiSkin.slotBarHintCorner).getWidth() * 3 / 2;
        
        pendingMessage = null;
      }
      // The top strip is split around the centred gap and uses the screen width, not the bar
      // width. On a 240 px screen with a 118 px gap, the strips run 61 px on each side of x 61 to
      // 179.
      Painter.tile(g, GuiSkin.getGuiRawImage(GuiSkin.slotBarExpandedTop), 0, top, (GameScreen.screenWidth - extraWidth) / 2, 0, 0);
      Painter.tile(g, GuiSkin.getGuiRawImage(GuiSkin.slotBarExpandedTop), (GameScreen.screenWidth + extraWidth) / 2, top, (GameScreen.screenWidth - extraWidth) / 2, 0, 0);
      
      int cap = GuiSkin.getGuiImage(GuiSkin.slotBarHintCorner).getWidth();
      // Caps are drawn only when the gap fits two corners. With a 118 px gap and 12 px corners,
      // the fill between them is 94 px.
      if (extraWidth >= cap * 2)
      {
        int x = (GameScreen.screenWidth - extraWidth) / 2;
        GuiSkin.getGuiImage(GuiSkin.slotBarHintCorner).draw(g, x, top, 0);
        Painter.drawMirrored(g, GuiSkin.getGuiRawImage(GuiSkin.slotBarHintCorner), (GameScreen.screenWidth + extraWidth) / 2, top, 24);
        Painter.tile(g, GuiSkin.getGuiRawImage(GuiSkin.slotBarHintFill), x + cap, top, extraWidth - cap * 2, 0, 0);
      }
      GuiSkin.getGuiImage(GuiSkin.slotBarExpandedCorner).draw(g, 0, top, 0);
      Painter.drawMirrored(g, GuiSkin.getGuiRawImage(GuiSkin.slotBarExpandedCorner), offsetX + width, top, 24);
      
      int headerHeight = GuiSkin.getGuiImage(GuiSkin.slotBarExpandedCorner).getHeight();
      int tiledX = GuiSkin.getGuiImage(GuiSkin.slotIconD).getWidth() + offsetX;
      int tiledWidth = width - tiledX * 2;
      Painter.tile(g, GuiSkin.getGuiRawImage(GuiSkin.slotIconE), tiledX, top + headerHeight, tiledWidth, 0, 0);
      
      GuiSkin.getGuiImage(GuiSkin.slotIconD).draw(g, 0, top + headerHeight, 0);
      Painter.drawMirrored(g, GuiSkin.getGuiRawImage(GuiSkin.slotIconD), offsetX + width, top + headerHeight, 24);
    }
    if (!allButtonsMode)
    {
      // A button whose label is null is skipped.
      if (primaryText != null)
      {
        buttons[0].paint(g);
      }
      if (secondaryText != null)
      {
        buttons[1].paint(g);
      }
    }
    else
    {
      for (int i = 2; i <= 5; i++) {
        buttons[i].paint(g);
      }
    }
  }
  
  /**
   * Returns the slot index that was hit (0 or 1 in two-button mode, 2 to 5 in all-buttons mode) or
   * -1. The left button is tested before the right.
   */
  public final int hitTestButton(int px, int py)
  {
    if (!visible) {
      return -1;
    }
    if (!allButtonsMode)
    {
      if ((primaryText != null) && (buttons[0].contains(px, py))) {
        return 0;
      }
      if ((secondaryText != null) && (buttons[1].contains(px, py))) {
        return 1;
      }
    }
    else
    {
      for (int i = 2; i <= 5; i++) {
        if (buttons[i].contains(px, py)) {
          return i;
        }
      }
    }
    return -1;
  }
  
  public final void resetButtons()
  {
    if (buttons == null) {
      return;
    }
    for (int i = 0; i <= 5; i++) {
      buttons[i].release();
    }
  }
  
  public final void resetButton(int index)
  {
    if (buttons == null) {
      return;
    }
    
    // The index must be between 0 and 5, or the array access throws.
    buttons[index].release();
  }
  
  public final void setMessage(String msg)
  {
    pendingMessage = msg;
  }
  
  public final void setTextWidth(int width)
  {
    textWidth = width;
  }
  
  /**
   * Blocks only setTexts and setButtonType; show, hide and painting still work.
   */
  public final void lock()
  {
    locked = true;
  }
  
  public final void unlock()
  {
    locked = false;
  }
  
  public final int getTextLimit()
  {
    return textLimit;
  }
  
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("bn");
  }
  
  /**
   * Drops the shared background image; the next constructor reloads it through loadImages.
   */
  public static void staticSuperCleaningRoutine()
  {
    bgImage = null;
  }
}
