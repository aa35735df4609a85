import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The main game MIDlet. Shows the game screen when started.
 *
 */
public class MainMidlet extends MIDlet {
    private GameCanvas mainScreen;
    private boolean started;
    
    /**
     * The next startApp call will create a new GameCanvas.
     */
    public final void resetStarted() {
        started = false;
    }

    /**
     * Creates and shows the game screen the first time it is called.
     */
    public void startApp() {
        // Later calls, such as a resume after pauseApp, keep the existing screen.
        if (!started) {
        	mainScreen = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(mainScreen);
            started = true;
            return;
        }
    }

    /**
     * Invoked if the application is hidden
     */
    public void pauseApp() {}

    /**
     * Invoked if the application is halted. Closes the score table if there is one.
     *
     * @param unconditional whether the MIDlet must be destroyed
     */
    public void destroyApp(boolean unconditional) {
    	// The score table is static and stays null if it was never opened.
    	if (GameMenu.scoreTable != null) {
    		GameMenu.scoreTable.close();
    	}
    }
}
