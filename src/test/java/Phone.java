import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test helper: the stand-in server started as the README starts it, and the real WRAPPER on
 * MicroEmulator's headless host, reached through the MIDlet's own class loader.
 */
final class Phone {
	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	private static Process server;
	static int port;

	/** Starts the stand-in server once a JVM, with the proxy setting pointing at it */
	static void startServer() throws Exception {
		if (server != null) {
			return;
		}
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder("java", "stubs/StandInServer.java", Integer.toString(port)).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		for (int i = 0; i < 100; i++) {
			try {
				control("ads=normal");
				return;
			} catch (Exception notYet) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("stand-in server did not start");
	}

	/** Posts a switch to the stand-in server's /control */
	static void control(String query) throws Exception {
		request("/control?" + query, "");
	}

	/** Asks the stand-in server directly (a POST when a form body is given) and returns its answer's body */
	static String request(String pathAndQuery, String form) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + pathAndQuery));
		if (form != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(form));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** Starts WRAPPER on the headless host and returns it */
	static MIDlet start() throws Exception {
		startServer();
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclasspath", new File("target/classes").getAbsolutePath(), "WRAPPER" });
		for (int i = 0; i < 100 && (midlet() == null || midlet() == before); i++) {
			Thread.sleep(100);
		}
		return midlet();
	}

	/** Starts WRAPPER and goes on past the start ad, the sound question (NO) and the intro to the main menu */
	static void toMainMenu() throws Exception {
		start();
		choose("continueCommand");
		onPage(13);
		press(RIGHT_SOFT);
		onPage(1);
		press(FIRE);
		if (!onPage(2)) {
			throw new IllegalStateException("no main menu");
		}
	}

	/** Moves the main menu's selection down to the item and fires it */
	static void select(int item) throws Exception {
		for (int i = 0; i < 8 && (Integer) get("GameMenu", "menuSelection") != item; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** A new high score as the game over gives it, then a one-letter name on the digit key and OK: the offer to submit */
	static boolean newHighScore(int score, int digitKey) throws Exception {
		call(get("GameCanvas", "menuScreen"), "checkHighScore", score);
		if (!onPage(11)) {
			return false;
		}
		press(digitKey);
		press(LEFT_SOFT);
		return onPage(12);
	}

	static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		return Display.getDisplay(midlet()).getCurrent();
	}

	/** Waits up to ten seconds for the condition */
	static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits until a screen of the given class is shown */
	static Displayable awaitScreen(String className) throws InterruptedException {
		await(() -> current() != null && current().getClass().getName().equals(className));
		return current();
	}

	/** Presses and releases a key on the game's canvas, a few frames apart */
	static void press(int keyCode) throws Exception {
		Canvas canvas = (Canvas) awaitScreen("GameCanvas");
		call(canvas, "keyPressed", keyCode);
		Thread.sleep(200);
		call(canvas, "keyReleased", keyCode);
		Thread.sleep(200);
	}

	static void call(Object target, String name, int arg) throws Exception {
		Method m = target.getClass().getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		m.invoke(target, arg);
	}

	/** Chooses the command of the loader form held in the named field */
	static void choose(String commandField) throws Exception {
		Form form = (Form) awaitScreen("LoaderForm");
		Command command = (Command) field(form.getClass(), commandField).get(form);
		((CommandListener) form).commandAction(command, form);
	}

	static Class<?> gameClass(String name) throws Exception {
		return midlet().getClass().getClassLoader().loadClass(name);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of a game class */
	static Object get(String className, String name) throws Exception {
		return field(gameClass(className), name).get(null);
	}

	static void set(String className, String name, Object value) throws Exception {
		field(gameClass(className), name).set(null, value);
	}

	/** The menu page shown */
	static int page() throws Exception {
		return (Integer) get("GameMenu", "pageId");
	}

	static boolean onPage(int pageId) throws InterruptedException {
		return await(() -> {
			try {
				return page() == pageId;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
