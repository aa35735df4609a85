/*
 * Drives the pause menu that the right soft key opens in play, taking RESUME, then MAIN MENU, then
 * resuming from the main menu's first entry, then NEW GAME. Last, it covers the canvas with
 * another screen and checks the game goes to screen 21 and the train stays still until fire.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Pause: right soft opens RESUME / NEW GAME / MAIN MENU, each doing what it says; hiding the canvas pauses, fire resumes */
public class PauseTest {
	@Test
	public void pauseMenuAndHidingTheCanvas() throws Exception {
		Phone.play();
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("pause menu", Phone.onScreen(4));
		Phone.press(Phone.FIRE);
		assertTrue("RESUME", Phone.onScreen(3));
		// Level 15 is set before leaving, so the later resume can be checked to keep that level
		// and its frame delay of 150.
		Phone.set("GameScreen", "level", 15);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Both must hold together: the canvas's screenIndex at 0 and the menu on page 2. A
		// screenIndex of 1 later marks the game drawn again.
		assertTrue("MAIN MENU", Phone.await(() -> Phone.n(Phone.get("GameCanvas", "screenIndex")) == 0 && Phone.page() == 2));
		// With a game left running, the menu's first entry reads RESUME, and the next fire takes
		// it.
		assertTrue("it offers to resume", Phone.await(() -> "RESUME".equals(((String[]) Phone.get("GameMenu", "menuItems"))[0])));
		Phone.press(Phone.FIRE);
		assertTrue("resumed from the menu", Phone.await(() -> Phone.n(Phone.get("GameCanvas", "screenIndex")) == 1));
		assertEquals("the bonus level goes on", 15, Phone.n(Phone.get("GameScreen", "level")));
		assertEquals("at its own speed", 150, Phone.n(Phone.get("GameCanvas", "frameDelay")));
		// Score and total are made nonzero so that NEW GAME can be seen to clear both, since their
		// sum must come back to 0.
		Phone.set("GameScreen", "level", 1);
		Phone.set("GameScreen", "score", 50);
		Phone.setGame("totalScore", 400);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue("NEW GAME: the level choice", Phone.onScreen(1));
		assertEquals(0, Phone.n(Phone.get("GameScreen", "score")) + Phone.n(Phone.game("totalScore")));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.onScreen(3));
		// The canvas is kept so it can be shown again after a plain Form covers it.
		Displayable canvas = Phone.current();
		Display.getDisplay(Phone.midlet()).setCurrent(new Form("call"));
		assertTrue("hidden: paused", Phone.onScreen(21));
		// The head's position is taken while paused. Half a second after the canvas returns it
		// must be unchanged, so showing the canvas alone does not resume play.
		int[] head = Phone.head();
		Display.getDisplay(Phone.midlet()).setCurrent(canvas);
		Thread.sleep(500);
		assertArrayEquals("the train stands", head, Phone.head());
		Phone.press(Phone.FIRE);
		assertTrue("fire resumes", Phone.onScreen(3));
	}
}
