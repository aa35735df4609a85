/*
 * Plays level 1 from START. It checks the intro's target of 100, the train moving up by itself,
 * and the Sprite.mode heading each key sets. It also checks that one coupled trailer adds 10
 * points and one segment, and that reaching the target leads through the scoreboard to level 2's
 * intro with a target of 200.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play: START, the level intro, the train running and steered, a trailer coupled, the level end and the next intro */
public class PlayTest {
	@Test
	public void playsTheFirstLevelToTheNextIntro() throws Exception {
		assertTrue("level intro", Phone.intro());
		assertEquals(1, Phone.n(Phone.get("GameScreen", "level")));
		assertEquals(100, Phone.n(Phone.game("target")));
		Phone.press(Phone.FIRE);
		assertTrue("play", Phone.onScreen(3));
		// Play starts with the head at y 192 or below, so a smaller y shows the train has moved up
		// on its own.
		assertTrue("the train runs up", Phone.await(() -> Phone.head()[1] < 192));
		int[] keys = { Phone.RIGHT, Phone.UP, Phone.LEFT, Phone.DOWN, '6', '2', '4', '8', '9', '7', '1', '3' };
		// Modes pair with keys by index. They match trailerAhead's offsets: 1 is x+16, 3 is x−16,
		// 2 is y+16 and 0 is y−16. The digits 6, 2, 4, 8 act as the arrows, and 9, 7, 1, 3 give 1,
		// 2, 3, 0 in turn.
		int[] modes = { 1, 0, 3, 2, 1, 0, 3, 2, 1, 2, 3, 0 };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals("heading after key " + keys[i], modes[i], Phone.n(Phone.get("Sprite", "mode")));
		}
		// The score is reset so that the trailer's points read as exactly 10.
		Phone.set("GameScreen", "score", 0);
		int length = train();
		Phone.trailerAhead();
		assertTrue("trailer scores 10", Phone.await(() -> Phone.n(Phone.get("GameScreen", "score")) == 10));
		assertEquals("one more trailer coupled", length + 1, train());
		// 90 plus the next trailer's 10 reaches the target of 100 and ends the level.
		Phone.set("GameScreen", "score", 90);
		Phone.trailerAhead();
		assertTrue("scoreboard", Phone.onScreen(20));
		assertEquals(2, Phone.n(Phone.get("GameScreen", "level")));
		Phone.press(Phone.FIRE);
		assertTrue("next level's intro", Phone.onScreen(2));
		assertEquals(200, Phone.n(Phone.game("target")));
	}

	private static int train() throws Exception {
		return ((java.util.Vector<?>) Phone.game("trainSegments")).size();
	}
}
