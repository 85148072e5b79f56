/*
 * Checks the round's rules on layout 0 by setting card faces and suits by hand, then tapping the
 * cards through GameHost. deal starts layout 0 directly and waits until it is dealt, and pileFace
 * reads the face on the pile. face wraps any rank into 0 to 12, so pileFace() - 1 on an ace gives
 * 12.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The rules a round rests on, played on layout 0, whose bottom row is cards 18 to 27. */
public class RoundRulesTest extends GameHost {

	/** Starts layout 0 the way the chooser's play button does, and waits until it is dealt. */
	void deal() {
		start();
		game.startLayout(0);
		until(() -> game.screenState == 1 && game.cardPhase == 1);
	}

	int pileFace() {
		return game.cardFace[game.slotCards[0]];
	}

	void face(int card, int face) {
		game.cardFace[card] = (byte) ((face + 13) % 13);
	}

	@Test
	public void neighbouringRanksAceWithKingAndWildFacesStackButEqualRanksDoNot() {
		deal();
		// A card of the pile's own rank is only highlighted and stays in state 1. A card one rank
		// below does go on, and then an ace goes on the king the pile now shows.
		face(18, pileFace());
		tapCard(18);
		assertEquals(18, game.highlightedCard);
		assertEquals(1, game.cardState[18]);
		face(19, pileFace() - 1);
		tapCard(19);
		assertEquals(19, game.slotCards[0]);
		face(19, 12);
		face(20, 0);
		tapCard(20);
		assertEquals(20, game.slotCards[0]);
		// Face 13 and suit 10 lie outside the ranks and suits that face produces, and the card
		// still goes on the pile.
		game.cardFace[21] = 13;
		game.cardSuit[21] = 10;
		tapCard(21);
		assertEquals(21, game.slotCards[0]);
	}

	@Test
	public void aMoveScoresTenThenTwentyInARunDoubledOnTheDealtSuit() {
		deal();
		int dealtSuit = game.lastDealtSuit;
		for (int card = 18; card < 21; card++) {
			face(card, pileFace() + 1);
			game.cardSuit[card] = (byte) (card == 20 ? dealtSuit : (dealtSuit + 1) % 4);
			tapCard(card);
		}
		// Two cards off the dealt suit score 10, then 20, and the third card, on lastDealtSuit,
		// doubles 20 to 40. Drawing from the deck ends the run, so the next move scores 10 again,
		// for 80.
		assertEquals(10 + 20 + 40, game.score);
		tapDeck();
		face(21, pileFace() + 1);
		game.cardSuit[21] = (byte) ((game.lastDealtSuit + 1) % 4);
		tapCard(21);
		assertEquals(80, game.score);
	}

	@Test
	public void aCardFlipsOnceNoLaterCardCoversIt() {
		deal();
		face(18, pileFace() + 1);
		tapCard(18);
		face(19, pileFace() + 1);
		tapCard(19);
		// Once cards 18 and 19 have left, card 9 turns to state 1, while card 10 stays in state 2.
		assertEquals(1, game.cardState[9]);
		assertEquals(2, game.cardState[10]);
	}

	@Test
	public void anEmptyDeckIsNotStuckWhileACardCanStillGo() {
		deal();
		game.deckRemaining = 0;
		game.deckEmpty = true;
		int pile = pileFace();
		for (int card = 18; card < game.cardCount; card++) {
			face(card, pile + 6);
		}
		// Card 27, one rank above the pile, keeps a move open, so the empty deck does not make the
		// round stuck.
		face(27, pile + 1);
		frames(5);
		assertEquals(1, game.cardPhase);
		assertFalse(game.stuck);
	}
}
