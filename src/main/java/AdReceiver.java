import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Receives the parts of an ad download
 *
 */
interface AdReceiver {
    /**
     * Called before the first receiveAd of a download; storeAds follows only after the last part
     * was read whole.
     */
    public void startCollecting();
    public void receiveAd( Hashtable headers, String dataType, long size, InputStream data ) throws IOException;
    public void storeAds();
}
