/*
 * Background thread that fetches a score table as text over HTTP and passes it to
 * GameMenu.parseScores. Any failure, including a status other than 200, instead clears GameMenu's
 * three score flags. The connection and stream are kept in static fields and are closed and nulled
 * in the finally block.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class WapsiteScoresLoader extends Thread {
	private int timeoutSeconds = 0;
	static HttpConnection connection;
	static InputStream inputStream;

	public final void run() {
		try {
			connection = (HttpConnection) Connector.open("http://203.0.113.10/wapsite/ShowScore.asp?game=CrazyRoadTrain&series=60&top=10");
			inputStream = connection.openInputStream();
			connection.getType();
			// getLength returns -1 when the server sends no length, which selects the byte-by-byte
			// loop below.
			int length = (int) connection.getLength();
			int responseCode;
			if ((responseCode = connection.getResponseCode()) != 200) {
				throw new Exception("Cannot connect ... " + responseCode);
			}
			String answer = "";
			if (length > 0) {
				byte[] bytes = new byte[length];
				new DataInputStream(inputStream).readFully(bytes);
				for (int i = 0; i < bytes.length; i++) {
					// Each byte becomes one char through & 0xFF, so the text is read as Latin-1
					// and multi-byte UTF-8 characters are not decoded.
					answer = answer + (char) (bytes[i] & 0xFF);
				}
			} else {
				int read;
				while ((read = inputStream.read()) != -1) {
					answer = answer + (char) read;
				}
			}
			if (answer != null) {
				GameMenu.parseScores(answer);
			}
		} catch (Exception e) {
			GameMenu.scoreFetching = false;
			GameMenu.scoreRequestSent = false;
			GameMenu.scoresLoaded = false;
		} finally {
			// Errors while closing are ignored so that both fields are still cleared where
			// possible.
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception e2) {
			}
		}
	}
}
