/*
 * Runs a fixed-rate frame loop on its own thread: each tick calls repaint, and paint latches the
 * key input gathered since the last frame, then updates and draws whichever of the menu or game
 * screen screenIndex selects. Key callbacks only set bits in two pending masks, which paint folds
 * into keysPressed and keyState, so input changes once per frame. The static fields are shared
 * with the screens, which read input from them and can switch screenIndex.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas.java
 * <p>
 * The game canvas, contains the main game loop
 */
public final class GameCanvas extends FullCanvas implements Runnable {
	private Thread gameThread;
	protected static GameMenu menuScreen;
	private static MainMidlet midlet;
	protected static GameScreen gameScreen;
	/**
	 * keysPressed holds only the bits newly pressed during the last frame, while keyState holds
	 * the bits of keys still held down; both use the bit values from keyToBit.
	 */
	static int keysPressed = 0;
	static int keyState = 0;
	/**
	 * The pending masks collect key events between frames and are cleared by paint after being
	 * folded in.
	 */
	private int pendingPressed = 0;
	private int pendingReleased = 0;
	static int screenIndex = 0;
	public static final int SCREEN_MENU = 0;
	public static final int SCREEN_GAME = 1;
	static boolean gameStarted;
	static byte settingsSelection;
	public static final int FRAME_TIME = 60;
	/**
	 * Target length of one frame in milliseconds, used by run as the sleep budget.
	 */
	static int frameDelay = FRAME_TIME;

	public GameCanvas(MainMidlet midlet) {
		GameCanvas.midlet = midlet;
		GameCanvas.menuScreen = new GameMenu(this);
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void showNotify() {
	}

	public final void hideNotify() {
		// pause a running game when the canvas is hidden
		if (gameStarted && GameScreen.screen == 3) {
			GameScreen.pauseMenuOpen = true;
			GameScreen.screen = 21;
		}
	}

	protected final void keyPressed(int keyCode) {
		int key = keyToBit(keyCode);
		pendingPressed |= key;
	}

	protected final void keyReleased(int keyCode) {
		int key = keyToBit(keyCode);
		pendingReleased |= key;
	}

	// maps a key code to its bit in the key state mask
	private static int keyToBit(int keyCode) {
		// Each key gets its own bit, so several keys can be held at once, for example KEY_NUM5
		// gives 32 and KEY_STAR gives 262144; unknown codes give 0 and leave the masks unchanged.
		switch (keyCode) {
		case KEY_NUM0:
			return 1;
		case KEY_NUM1:
			return 2;
		case KEY_NUM2:
			return 4;
		case KEY_NUM3:
			return 8;
		case KEY_NUM4:
			return 16;
		case KEY_NUM5:
			return 32;
		case KEY_NUM6:
			return 64;
		case KEY_NUM7:
			return 128;
		case KEY_NUM8:
			return 256;
		case KEY_NUM9:
			return 512;
		case KEY_STAR:
			return 262144;
		case KEY_POUND:
			return 524288;
		case -1:
			return 1024;
		case -2:
			return 2048;
		case -3:
			return 4096;
		case -4:
			return 8192;
		case -5:
			return 16384;
		case -6:
			return 32768;
		case -7:
			return 65536;
		case -8:
			return 131072;
		default:
			return 0;
		}
	}

	public final void paint(Graphics g) {
		// Presses are applied before releases, so a key pressed and released within one frame
		// (pendingPressed 32, pendingReleased 32) shows in keysPressed as 32 but ends with bit 32
		// cleared in keyState.
		keysPressed = pendingPressed;
		keyState |= pendingPressed;
		keyState &= ~pendingReleased;
		pendingPressed = 0;
		pendingReleased = 0;
		switch (screenIndex) {
		case SCREEN_MENU:
			menuScreen.updatePage();
			break;
		case SCREEN_GAME:
			gameScreen.update();
		}
		// screenIndex is read again after the update, so a screen switched during update is drawn
		// in the same frame.
		switch (screenIndex) {
		case SCREEN_MENU:
			menuScreen.paintPage(g);
			break;
		case SCREEN_GAME:
			gameScreen.render(g);
		}
	}

	public final void run() {
		while (Thread.currentThread() == gameThread) {
			try {
				long start = System.currentTimeMillis();
				repaint();
				long end = System.currentTimeMillis();
				// The time spent in repaint is subtracted, e.g. 60 - 15 gives a 45 ms sleep; a
				// negative result makes sleep throw, which is caught and printed, and the loop
				// goes on.
				Thread.sleep(frameDelay - (end - start));
			} catch (Exception e) {
				System.out.println("Exception in thread run");
			}
		}
	}

	/**
	 * Clears the score table and destroys the midlet before handing it to WRAPPER.launch.
	 */
	public static void quitGame() {
		GameMenu.scoreTable.clear();
		midlet.destroyApp(true);
		WRAPPER.launch(midlet);
	}
}
