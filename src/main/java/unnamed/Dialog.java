/*
 * Draws a bottom bar with either two action buttons (primary and secondary) or a row of four
 * buttons, and reports which button a point touches. Construction sizes the bar from sprite
 * heights, then creates six Button objects and places them through layoutButtons. setPreset or
 * setTexts store the two button texts, and updateButtonTexts turns them into sprite pairs. The
 * texts are never drawn as words: they only choose sprites and decide which buttons are shown.
 * Each frame, paint draws the bar and the active buttons. Touch handling calls buttonAt, which
 * marks the hit button pressed, so releaseButtons or releaseButton must follow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * <p> Message dialog class.  Contains background image and buttons.
 * Has preset sets of buttons for different dialogs.
 */
public final class Dialog {
  /**
   * Top edge, derived from the bottom line passed to setPosition minus height.
   */
  private int y;
  private int width;
  private int height;
  /**
   * Bar heights for the two forms, each the sum of a corner sprite's height and the back-arrow
   * sprite's height; height takes one of them in the constructor.
   */
  private int collapsedHeight;
  private int expandedHeight;
  private boolean visible;
  /**
   * Slots 0 and 1 hold the primary and secondary buttons, slots 2 to 5 the four-button row;
   * buttonAt returns these indices.
   */
  private Button[] buttons;
  /**
   * Set to 0 in the constructor; it is added to every horizontal button and corner position.
   */
  private int padding;
  /**
   * True only after preset 6; it switches paint and buttonAt from buttons 0 and 1 to buttons 2 to
   * 5.
   */
  private boolean multiButton;
  /**
   * Used for a single paint only: paint reads it to size the hint gap, then clears it.
   */
  private String hint;
  private int hintOffset;
  /**
   * While set, setTexts and setPreset leave the current buttons unchanged.
   */
  private boolean locked;
  private boolean compact;
  private String primaryText;
  private String secondaryText;
  private int bodyWidth;
  /**
   * Shared by all dialogs; only its height is read, and it is replaced by that height straight
   * away.
   */
  private static Image backgroundImage;

  static {
    MultiME.classLoaded("ab");
  }

  /**
   * Create new Dialog.
   *
   * @param width   width of new dialog
   * @param posY    bottom line of new dialog
   * @param compact true if dialog in compact form
   */
  public Dialog(int width, int posY, boolean compact) {
    loadImage();

    // Only a starting value, overwritten below by the compact or collapsed height.
    this.height = backgroundImage.getHeight();
    this.expandedHeight = this.height;
    this.collapsedHeight = this.height;

    this.compact = compact;
    this.expandedHeight = GuiResources.getSprite(GuiResources.spriteBarExpandedCorner).getHeight() +
        GuiResources.getSprite(GuiResources.spriteBackArrow).getHeight();
    this.collapsedHeight = GuiResources.getSprite(GuiResources.spriteBarCorner).getHeight() +
        GuiResources.getSprite(GuiResources.spriteBackArrow).getHeight();

    if (compact) {
      this.height = this.expandedHeight;
    } else {
      this.height = this.collapsedHeight;
    }

    this.padding = 0;

    // This runs before the buttons exist, so layoutButtons returns at once and updateButtonTexts
    // only sets bodyWidth; the button layout happens at the end of the constructor.
    setPosition(width, posY);

    this.visible = true;
    this.buttons = new Button[6];
    Button btnOk = new Button(GuiResources.getSprite(GuiResources.spritePrimaryButton),
                              GuiResources.getSprite(GuiResources.spritePrimaryButtonPressed), 0);
    btnOk.setCentered(true);
    // The anchor must be set before setPosition: a centered Button puts its left edge at anchorX
    // minus half its width, so this button is centered at a quarter of the dialog width.
    btnOk.setAnchor(this.width / 4,
                          this.y + this.height - btnOk.getHeight());
    btnOk.setPosition(this.width / 4,
                          this.y + this.height - btnOk.getHeight());
    this.buttons[0] = btnOk;
    Button btnClose = new Button(GuiResources.getSprite(GuiResources.spriteSecondaryButtonAlias),
                                 GuiResources.getSprite(GuiResources.spriteSecondaryButtonPressedAlias), 0);
    btnClose.setCentered(true);
    btnClose.setAnchor(this.width * 3 / 4,
                             this.y + this.height - btnClose.getHeight());
    btnClose.setPosition(this.width * 3 / 4,
                             this.y + this.height - btnClose.getHeight());
    this.buttons[1] = btnClose;
    Button btnAdd = new Button(GuiResources.getSprite(GuiResources.spriteNextButton),
                               GuiResources.getSprite(GuiResources.spriteNextButtonPressed), 0);
    this.buttons[2] = btnAdd;
    Button btnDiplomacy = new Button(GuiResources.getSprite(GuiResources.spriteKeyA),
                                     GuiResources.getSprite(GuiResources.spriteKeyB), 0);
    this.buttons[3] = btnDiplomacy;
    Button btnAttack = new Button(GuiResources.getSprite(GuiResources.spriteKeyC),
                                  GuiResources.getSprite(GuiResources.spriteKeyD), 0);
    this.buttons[4] = btnAttack;
    Button btnSend = new Button(GuiResources.getSprite(GuiResources.spriteKeyE),
                                GuiResources.getSprite(GuiResources.spriteKeyF), 0);
    this.buttons[5] = btnSend;
    // Repositions all six buttons now that they exist, including buttons 2 to 5, which have no
    // position yet.
    layoutButtons();
  }

  /**
   * Layout buttons on dialog canvas.
   */
  private void layoutButtons() {
    // Guards the call from setPosition inside the constructor, which comes before the array is
    // created.
    if (this.buttons == null) {
      return;
    }
    Button btn;
    btn = this.buttons[0];
    // setAnchor is called each time because Button.setPosition only records an anchor when none is
    // set yet; without this, the buttons would stay centered on their first anchor after a width
    // change.
    btn.setAnchor(this.padding + this.width / 4,
                            this.y + this.height - btn.getHeight());
    btn.setPosition(this.padding + this.width / 4,
                            this.y + this.height - btn.getHeight());
    btn = this.buttons[1];
    btn.setAnchor(this.padding + this.width * 3 / 4,
                            this.y + this.height - btn.getHeight());
    btn.setPosition(this.padding + this.width * 3 / 4,
                            this.y + this.height - btn.getHeight());
    int totalButtonsWidth = 0;
    for (int i = 2; i <= 5; i++) {
      totalButtonsWidth += this.buttons[i].getWidth();
    }
    // Splits the free width into five equal gaps, with an extra 5 pixels plus padding on each
    // side. Example: width 240, padding 0, four 40-pixel buttons: (240 - 160 - 10) / 5 = 14. The
    // buttons start at x = 19, 73, 127 and 181, which leaves 19 pixels on each side. If the
    // buttons are wider than the bar, the gap goes negative and the buttons overlap.
    int buttonsPad = (this.width - totalButtonsWidth - 2 * (this.padding + 5))
                     / 5;
    // The variable is reused as the running x-coordinate: the left margin of 5 plus one gap.
    totalButtonsWidth = buttonsPad + 5;
    for (int i = 2; i <= 5; i++) {
      this.buttons[i].setPosition(
          totalButtonsWidth, this.y + this.height - this.buttons[i].getHeight());
      totalButtonsWidth += this.buttons[i].getWidth();
      totalButtonsWidth += buttonsPad;
    }
  }

  /**
   * @param width  width of dialog
   * @param posY bottom y-coordinate of dialog
   */
  public void setPosition(int width, int posY) {
    // height is fixed after construction, so a new bottom line moves the whole bar without
    // resizing it.
    this.y = posY - this.height;
    this.width = width;
    // Sprites are chosen before layout so that the button heights used for vertical placement
    // belong to the current sprites.
    updateButtonTexts();
    layoutButtons();
  }

  /**
   * Load dialog background image.
   */
  public static void loadImage() {
    backgroundImage = GuiResources.getSpriteImage(GuiResources.spriteDialogFrame);
  }

  /**
   * @return top edge y-coordinate
   */
  public int getY() {
    return this.y;
  }

  /**
   * @return dialog height
   */
  public int getHeight() {
    return this.height;
  }

  /**
   * @return expanded dialog height
   */
  public int getExpandedHeight() {
    return this.expandedHeight;
  }

  /**
   * @return collapsed dialog height
   */
  public int getCollapsedHeight() {
    return this.collapsedHeight;
  }

  /**
   * @param primary   primary button text
   * @param secondary secondary button text
   */
  public void setTexts(String primary, String secondary) {
    if (this.locked) {
      return;
    }

    this.multiButton = false;
    // Both texts are normalized, so any label compared in updateButtonTexts must still match after
    // normalization.
    this.primaryText = TextStyle.normalize(primary);
    this.secondaryText = TextStyle.normalize(secondary);

    updateButtonTexts();
  }

  /**
   * @param preset dialog preset
   */
  public void setPreset(int preset) {
    if (this.locked) {
      return;
    }

    // Any preset without a case, such as 10, leaves both texts null, so no button is drawn or can
    // be hit.
    this.primaryText = null;
    this.secondaryText = null;
    this.multiButton = false;
    if (preset == 6) {
      // Preset 6 also stores texts below, but in this mode paint and buttonAt ignore buttons 0 and
      // 1.
      this.multiButton = true;
    }
    String primary = null;
    String secondary = null;
    switch (preset) {
      default:
        break;
      case 1:
        // updateButtonTexts matches this exact "OK" literal (or preset 7's Cyrillic one) to pick the
        // OK sprite.
        primary = "OK";
        break;
      case 2: {
        primary = "OK";
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      }
      case 3: {
        primary = galaxy.Strings.get(galaxy.Strings.ACCEPT);
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      }
      case 4: {
        primary = galaxy.Strings.get(galaxy.Strings.SELECT);
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      }
      case 5: {
        primary = galaxy.Strings.get(galaxy.Strings.APPLY);
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      }
      case 6: {
        primary = galaxy.Strings.get(galaxy.Strings.MENU);
        secondary = galaxy.Strings.get(galaxy.Strings.BACK);
        break;
      }
      case 7: {
        primary = "ОК";
        secondary = galaxy.Strings.get(galaxy.Strings.BACK);
        break;
      }
      case 8: {
        primary = galaxy.Strings.get(galaxy.Strings.NEXT);
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      }
      case 9: {
        primary = galaxy.Strings.get(galaxy.Strings.SEND);
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      }
      case 11:
        secondary = galaxy.Strings.get(galaxy.Strings.CLOSE);
        break;
      case 12:
        primary = galaxy.Strings.get(galaxy.Strings.CONFIRM);
        break;
      case 13:
        primary = galaxy.Strings.get(galaxy.Strings.SELECT);
        break;
      case 14:
        primary = galaxy.Strings.get(galaxy.Strings.OPEN);
        break;
      case 15:
        primary = galaxy.Strings.get(galaxy.Strings.DONE);
        break;
      case 16: {
        primary = galaxy.Strings.get(galaxy.Strings.DELETE);
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      }
      case 17:
        secondary = galaxy.Strings.get(galaxy.Strings.CANCEL);
        break;
      case 18:
        secondary = galaxy.Strings.get(galaxy.Strings.HIDE);
        break;
      case 19:
        primary = galaxy.Strings.get(galaxy.Strings.YES);
        secondary = galaxy.Strings.get(galaxy.Strings.NO);
        break;
    }
    this.primaryText = primary;
    this.secondaryText = secondary;

    updateButtonTexts();
  }

  /**
   * Choose button sprites for the current button texts.
   */
  private void updateButtonTexts() {
    GuiImage btnUpContent;
    GuiImage btnDownContent;
    // The sprite is chosen by exact equality with the text, so labels must match galaxy.Strings
    // output exactly.
    if (this.primaryText != null) {
      if (this.primaryText != null) {
        if (this.primaryText.equals("OK") || this.primaryText.equals("ОК")) {
          btnUpContent = GuiResources.getSprite(GuiResources.spriteOkButton);
          btnDownContent = GuiResources.getSprite(GuiResources.spriteOkButtonPressed);
        } else if (this.primaryText.equals(galaxy.Strings.get(galaxy.Strings.DELETE))) {
          btnUpContent = GuiResources.getSprite(GuiResources.spriteDeleteButton);
          btnDownContent = GuiResources.getSprite(GuiResources.spriteDeleteButtonPressed);
        } else if (this.primaryText.equals(galaxy.Strings.get(galaxy.Strings.NEXT))) {
          btnUpContent = GuiResources.getSprite(GuiResources.spriteNextButton);
          btnDownContent = GuiResources.getSprite(GuiResources.spriteNextButtonPressed);
        } else {
          btnUpContent = GuiResources.getSprite(GuiResources.spritePrimaryButton);
          btnDownContent = GuiResources.getSprite(GuiResources.spritePrimaryButtonPressed);
        }
        // setContent resizes the button to the new sprite and re-centers it on its stored anchor,
        // so a wider or narrower sprite stays centered at the quarter mark.
        this.buttons[0].setContent(btnUpContent, btnDownContent);
      }
    }
    if (this.secondaryText != null) {
      if (this.secondaryText != null) {
        if (this.secondaryText.equals(galaxy.Strings.get(galaxy.Strings.CANCEL))) {
          btnUpContent = GuiResources.getSprite(GuiResources.spriteSecondaryButtonAlias);
          btnDownContent = GuiResources.getSprite(GuiResources.spriteSecondaryButtonPressedAlias);
        } else {
          btnUpContent = GuiResources.getSprite(GuiResources.spriteSecondaryButtonAlias);
          btnDownContent = GuiResources.getSprite(GuiResources.spriteSecondaryButtonPressedAlias);
        }
        this.buttons[1].setContent(btnUpContent,
                                   btnDownContent);
      }
    }
    // Recomputed on every text change, even when both texts are null. Example: width 240 gives a
    // body width of 170.
    this.bodyWidth = this.width - 70;
  }

  /**
   * Make dialog visible.
   */
  public void show() {
    this.visible = true;
  }

  /**
   * Make dialog visible.
   *
   * @param preset preset set of buttons
   */
  public void showPreset(int preset) {
    // The dialog becomes visible even while locked, because the lock only stops the preset from
    // changing the buttons.
    show();
    setPreset(preset);
  }

  /**
   * Make dialog visible.
   *
   * @param primary   primary button text
   * @param secondary secondary button text
   */
  public void showTexts(String primary, String secondary) {
    show();
    setTexts(primary, secondary);
  }

  /**
   * Make dialog invisible.
   */
  public void hide() {
    this.visible = false;
  }

  /**
   * Paint the dialog.
   *
   * @param g device graphics
   */
  public void paint(Graphics g) {
    if (!this.visible) {
      return;
    }

    // The collapsed bar is drawn for the non-compact form with two buttons. The expanded bar, with
    // room for a hint, is drawn for the compact form or the four-button row.
    if (!this.compact && !this.multiButton) {
      GuiResources.getSprite(GuiResources.spriteBarCorner).draw(g, 0,
                this.y, 0);
      // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the mirrored corner's right edge sits at
      // padding + width.
      galaxy.Painter.drawMirrored(g,
                  GuiResources.getSpriteImage(GuiResources.spriteBarCorner),
                  this.padding + this.width,
                  this.y, 24);
      int headerHeight = GuiResources.getSprite(GuiResources.spriteBarCorner).getHeight();
      int imageDX = GuiResources.getSprite(GuiResources.spriteBarCorner).getWidth();
      // The top strip fills only the space between the two corners.
      galaxy.Painter.tile(g,
                  GuiResources.getSpriteImage(GuiResources.spriteBarTop),
                  imageDX, this.y,
                  this.width - 2 * imageDX, 0, 0);
      galaxy.Painter.tile(g,
                  GuiResources.getSpriteImage(GuiResources.spriteForwardArrow),
                  imageDX, this.y + headerHeight,
                  this.width - 2 * imageDX, 0, 0);
      GuiResources.getSprite(GuiResources.spriteBackArrow).draw(g, 0,
                this.y + headerHeight, 0);
      galaxy.Painter.drawMirrored(g,
                  GuiResources.getSpriteImage(GuiResources.spriteBackArrow),
                  this.padding + this.width,
                  this.y + headerHeight, 24);
    } else {
      int extendHintDX = 0;
      if (this.hint != null && this.hint.length() > 0) {
        // The gap grows by one and a half hint-corner widths. Because hint is cleared below, the
        // caller must call setHint before every paint to keep the gap.
        extendHintDX = this.hintOffset + 3 * GuiResources.getSprite(GuiResources.spriteBarHintCorner).getWidth() / 2;
        this.hint = null;
      }
      // The two halves are centered on the screen width, not on the dialog width. Example: screen
      // width 240 and gap 60 give a left tile from 0 to 90 and a right tile starting at 150, 90
      // pixels wide.
      galaxy.Painter.tile(g,
                  GuiResources.getSpriteImage(GuiResources.spriteBarExpandedTop),
                  0, this.y,
                  (galaxy.GameScreen.screenWidth - extendHintDX) / 2, 0, 0);
      galaxy.Painter.tile(g,
                  GuiResources.getSpriteImage(GuiResources.spriteBarExpandedTop),
                  (galaxy.GameScreen.screenWidth + extendHintDX) / 2, this.y,
                  (galaxy.GameScreen.screenWidth - extendHintDX) / 2, 0, 0);
      int corners = GuiResources.getSprite(GuiResources.spriteBarHintCorner).getWidth();
      // The corner and fill pieces are drawn only when the gap can hold both corners; a smaller
      // gap is left empty.
      if (extendHintDX >= 2 * corners) {
        int hintBegin = (galaxy.GameScreen.screenWidth - extendHintDX) / 2;
        GuiResources.getSprite(GuiResources.spriteBarHintCorner).draw(g,
                  hintBegin, this.y, 0);
        galaxy.Painter.drawMirrored(g,
                    GuiResources.getSpriteImage(GuiResources.spriteBarHintCorner),
                    (galaxy.GameScreen.screenWidth + extendHintDX) / 2,
                    this.y, 24);
        galaxy.Painter.tile(g,
                    GuiResources.getSpriteImage(GuiResources.spriteBarHintFill),
                    hintBegin + corners, this.y,
                    extendHintDX - 2 * corners, 0, 0);
      }
      // The corners are drawn after the top tiles, so they cover the tiles' outer ends.
      GuiResources.getSprite(GuiResources.spriteBarExpandedCorner).draw(g, 0,
                this.y, 0);
      galaxy.Painter.drawMirrored(g,
                  GuiResources.getSpriteImage(GuiResources.spriteBarExpandedCorner),
                  this.padding + this.width,
                  this.y, 24);
      int headerHeight = GuiResources.getSprite(GuiResources.spriteBarExpandedCorner).getHeight();
      // The second row uses the back-arrow width as its inset, not the expanded corner width.
      int imageDX = GuiResources.getSprite(GuiResources.spriteBackArrow).getWidth();
      galaxy.Painter.tile(g,
                  GuiResources.getSpriteImage(GuiResources.spriteForwardArrow),
                  imageDX, this.y + headerHeight,
                  this.width - 2 * imageDX, 0, 0);
      GuiResources.getSprite(GuiResources.spriteBackArrow).draw(g, 0,
                this.y + headerHeight, 0);
      galaxy.Painter.drawMirrored(g,
                  GuiResources.getSpriteImage(GuiResources.spriteBackArrow),
                  this.padding + this.width,
                  this.y + headerHeight, 24);
    }
    if (!this.multiButton) {
      // A null text hides its button, so a preset with only one text shows one button.
      if (this.primaryText != null) {
        this.buttons[0].paint(g);
      }
      if (this.secondaryText != null) {
        this.buttons[1].paint(g);
      }
    } else {
      for (int i = 2; i <= 5; i++) {
        this.buttons[i].paint(g);
      }
    }
  }

  /**
   * Find the dialog button under a point.
   *
   * @param x point x-coordinate
   * @param y point y-coordinate
   * @return index of hit button, -1 all buttons missed
   */
  public int buttonAt(int x, int y) {
    if (!this.visible) {
      return -1;
    }

    if (!this.multiButton) {
      // Button.hitTest sets the button pressed when it hits. The primary button is tested first,
      // so where the two overlap, index 0 wins.
      if (this.primaryText != null &&
          this.buttons[0].hitTest(x, y)) {
        return 0;
      }
      if (this.secondaryText != null &&
          this.buttons[1].hitTest(x, y)) {
        return 1;
      }
    } else {
      for (int i = 2; i <= 5; i++) {
        if (this.buttons[i].hitTest(x, y)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Release all buttons.
   */
  public void releaseButtons() {
    if (this.buttons == null) {
      return;
    }
    // All six buttons are released whatever the mode, which clears a pressed state left from a hit
    // in either mode.
    for (int i = 0; i <= 5; i++) {
      this.buttons[i].release();
    }
  }

  /**
   * Release single button.
   *
   * @param btNum button number
   */
  public void releaseButton(int btNum) {
    if (this.buttons == null) {
      return;
    }
    // btNum must be 0 to 5, the value buttonAt returned, or the array access throws.
    this.buttons[btNum].release();
  }

  /**
   * @param hint hint phrase
   */
  public void setHint(String hint) {
    this.hint = hint;
  }

  /**
   * @param offset width of the hint area
   */
  public void setHintOffset(int offset) {
    this.hintOffset = offset;
  }

  /**
   * Set locked mode.
   */
  public void lock() {
    this.locked = true;
  }

  /**
   * Unset locked mode.
   */
  public void unlock() {
    this.locked = false;
  }

  /**
   * @return body width
   */
  public int getBodyWidth() {
    return this.bodyWidth;
  }

  /**
   * Repeats the static initializer's classLoaded call.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("ab");
  }

  public static void staticSuperCleaningRoutine() {
    // After this, a new Dialog still works, because its constructor calls loadImage first.
    backgroundImage = null;
  }
}
