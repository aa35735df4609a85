/*
 * Starts the game once for the class and brings it to the main menu. It tests GameMenu.parseScores
 * on a ~~-separated string of names and scores. It then points the proxy at a closed port, checks
 * that a Hall of Fame fetch and a high score submit both fail without freezing the menu, and
 * restores the port afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules under the score submit and the Hall of Fame: GameMenu.parseScores, and a fetch and a submit with the score service down */
public class ScoresRulesTest {
	@BeforeClass
	public static void mainMenu() throws Exception {
		Phone.start();
		Phone.toMainMenu();
	}

	@Test
	public void parseScoresFillsTheEntriesInOrderAndNullNullEmptiesThem() throws Exception {
		// Three name and score pairs fill the first three of the ten entries in order. The fourth
		// keeps its placeholders, empty and --.
		parse("ann~~500~~bob~~300~~cy~~100~~");
		assertEquals(Arrays.asList("ann", "bob", "cy", "empty"), Arrays.asList(names()).subList(0, 4));
		assertEquals(Arrays.asList("500", "300", "100", "--"), Arrays.asList(scores()).subList(0, 4));
		// null~~null resets all ten entries to empty and -- and still sets scoresLoaded.
		parse("null~~null");
		assertEquals(Collections.nCopies(10, "empty"), Arrays.asList(names()));
		assertEquals(Collections.nCopies(10, "--"), Arrays.asList(scores()));
		assertTrue("loaded", (Boolean) Phone.get("GameMenu", "scoresLoaded"));
	}

	@Test
	public void withTheServiceDownTheMenuStillAnswers() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		try {
			// Entry 5 opens the Hall of Fame (page 7), and the left soft key there starts a fetch.
			// The sleep lets the failing request end before BACK is pressed.
			Phone.select(5);
			assertTrue("hall of fame", Phone.onPage(7));
			Phone.press(Phone.LEFT_SOFT);
			Thread.sleep(1000);
			Phone.press(Phone.RIGHT_SOFT);
			assertTrue("BACK after a failed fetch", Phone.onPage(2));
			// A 2500 score with a one-letter name from '2' reaches the submit offer (page 12), and
			// the left soft key there submits.
			assertTrue("WANNACOMPET", Phone.newHighScore(2500, '2'));
			Phone.press(Phone.LEFT_SOFT);
			assertTrue("main menu after a failed submit", Phone.onPage(2));
			Thread.sleep(1000);
			// The menu must still move on a key press after the failed submit.
			int before = (Integer) Phone.get("GameMenu", "menuSelection");
			Phone.press(Phone.DOWN);
			assertNotEquals("the menu still moves", before, Phone.get("GameMenu", "menuSelection"));
		} finally {
			System.setProperty("http.proxyPort", Integer.toString(Phone.port));
		}
	}

	private static void parse(String scores) throws Exception {
		Phone.call(Phone.gameClass("GameMenu"), "parseScores", scores);
	}

	private static String[] names() throws Exception {
		return (String[]) Phone.get("GameMenu", "highNames");
	}

	private static String[] scores() throws Exception {
		return (String[]) Phone.get("GameMenu", "highScores");
	}
}
