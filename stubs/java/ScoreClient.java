import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the score service's client library (not to be had here): posts a score and
 * reads the score table over HTTP, in the stand-in server's plain format.
 */
public final class ScoreClient {
	public int resultCode;
	public String resultMessage;
	public String resultBody;
	public String[] names;
	public int[] scores;

	/**
	 * Posts app=appId&score=score to the service and keeps its answer
	 */
	public final void submitScore(String url, String appId, int score) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		try {
			byte[] body = ("app=" + appId + "&score=" + score).getBytes();
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", Integer.toString(body.length));
			OutputStream out = connection.openOutputStream();
			out.write(body);
			out.close();
			resultCode = connection.getResponseCode();
			resultMessage = connection.getResponseMessage();
			resultBody = read(connection);
		} finally {
			connection.close();
		}
	}

	/**
	 * Gets the table, one "name TAB score" line an entry, best first
	 */
	public final void fetchScores(String url, String appId) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url + "?app=" + appId);
		String body;
		try {
			body = read(connection);
		} finally {
			connection.close();
		}
		Vector lines = new Vector();
		int start = 0;
		for (int end; (end = body.indexOf('\n', start)) >= 0; start = end + 1) {
			lines.addElement(body.substring(start, end));
		}
		names = new String[lines.size()];
		scores = new int[lines.size()];
		for (int i = 0; i < names.length; i++) {
			String line = (String) lines.elementAt(i);
			names[i] = line.substring(0, line.indexOf('\t'));
			scores[i] = Integer.parseInt(line.substring(line.indexOf('\t') + 1).trim());
		}
	}

	// reads the answer's body, throwing when the answer is not 200
	private static String read(HttpConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
			throw new IOException("Score service answered " + connection.getResponseCode());
		}
		InputStream in = connection.openInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
