/*
 * A Command that carries a key, a detail string and a value alongside its label, plus a Runnable
 * action. Both public constructors pass null for the action, so commands built through them return
 * null from getAction.
 */
import javax.microedition.lcdui.Command;

final class NamedCommand extends Command {
    private final String value, key, detail;
    private final Runnable action;

    private NamedCommand(
        final String key, final int type, final int priority, final String detail,
        final String value, final String label, final Runnable action
    ){
        super( label, type, priority );

        this.key = key;
        this.detail = detail;
        this.value = value;
        this.action = action;
    }

    public NamedCommand(
        final String slot, final int type, final int priority, final String detail,
        final String value, final String label
    ){
        // The slot argument is stored as the key.
        this( slot, type, priority, detail, value, label, null );
    }

    public NamedCommand( final String detail, final String label, final int type, final int priority ){
        // Only the detail and label are set here; key and value stay null.
        this( null, type, priority, detail, null, label, null );
    }

    public final String getKey(){
        return key;
    }

    public final String getValue(){
        return value;
    }

    public final String getDetail(){
        return detail;
    }

    public final Runnable getAction(){
        return action;
    }

}
