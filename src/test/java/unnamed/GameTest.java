/*
 * Plays the game through the launcher activity the way a player would, using GameHost's taps, keys
 * and frames. It checks the results on the game view's fields, on the dialogs it shows, on the
 * texts and pixels of the last drawn frame and on the saved settings. Each test begins with start,
 * menu or playRound. Checks after an input usually wait in until, since the game acts on input
 * only in its own later frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What a player does in the game, each driven through the launcher activity. */
public class GameTest extends GameHost {

	@Test
	public void startShowsLanguagePanelOnlyOnFirstStart() {
		start();
		// Screen 3 with panel 4 open is the first start's language panel over the menu. Once
		// English is picked and the activity restarted, the saved choice keeps the panel closed.
		assertEquals(3, game.screenState);
		assertEquals(4, panel());
		tap(240, 125);
		assertEquals(0, panel());
		restart();
		assertEquals(3, game.screenState);
		assertEquals(0, panel());
	}

	@Test
	public void choosingALanguageSwitchesItsTextsAndImages() {
		start();
		// The tap at height 200 picks language 1, so the play button image and the lockedDialog
		// title come from the German set afterwards.
		tap(240, 200);
		assertEquals(0, panel());
		assertEquals(1, game.settings.language);
		assertTrue(GameView.getPlayButton().sameAs(GameView.loadBitmap("play_DE.png")));
		game.lockedDialog.show();
		assertEquals("Gesperrt", title(dialog()));
		dialog().dismiss();
		// the fourth button, two scrolls down, opens the panel again
		tap(240, 277);
		tap(240, 277);
		tap(240, 250);
		until(() -> panel() == 4);
		assertTrue(texts.contains("Wähle deine Sprache"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, panel());
	}

	@Test
	public void menuScrollsAndOpensAPanelAfterThePress() {
		menu();
		tap(240, 250);
		// The press marks button 1 at once, but its help panel opens only in later frames, so
		// panel is still 0 here and until waits for 2.
		assertEquals(1, game.selectedButton);
		assertEquals(0, panel());
		until(() -> panel() == 2);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, panel());
		tap(240, 277);
		// A tap at height 277 scrolls the list by one, so the spot at 250 then opens the about
		// panel, 1, instead of help. The tap at 120 scrolls back to 0.
		assertEquals(1, game.scrollIndex);
		tap(240, 250);
		until(() -> panel() == 1);
		key(KeyEvent.KEYCODE_BACK);
		tap(240, 120);
		assertEquals(0, game.scrollIndex);
		tap(240, 170);
		until(() -> panel() == 3);
	}

	@Test
	public void helpDimsTheMenuAndWrapsItsText() {
		menu();
		// The pixel near the bottom-left corner is read before and after the help panel opens.
		// Lower blue and green show that the panel darkens the menu behind it.
		int plain = frame.getPixel(5, 315);
		tap(240, 250);
		until(() -> panel() == 2);
		int dimmed = frame.getPixel(5, 315);
		assertTrue(Color.blue(dimmed) < Color.blue(plain) && Color.green(dimmed) < Color.green(plain));
		// texts holds only the last frame's strings, so its first entry is the first text drawn,
		// string 3.
		assertEquals(StringTable.getString(3), texts.get(0));
		// heading and three paragraphs with blank lines between make 7 lines before wrapping
		assertTrue(texts.size() > 7);
		// Every drawn line is measured with a serif renderer of size 24 and must fit the 480-pixel
		// frame width.
		FontRenderer font = TextMetricsFactory.createTextMetrics(Typeface.SERIF, 24, -1);
		for (String line : texts) {
			assertTrue(line, font.measure(line) <= 480);
		}
	}

	@Test
	public void chooserSwitchesWithinBoundsAndPlaysOnlyUnlockedLayouts() {
		menu();
		tap(240, 170);
		until(() -> panel() == 3);
		// The pixel at 188,230 takes a colour that changes with the chosen layout, and string 29
		// is drawn with the layout number, here 0, appended.
		assertEquals(0xff2a6fc0, frame.getPixel(188, 230));
		assertTrue(texts.contains(StringTable.getString(29) + 0));
		// A tap at the left edge on layout 0 leaves it at 0, the lower bound.
		tap(20, 160);
		assertEquals(0, game.settings.layout);
		// a key held over several frames steps once
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		frames(5);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		frames(2);
		assertEquals(1, game.settings.layout);
		assertEquals(0xffd08a30, frame.getPixel(188, 230));
		// Layout 1 draws string 12, the same title the locked dialog shows below for layout 2.
		assertTrue(texts.contains(StringTable.getString(12)));
		tap(460, 160);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, game.settings.layout);
		// Pressing centre on a layout that is not unlocked shows the locked dialog instead of
		// starting it.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		AlertDialog locked = dialog();
		assertEquals(StringTable.getString(12), title(locked));
		click(locked, DialogInterface.BUTTON_POSITIVE);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Three lefts from layout 2 end at 0, because the last one runs into the lower bound.
		assertEquals(0, game.settings.layout);
		tap(240, 300);
		// The play press starts layout 0, but screenState turns from the menu's 3 to the round's 1
		// only in a later frame.
		assertEquals(3, game.screenState);
		until(() -> game.screenState == 1);
	}

	@Test
	public void playingACardAndTheDeck() {
		playRound();
		// After the deal every card of the layout has been dealt, and the pile holds card number
		// cardCount, the first card after the layout's own.
		assertEquals(game.cardCount, game.dealIndex);
		assertEquals(game.cardCount, game.slotCards[0]);
		for (int card = 0; card < game.cardCount; card++) {
			// Cards 0 to 17 are in state 2 and cards from 18 on are in state 1, the state a card
			// that can be tapped has.
			assertEquals(card < 18 ? 2 : 1, game.cardState[card]);
		}
		int card = 20;
		// Card 20 gets the rank one above the pile's, wrapping 12 to 0 by the modulo, and a suit
		// other than lastDealtSuit. The move is therefore legal and scores the plain 10 without
		// doubling.
		game.cardFace[card] = (byte) ((game.cardFace[game.slotCards[0]] + 1) % 13);
		game.cardSuit[card] = (byte) ((game.lastDealtSuit + 1) % 4);
		tapCard(card);
		assertEquals(card, game.slotCards[0]);
		assertEquals(3, game.cardState[card]);
		// 10 is the first move of a run, and the drawn score text is string 32 with the number
		// appended.
		assertEquals(10, game.score);
		assertTrue(texts.contains(StringTable.getString(32) + 10));
		int next = game.deckIndex;
		int left = game.deckRemaining;
		// Drawing from the deck moves the card at deckIndex onto the pile and lowers deckRemaining
		// by one.
		tapDeck();
		assertEquals(next, game.slotCards[0]);
		assertEquals(left - 1, game.deckRemaining);
	}

	@Test
	public void clearingEachLayoutUnlocksTheNextThenOffersRating() {
		playRound();
		for (int layout = 0; layout < 2; layout++) {
			// The score set just before clearing, 50 for layout 0 and 51 for layout 1, becomes
			// that layout's best score.
			game.score = 50 + layout;
			clearLayout();
			AlertDialog cleared = dialog();
			assertEquals(StringTable.getString(15), title(cleared));
			assertEquals(50 + layout, game.settings.bestScores[layout]);
			click(cleared, DialogInterface.BUTTON_POSITIVE);
			// Confirming the clear raises highestLayout to the next layout and deals that layout.
			assertEquals(layout + 1, game.settings.highestLayout);
			until(() -> game.cardPhase == 1);
			assertEquals(layout + 1, game.layoutIndex);
		}
		// Clearing layout 2 brings the rating dialog, string 18, instead of the clear dialog. Its
		// positive button starts a view intent with a market scheme.
		clearLayout();
		AlertDialog rate = dialog();
		assertEquals(StringTable.getString(18), title(rate));
		click(rate, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
	}

	/**
	 * Puts every card of the layout in state 3, the state a played card takes, so the game's next
	 * frames see the layout cleared.
	 */
	void clearLayout() {
		for (int card = 0; card < game.cardCount; card++) {
			game.cardState[card] = 3;
		}
	}

	@Test
	public void stuckRoundRestartsTheLayout() {
		playRound();
		game.deckRemaining = 0;
		game.deckEmpty = true;
		// Six ranks from the pile's face, every card from 18 on fails the neighbour rule even with
		// the ace and king wrap. With the deck empty, the game then shows the stuck dialog, string
		// 20.
		byte stuckFace = (byte) ((game.cardFace[game.slotCards[0]] + 6) % 13);
		for (int card = 18; card < game.cardCount; card++) {
			game.cardFace[card] = stuckFace;
		}
		AlertDialog over = dialog();
		assertEquals(StringTable.getString(20), title(over));
		click(over, DialogInterface.BUTTON_POSITIVE);
		until(() -> game.cardPhase == 1);
		assertFalse(game.deckEmpty);
		// Restarting deals the layout again, so the new deck holds 52 cards less the layout's
		// cardCount and the one card put on the pile.
		assertEquals(52 - game.cardCount - 1, game.deckRemaining);
	}

	@Test
	public void backDuringARoundAsksBeforeReturningToTheMenu() {
		playRound();
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog confirm = dialog();
		assertEquals(StringTable.getString(22), title(confirm));
		// The negative button keeps the round running on screen 1; only the positive one returns
		// to the menu's screen 3.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		frames(5);
		assertEquals(1, game.screenState);
		key(KeyEvent.KEYCODE_BACK);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		until(() -> game.screenState == 3);
	}

	@Test
	public void optionsMenuTogglesSoundAndMusicAndQuitsARoundAfterAsking() {
		start();
		// Language 1 is picked first, so the menu titles come in German.
		tap(240, 200);
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Ton an/aus", menu.getItem(0).getTitle().toString());
		shadowOf(activity).clickMenuItem(0);
		assertFalse(game.settings.soundOn);
		// Item 0 turns sound off in both the settings and soundManager, and onPrepareOptionsMenu
		// then swaps its icon for soundOff.png while the music keeps playing.
		assertFalse(game.soundManager.soundEnabled);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(((BitmapDrawable) menu.getItem(0).getIcon()).getBitmap().sameAs(GameView.loadBitmap("soundOff.png")));
		assertTrue(game.soundManager.musicPlayer.isPlaying());
		// Item 1 toggles music. The first click stops the player, and the second creates a new one
		// that plays while the stopped one ends in the END state.
		shadowOf(activity).clickMenuItem(1);
		assertFalse(game.soundManager.musicPlayer.isPlaying());
		MediaPlayer stopped = game.soundManager.musicPlayer;
		shadowOf(activity).clickMenuItem(1);
		assertTrue(game.settings.musicOn);
		assertTrue(game.soundManager.musicPlayer.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
		enterRound();
		// Inside a round, item 2 first shows the Beenden dialog.
		shadowOf(activity).clickMenuItem(2);
		assertEquals("Beenden", title(dialog()));
	}

	@Test
	public void settingsSurviveARestart() {
		start();
		// The tap at height 275 picks language 2, and the two menu clicks then turn sound and
		// music off before everything is saved.
		tap(240, 275);
		shadowOf(activity).clickMenuItem(0);
		shadowOf(activity).clickMenuItem(1);
		game.settings.layout = 1;
		game.settings.highestLayout = 2;
		game.settings.bestScores = new int[] { 120, 80, 0 };
		game.saveSettings();
		restart();
		// After the restart the loaded settings match what was saved, and string 25 now comes in
		// the saved language. showLanguagePanel is false because a language was picked.
		SaveState kept = game.settings;
		assertEquals(2, kept.language);
		assertEquals("Choisissez votre langue", StringTable.getString(25));
		assertFalse(kept.showLanguagePanel || kept.soundOn || kept.musicOn);
		assertEquals(1, kept.layout);
		assertEquals(2, kept.highestLayout);
		assertEquals(120, kept.bestScores[0]);
		assertEquals(80, kept.bestScores[1]);
	}

	@Test
	public void pauseStopsTheLoopAndSoundUntilResume() {
		menu();
		enterRound();
		until(() -> game.dealIndex > 2);
		assertTrue(game.soundManager.musicPlayer.isPlaying());
		// The two frames after the pause run before dealIndex is noted. Twelve more frames must
		// then deal no card while the music stays stopped.
		controller.pause();
		frames(2);
		int dealt = game.dealIndex;
		frames(12);
		assertEquals(dealt, game.dealIndex);
		assertFalse(game.soundManager.musicPlayer.isPlaying());
		// After the resume, dealing goes on past the count noted during the pause.
		controller.resume();
		until(() -> game.dealIndex > dealt);
	}
}
