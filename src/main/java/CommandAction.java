import javax.microedition.lcdui.Command;

/**
 * Adds a command once loading completes
 *
 */
final class CommandAction implements LoadListener {
    private final LoaderForm owner;
    private final Command command;

    public CommandAction( final LoaderForm owner, final Command command ){
        this.owner = owner;
        this.command = command;
    }

    public final void onComplete(){
        //Show the command
        owner.addCommand( command );//adds command to the form
    }

    /**
     * Nothing to do at start. The command appears only after success.
     */
    public final void onBegin(){
    }

    public final void onFailure( final Exception e ){
        // On failure the command is never added.
        owner.handleError( e );
    }
}
