/*
 * Opens HALL OF FAME and checks that the table from the score service, or from the wapsite when
 * the service stays silent, is shown best first, and that BACK returns to the menu. Class setup
 * clears the test server's scores and posts three entries. Each silent-service test points the
 * HTTP proxy at a local socket that accepts connections and answers only what the test writes,
 * then restores the proxy port in a finally block.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Hall of Fame: OK loads the service's table best first (the wapsite's when the service is silent); BACK returns */
public class HallOfFameTest {
	private static final int HALL_OF_FAME = 5;

	@BeforeClass
	public static void mainMenuAndThreeScores() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.control("scores=clear");
		// Posted in no particular order, so the page must sort them: bob 500, ann 300, cy 100.
		for (String entry : new String[] { "ann&score=300", "bob&score=500", "cy&score=100" }) {
			Phone.request("/site/Scores/", "app=YOUR_APP_ID&name=" + entry);
		}
	}

	@Test
	public void okShowsTheTableBestFirstAndBackReturns() throws Exception {
		open();
		Phone.press(Phone.LEFT_SOFT);
		assertTrue("bob 500, ann 300, cy 100", Phone.await(HallOfFameTest::shown));
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue("main menu", Phone.onPage(2));
	}

	@Test
	public void wapsiteFillsTheTableWhenTheServiceIsSilent() throws Exception {
		open();
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(5000);
			System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
			// Only the key press is sent while the proxy points at the silent socket. The proxy is
			// switched back before the release, so the wapsite request reaches the test server.
			Phone.call(Phone.current(), "keyPressed", Phone.LEFT_SOFT);
			try (Socket held = silent.accept()) {
				System.setProperty("http.proxyPort", Integer.toString(Phone.port));
				Phone.call(Phone.current(), "keyReleased", Phone.LEFT_SOFT);
				assertTrue("bob 500, ann 300, cy 100 from the wapsite", Phone.await(HallOfFameTest::shown));
				Phone.press(Phone.RIGHT_SOFT);
				assertTrue("main menu", Phone.onPage(2));
			}
		} finally {
			System.setProperty("http.proxyPort", Integer.toString(Phone.port));
		}
	}

	@Test
	public void wapsiteAnswerOfKnownLengthArrivingInTwoPartsIsReadWhole() throws Exception {
		open();
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(5000);
			System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
			Phone.press(Phone.LEFT_SOFT);
			// Both requests reach the silent socket; the first, to the score service, is held open
			// unanswered.
			try (Socket scores = silent.accept(); Socket wapsite = silent.accept()) {
				OutputStream out = wapsite.getOutputStream();
				// Content-Length 29 covers both writes: 10 bytes here and 19 in the second, with
				// entries separated by "~~".
				out.write("HTTP/1.0 200 OK\r\nContent-Length: 29\r\n\r\nbob~~500~~".getBytes("US-ASCII"));
				out.flush();
				// The pause makes the body arrive in two reads, so the whole 29 bytes must be
				// collected before parsing.
				Thread.sleep(500);
				out.write("ann~~300~~cy~~100~~".getBytes("US-ASCII"));
				out.flush();
				assertTrue("bob 500, ann 300, cy 100 from both parts", Phone.await(HallOfFameTest::shown));
				Phone.press(Phone.RIGHT_SOFT);
				assertTrue("main menu", Phone.onPage(2));
			}
		} finally {
			System.setProperty("http.proxyPort", Integer.toString(Phone.port));
		}
	}

	@Test
	public void backClosesTheWapsiteConnectionStillAwaitingItsAnswer() throws Exception {
		open();
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(5000);
			System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
			Phone.press(Phone.LEFT_SOFT);
			try (Socket scores = silent.accept(); Socket wapsite = silent.accept()) {
				Phone.press(Phone.RIGHT_SOFT);
				assertTrue("main menu", Phone.onPage(2));
				wapsite.setSoTimeout(5000);
				// Reading to -1 proves the game closed the unanswered wapsite connection after
				// BACK.
				while (wapsite.getInputStream().read() != -1) {
					// the request, then the end of the stream once the game closes the connection
				}
				assertNull(Phone.get("WapsiteScoresLoader", "connection"));
			}
		} finally {
			System.setProperty("http.proxyPort", Integer.toString(Phone.port));
		}
	}

	/** Empties the game's table and opens HALL OF FAME */
	private static void open() throws Exception {
		// Filling the names with "empty" lets shown() tell loaded entries from old ones.
		Arrays.fill((String[]) Phone.get("GameMenu", "highNames"), "empty");
		Phone.select(HALL_OF_FAME);
		assertTrue("hall of fame", Phone.onPage(7));
	}

	/** The page shows the three entries, best first */
	private static boolean shown() {
		try {
			// The fourth name must stay "empty", so exactly three entries were loaded.
			return (Boolean) Phone.get("GameMenu", "scoresLoaded") && (Boolean) Phone.get("GameMenu", "scoreFetching")
					&& Arrays.asList((String[]) Phone.get("GameMenu", "highNames")).subList(0, 4).equals(Arrays.asList("bob", "ann", "cy", "empty"))
					&& Arrays.asList((String[]) Phone.get("GameMenu", "highScores")).subList(0, 3).equals(Arrays.asList("500", "300", "100"));
		} catch (Exception e) {
			return false;
		}
	}
}
