/*
 * Stand-in for the outside services of Crazy Road Train: the hovr ad server (LoaderForm's download) and the
 * game's two score services (ScoreClient's /site/Scores/, WapsiteScoresLoader's wapsite). A plain stand-in for
 * tests and local play, not the real servers; scores are kept in memory only.
 * Start from the project root: java stubs/StandInServer.java <port> [ads folder, default stubs/ads]
 * and run the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> (proxied or direct requests).
 *
 *   GET  /ads?app=<id>                  the menu-options part, then every ad of the ads folder: a file X and
 *                                       X.properties beside it (key "type" = content type, others = headers)
 *   POST /site/Scores/                  form body app=<id>&score=<n>[&name=<name>]  ->  "OK <rank>"
 *   GET  /site/Scores/?app=<id>         one line "name<TAB>score" per entry, best first, at most 10
 *   GET  /wapsite/ShowScore.asp?top=<n> "name~~score~~" for the best n (at most 10) of all apps, "null~~null" when none
 *   POST /control?ads=normal|cut|nomenu|down   switches /ads: cut ends the body halfway through the last
 *                                       part's data, nomenu leaves out the menu-options part, down answers 500
 *   POST /control?scores=clear          forgets every posted score
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	/** A posted score */
	record Score(String app, String name, int score) {}

	private static File adsDir;
	private static volatile String adsMode = "normal";
	/** All posted scores, best first (equal scores in the order posted) */
	private static final List<Score> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		adsDir = new File(args.length > 1 ? args[1] : "stubs/ads");
		if (!adsDir.isDirectory()) {
			throw new IOException("No ads folder " + adsDir.getAbsolutePath() + " (start from the project root)");
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("StandInServer on 127.0.0.1:" + args[0] + ", ads from " + adsDir);
	}

	/** Answers one request, chosen by the path of its URI (absolute when proxied) */
	private static void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		System.out.println(method + " " + ex.getRequestURI());
		try {
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			if (path.equals("/ads")) {
				if (adsMode.equals("down")) {
					send(ex, 500, "ERROR ads server down");
				} else {
					send(ex, 200, "application/octet-stream", adsBody());
				}
			} else if (path.startsWith("/site/Scores") && method.equals("POST")) {
				Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
				String name = form.getOrDefault("name", "").replaceAll("[~\\t\\r\\n]", " ").trim();
				int score = toInt(form.get("score"), Integer.MIN_VALUE);
				if (form.get("app") == null || score == Integer.MIN_VALUE) {
					send(ex, 400, "ERROR needs app and score");
				} else {
					send(ex, 200, "OK " + addScore(form.get("app"), name.isEmpty() ? "anonymous" : name, score));
				}
			} else if (path.startsWith("/site/Scores")) {
				send(ex, 200, list(query.getOrDefault("app", ""), 10, "\t", "\n"));
			} else if (path.equals("/wapsite/ShowScore.asp")) {
				String body = list(null, Math.max(1, Math.min(10, toInt(query.get("top"), 10))), "~~", "~~");
				send(ex, 200, body.isEmpty() ? "null~~null" : body);
			} else if (path.equals("/control") && method.equals("POST")) {
				adsMode = query.getOrDefault("ads", adsMode);
				if ("clear".equals(query.get("scores"))) {
					synchronized (StandInServer.class) {
						scores.clear();
					}
				}
				send(ex, 200, "OK ads=" + adsMode);
			} else {
				send(ex, 404, "ERROR not found: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "ERROR " + e);
		} finally {
			ex.close();
		}
	}

	/** The /ads body: the menu-options part (unless nomenu), then the ads of the folder in name order */
	private static byte[] adsBody() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int cutAt = -1;
		if (!adsMode.equals("nomenu")) {
			ByteArrayOutputStream menu = new ByteArrayOutputStream();
			new DataOutputStream(menu).writeUTF("Crazy Road Train");
			cutAt = writePart(out, Map.of("Interval", "3600", "ConcurrentAds", "1", "MaxReports", "10",
					"ShowAdsImmediately", "true"), "application/vnd.hovr.menu+options", menu.toByteArray());
		}
		File[] files = adsDir.listFiles(f -> f.isFile() && !f.getName().endsWith(".properties") && !f.getName().startsWith("."));
		Arrays.sort(files);
		for (File f : files) {
			Properties headers = new Properties();
			try (InputStream in = new FileInputStream(f.getPath() + ".properties")) {
				headers.load(in);
			}
			String type = (String) headers.remove("type");
			cutAt = writePart(out, headers, type, Files.readAllBytes(f.toPath()));
		}
		byte[] body = bytes.toByteArray();
		return adsMode.equals("cut") && cutAt >= 0 ? Arrays.copyOf(body, cutAt) : body;
	}

	/** Writes one part; returns the offset halfway through its data (where "cut" ends the body) */
	private static int writePart(DataOutputStream out, Map<?, ?> headers, String type, byte[] data) throws IOException {
		for (Map.Entry<?, ?> h : headers.entrySet()) {
			out.writeUTF(h.getKey().toString());
			out.writeUTF(h.getValue().toString());
		}
		out.writeUTF("");
		out.writeUTF(type);
		out.writeLong(data.length);
		int half = out.size() + data.length / 2;
		out.write(data);
		return half;
	}

	/** Adds a score; returns its rank among the scores of its app (1 = best) */
	private static synchronized int addScore(String app, String name, int score) {
		int i = 0, rank = 1;
		for (; i < scores.size() && scores.get(i).score() >= score; i++) {
			if (scores.get(i).app().equals(app)) {
				rank++;
			}
		}
		scores.add(i, new Score(app, name, score));
		return rank;
	}

	/** The best max scores of the app (of all apps when null), each written as name, sep, score, end */
	private static synchronized String list(String app, int max, String sep, String end) {
		StringBuilder text = new StringBuilder();
		int n = 0;
		for (Score s : scores) {
			if (n < max && (app == null || app.equals(s.app()))) {
				text.append(s.name()).append(sep).append(s.score()).append(end);
				n++;
			}
		}
		return text.toString();
	}

	/** Decodes a query string or form body: name=value pairs joined by & */
	private static Map<String, String> parseForm(String s) {
		Map<String, String> map = new HashMap<>();
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return map;
	}

	/** The number in s, or def when s is not one */
	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", text.getBytes(UTF_8));
	}

	/** Sends the answer with its Content-Length (and no body when empty: length 0 would mean chunked) */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}
}
