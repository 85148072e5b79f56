package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyrenor.wildtripeakslite.WildTripeaks;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the phone's part for the game: starts the launcher activity, idles the main looper and
 * draws the game view frame after frame, since the game's loop ticks once per drawn frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHost {
	ActivityController<WildTripeaks> controller;
	WildTripeaks activity;
	GameView game;
	final Bitmap frame = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

	/** Starts the activity the way the host does and lets its first frames run. */
	void start() {
		controller = Robolectric.buildActivity(WildTripeaks.class).setup();
		activity = controller.get();
		game = WildTripeaks.gameView;
		frames(3);
	}

	/** Ends the running activity and starts it again, so saved settings are read back. */
	void restart() {
		controller.pause().stop().destroy();
		frames(1);
		start();
	}

	void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		game.draw(new Canvas(frame));
		try {
			Thread.sleep(15);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Runs frames until the condition holds, failing after ten seconds. */
	void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game never reached the awaited state");
			}
			frame();
		}
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A down and an up at one point, with frames between, as a finger taps. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	void key(int keyCode) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(2);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(2);
	}
}
