/*
 * Holds the user-facing texts with built-in defaults, then a static initializer overwrites them
 * from a bundled resource read as a fixed sequence of UTF strings. If the resource is absent the
 * defaults stay. If reading fails partway, the fields read so far keep their new values and the
 * rest keep their defaults. The stream is closed in the finally block whether or not loading
 * worked.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class GameStrings {
	public static String connectingText = "Connecting...";
	public static String sendingText = "Sending...";

	public static String responsePrefix = "Response: ";
	public static String downloadingText = "Downloading";

	public static String redirectingText = "Redirecting";
	public static String clickText = "Click";

	public static String gotoGameText = "Goto Game";
	public static String exitText = "Exit";
	public static String continueText = "Continue";

	public static String loadingText = "Loading";
	public static String loadingGameText = "Loading Game";
	public static String errorText = "Error";

	public static String startText = "Start";
	public static String loginText = "Login";
	public static String communityText = "Community";
	public static String helpText = "Help";
	public static String infoText = "Info";
	public static String gameMenuText = "Game Menu";

	public static String startFailedText = "Application cannot start because an exception was thrown.  ";
	public static String syncingText = "Syncing with server.  Please wait.";
	public static String saveLoginFailedText = "Failed to save login information.";
	public static String gotoGamePromptText = "Please press Goto Game to continue.";
	public static String networkPromptText = "Please allow network access.";

	static {
		InputStream in = null;
		try {
			in = Class.forName("GameStrings").getResourceAsStream("/hovr/hovr.dat");
			// getResourceAsStream returns null when the resource is not bundled, which leaves
			// every default in place.
			if (in != null) {
				DataInputStream din = new DataInputStream(in);
				// Each readUTF takes a two-byte length followed by modified UTF-8 bytes, so the
				// order of these reads must match the order the strings were written in the
				// resource.
				connectingText = din.readUTF();
				sendingText = din.readUTF();
				responsePrefix = din.readUTF();
				downloadingText = din.readUTF();
				redirectingText = din.readUTF();
				clickText = din.readUTF();
				gotoGameText = din.readUTF();
				exitText = din.readUTF();
				continueText = din.readUTF();
				loadingText = din.readUTF();
				loadingGameText = din.readUTF();
				errorText = din.readUTF();
				startText = din.readUTF();
				loginText = din.readUTF();
				communityText = din.readUTF();
				helpText = din.readUTF();
				infoText = din.readUTF();
				gameMenuText = din.readUTF();
				startFailedText = din.readUTF();
				syncingText = din.readUTF();
				// this entry is skipped
				din.readUTF();
				saveLoginFailedText = din.readUTF();
				gotoGamePromptText = din.readUTF();
				networkPromptText = din.readUTF();
			}
		} catch (Exception e) {
			// An end of data or malformed entry lands here after the earlier fields were already
			// replaced.
			System.out.println(e);
		} finally {
			// closeInput is reached even when in is still null because the lookup failed.
			LoaderForm.closeInput(in);
		}
	}
}
