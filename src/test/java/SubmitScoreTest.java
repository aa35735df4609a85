import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Submit: OK on the WANNACOMPET page sends the new high score to the score service; CANCEL sends nothing */
public class SubmitScoreTest {
	@Test
	public void okSendsTheNewHighScoreAndCancelSendsNothing() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		// Empties the service so kept() has exactly one line to compare.
		Phone.control("scores=clear");
		assertTrue("WANNACOMPET", Phone.newHighScore(2500, '2'));
		Phone.press(Phone.LEFT_SOFT);
		assertTrue("main menu", Phone.onPage(2));
		// Polled, because the post may reach the service after the menu is back. "anonymous"
		// because only app and score are posted.
		assertTrue("the service keeps 2500", Phone.await(() -> kept().equals("anonymous\t2500\n")));
		assertTrue("WANNACOMPET", Phone.newHighScore(2600, '3'));
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("main menu", Phone.onPage(2));
		// Leaves time for a wrongly sent score to arrive before the check.
		Thread.sleep(1000);
		assertEquals("CANCEL sends nothing", "anonymous\t2500\n", kept());
	}

	/** The scores the stand-in service keeps for the game */
	private static String kept() {
		try {
			return Phone.request("/site/Scores/?app=YOUR_APP_ID", null);
		} catch (Exception e) {
			// Returns the error text so the comparison fails instead of the poll throwing.
			return e.toString();
		}
	}
}
