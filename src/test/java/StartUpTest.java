import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: the loader goes on to the publisher logo, the sound question, the intro and the main menu */
public class StartUpTest {
	@Test
	public void startsFromWrapperToTheMainMenu() throws Exception {
		Phone.start();
		// Leaves the loader without waiting for its download.
		Phone.choose("continueCommand");
		assertTrue("publisher logo", Phone.onPage(0));
		assertTrue("Play With Game Sounds?", Phone.onPage(13));
		// Answers the sound question; the intro follows either way.
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("intro", Phone.onPage(1));
		Phone.press(Phone.FIRE);
		assertTrue("main menu", Phone.onPage(2));
	}
}
