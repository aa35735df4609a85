import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Start: the loader form downloads the ads with a running spinner, caches them, shows the start ad; Goto Game starts the game */
public class LoaderStartTest {
	@Test
	public void showsTheStartAdThenGoesToTheGame() throws Exception {
		Phone.startServer();
		try (ServerSocket gate = new ServerSocket(0)) {
			// the ad request is held at this gate until the spinner has been seen
			System.setProperty("http.proxyPort", Integer.toString(gate.getLocalPort()));
			Phone.start();
			// The download cannot finish while its request waits here, so the spinner must still
			// be on the form.
			try (Socket request = gate.accept()) {
				Form form = Phone.loaderForm();
				assertEquals("Loading Game", form.getTitle());
				Gauge spinner = (Gauge) form.get(0);
				assertEquals("Loading", spinner.getLabel());
				assertEquals(Gauge.INDEFINITE, spinner.getMaxValue());
				// For an indefinite gauge the value is its mode; CONTINUOUS_RUNNING means it
				// animates.
				assertEquals(Gauge.CONTINUOUS_RUNNING, spinner.getValue());
				answerFromStandIn(request);
			}
		} finally {
			// Restores the proxy for later tests in the same JVM.
			System.setProperty("http.proxyPort", Integer.toString(Phone.port));
		}
		Form form = Phone.loaderForm();
		// Once loaded, the ad image is the form's only item.
		assertTrue("start ad shown", Phone.await(() -> Phone.items(form).equals(Arrays.asList("image"))));
		assertEquals(Arrays.asList("Goto Game"), Phone.commands(form));
		// One table-of-contents store plus one store per ad.
		assertTrue("cached", Arrays.asList(RecordStore.listRecordStores()).containsAll(Arrays.asList("AdCacheTOC", "AdCache1")));
		Phone.choose("continueCommand");
		assertTrue("the game starts", Phone.onPage(13));
	}

	/** Answers the held request with the stand-in server's answer to the same path */
	private static void answerFromStandIn(Socket request) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
		// A request sent to a proxy carries the full URI in its request line; only its path and
		// query are kept.
		URI uri = URI.create(in.readLine().split(" ")[1]);
		while (!in.readLine().isEmpty()) {
			// headers
		}
		// Fetches the same path from the server directly, so that its bytes can be forwarded.
		byte[] body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Phone.port
				+ uri.getRawPath() + "?" + uri.getRawQuery())).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
		OutputStream out = request.getOutputStream();
		// The exact length and Connection: close let the game read the body to its end.
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
		out.write(body);
		out.flush();
	}
}
