/*
 * Ad screen shown around the game. showStartScreen shows the form and starts a thread that fetches
 * a binary answer from the ad server and streams each part into the AdCache. Later calls read
 * cached parts back to show them as images or text. The Goto Game and Exit commands hand control
 * to the wrapper. The static close, read and parse helpers are also used by the cache and the
 * score table.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The hovr loader screen: downloads and caches ads, and shows them before and after the game.
 *
 */
public final class LoaderForm extends Form implements CommandListener {
    /** the bytes written ahead of each cached ad */
    static final byte[] signature = { 'h', 'o', 'v', 'r' };
    /**
     * The request adds the app id as the app query parameter, so setAppId must be called before
     * showStartScreen.
     */
    private static final String adServerUrl = "http://www.hovr.example/ads";

    final Command continueCommand = new Command( GameStrings.gotoGameText, Command.OK, 1 );
    private final Command exitCommand = new Command( GameStrings.exitText, Command.EXIT, 2 );
    private final MIDlet midlet;
    private final AdCache adCache;
    private String appId;
    private WRAPPER wrapper;
    private Gauge spinner;

    public LoaderForm( final MIDlet midlet ){
        super( GameStrings.loadingGameText );
        this.midlet = midlet;
        adCache = new AdCache( this );
        setCommandListener( this );
    }

    public final void setAppId( final String appId ){
        this.appId = appId;
    }

    public final String getAppId(){
        return appId;
    }

    public final void setWrapper( final WRAPPER wrapper ){
        this.wrapper = wrapper;
    }

    public final WRAPPER getWrapper(){
        return wrapper;
    }

    /**
     * Shows the form and downloads the ads in the background
     */
    public final void showStartScreen(){
        Display.getDisplay( midlet ).setCurrent( this );
        // execute cannot throw IOException, so a failed download surfaces as a RuntimeException
        // carrying the exception's text, for the listener set below to handle.
        final TaskRunner runner = new TaskRunner( this ){
            protected void execute(){
                try {
                    downloadAds();
                } catch( final IOException e ){
                    throw new RuntimeException( e.toString() );
                }
            }
        };
        runner.setListener( new ChainedListener( this, adCache ) );
        new Thread( runner ).start();
    }

    /**
     * Reads the parts of the ad server's answer into the ad cache
     */
    private void downloadAds() throws IOException {
        // The connection and input stream are stored on the closer as they are opened, so the
        // finally block can pass on whatever was opened even when a read throws midway.
        final ConnectionCloser closer = new ConnectionCloser();
        try {
            closer.connection = ( HttpConnection )Connector.open( adServerUrl + "?app=" + appId );
            if( closer.connection.getResponseCode() != HttpConnection.HTTP_OK ){
                throw new IOException( GameStrings.responsePrefix + closer.connection.getResponseCode() );
            }
            // Each part is a run of UTF key/value header pairs ending with an empty key, then a
            // UTF type, a long size and size bytes of data.
            final DataInputStream in = new DataInputStream( closer.input = closer.connection.openInputStream() );
            adCache.startCollecting();
            while( true ){
                final Hashtable headers = new Hashtable();
                String key;
                try {
                    key = in.readUTF();
                } catch( final EOFException e ){
                    // The body may only end where the next part's first key would start; EOF
                    // anywhere later propagates as an error.
                    break; //the body ends between parts
                }
                for( ; key.length() > 0; key = in.readUTF() ){
                    headers.put( key, in.readUTF() );
                }
                final String type = in.readUTF();
                final long size = in.readLong();
                // The limited stream lets receiveAd read no further than this part, so the next
                // loop pass starts at the next part's headers.
                final LimitedInputStream part = new LimitedInputStream( in, size );
                adCache.receiveAd( headers, type, size, part );
                // receiveAd may stop reading early. Fewer bytes read than announced means the body
                // broke off inside the part, and storeAds is then never reached.
                if( part.getBytesRead() < size ){
                    throw new EOFException( "Ad cut short" );
                }
            }
            adCache.storeAds();
        } finally {
            closer.start();
        }
    }

    /**
     * Shows the cached ads with the given ids
     */
    public final void showCachedAds( final byte[] ids, final boolean startGame ){
        deleteAll();
        for( int i = 0; i < ids.length; i++ ){
            // Each cached ad comes back as an array whose second element is the stored bytes: the
            // signature, then one part in the download format.
            final Object[] ad = adCache.getCachedAd( this, "AdCache" + ids[ i ] );
            if( ad == null ){
                continue;
            }
            final byte[] data = ( byte[] )ad[ 1 ];
            try {
                // The stream starts just past the signature.
                final DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream( data, signature.length, data.length - signature.length ) );
                // Headers are skipped by reading each key and then its value, until the empty key.
                while( in.readUTF().length() > 0 ){
                    in.readUTF();
                }
                final String type = in.readUTF();
                final int size = ( int )in.readLong();
                // The ByteArrayInputStream ends at data.length, so subtracting what is still
                // available gives the data's position in the array. For example, 30 bytes with 10
                // left means the data starts at 20.
                final int offset = data.length - in.available();
                // Any type beginning with "image" is decoded as an image; anything else is
                // appended as text from its bytes.
                if( type.startsWith( "image" ) ){
                    append( Image.createImage( data, offset, size ) );
                }else{
                    append( new String( data, offset, size ) );
                }
            } catch( final Exception e ){
                // A broken record only raises an alert, and the loop goes on to the next id.
                handleError( e );
            }
        }
        addCommand( continueCommand );
        // Exit is offered only when startGame is false.
        if( !startGame ){
            addCommand( exitCommand );
        }
    }

    /**
     * Shows the end ads after the game, or leaves when none is left
     */
    public final void showLaunchScreen(){
        // When loadCachedAds returns false, the wrapper is exited directly and the form is never
        // shown.
        if( !adCache.loadCachedAds( this, false ) ){
            getWrapper().exitWrapper();
            return;
        }
        Display.getDisplay( midlet ).setCurrent( this );
    }

    /**
     * Records the shown ad's transaction id
     */
    public final void setID( final String id ){
        AdCache.appendTocEntry( 'a', id );
    }

    public final void handleError( final Exception e ){
        final Alert alert = new Alert( GameStrings.errorText, e.getMessage() != null ? e.getMessage() : e.toString(), null, AlertType.ERROR );
        alert.setTimeout( Alert.FOREVER );
        // With Alert.FOREVER the alert stays until the user dismisses it, and the display then
        // returns to this form.
        Display.getDisplay( midlet ).setCurrent( alert, this );
    }

    public final void handleSecurityException(){
        deleteAll();
        append( GameStrings.networkPromptText );
        addCommand( continueCommand );
    }

    public final void startSpinner(){
        append( spinner = new Gauge( GameStrings.loadingText, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING ) );
    }

    public final void stopSpinner(){
        // Walking backwards means a delete never shifts an index not yet visited, so every item
        // identical to spinner is removed.
        for( int i = size() - 1; i >= 0; i-- ){
            if( get( i ) == spinner ){
                delete( i );
            }
        }
    }

    public final void commandAction( final Command c, final Displayable d ){
        if( c == continueCommand ){
            // The cached ads are run before the wrapper restarts the game.
            adCache.runCachedAds();
            getWrapper().restartWrapper();
        }else if( c == exitCommand ){
            getWrapper().exitWrapper();
        }
    }

    /**
     * The close helpers accept null and swallow any exception, so they can be called from finally
     * blocks without masking an earlier error.
     */
    public static void closeStore( final RecordStore store ){
        try {
            if( store != null ) store.closeRecordStore();
        } catch( final Exception e ){
        }
    }

    public static void closeConnection( final HttpConnection connection ){
        try {
            if( connection != null ) connection.close();
        } catch( final Exception e ){
        }
    }

    public static void closeOutput( final OutputStream output ){
        try {
            if( output != null ) output.close();
        } catch( final Exception e ){
        }
    }

    public static void closeInput( final InputStream input ){
        try {
            if( input != null ) input.close();
        } catch( final Exception e ){
        }
    }

    /**
     * Returns a value from 0 to n - 1; Random.nextInt throws when n is not positive.
     */
    public static int randomIndex( final Random generator, final int n ){
        return generator.nextInt( n );
    }

    /**
     * Reads into buf from offset until buf is full or the stream ends
     */
    public static void readFully( final InputStream in, int offset, final byte[] buf ) throws IOException {
        int read;
        // Stops when buf is full or a read returns 0 or -1. A short stream leaves the tail
        // unfilled without any error, so callers must check for that themselves.
        while( offset < buf.length && ( read = in.read( buf, offset, buf.length - offset ) ) > 0 ){
            offset += read;
        }
    }

    public static boolean parseBoolean( final String value, final boolean defaultValue ){
        // Any non-null value other than "true" in any case gives false, so "yes" is false, not the
        // default.
        return value == null ? defaultValue : "true".equalsIgnoreCase( value );
    }
}
