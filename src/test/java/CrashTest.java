/*
 * Drives play with the game frozen while the train is placed, then unfrozen to run. It checks that
 * a crash costs a life and restarts the level, and that the last life leads to the game over and
 * score pages and back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Crash: a barrier or the own train costs a life and restarts the level; with none left, game over and the total score */
public class CrashTest {
	@Test
	public void crashesCostLivesUntilGameOver() throws Exception {
		Phone.play();
		Phone.freeze(true);
		// Coordinates are x,y pairs, head first; this two-segment train runs into a barrier.
		Phone.train(144, 288, 144, 304);
		Phone.freeze(false);
		assertTrue("a life lost", Phone.await(() -> Phone.n(Phone.game("lives")) == 2));
		assertTrue("level restarted", Phone.await(() -> Arrays.equals(Phone.head(), new int[] { 96, 192 })));
		Phone.freeze(true);
		Phone.setGame("lives", (byte) 1);
		Phone.set("GameScreen", "score", 30);
		Phone.setGame("totalScore", 400);
		// The head at 96,192 is followed by a loop of trailers, so its next step hits the train's
		// own body.
		Phone.train(96, 192, 112, 192, 112, 176, 96, 176, 80, 176);
		Phone.freeze(false);
		assertTrue("game over page", Phone.onScreen(7));
		assertEquals(0, Phone.n(Phone.game("lives")));
		Phone.press(Phone.FIRE);
		assertTrue(Phone.onScreen(6));
		// The 30 points of this level are added to the 400 total, giving 430.
		assertEquals("total score", 430, Phone.n(Phone.get("GameScreen", "score")));
		Phone.press(Phone.FIRE);
		assertTrue("back to the menu", Phone.await(() -> Phone.n(Phone.get("GameCanvas", "screenIndex")) == 0));
		assertEquals(430, Phone.n(Phone.get("GameMenu", "finalScore")));
	}
}
