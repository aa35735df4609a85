/*
 * Moves the main menu selection over its entries 0 to 7 with the arrows and the 2 and 8 keys,
 * checking both ends wrap. It opens three pages with fire, and each one must return to page 2 on
 * the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main menu: up/down and 2/8 move the selection and wrap; fire opens Instructions, Controls and About; BACK returns */
public class MainMenuTest {
	@Test
	public void movesWrapsOpensAndReturns() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.UP);
		assertEquals("up from START wraps to EXIT", 7, selection());
		// '2' acts as UP, moving the selection from 7 to 6, which fire then opens as About (page
		// 8).
		Phone.press('2');
		assertEquals(6, selection());
		open(8, "About");
		Phone.press(Phone.DOWN);
		// After About, DOWN takes the selection from 6 to 7, and '8' then wraps it to 0.
		Phone.press('8');
		assertEquals("down from EXIT wraps to START", 0, selection());
		Phone.press(Phone.DOWN);
		open(3, "Instructions");
		Phone.press(Phone.DOWN);
		open(4, "Controls");
	}

	private static int selection() throws Exception {
		return (Integer) Phone.get("GameMenu", "menuSelection");
	}

	private static void open(int page, String name) throws Exception {
		Phone.press(Phone.FIRE);
		assertTrue(name, Phone.onPage(page));
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("BACK from " + name, Phone.onPage(2));
	}
}
