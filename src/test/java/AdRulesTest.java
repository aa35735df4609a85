/*
 * Runs the game against a real download, then checks the ad cache by reading and writing its
 * record stores directly through reflective calls. The class setup waits until the loader form
 * shows one image. The tests reuse that state and the AdCacheTOC store. writeAd and writeToc lay
 * out records the way the cache does, so each test can set up ads with chosen placements, play
 * counts, transaction ids and expiry times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cache's rules after a real download: placement, plays, expiry, ConcurrentAds, the TOC log, ads kept in memory */
public class AdRulesTest {
	private static MIDlet midlet;
	private static Class<?> adCache;

	@BeforeClass
	public static void downloadAndShowTheStartAd() throws Throwable {
		midlet = Phone.start();
		adCache = Phone.gameClass("AdCache");
		Form form = Phone.loaderForm();
		// The start screen is ready once its only item is the downloaded image ad.
		assertTrue(Phone.await(() -> Phone.items(form).equals(Arrays.asList("image"))));
	}

	@Test
	public void startAdsStayInMemoryUntilThePlayerGoesOn() throws Throwable {
		// TOC record 4 holds one byte per listed ad id, here ids 1 and 2.
		assertEquals("[1, 2]", Arrays.toString(readToc(4).getBytes()));
		// Log entries take the form letter=id@digits, separated by spaces.
		assertTrue("first play logs the first id", readToc(5).matches("a=st1@\\d+( .*)?"));
		DataInputStream menu = (DataInputStream) Phone.call(adCache, "readTocStream");
		assertEquals("Crazy Road Train", menu.readUTF());
		assertTrue("end ad saved", stores().contains("AdCache1"));
		assertFalse("start ad kept in memory", stores().contains("AdCache2"));
		Phone.choose("continueCommand");
		// The start ad's store exists only after Goto Game, so until then it lived in memory only.
		RecordStore store = RecordStore.openRecordStore("AdCache2", false);
		assertEquals("st", Phone.call(adCache, "readStringRecord", store, 3, null));
		assertEquals("one play used", "2", Phone.call(adCache, "readStringRecord", store, 4, null));
		store.closeRecordStore();
	}

	@Test
	public void placementPlaysAndExpiryChooseTheAdsShown() throws Throwable {
		writeAd(11, "st", "5", "s1,s2,s3,s4,s5", "4102444800000", "S");
		writeAd(12, "en", "5", "e1,e2,e3,e4,e5", "4102444800000", "E");
		writeAd(13, "mx", "1", "m1", "4102444800000", "M");
		writeAd(14, "ot", "5", "x1", "1000", "expired");
		writeAd(15, "ot", "0", "z1", "4102444800000", "no plays");
		writeToc(new byte[] { 11, 12, 13, 14, 15 }, "9");
		// Start shows the start and mixed ads. The ad with expiry 1000 and the one with zero plays
		// are left out, and the end ad is kept back for the end.
		assertEquals(Arrays.asList("S", "M"), show(true));
		assertTrue(readToc(5).matches(".*a=s1@\\d+ a=m1@\\d+"));
		assertEquals(Arrays.asList("E"), show(false));
		assertEquals(Arrays.asList("S"), show(true));
		// Showing the start ad again logs s2, the next id from its comma-separated list.
		assertTrue("next transaction id", readToc(5).matches(".*a=e1@\\d+ a=s2@\\d+"));
		writeAd(16, "en", "5", "e6", "4102444800000", "end only");
		writeToc(new byte[] { 16 }, "9");
		assertEquals("no start ad", Arrays.asList(), show(true));
		assertEquals("the end ad is kept for the end", Arrays.asList("end only"), show(false));
	}

	@Test
	public void concurrentAdsPicksThatManyDifferentAds() throws Throwable {
		for (int id = 21; id <= 23; id++) {
			writeAd(id, "ot", "9", "t" + id, "4102444800000", "ad" + id);
		}
		writeToc(new byte[] { 21, 22, 23 }, "2");
		for (int i = 0; i < 10; i++) {
			// Even and odd passes alternate start and end; "ot" ads appear at both, and each pass
			// must show exactly 2 distinct ads.
			List<String> shown = show(i % 2 == 0);
			assertEquals(shown.toString(), 2, new HashSet<>(shown).size());
		}
	}

	@Test
	public void tocRecordsAndLogAreWrittenAndRead() throws Throwable {
		assertFalse("no TOC entries yet", (Boolean) Phone.call(adCache, "hasCachedAds"));
		// writeToc refuses when the message is null.
		assertFalse((Boolean) Phone.call(adCache, "writeToc", "Title", null, "9"));
		assertTrue((Boolean) Phone.call(adCache, "writeToc", "Title", "Message", "9"));
		// The entries come back as title, ConcurrentAds value, then message.
		assertEquals(Arrays.asList("Title", "9", "Message"), Arrays.asList((String[]) Phone.call(adCache, "readTocEntries")));
		assertTrue((Boolean) Phone.call(adCache, "hasCachedAds"));
		String log = readToc(5);
		// A null id adds nothing, so only the c=x9 entry may follow the earlier log.
		Phone.call(adCache, "appendTocEntry", 'c', null);
		Phone.call(adCache, "appendTocEntry", 'c', "x9");
		assertTrue(readToc(5).matches(java.util.regex.Pattern.quote(log) + " c=x9@\\d+"));
	}

	@Test
	public void refusedNetworkShowsTheNetworkPrompt() throws Throwable {
		Form form = newForm();
		// A SecurityException reported to the cache replaces the form's items with the network
		// prompt and leaves only Goto Game.
		Phone.call(Phone.field(form.getClass(), "adCache").get(form), "onFailure", new SecurityException());
		assertEquals(Arrays.asList("Please allow network access."), Phone.items(form));
		assertEquals(Arrays.asList("Goto Game"), Phone.commands(form));
	}

	private static Form newForm() throws Throwable {
		return (Form) Phone.call(Phone.gameClass("LoaderForm"), "new", midlet);
	}

	/** The texts a new loader form shows of the cached ads, at the start or at the end */
	private static List<String> show(boolean start) throws Throwable {
		Form form = newForm();
		// Each call uses a new form, so the items listed come from this load alone.
		Phone.call(Phone.field(form.getClass(), "adCache").get(form), "loadCachedAds", form, start);
		return Phone.items(form);
	}

	private static List<String> stores() {
		return Arrays.asList(RecordStore.listRecordStores());
	}

	private static String readToc(int record) throws Throwable {
		RecordStore store = RecordStore.openRecordStore("AdCacheTOC", false);
		try {
			return (String) Phone.call(adCache, "readStringRecord", store, record, null);
		} finally {
			store.closeRecordStore();
		}
	}

	/** Lists the ads to show and sets ConcurrentAds, as storeAds does */
	private static void writeToc(byte[] ids, String concurrentAds) throws Throwable {
		RecordStore store = RecordStore.openRecordStore("AdCacheTOC", true);
		Phone.call(adCache, "writeRecord", store, 4, ids);
		Phone.call(adCache, "writeStringRecord", store, 8, concurrentAds);
		store.closeRecordStore();
	}

	/** Writes a text ad's records as RecordSaveThread does */
	private static void writeAd(int id, String placement, String plays, String ids, String expiry, String text) throws Throwable {
		// The type does not start with "image", so the ad is shown as text.
		String type = "application/vnd.hovr.binary+xhtml";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Record 7 copies a downloaded part: the signature, an empty key ending the headers, the
		// type, the size and the ASCII text, whose length in chars equals its length in bytes.
		out.writeBytes("hovr");
		out.writeUTF("");
		out.writeUTF(type);
		out.writeLong(text.length());
		out.writeBytes(text);
		RecordStore store = RecordStore.openRecordStore("AdCache" + id, true);
		// Records 1–6 hold the app id, transaction ids, placement, plays left, expiry and type.
		String[] records = { "YOUR_APP_ID", ids, placement, plays, expiry, type };
		for (int i = 0; i < records.length; i++) {
			Phone.call(adCache, "writeStringRecord", store, i + 1, records[i]);
		}
		Phone.call(adCache, "writeRecord", store, 7, bytes.toByteArray());
		store.closeRecordStore();
	}
}
