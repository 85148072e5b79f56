/*
 * Checks GameInputView's per-frame key handling and TouchTrack's tap and drag decisions by calling
 * them directly, not through the game view.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

/** Keys and touches as the game's frames see them. */
public class InputTest extends GameHost {

	@Test
	public void aHeldKeyCountsInItsFirstFrameOnlyAndAnUnmappedKeyIsNotHandled() {
		start();
		GameInputView input = new GameInputView();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(input.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, down));
		// endFrame closes a frame, and a key pressed before it counts in that frame only, even
		// while still held. checkKey is asked with 17, the number the view gives the left pad.
		input.endFrame(20);
		assertTrue(input.checkKey(17));
		input.endFrame(20);
		assertFalse(input.checkKey(17));
		input.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, up);
		input.endFrame(20);
		// pressed and released within one frame, it still counts once
		input.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, down);
		input.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, up);
		input.endFrame(20);
		assertTrue(input.checkKey(17));
		input.endFrame(20);
		assertFalse(input.checkKey(17));
		// A key the view does not map returns false, so it is left unhandled.
		assertFalse(input.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void aShortStillTouchIsATapAndAMoveOverTwentyFivePixelsIsADrag() {
		TouchTrack tap = new TouchTrack(100, 100);
		// A move of 5 and 10 pixels can still be a tap, but isTap holds only after finish.
		tap.update(105, 110, 100);
		assertFalse(tap.isTap());
		tap.finish(105, 110, 100);
		assertTrue(tap.isTap());
		assertFalse(tap.dragging);
		TouchTrack drag = new TouchTrack(100, 100);
		// A move of 30 pixels across passes the 25-pixel limit and marks the touch as dragging.
		drag.update(130, 100, 50);
		assertTrue(drag.dragging);
		drag.finish(130, 100, 50);
		assertFalse(drag.isTap());
		TouchTrack hold = new TouchTrack(100, 100);
		// The touch stays still, but with 450 rather than 100 as the third argument it is not a
		// tap.
		hold.update(100, 100, 450);
		hold.finish(100, 100, 100);
		assertFalse(hold.isTap());
	}
}
