import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * A thread for closing connection elements.  Closing them in a thread prevents 
 * them from ever blocking the main wrapper thread.
 *
 */
final class ConnectionCloser extends Thread {
    /**
     * Set these fields before start(). They are closed in the order connection, output, input.
     */
    HttpConnection connection;
    OutputStream output;
    InputStream input;

    public final void run() {
        LoaderForm.closeConnection( connection );
        LoaderForm.closeOutput( output );
        LoaderForm.closeInput( input );
    }
}
