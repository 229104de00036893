/*
 * Turns raw key codes and touch coordinates on a full-screen canvas into input actions, routing
 * them by the shared static currentState. Key presses become ItemFlags events posted to buffer,
 * and any earlier pending event is flushed through selectCurrentItem first. Touches are first
 * tested against the soft-key corners of dialog2, or of activeMenu while exiting; otherwise they
 * go to a per-state handler. The list handlers hit-test rows or page the scroll offset, then set
 * action and call processKeyAction. dialog2, commandBar and buffer start null or unset, so they
 * must be assigned before input arrives.
 */
package unnamed;

import MilaLia.MilaLiaMIDlet;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.CommandListener;

public final class MainCanvas extends FullCanvas implements Runnable, CommandListener
{
    private GameLoader gameLoader;
    private ConnectNoticeScreen commandBar = null;
    private SoftKeyBar dialog2 = null;
    private TimeUtil clock = null;
    public static String statusText;
    public static boolean loading;
    public static byte level;
    public static boolean paused2;
    public static int screenWidth;
    public static int screenHeight;
    public static int colWidthA;
    public static int afternoonStart;
    public static int screenWidth2;
    public static byte currentState;
    private int focusIndex;
    private String[] menuItems;
    private int menuIndex;
    private String appUrl;
    public MilaLiaMIDlet midlet;
    public boolean active;
    public static boolean exiting;
    public static Menu activeMenu;
    public byte action;
    /**
     * The most recent key event; it stays here until clearKeyEvent or the next key press sends it
     * through selectCurrentItem and clears it.
     */
    private ItemFlags keyEvent;
    /**
     * In the list handlers this is used as the pixel height of one row, not as a count.
     */
    private int itemCount;
    private int contentHeight;
    /**
     * The list's vertical scroll position in pixels; handleListDrag advances it one page per touch
     * and wraps it to 0.
     */
    private int scrollOffset;
    public EventBuffer buffer;
    
    /**
     * Flushes a pending key event without creating a new one, so the same event is never selected
     * twice by this path.
     */
    public final void clearKeyEvent() {
        if (keyEvent != null) {
            selectCurrentItem();
            keyEvent = null;
        }
    }
    
    protected final void keyPressed(int keyCode) {
        if (keyEvent != null) {
            selectCurrentItem();
            keyEvent = null;
        }
        // A fresh event is built for every press; unmapped key codes keep keyId 0.
        keyEvent = new ItemFlags(this);
        // map device key codes to internal key identifiers
        int keyId = 0;
        // Digit characters '0' to '9' (codes 48 to 57) map in order to 10 to 19, '*' maps to 20
        // and '#' maps to 21.
        switch (keyCode) {
            case -7: {
                keyId = 2;
                break;
            }
            case -6: {
                keyId = 1;
                break;
            }
            case -5: {
                keyId = 7;
                break;
            }
            case -1: {
                keyId = 3;
                break;
            }
            case -4: {
                keyId = 6;
                break;
            }
            case -3: {
                keyId = 5;
                break;
            }
            case -2: {
                keyId = 4;
                break;
            }
            case 42: {
                keyId = 20;
                break;
            }
            case 48: {
                keyId = 10;
                break;
            }
            case 49: {
                keyId = 11;
                break;
            }
            case 50: {
                keyId = 12;
                break;
            }
            case 51: {
                keyId = 13;
                break;
            }
            case 52: {
                keyId = 14;
                break;
            }
            case 53: {
                keyId = 15;
                break;
            }
            case 54: {
                keyId = 16;
                break;
            }
            case 55: {
                keyId = 17;
                break;
            }
            case 56: {
                keyId = 18;
                break;
            }
            case 57: {
                keyId = 19;
                break;
            }
            case 35: {
                keyId = 21;
                break;
            }
        }
        keyEvent.kind = (byte) keyId;
        // Only ids 1, 2, 7 and 15 (digit '5') mark the event enabled; all others post with enabled
        // left at its default.
        if (keyId == 1 || keyId == 2 || keyId == 7 || keyId == 15) {
            keyEvent.enabled = true;
        }
        buffer.post(keyEvent);
    }
    
    /**
     * Unlike keyPressed, this does not clear keyEvent, so the same pending event can still be
     * flushed again later.
     */
    protected final void keyReleased(final int keyCode) {
        selectCurrentItem();
    }
    
    /**
     * Only the bottom-right corner of the command bar's menu responds, and it sends key 2, the
     * same id used for the right soft-key action elsewhere.
     */
    private void handleCommandBarPress(final int x, final int y) {
        if (commandBar.menu.isBottomRightTouched(x, y)) {
            commandBar.handleKey((byte)2);
        }
    }
    
    public final void pointerDragged(final int x, final int y) {
        // Drags over either soft-key corner are dropped before any state handling, so only taps
        // (pointerPressed) trigger those corners.
        if (dialog2.isBottomLeftTouched(x, y) || dialog2.isBottomRightTouched(x, y)) {
            return;
        }
        switch (currentState) {
            // Records the loader's absolute index after the touch is handled, so focusIndex
            // follows what the touch selected.
            case 29: {
                this.handlePointer(x, y);
                this.focusIndex = this.gameLoader.getAbsoluteIndex();
                return;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 40:
            case 41:
            case 42: {
                this.handlePointer2(x, y);
                break;
            }
            case -12: {
                this.handleLeftKeyPress(x, y);
                return;
            }
            case -11: {
                return;
            }
            case -10: {
                this.handleRightKeyPress(x, y);
                return;
            }
            case 3: {
                this.handleListDrag(x, y);
                return;
            }
            case 2: {
                this.handlePointer3(x, y);
                return;
            }
            case 4: {
                this.handleCommandBarPress(x, y);
                return;
            }
            case 5: {
                this.handleListPress(x, y);
                return;
            }
            default: {
                break;
            }
        }
    }
    
    private void handleRightKeyPress(final int x, final int y) {
        if (dialog2.isBottomRightTouched(x, y)) {
            this.active = false;
        }
    }
    
    public final void pointerPressed(final int x, final int y) {
        // While exiting, only activeMenu's soft-key corners act (right sends 2, left sends 1);
        // both are checked independently and all state routing is skipped.
        if (exiting) {
            if (activeMenu.keyBar.isBottomRightTouched(x, y)) {
                activeMenu.handleKey((byte)2);
            }
            if (activeMenu.keyBar.isBottomLeftTouched(x, y)) {
                activeMenu.handleKey((byte)1);
            }
            return;
        }
        switch (currentState) {
            default: {
                break;
            }
            // Only pointerPressed handles state 50; a right-corner tap moves to state 2.
            case 50: {
                if (dialog2.isBottomRightTouched(x, y)) {
                    this.changeState((byte)2);
                }
                return;
            }
            case 29: {
                this.handlePointer(x, y);
                this.focusIndex = this.gameLoader.getAbsoluteIndex();
                return;
            }
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 28:
            case 40:
            case 41:
            case 42: {
                this.handlePointer2(x, y);
                break;
            }
            case -12: {
                this.handleLeftKeyPress(x, y);
                return;
            }
            case -11: {
                return;
            }
            case -10: {
                this.handleRightKeyPress(x, y);
                return;
            }
            case 3: {
                this.handleListDrag(x, y);
                return;
            }
            case 2: {
                this.handlePointer3(x, y);
                return;
            }
            case 4: {
                this.handleCommandBarPress(x, y);
                return;
            }
            case 5: {
                this.handleListPress(x, y);
                return;
            }
        }
    }
    
    /**
     * The soft-key corners set action to 1 or 2, the same ids keyPressed gives the soft keys, so
     * touch and keys share processKeyAction.
     */
    private void handleListPress(final int x, final int y) {
        if (dialog2.isBottomLeftTouched(x, y)) {
            this.action = 1;
            this.processKeyAction();
            return;
        }
        if (dialog2.isBottomRightTouched(x, y)) {
            this.action = 2;
            this.processKeyAction();
            return;
        }
        // Rows start 9 pixels below topMargin and are itemCount pixels tall; with topMargin 20,
        // itemCount 15 and 4 items, taps between 29 and 89 hit, and y = 50 gives menuIndex (50 -
        // 29) / 15 = 1.
        if (y > BaseListScreen.topMargin + 9 && y < BaseListScreen.topMargin + 9 + this.itemCount * this.menuItems.length) {
            this.menuIndex = (y - BaseListScreen.topMargin - 9) / this.itemCount;
            this.action = 7;
            this.processKeyAction();
        }
    }
    
    private void handleListDrag(final int x, final int y) {
        if (dialog2.isBottomLeftTouched(x, y)) {
            this.action = 1;
            this.processKeyAction();
            return;
        }
        if (dialog2.isBottomRightTouched(x, y)) {
            this.action = 2;
            this.processKeyAction();
            return;
        }
        // A tap inside the list band pages down one visible height; for example, with screenHeight
        // 200, listTop 30, listOffset 20, contentHeight 400 and itemCount 15, the offset goes 0,
        // 150, 300, and since 300 exceeds 400 - 176 = 224 the next tap wraps it to 0.
        if (y > BaseListScreen.listTop && y < MainCanvas.screenHeight - BaseListScreen.listOffset) {
            if (this.scrollOffset > this.contentHeight - (MainCanvas.screenHeight - this.itemCount - 9)) {
                this.scrollOffset = 0;
                return;
            }
            this.scrollOffset += MainCanvas.screenHeight - BaseListScreen.listTop - BaseListScreen.listOffset;
        }
    }
    
    private void handleLeftKeyPress(final int x, final int y) {
        if (dialog2.isBottomLeftTouched(x, y)) {
            // The state changes to 2 before the platform request, so it stays at 2 even when the
            // request throws ConnectionNotFoundException, which is ignored.
            this.changeState((byte)2);
            try {
                this.midlet.platformRequest(this.appUrl);
                return;
            }
            catch (ConnectionNotFoundException ex) {
                return;
            }
        }
        // The right corner only clears active; the state is left as it is.
        if (dialog2.isBottomRightTouched(x, y)) {
            this.active = false;
        }
    }
}
