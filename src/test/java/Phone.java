import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;

/**
 * Test helper: the stand-in server started as the README starts it, and the real WRAPPER on
 * MicroEmulator's headless host, reached through the MIDlet's own class loader.
 */
final class Phone {
	/**
	 * Negative codes for the soft, clear and arrow keys. Digit keys are pressed by their char
	 * codes, e.g. '2' is 50.
	 */
	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	/**
	 * One server process per JVM, shared by every test class.
	 */
	private static Process server;
	static int port;

	/** Starts the stand-in server once a JVM, with the proxy setting pointing at it */
	static void startServer() throws Exception {
		if (server != null) {
			return;
		}
		// Port 0 picks a free port. The socket is closed again so the server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Runs as a single-file source program; inheritIO puts its output in the test log.
		server = new ProcessBuilder("java", "stubs/StandInServer.java", Integer.toString(port)).inheritIO().start();
		// Killed when the JVM exits, since no test stops it.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// The game's HTTP goes through this proxy, so requests for any host reach the server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		// Polls for up to 60 s (300 × 200 ms) until /control answers; the first answer also resets
		// the ads to normal.
		for (int i = 0; i < 300; i++) {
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
		// The empty body makes this a POST.
		request("/control?" + query, "");
	}

	/** Asks the stand-in server directly (a POST when a form body is given) and returns its answer's body */
	static String request(String pathAndQuery, String form) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + pathAndQuery));
		// A null form gives a GET.
		if (form != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(form));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** Starts WRAPPER on the headless host and returns it */
	static MIDlet start() throws Exception {
		startServer();
		// Kept so that the wait below notices the new MIDlet and not one still registered from an
		// earlier start.
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		// --rms memory keeps record stores in memory instead of on disk.
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclasspath", new File("target/classes").getAbsolutePath(), "WRAPPER" });
		// Up to 10 s.
		for (int i = 0; i < 100 && (midlet() == null || midlet() == before); i++) {
			Thread.sleep(100);
		}
		return midlet();
	}

	/** Moves the main menu's selection down to the item and fires it */
	static void select(int item) throws Exception {
		// At most 8 downs, one full turn of the menu.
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

	/** Waits up to fifteen seconds for the condition */
	static boolean await(Check condition) throws InterruptedException {
		// 300 × 50 ms. An exception, such as a field not yet set, counts as not yet.
		for (int i = 0; i < 300; i++) {
			try {
				if (condition.holds()) {
					return true;
				}
			} catch (Exception notYet) {
				// not yet readable
			}
			Thread.sleep(50);
		}
		return false;
	}

	interface Check {
		boolean holds() throws Exception;
	}

	/** Waits until a screen of the given class is shown */
	static Displayable awaitScreen(String className) throws InterruptedException {
		// Returns whatever is current, even if the wait timed out.
		await(() -> current() != null && current().getClass().getName().equals(className));
		return current();
	}

	/** Presses and releases a key on the game's canvas, a few frames apart */
	static void press(int keyCode) throws Exception {
		// Waiting for the canvas keeps keys sent while a form is shown from being lost.
		Canvas canvas = (Canvas) awaitScreen("GameCanvas");
		call(canvas, "keyPressed", keyCode);
		// 200 ms apart so the frame loop sees the key held and then released.
		Thread.sleep(200);
		call(canvas, "keyReleased", keyCode);
		Thread.sleep(200);
	}

	/**
	 * Calls a game method through a method handle: on a class its static method (its constructor for "new"), else
	 * the object's. After 15 Method.invoke calls Java defines an accessor class, which the MIDlet's loader refuses
	 */
	static Object call(Object target, String name, Object... args) throws Exception {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			if (name.equals("new")) {
				// Takes the first public constructor with the right count; overloads of the same
				// arity are not told apart.
				for (java.lang.reflect.Constructor<?> k : c.getConstructors()) {
					if (k.getParameterCount() == args.length) {
						return MethodHandles.lookup().unreflectConstructor(k).invokeWithArguments(args);
					}
				}
			}
			// Declared methods only, so inherited ones are not found.
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					// Needed before unreflect so that private methods can be called.
					m.setAccessible(true);
					MethodHandle handle = MethodHandles.lookup().unreflect(m);
					return target instanceof Class ? handle.invokeWithArguments(args) : handle.bindTo(target).invokeWithArguments(args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (Exception | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new Exception(t);
		}
	}

	/** Chooses the command of the loader form held in the named field */
	static void choose(String commandField) throws Exception {
		Form form = loaderForm();
		// commandAction is called directly, as if the user chose the command; the form is its own
		// listener.
		Command command = (Command) field(form.getClass(), commandField).get(form);
		((CommandListener) form).commandAction(command, form);
	}

	static Class<?> gameClass(String name) throws Exception {
		// Loaded through the MIDlet's loader, so these are the classes the running game uses.
		return midlet().getClass().getClassLoader().loadClass(name);
	}

	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of a game class */
	static Object get(String className, String name) throws Exception {
		// Static fields only, hence get(null).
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
		return awaitValue("GameMenu", "pageId", pageId);
	}

	/** Waits until a static field of a game class holds the value */
	static boolean awaitValue(String className, String name, Object value) throws InterruptedException {
		return await(() -> {
			try {
				return value.equals(get(className, name));
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Starts, answers the sound question and the intro, STARTs from the main menu and fires at the level intro */
	static void play() throws Exception {
		intro();
		press(FIRE);
		onScreen(3);
	}

	/** Starts, answers the sound question and the intro, and STARTs from the main menu: the level intro shown */
	static boolean intro() throws Exception {
		start();
		toMainMenu();
		press(FIRE);
		return onScreen(2);
	}

	/** The game's screen (GameScreen.screen) */
	static boolean onScreen(int screen) throws InterruptedException {
		return await(() -> (Integer) get("GameScreen", "screen") == screen);
	}

	/** A field of the running GameScreen */
	static Object game(String name) throws Exception {
		Object screen = get("GameCanvas", "gameScreen");
		return field(screen.getClass(), name).get(screen);
	}

	static void setGame(String name, Object value) throws Exception {
		Object screen = get("GameCanvas", "gameScreen");
		field(screen.getClass(), name).set(screen, value);
	}

	/** Stops (true) or restarts the game's frames: the canvas then updates neither menu nor game */
	static void freeze(boolean frozen) throws Exception {
		set("GameCanvas", "screenIndex", frozen ? 2 : 1);
		// 400 ms lets a frame already running finish before the caller changes state.
		Thread.sleep(frozen ? 400 : 0);
	}

	/** Replaces the train: the head at the first x, y, then the trailers, every one ready to move */
	static void train(int... xy) throws Exception {
		java.util.Vector<Object> train = (java.util.Vector<Object>) game("trainSegments");
		// Changed in place, because the game keeps using this Vector.
		train.removeAllElements();
		train.addElement(call(gameClass("Sprite"), "new", xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			train.addElement(call(gameClass("Sprite"), "new", xy[i], xy[i + 1], (byte) 0, false));
		}
		setGame("inputDelay", (byte) 0);
	}

	/** The head's x and y */
	static int[] head() throws Exception {
		Object head = ((java.util.Vector<?>) game("trainSegments")).elementAt(0);
		return new int[] { (Integer) call(head, "getX"), (Integer) call(head, "getY") };
	}

	static int n(Object number) {
		return ((Number) number).intValue();
	}

	/** Puts the trailer to collect on the cell the head enters next */
	static void trailerAhead() throws Exception {
		freeze(true);
		int[] head = head();
		int mode = n(get("Sprite", "mode"));
		// Per heading: 0 up, 1 right, 2 down, 3 left, one 16-pixel cell.
		setGame("targetX", head[0] + (mode == 1 ? 16 : mode == 3 ? -16 : 0));
		setGame("targetY", head[1] + (mode == 2 ? 16 : mode == 0 ? -16 : 0));
		freeze(false);
	}

	/** From the loader form through Goto Game, the sound question (NO) and the intro to the main menu */
	static void toMainMenu() throws Exception {
		choose("continueCommand");
		passIntro();
	}

	/** From the sound question (NO) through the intro to the main menu */
	static void passIntro() throws Exception {
		org.junit.Assert.assertTrue("sound question", onPage(13));
		press(RIGHT_SOFT);
		org.junit.Assert.assertTrue("intro", onPage(1));
		press(FIRE);
		org.junit.Assert.assertTrue("main menu", onPage(2));
	}

	/** Quits the game as the player does from the sound question: to the menu, EXIT, then YES */
	static void quitFromMenu() throws Exception {
		passIntro();
		// After a restart the selection is on START, where UP wraps to EXIT.
		if (n(get("GameMenu", "menuSelection")) != 7) { // EXIT, where a restart leaves it
			press(UP);
		}
		press(FIRE);
		onPage(9);
		press(LEFT_SOFT);
	}

	/** The loader form shown, or the one under the error alert shown over it */
	static Form loaderForm() throws Exception {
		await(() -> current() instanceof Alert || current() != null && current().getClass().getName().equals("LoaderForm"));
		// An alert's next screen is read from a field of the emulator's Alert class.
		return (Form) (current() instanceof Alert ? field(Alert.class, "nextDisplayable").get(null) : current());
	}

	/** The labels of the commands added to a screen */
	static List<String> commands(Displayable screen) throws Exception {
		List<String> labels = new ArrayList<>();
		// getCommands is not public on Displayable, so reflection reaches it.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		for (Object c : (Vector<?>) getCommands.invoke(screen)) {
			labels.add(((Command) c).getLabel());
		}
		return labels;
	}

	/** The form's items: "image" for an image, the text of a text item, the class name otherwise */
	static List<String> items(Form form) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			items.add(item instanceof ImageItem ? "image" : item instanceof StringItem ? ((StringItem) item).getText() : item.getClass().getSimpleName());
		}
		return items;
	}

	/** Whether MicroEmulator has destroyed the MIDlet's context (notifyDestroyed ran to its end) */
	static boolean ended(MIDlet midlet) throws InterruptedException {
		// The context becomes null once destroyed; this waits up to 15 s.
		return await(() -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
