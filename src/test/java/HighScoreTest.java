import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** High score: a total above an entry opens the name entry; OK puts name and score in TOP SCORE, kept after EXIT and a new start; CANCEL changes nothing */
public class HighScoreTest {
	@Test
	public void nameEntryPutsTheScoreInTheTable() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		gameOver(1400);
		// One key, then CANCEL: the default table must stay as it was.
		Phone.press('2');
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("CANCEL", Phone.onPage(2));
		assertTable(new String[] { "RACER", "DRIVER", "ROOKIE", "TRUCKER", "ROADIE" }, new int[] { 2000, 1500, 1300, 1200, 1000 });
		gameOver(1400);
		// 22, 666, 22 type "bob". CLEAR drops the last b, 22 types it again, and 3 and 444 give d
		// and i: "bobdi".
		type("2266622");
		Phone.press(Phone.CLEAR);
		type("22"); // right after the clear: a new letter, not the one before changed
		type("3444"); // the fifth letter changes on its key as the others do
		Phone.press(Phone.LEFT_SOFT);
		assertTrue("offer to submit", Phone.onPage(12));
		// RIGHT_SOFT declines the offer to submit.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.onPage(2));
		// 1400 goes between 1500 and 1300, and the lowest, 1000, drops off.
		String[] names = { "RACER", "DRIVER", "bobdi", "ROOKIE", "TRUCKER" };
		int[] scores = { 2000, 1500, 1400, 1300, 1200 };
		// Four downs from START open TOP SCORE, page 6.
		select(4, 6);
		assertTable(names, scores);
		Phone.press(Phone.RIGHT_SOFT);
		// The selection is still on 4, so three downs reach EXIT. YES then leaves, and toMainMenu
		// comes back through the loader; the table must survive that.
		select(3, 9);
		Phone.press(Phone.LEFT_SOFT);
		Phone.toMainMenu();
		assertTable(names, scores);
	}

	/** What the game-over page's fire does with the total */
	private static void gameOver(int score) throws Exception {
		Phone.call(Phone.get("GameCanvas", "menuScreen"), "checkHighScore", score);
		assertTrue("name entry", Phone.onPage(11));
	}

	private static void type(String keys) throws Exception {
		for (char key : keys.toCharArray()) {
			Phone.press(key);
		}
	}

	private static void select(int downs, int page) throws Exception {
		for (int i = 0; i < downs; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertTrue("page " + page, Phone.onPage(page));
	}

	private static void assertTable(String[] names, int[] scores) throws Exception {
		Object table = Phone.get("GameMenu", "scoreTable");
		assertArrayEquals(names, (String[]) Phone.field(table.getClass(), "names").get(table));
		assertArrayEquals(scores, (int[]) Phone.field(table.getClass(), "scores").get(table));
	}
}
