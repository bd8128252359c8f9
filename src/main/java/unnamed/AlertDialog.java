/*
 * A modal dialog screen with a rounded header, an optional icon in its top-right corner and a
 * three-dot waiting animation shown in state 3. Content is set as HTML through showDialogHtml;
 * showConfirm builds a title plus yes/no links and blocks closing, which updateCloseState lifts
 * again after closeDelay milliseconds. handleInput and the choose methods report a close by
 * setting closeMode to 4, and outcome holds the choice (1 or 2). A tap on the icon either marks
 * iconTapped in state 3, which updateCloseState reports once as 1, or adds the soft-right key flag
 * to the input.
 */
package unnamed;

import galaxy.GameScreen;
import galaxy.Log;
import galaxy.Painter;
import galaxy.Strings;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class AlertDialog extends Screen {

    /**
     * Lets back or menu keys close the dialog; once false, only updateCloseState (in states 2 or
     * 4) or setCloseAllowed sets it true again.
     */
    private boolean closeAllowed;
    private long closeDelay;
    /**
     * Time at which closing was last blocked; the base for the closeDelay countdown.
     */
    private long closeBlockedAt;
    private int kind;
    private int state;
    private int outcome;
    private static int dotSize;
    private static int dotGap;
    private static int dotsWidth;
    /**
     * Cycles through 0 to 3; the loop in paint highlights dots 1 to 3, so 0 means no dot is
     * highlighted.
     */
    private int activeDot;
    private long lastDotTime;
    private long dotInterval;
    private int dotsX;
    private int dotsY;
    private boolean closeAllowedDefault;
    private String yesLabel;
    private String noLabel;
    private boolean iconVisible;
    private boolean finished;
    private Object parent;
    /**
     * A value of 4 makes both isClosing and isFinishing true and 0 makes both false; handleInput
     * resets it to 0 before delegating to the superclass.
     */
    private int closeMode;
    private String expectedCode;
    private String title;
    private String hint;
    private String footer;
    private Screen handler;
    private boolean iconTapped;

    static {
        MultiME.classLoaded("af");
        dotSize = 8;
        dotGap = 4;
        // With these defaults the row is 3 * 8 + 2 * 4 = 32 pixels wide.
        dotsWidth = 3 * dotSize + 2 * dotGap;
    }

    public AlertDialog(int top, int height, GameScreen game, KeyInput input, Pointer pointer, Dialog dialog) {
        super(game, input, pointer);
        this.closeAllowed = true;
        this.closeDelay = 2000L;
        this.state = 0;
        this.kind = 0;
        this.activeDot = 0;
        this.lastDotTime = 0L;
        this.dotInterval = 250L;
        this.closeAllowedDefault = true;
        this.iconVisible = true;
        this.closeMode = 0;
        this.dialog = dialog;
        this.height = height;
        // These are static, so each construction overwrites the dot metrics for every instance;
        // for example, a 6-pixel sprite gives 3 * 6 + 2 * 1 = 20.
        dotSize = GuiResources.getSprite(GuiResources.spriteDot).getWidth();
        dotGap = 1;
        dotsWidth = 3 * dotSize + 2 * dotGap;
        this.focusable = true;
        this.iconVisible = GameScreen.iconVisibleDefault;
        this.setPosition(top, height);
        if (Assets.icon != null) {
            // The scrollBar rectangle serves as the icon's hit area and is 10 pixels larger than
            // the icon in each dimension.
            this.scrollBar.setSize(Assets.icon.getWidth() + 10, Assets.icon.getHeight() + 10);
        }

        this.finished = false;
    }

    public final void setHandler(Screen handler) {
        this.handler = handler;
    }

    public final Screen getHandler() {
        return this.handler;
    }

    public final void updateLabels() {
        if (this.state == 2) {
            this.yesLabel = "OK";
            this.noLabel = Strings.get(Strings.CANCEL);
        } else if (this.state == 4) {
            this.yesLabel = Strings.get(Strings.YES);
            this.noLabel = Strings.get(Strings.NO);
        } else {
            this.noLabel = null;
            this.yesLabel = null;
        }

    }

    public final void onFocusChanged(boolean focused) {
    }

    public final void showDialogHtml(String html) {
        if (html == null) {
            return;
        }

        boolean locked = GameScreen.isInputLocked();
        try {
            // The input lock is lifted only around setText and then restored to its previous
            // value, also when setText throws. Exceptions are swallowed.
            GameScreen.setInputLocked(false);
            this.setText(html);
            GameScreen.setInputLocked(locked);
            return;
        } catch (Exception ex) {
            GameScreen.setInputLocked(locked);
            return;
        }
    }

    public final int paint(Graphics g) {
        int background = GuiResources.colorChatBackground;
        // A rounded rectangle 21 pixels tall, plus a plain rectangle from y + 12, squares off the
        // lower corners so only the top of the header is rounded.
        Rect.fillRoundRect(g, this.x, this.y, this.width, 21, 15, 15, background);
        Rect.fillRect(g, this.x, this.y + 12, this.width, 32, background);
        if (super.paint(g) == -1) {
            return -1;
        } else {
            GuiResources.drawTitleBar(g, this.x, this.y, this.width, this.height, 12);
            if (this.state == 3) {
                // waiting animation: three dots, one of them highlighted in turn
                if (System.currentTimeMillis() - this.lastDotTime >= this.dotInterval) {
                    // For example, activeDot 3 becomes 4 % 4 = 0, leaving one interval with no dot
                    // highlighted before the cycle restarts.
                    this.activeDot = ++this.activeDot % 4;
                    this.lastDotTime = System.currentTimeMillis();
                }

                int dotY = this.dotsY;
                // The dot row is drawn so that it ends at dotsX.
                int dotX = this.dotsX - dotsWidth;

                for (int dot = 1; dot <= 3; dot++) {
                    g.setColor(GuiResources.colorOutline);
                    if (dot == this.activeDot) {
                        GuiResources.getSprite(GuiResources.spriteDotActive).draw(g, dotX, dotY, 0);
                    } else {
                        GuiResources.getSprite(GuiResources.spriteDot).draw(g, dotX, dotY, 0);
                    }
                    dotX += dotSize + dotGap;
                }
            }

            if (this.iconVisible) {
                Assets.icon.draw(g, this.x + this.width - 16 + 3, this.y + 16 - 3, 3);
            }

            return 0;
        }
    }

    public final void layout() {
        // Height can only shrink to fit the content, never grow: content 100 tall with margin 4
        // gives 136, which replaces a height of 200 but not one of 120.
        int newHeight = this.height;
        if (this.content != null) {
            newHeight = this.content.getHeight() + 32 + Screen.margin;
        }

        if (newHeight < this.height) {
            this.height = newHeight;
        }

        this.layoutCentered();
        // The centered top becomes the dialog's y, and contentY then moves 32 pixels below it,
        // past the header; bodyHeight excludes that header.
        this.y = this.contentY;
        this.contentY += 32;
        this.bodyHeight = this.height - 32;
        if (this.content != null) {
            this.content.layoutAt(this.contentY, this.x, false);
        }

        if (this.iconVisible) {
            // With the constructor's sizing the offset is 10 / 2 = 5, which centers the icon
            // inside its larger hit area.
            int offset = (this.scrollBar.getWidth() - Assets.icon.getWidth()) / 2;
            this.scrollBar.moveTo(this.x + this.width - this.scrollBar.getWidth() - 3 + offset, this.y + 3 - offset);
        }

        this.dotsX = this.x + this.width - 12;
        // The dot row sits 2 pixels below the top of the content area.
        this.dotsY = this.contentY + 2;
    }

    public final int layoutCentered() {
        int oldY = this.contentY;
        this.x = (GameScreen.screenWidth - this.width) / 2;
        this.contentY = GameScreen.centerY(this) - this.height / 2;
        // Returns how far the content top moved vertically.
        return this.contentY - oldY;
    }

    public final void dismiss() {
        this.setActive(false);
    }

    public final int handleInput() {
        // In the waiting state a close key is cleared from the input before the close check below.
        if (this.state == 3 && KeyInput.isCloseKey(this.input.getKey())) {
            this.input.clear();
        }

        if (KeyInput.isCloseKey(this.input.getKey())) {
            this.closeMode = 4;
            return 2;
        } else {
            // outcome and closeMode are reset before the superclass runs, so a nonzero closeMode
            // afterwards means something during that call requested a close.
            this.outcome = 1;
            this.closeMode = 0;
            int result;
            if ((result = super.handleInput()) == -1) {
                return 0;
            } else if (this.closeMode != 0) {
                return 2;
            } else {
                int key = this.input.getKey();
                // Forcing result to 0 when content is not scrolling lets back or menu close the
                // dialog only if closing is allowed and the content is not active.
                if (this.content != null && !this.content.isScrolling()) {
                    result = 0;
                }

                if (result == 0 && this.closeAllowed && this.content != null && !this.content.isActive() && (KeyInput.isBackKey(key) || KeyInput.isMenuKey(key))) {
                    this.closeMode = 4;
                    return 2;
                } else {
                    return result;
                }
            }
        }
    }

    public final void reset() {
        this.resetDialog(true);
    }

    /**
     * showConfirm passes false so that its own yes/no labels are not replaced by the defaults.
     */
    private void resetDialog(boolean refreshLabels) {
        super.reset();
        if (refreshLabels) {
            this.updateLabels();
            if (this.state == 4) {
                this.closeAllowed = false;
            }
        }

        // The icon is hidden while the waiting dots are shown.
        if (this.state == 3) {
            this.iconVisible = false;
        }

        // The default is applied last; if it is false, the close-delay timer restarts.
        this.setCloseAllowed(this.closeAllowedDefault);
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return this.kind;
    }

    public final int updateCloseState() {
        if (super.updateCloseState() == -1) {
            return -1;
        } else {
            if (!this.closeAllowed) {
                // closing becomes possible again once the delay has passed
                this.closeAllowed = (this.state == 2 || this.state == 4) && System.currentTimeMillis() - this.closeBlockedAt >= this.closeDelay;
                if (this.closeAllowed) {
                    Log.sout("allowClose.show cancel");
                }
            }

            // A tap is reported once.
            if (iconTapped) {
                iconTapped = false;
                return 1;
            }
            return 0;
        }
    }

    public final void showIcon() {
        this.iconVisible = true;
    }

    public final int getOutcome() {
        return this.outcome;
    }

    public final AlertDialog getRoot() {
        Object node = this.parent;

        AlertDialog root;
        // Walks up while parents are AlertDialogs and returns the topmost one. Returns null when
        // the direct parent is not an AlertDialog. This dialog itself is never returned.
        for (root = null; node != null && node instanceof AlertDialog; node = root.parent) {
            root = (AlertDialog) node;
        }

        return root;
    }

    public final Object getParent() {
        return this.parent;
    }

    public final void setParent(Object parent) {
        this.parent = parent;
    }

    public final void setCloseAllowedDefault(boolean allowed) {
        this.closeAllowedDefault = allowed;
    }

    public final void setCloseAllowed(boolean allowed) {
        Log.sout("fnSetAllowClose, value = " + allowed);
        this.closeAllowed = allowed;
        if (!this.closeAllowed) {
            // The timestamp is taken only when blocking, so enabling closing keeps the old value.
            this.closeBlockedAt = System.currentTimeMillis();
        }
    }

    public final int handlePointer() {
        int px = this.pointer.getX();
        int py = this.pointer.getY();
        // A press inside the icon's hit area is consumed and handled here, without being passed to
        // the superclass.
        if (this.iconVisible && this.pointer.isPressed() && this.scrollBar.contains(px, py)) {
            this.pointer.consume();
            if (this.state == 3) {
                this.iconTapped = true;
            } else {
                // Outside the waiting state, an icon tap acts like the right soft key.
                this.input.addFlag(KeyInput.SOFT_RIGHT);
            }

            return 1;
        } else {
            // Only presses inside the dialog reach the superclass handler, but any press is
            // consumed below, even one outside the dialog bounds.
            if (Rect.contains(this.x, this.y, this.width, this.height, px, py)) {
                super.handlePointer();
            }

            if (this.pointer.isPressed()) {
                this.pointer.consume();
            }

            return 0;
        }
    }

    public final boolean isClosing() {
        return this.closeMode == 2 || this.closeMode == 4;
    }

    public final boolean isFinishing() {
        return this.closeMode == 3 || this.closeMode == 4;
    }

    public final void drawText(String text) {
        if (text != null) {
            // The wrap width leaves 10 pixels plus the icon hit area's width free on the right.
            FontRegistry.wrapText(TextStyle.normalize(text), this.width - 10 - this.scrollBar.getWidth(), 1, 3);
        }
    }

    public final void setExpectedCode(String code) {
        this.expectedCode = code;
    }

    public final boolean matchesExpected(String code) {
        return Painter.matches(this.expectedCode, code);
    }

    public final void showConfirm(String title, String yes, String no, String hint, String footer, boolean reset) {
        this.state = 4;
        this.title = title;
        this.hint = hint;
        this.footer = footer;
        this.yesLabel = yes;
        this.noLabel = no;
        if (this.yesLabel == null || this.noLabel == null) {
            this.updateLabels();
        }

        // The title is followed by a spacer of 30% height and then a centered row holding the yes
        // and no links, separated by four spaces.
        String html = this.title + "<br><space h=\"30%\" /><table align=\"center\"><tr><td w=\"100%\">" + Html.format(this.yesLabel, null, "confirm_yes") + "    " + Html.format(this.noLabel, null, "confirm_no") + "</td></tr></table>";
        this.showDialogHtml(html);
        this.content.scrollTo(0);
        // The content is placed above its slot, offset by its own height, before layout positions
        // it.
        this.content.setPosition(0, -this.content.getHeight());
        this.layout();
        if (reset) {
            this.resetDialog(false);
        }

        // A confirmation always ends with closing blocked, so back or menu close it only after
        // closeDelay has passed.
        this.setCloseAllowed(false);
    }

    public final void chooseSecond() {
        // Records the second choice and requests a close in the same step as chooseFirst.
        this.outcome = 2;
        this.closeMode = 4;
    }

    public final void chooseFirst() {
        this.outcome = 1;
        this.closeMode = 4;
    }

    public final String getFooter() {
        return this.footer;
    }

    public final String getHint() {
        return this.hint;
    }

    public final boolean isCancellable() {
        return false;
    }

    public static void staticClinitSuperClone() {
        // Restores the same static values as the static initializer.
        MultiME.classLoaded("af");
        dotSize = 8;
        dotGap = 4;
        dotsWidth = 3 * dotSize + 2 * dotGap;
    }

    public static void staticSuperCleaningRoutine() {
        // After this the dot row has zero width until a constructor or the reinit method sets the
        // values again.
        dotSize = 0;
        dotGap = 0;
        dotsWidth = 0;
    }
}
