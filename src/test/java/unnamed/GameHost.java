package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyrenor.wildtripeakslite.WildTripeaks;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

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
	/** The texts the last frame drew. */
	final List<String> texts = new ArrayList<>();

	/** A canvas that also notes each text drawn on it. */
	class TextCanvas extends Canvas {
		TextCanvas() {
			super(frame);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			super.drawText(text, x, y, paint);
		}
	}

	/** Starts the activity the way the host does and lets its first frames run. */
	void start() {
		// Lets MediaPlayer.create open the raw sounds, so the theme music plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(WildTripeaks.class).setup();
		activity = controller.get();
		game = WildTripeaks.gameView;
		frames(3);
	}

	/** Starts the game and picks English on the language panel. */
	void menu() {
		start();
		tap(240, 125);
	}

	/** From the menu, opens the layout chooser and presses play, waiting for the round's screen. */
	void enterRound() {
		tap(240, 170);
		until(() -> panel() == 3);
		tap(240, 300);
		until(() -> game.screenState == 1);
	}

	/** Starts the game and plays the current layout until it is dealt. */
	void playRound() {
		menu();
		enterRound();
		until(() -> game.cardPhase == 1);
	}

	/** The panel open over the menu: 0 none, 1 about, 2 help, 3 layout chooser, 4 language. */
	int panel() {
		try {
			Field field = GameView.class.getDeclaredField("openPanel");
			field.setAccessible(true);
			return field.getInt(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the middle of a spot given in the round's grid units, then waits for play to go on. */
	void tapGrid(int col, int row) {
		tap(game.boardOffsetX + col * game.cellWidth / game.gridDivX + game.cellWidth / 2,
				game.boardOffsetY + row * game.cellHeight / game.gridDivY + game.cellHeight / 2);
		until(() -> game.cardPhase == 1);
	}

	void tapCard(int card) {
		tapGrid(game.cardCol[card], game.cardRow[card]);
	}

	void tapDeck() {
		tapGrid(game.deckX, game.deckY);
	}

	/** The dialog shown last, once the main looper has shown it. */
	AlertDialog dialog() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button; its listener runs once the main looper is idled. */
	void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		frame();
	}

	String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Ends the running activity and starts it again, so saved settings are read back. */
	void restart() {
		controller.pause().stop().destroy();
		frames(1);
		start();
	}

	void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		texts.clear();
		game.draw(new TextCanvas());
		try {
			Thread.sleep(20);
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

	/** Runs frames until the condition holds, failing after ten seconds, and draws it once more. */
	void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game never reached the awaited state");
			}
			frame();
		}
		frame();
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
