/*
 * Plays the game to the end and checks the launch screen: Exit ends the MIDlet, and Goto Game goes
 * back to the game until the end ad has been shown three times. After that, quitting ends the
 * MIDlet without showing the form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** After the game: the launch screen shows the end ad with Goto Game and Exit, until no end ad has plays left */
public class AfterGameTest {
	@Test
	public void exitOnTheEndAdEndsTheMidlet() throws Exception {
		MIDlet midlet = Phone.start();
		Phone.choose("continueCommand");
		Phone.quitFromMenu();
		Form form = Phone.loaderForm();
		assertEquals(Arrays.asList("Thanks for playing Crazy Road Train!"), Phone.items(form));
		assertEquals(Arrays.asList("Goto Game", "Exit"), Phone.commands(form));
		Phone.choose("exitCommand");
		assertTrue("MIDlet ended", Phone.ended(midlet));
	}

	@Test
	public void gotoGameGoesBackUntilNoEndAdHasPlaysLeft() throws Exception {
		MIDlet midlet = Phone.start();
		Phone.choose("continueCommand");
		Phone.quitFromMenu();
		// The loop runs twice. Together with the first quit, the end ad is shown on three quits,
		// and the fourth quit ends the MIDlet.
		for (int shown = 1; shown < 3; shown++) {
			Phone.choose("continueCommand");
			Phone.quitFromMenu();
			assertEquals(Arrays.asList("Thanks for playing Crazy Road Train!"), Phone.items(Phone.loaderForm()));
		}
		Phone.choose("continueCommand");
		Phone.quitFromMenu();
		assertTrue("MIDlet ended", Phone.ended(midlet));
	}
}
