import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The download's error paths: a body that breaks off inside a part, an answer without the menu-options part */
public class DownloadErrorTest {
	@Test
	public void partCutShortFailsTheDownload() throws Exception {
		failedDownload("ads=cut");
	}

	@Test
	public void missingMenuOptionsPartFailsTheDownload() throws Exception {
		failedDownload("ads=nomenu");
	}

	/** Starts with the stand-in in the given mode; the form must show Info, the prompt and Goto Game */
	private static void failedDownload(String mode) throws Exception {
		Phone.startServer();
		Phone.control(mode);
		Phone.start();
		Form form = Phone.loaderForm();
		// Waiting on the title and a command together keeps the asserts below from running before
		// Goto Game is added.
		assertTrue("Info, the prompt and Goto Game", Phone.await(() -> "Info".equals(form.getTitle()) && !Phone.commands(form).isEmpty()));
		assertEquals(Arrays.asList("Please press Goto Game to continue."), Phone.items(form));
		assertEquals(Arrays.asList("Goto Game"), Phone.commands(form));
	}
}
