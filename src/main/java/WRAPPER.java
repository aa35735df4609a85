import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that shows the loader form before the game is started.
 *
 */
public class WRAPPER extends MainMidlet {
	
	private boolean wrapperStarted;
	/**
	 * This is static, so it is shared by launch and every instance. While it is true, startApp
	 * does not start the game.
	 */
	private static boolean loading;
	
    /**
     * Shows the loader form for the given midlet, or destroys it if it is not a WRAPPER.
     *
     * @param midlet the midlet starting this
     */
    public static void launch( final MIDlet midlet ){
        // Any other MIDlet type is destroyed without showing the loader.
        if ( midlet instanceof WRAPPER ){
			loading = true;
			LoaderForm form;
			( form = new LoaderForm(midlet) ).setAppId("YOUR_APP_ID");
			form.setWrapper( ( WRAPPER) midlet);
			form.showLaunchScreen();
        }
        else {
        	midlet.notifyDestroyed();
        }
    }

    /**
     * To be called in the event that user selects quit
     */
    public final void exitWrapper(){
    	loading = false;
        notifyDestroyed();
    }

    /**
     * On the first call shows the loader form; later calls start the game
     * unless the loader is still active. Exceptions from the game are ignored.
     */
    public void startApp() {
    	// The first call shows the loader. Later calls while loading is true do nothing, so the
    	// game cannot start underneath the loader.
    	if( !wrapperStarted ){
			loading = true; //prevent restart
			wrapperStarted = true;
			LoaderForm form; //stores the loading form
			( form = new LoaderForm(this) ).setAppId("YOUR_APP_ID"); // Initialize loader with the app ID
			form.setWrapper(this); // sets the target midlet
			form.showStartScreen();
    	}else if ( !loading ){
            // all other cases should be handled in this current MIDlet.
            try {
                super.startApp();
            } catch( Exception e ) {
                //exceptions from the game are ignored
            }
        }
    }
    
    /**
     * Resets the started state and starts the game again.
     * Any exception is rethrown as an Error.
     */
    public final void restartWrapper() {
    	// Cleared first so that startApp below takes the branch that calls super.startApp.
    	loading = false;
        try {
            // Without this, MainMidlet.startApp would skip creating the game screen.
            super.resetStarted();
        } catch( Exception e ) {
            throw new Error( e.toString() );
        }
        
        try {
            startApp();//starts game
        } catch( Exception e ) {
            // getMessage can be null, which gives an Error with no message.
            throw new Error( e.getMessage() );
        }
    }
}
