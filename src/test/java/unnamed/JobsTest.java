package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

/** One test per job of the game, each driving the launcher activity as a player does. */
public class JobsTest extends GameHost {

	/** The panel open over the menu: 0 none, 1 about, 2 help, 3 layout chooser, 4 language. */
	int panel() throws Exception {
		Field field = GameView.class.getDeclaredField("bonusPhase");
		field.setAccessible(true);
		return field.getInt(game);
	}

	@Test
	public void j1StartShowsLanguagePanelOnlyOnFirstStart() throws Exception {
		start();
		assertEquals(3, game.screenState);
		assertEquals(4, panel());
		tap(240, 125);
		assertEquals(0, panel());
		restart();
		assertEquals(3, game.screenState);
		assertEquals(0, panel());
		assertFalse(game.settings.soundOn);
	}
}
