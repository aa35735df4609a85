import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** L2/L4 The download's error paths: a body that breaks off inside a part, an answer without the menu-options part */
public class DownloadErrorTest {
	@Test
	public void partCutShortFailsTheDownload() throws Exception {
		assertTrue(failedDownload("ads=cut").endsWith("Ad cut short"));
	}

	@Test
	public void missingMenuOptionsPartFailsTheDownload() throws Exception {
		assertTrue(failedDownload("ads=nomenu").startsWith("Error encountered caching ads."));
	}

	/** Starts with the stand-in in the given mode; checks the Info prompt and returns the error alert's message */
	private static String failedDownload(String mode) throws Exception {
		Phone.startServer();
		Phone.control(mode);
		Phone.start();
		Form form = Phone.loaderForm();
		assertTrue("Info", Phone.await(() -> "Info".equals(form.getTitle())));
		assertEquals(Arrays.asList("Please press Goto Game to continue."), Phone.items(form));
		assertEquals(Arrays.asList("Goto Game"), Phone.commands(form));
		assertTrue("error alert", Phone.await(() -> Phone.current() instanceof Alert));
		Alert alert = (Alert) Phone.current();
		assertEquals("Error", alert.getTitle());
		return alert.getString();
	}
}
