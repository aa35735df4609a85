/*
 * Walks the exit dialog from the main menu: NO returns to the menu, and YES leaves for the loader
 * form after saving the level reached, which a new score table then reads back from the same
 * store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit: EXIT asks to confirm; NO returns to the menu; YES saves the level reached and leaves for the loader */
public class ExitTest {
	@Test
	public void noStaysYesSavesTheLevelAndLeaves() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		exit();
		// The right soft key answers NO.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("NO returns to the menu", Phone.onPage(2));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue("level intro", Phone.awaitValue("GameScreen", "screen", 2));
		Phone.set("GameScreen", "level", 3);
		// Screen 6 is the score page; FIRE there ends the game at level 3 and returns to the menu.
		Phone.call(Phone.get("GameCanvas", "gameScreen"), "setScreen", 6);
		Phone.press(Phone.FIRE);
		assertTrue("game over at level 3, back in the menu", Phone.onPage(2));
		exit();
		Phone.press(Phone.LEFT_SOFT);
		assertEquals("LoaderForm", Phone.awaitScreen("LoaderForm").getClass().getName());
		// Empty defaults mean every value checked afterwards must come from the stored record.
		Object table = Phone.gameClass("ScoreTable").getConstructor(String.class, String[].class, int[].class)
				.newInstance("Template", new String[0], new int[0]);
		Phone.call(table, "load");
		assertEquals("level saved", 3, Phone.field(table.getClass(), "savedLevel").get(table));
	}

	private static void exit() throws Exception {
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue("Do you really want to get off...?", Phone.onPage(9));
	}
}
