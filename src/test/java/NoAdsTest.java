import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** No ads: with the ad server down the form shows Info, the Goto Game prompt and Goto Game, which starts the game */
public class NoAdsTest {
	@Test
	public void serverDownShowsThePromptThenTheGame() throws Exception {
		Phone.startServer();
		// Set before start, so the very first ad request fails.
		Phone.control("ads=down");
		Phone.start();
		Form form = Phone.loaderForm();
		assertTrue("Info, the prompt and Goto Game", Phone.await(() -> "Info".equals(form.getTitle()) && !Phone.commands(form).isEmpty()));
		assertEquals(Arrays.asList("Please press Goto Game to continue."), Phone.items(form));
		assertEquals(Arrays.asList("Goto Game"), Phone.commands(form));
		// Goto Game still leads to the sound question, page 13.
		Phone.choose("continueCommand");
		assertTrue("the game starts", Phone.onPage(13));
	}
}
