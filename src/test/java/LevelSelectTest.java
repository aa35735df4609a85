/*
 * Plays level 1 to its end, goes on into level 2's play, and picks the pause menu's second item to
 * reach the level choice (screen 1). It then checks two things: the choice keys stay within the
 * two levels reached and wrap, and the rendered list marks every level above 2 with one exact
 * pixel colour.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Level select: once level 2 is reached, a new game offers levels 1 and 2, the later ones locked */
public class LevelSelectTest {
	@Test
	public void newGameOffersTheLevelsReached() throws Exception {
		Phone.play();
		// 90 plus the 10 a coupled trailer scores meets level 1's target of 100, so the trailer
		// ahead ends the level on the scoreboard (screen 20).
		Phone.set("GameScreen", "score", 90);
		Phone.trailerAhead();
		assertTrue("level 1 done", Phone.onScreen(20));
		// The first fire leaves the scoreboard for level 2's intro, and the second starts play.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertTrue("level 2 played", Phone.onScreen(3));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("level choice", Phone.onScreen(1));
		int[] levels = new int[3];
		int[] keys = { Phone.UP, Phone.UP, Phone.DOWN };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			levels[i] = Phone.n(Phone.get("GameScreen", "level"));
		}
		// Each key's resulting level is stored, so the 1, 2, 1 shows wrapping between levels 1 and
		// 2 only.
		assertArrayEquals("only levels 1 and 2, wrapping", new int[] { 1, 2, 1 }, levels);
		Image shot = Image.createImage(240, 320);
		Phone.call(Phone.get("GameCanvas", "gameScreen"), "render", shot.getGraphics());
		for (int level = 1; level < 16; level++) {
			int[] pixel = new int[1];
			// Reads one pixel at x 77 and y 45 + 15 × level, so level 1 sits at y 60 and level 3
			// at y 90.
			shot.getRGB(pixel, 0, 1, 77, 45 + level * 15, 1, 1);
			// The alpha byte is masked off, and the colour must match exactly when level > 2 and
			// must not match otherwise.
			assertEquals("lock on level " + level, level > 2, (pixel[0] & 0xffffff) == 0x909090);
		}
	}
}
