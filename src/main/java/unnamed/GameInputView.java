/*
 * Focusable view that turns Android key and touch events into per-frame state that game code
 * polls. The constructor loads the cardass asset: "sk_" lines set soft-key alignment bits, and
 * other "index:code" lines fill keyMap so each of the 79 key slots names an Android key code. Key
 * callbacks set bits in keyState under lock. endFrame snapshots keyState into previousKeyState and
 * ages it, and checkKey reads either array. Touch callbacks record raw coordinates, which endFrame
 * folds into touchTrack and its copy savedTouch, returned by getTouch.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

/**
 * Handles user input events.
 */
public class GameInputView
        extends View {

    /**
     * The touchTrack instance.
     */
    public TouchTrack touchTrack;

    /**
     * The savedTouch instance.
     */
    public TouchTrack savedTouch;

    private long lastKeyTime;

    private int touchX = 0;
    private int touchY = 0;
    private boolean touching = false;
    /**
     * Per-slot bits: 1 set by a press, 2 added by a release or when checkKey consumes the key, 4
     * added by endFrame once a press has outlived a frame.
     */
    private byte[] keyState = new byte[79];
    private int[] keyMap = new int[79];
    private int[] edgeFlags = new int[6];
    private final byte[] previousKeyState = new byte[79];
    private final Object lock = new Object();

    /**
     * Constructor.
     */
    public GameInputView() {
        // GameActivity's instance must already be set, or the View gets a null context.
        super(GameActivity.getInstance());
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Every line without the "sk_" prefix must yield integers from getKeyBeforeColon and
        // getValueAfterColon, the first in 0..78, or the constructor throws.
        String lines[] = IoUtils.readLinesFromAsset("cardass");
        for (int index = 0; lines != null && index < lines.length; index++) {
            lines[index] = lines[index].trim();
            if (lines[index].startsWith("sk_")) {
                String value = IoUtils.getValueAfterColon(lines[index]);
                boolean landscape = IoUtils.getKeyBeforeColon(lines[index]).endsWith("_landscape");
                if (lines[index].startsWith("sk_positive1")) {
                    this.applyAlignment(0, value, landscape);
                } else if (lines[index].startsWith("sk_positive2")) {
                    this.applyAlignment(2, value, landscape);
                } else if (lines[index].startsWith("sk_negative")) {
                    this.applyAlignment(1, value, landscape);
                }
            } else {
                this.keyMap[Integer.parseInt(IoUtils.getKeyBeforeColon(lines[index]))] = Integer.parseInt(IoUtils.
                        getValueAfterColon(lines[index]));
            }
        }


    }

    /**
     * edgeFlags holds a portrait entry and a landscape entry per soft key: slot 0 is positive1,
     * slot 1 is negative and slot 2 is positive2. For example, "sk_negative_landscape" goes to
     * index 1*2+1 = 3. Values OR in bits, so repeated lines combine, and an unknown value changes
     * nothing.
     */
    private void applyAlignment(final int slot, final String value, final boolean landscape) {
        int index = slot * 2 + (landscape ? 1 : 0);
        if (value.equals("bottom")) {
            this.edgeFlags[index] |= 32;
        } else if (value.equals("top")) {
            this.edgeFlags[index] |= 16;
        } else if (value.equals("left")) {
            this.edgeFlags[index] |= 4;
        } else if (value.equals("right")) {
            this.edgeFlags[index] |= 8;
        } else if (value.equals("hcenter")) {
            this.edgeFlags[index] |= 1;
        } else if (value.equals("vcenter")) {
            this.edgeFlags[index] |= 2;
        }
    }

    /**
     * A press overwrites each mapped slot with 1, dropping earlier bits so the key reads as fresh.
     * A release ORs in bit 2 only on slots already nonzero, so a release with no recorded press
     * leaves 0 but still counts as handled. The result is false only when no slot maps the code.
     */
    private boolean setKeyState(final int keyCode, final int state) {
        boolean handled = false;
        Vector keys = this.findKeys(keyCode);
        for (int index = 0; index < keys.size(); index++) {
            int key = (Integer) keys.elementAt(index);
            synchronized (this.lock) {
                if (key == -1) {
                    continue;
                }
                if (state == 1) {
                    this.keyState[key] = (byte) state;
                    handled = true;
                    continue;
                }
                if (this.keyState[key] != 0) {
                    int current = this.keyState[key];
                    this.keyState[key] = (byte) (state | current);
                }
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Slots never set in keyMap hold 0, so key code 0 matches each of them. The -1 placeholder
     * makes the caller's loop run once and report unhandled.
     */
    private Vector findKeys(final int keyCode) {
        Vector keys = new Vector();
        for (int index = 0; index < this.keyMap.length; index++) {
            if (this.keyMap[index] == keyCode) {
                keys.addElement(index);
            }
        }
        if (keys.size() == 0) {
            keys.addElement(-1);
        }
        return keys;
    }

    /**
     * Checks whether a key is pressed. With bit 0x8000000 set, the current
     * key state is checked and the key is marked as consumed; otherwise the
     * state of the previous frame is checked.
     */
    public boolean checkKey(int keyCode) {
        // In current mode, a fresh press already present in previousKeyState returns true without
        // touching keyState. Only otherwise is keyState tested and bit 2 marked. A key counts as
        // pressed when bit 1 is set and bit 4 is clear; for example, a state of 1 or 3 is pressed,
        // while 5 (held from an earlier frame) is not. keyCode must be 0..78 once bit 0x8000000 is
        // masked off.
        boolean pressed = true;
        boolean current = (0x8000000 & keyCode) != 0;
        keyCode &= 0xf7ffffff;
        byte[] states;
        if (current) {
            states = this.keyState;
        } else {
            states = this.previousKeyState;
        }
        if (!current || !this.checkKey(keyCode)) {
            if ((states[keyCode] & 1) == 0 || (states[keyCode] & 4) != 0) {
                pressed = false;
            }
            if (current && pressed) {
                this.keyState[keyCode] = (byte) (this.keyState[keyCode] | 2);
            }
        }
        return pressed;
    }

    /**
     * Advances the key state, including the touch track, if any.
     *
     * @param elapsed The elapsed time.
     */
    public final void endFrame(int elapsed) {
        synchronized (this.lock) {
            // The copy is taken before aging, so previousKeyState keeps this frame's fresh presses
            // with bit 4 clear.
            System.arraycopy(this.keyState, 0, this.previousKeyState, 0, 79);
            if (FeatureFlags.getInstance().isEnabled() && this.touchTrack != null) {
                // A new savedTouch is built each frame. While touching, the track is updated. The
                // first frame after release calls finish, making the track inactive so isTap can
                // succeed. The frame after that drops both tracks, so getTouch returns null.
                this.savedTouch = new TouchTrack();
                if (this.touching) {
                    this.touchTrack.update(this.touchX, this.touchY, elapsed);
                    this.touchTrack.copyTo(this.savedTouch);
                } else if (this.touchTrack.active) {
                    this.touchTrack.finish(this.touchX, this.touchY, elapsed);
                    this.touchTrack.copyTo(this.savedTouch);
                } else {
                    this.touchTrack = null;
                    this.savedTouch = null;
                }
            }
            // States 3 and 7 mean released or consumed and are cleared. A held press 1 becomes 5
            // and stays 5 until a release makes it 7.
            for (int index = 0; index < 79; index++) {
                if (this.keyState[index] == 7 || this.keyState[index] == 3) {
                    this.keyState[index] = 0;
                } else if (this.keyState[index] != 0) {
                    this.keyState[index] = (byte) (this.keyState[index] | 4);
                }
            }

        }
    }

    /**
     * Returns current touch track.
     *
     * @return The current touch track.
     */
    public TouchTrack getTouch() {
        return FeatureFlags.getInstance().isEnabled() && this.savedTouch != null ? this.savedTouch : null;
    }

    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean handled = false;
        // Back is routed to onKeyDown and always consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.onKeyDown(event.getKeyCode(), event);
            handled = true;
        } else {
            super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Right shift is folded into left shift, so both shift keys share slots.
        if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) keyCode = KeyEvent.KEYCODE_SHIFT_LEFT;
        GameActivity.setInputActive(false);
        this.lastKeyTime = System.currentTimeMillis();
        // An up event routed here counts as a release.
        return event.getAction() == KeyEvent.ACTION_UP ? this.setKeyState(keyCode, 2) : this.setKeyState(keyCode, 1);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) keyCode = KeyEvent.KEYCODE_SHIFT_LEFT;
        GameActivity.setInputActive(false);
        return this.setKeyState(keyCode, 2);
    }

    public boolean onTouchEvent(final MotionEvent event) {
        boolean handled = false;
        // With touch disabled, events are reported unhandled. When enabled, every action,
        // including unlisted ones, reports handled.
        if (FeatureFlags.getInstance().isEnabled()) {
            switch (event.getAction()) {
                // Raw screen coordinates. Down replaces any existing track.
                case MotionEvent.ACTION_DOWN:
                    GameActivity.setInputActive(true);
                    this.touchX = (int) event.getRawX();
                    this.touchY = (int) event.getRawY();
                    this.touching = true;
                    this.touchTrack = new TouchTrack(this.touchX, this.touchY);
                    break;
                case MotionEvent.ACTION_UP:
                    GameActivity.setInputActive(true);
                    this.touchX = (int) event.getRawX();
                    this.touchY = (int) event.getRawY();
                    this.touching = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    GameActivity.setInputActive(true);
                    this.touchX = (int) event.getRawX();
                    this.touchY = (int) event.getRawY();
                    break;
            }
            handled = true;
        }
        return handled;
    }

}
