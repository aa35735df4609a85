import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Caches downloaded ads in record stores and selects cached ads for display.
 *
 */
public final class AdCache implements LoadListener, AdReceiver {
    private final LoaderForm owner;
    /**
     * Holds only ads with placement "mx" or "st", keyed by store name "AdCache" + id. These are
     * not saved to storage until runCachedAds runs them.
     */
    private Hashtable cache = new Hashtable();
    /**
     * Created by startCollecting and set to null by storeAds, so receiveAd must run between those
     * two calls.
     */
    private Vector ids;
    
    private byte[]  menuData;
    private Hashtable headers;
    private RecordSaveThread loaderThread;
    /**
     * This is a byte, so after 127 ads it wraps to -128 and the store names become "AdCache-128"
     * and so on.
     */
    private byte count;
    private boolean showImmediately;

    public AdCache( final LoaderForm owner ) {
        this.owner = owner;
    }
    
    /**
     * Appends "n=i@millis" to TOC record 5, with entries separated by spaces. For example,
     * "a=0@1000" plus n 'b' and i "3" at time 2000 gives "a=0@1000 b=3@2000".
     */
    public static void appendTocEntry(final char n, final String i) {
        if( i == null ){ //Just do nothing if this is passed nothing
            return;
        }
        
        RecordStore store = null;
        // The TOC store is opened without create, so if it does not exist yet the entry is
        // silently dropped.
        try {
            //open the store
            store = RecordStore.openRecordStore("AdCacheTOC", false );
            
            //load the old data so we can append to it
            final StringBuffer newValue = new StringBuffer( readStringRecord( store, 5, "" ) );
            
            //add a space if there is data already, else leave as empty string
            if( newValue.length() > 0 ){
                newValue.append( ' ' );
            }
            
            //create the entry
            newValue.append( n )
                .append( '=' )
                .append( i )
                .append( '@' )
                .append( new Date().getTime() ); //append the current time in milliseconds
            
            //write the new entry
            writeStringRecord( store, 5, newValue.toString() );
        } catch ( final RecordStoreException e ){
            //if record store exception, ignore entry
            /* NO OP */
        } finally{
            LoaderForm.closeStore( store ); //close the db 
        }
    }

    /**
     * Returns true only if records 1 to 3 are all readable. A missing TOC store counts as no
     * cached ads.
     */
    public static boolean hasCachedAds(){
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore( "AdCacheTOC", false );
            return readStringRecord( store, 1, null ) != null &&
                   readStringRecord( store, 2, null ) != null &&
                   readStringRecord( store, 3, null ) != null;
        } catch ( final RecordStoreException e ) {
            return false;
        } finally{
            LoaderForm.closeStore( store );
        }
    }
    
    /**
     * Returns records 1 to 3 of the table of contents, or null if it cannot be opened
     */
    public static String[] readTocEntries(){
        // The array order is title, expiry, message, because writeToc stores expiry in record 2
        // and message in record 3.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore( "AdCacheTOC", false );

            final String[] ret =  {
                readStringRecord( store, 1, null ),
                readStringRecord( store, 2, null),
                readStringRecord( store, 3, null )
            };

            return ret;
        } catch( final RecordStoreException e ){
            return null;
        } finally{
            LoaderForm.closeStore( store );
        }
    }
    
    /**
     * Creates a stream for reading the menu options record, remember to close it
     * @return a stream with the record data,
     * or null if the record could not be read
     */
    public static DataInputStream readTocStream(){
    	// The stream reads the byte array that was fetched before the store is closed in finally.
    	// Any exception returns null.
    	RecordStore store = null;
        try {
            store = RecordStore.openRecordStore( "AdCacheTOC", false );
            
            byte[] b;
            if( ( b = readRecord( store, 11, null ) ) == null ){
                return null;
            }
            
            return new DataInputStream( new ByteArrayInputStream( b ) ); //read the stream
        } catch( final Exception e ){
            return null;
        } finally{
            LoaderForm.closeStore( store );
        }
    }
    

    /**
     * Uses the owner parameter rather than the field. The ad count comes from record 8 and
     * defaults to 1 if it is missing or not a number.
     */
    public final boolean loadCachedAds( final LoaderForm owner, final boolean startGame ){
        RecordStore store = null;
        
        try {
            store = RecordStore.openRecordStore( "AdCacheTOC", false );
            
            //Figure out which AdCache stores we need to show
            final int count = readIntRecord( store, 8, 1 ); //the number of ads to show is in record 8
            final byte[] ids = readRecord( store, 4, null );
            
            final byte[] selectedIds;
            // If nothing is selectable at the end of a game, every listed ad store is deleted. A
            // start-game call never deletes anything.
            if( ( selectedIds = selectRecordIds( ids, count, startGame ) ).length == 0 ) {
                if( ids != null && !startGame ) { //end ads wait for the end
                    for( int i = 0; i < ids.length; i++ ){
                        // The first store that is already gone throws
                        // RecordStoreNotFoundException. That stops the loop and the method returns
                        // false.
                        RecordStore.deleteRecordStore( "AdCache" + ids[ i ] );
                    }
                }
                return false;
            }
            
            owner.showCachedAds( selectedIds, startGame); //loads stored ads with the ids
            
            return true;
        } catch( final RecordStoreFullException e ){
            owner.handleError( e );//passes the error on
        }catch ( final RecordStoreNotFoundException e ){
            //Just fall through and return false if the RS goes missing
        } catch ( final RecordStoreException e ){ 
            //if something else goes wrong, just pass it up to the front end
            owner.handleError( e );
        } finally {
          LoaderForm.closeStore( store ); //close the database
        }
        return false;
    }
    
    /**
     * Gets the data from a cached ad by its caching ID
     */
    public final Object[] getCachedAd( final LoaderForm owner, final String id ){
        RecordStore store = null;
        
        byte[] data;
        String transactionIds;
        String dataType;
        int plays;
        
        RecordSaveThread ad;
        // An in-memory ad takes precedence over its record store. Its play count is decremented
        // only in the object.
        if( ( ad = ( RecordSaveThread )cache.get( id ) ) == null ){
            try {
                //Get the information necessary to return
                store = RecordStore.openRecordStore( id, false );
    
                //decrement the remaining plays
                plays = readIntRecord( store, 4, 1 ) - 1;
                writeIntRecord( store, 4, plays );
    
                transactionIds = readStringRecord( store, 2, null );
                dataType       = readStringRecord( store, 6, null );
                data = readRecord( store, 7, null );
            }catch( RecordStoreException e ){
                owner.handleError( e );
                return null;
            } finally{
                LoaderForm.closeStore( store );
            }
        }else{
            plays = parseIntOrDefault( ad.plays, 1 ) - 1;
            ad.plays = Integer.toString( plays );
            transactionIds = ad.transactionIds;
            dataType = ad.dataType;
            data = ad.payload;
        }

        if( transactionIds != null ){
            //split the comma separated transaction ids
            final char separator = ',';
            
            final Vector idList = new Vector();
            final StringBuffer idBuffer = new StringBuffer();
            // An empty string gives one empty id. "a,,b" gives an empty middle entry.
            for( int r=0; r < transactionIds.length(); r++ ){
                char c;
                if( ( c = transactionIds.charAt( r ) ) == separator ){
                    idList.addElement( idBuffer.toString() ); //add the id to the elements
                    idBuffer.setLength( 0 ); //reset for the next string
                }else{
                    idBuffer.append( c );
                }
            }
            idList.addElement( idBuffer.toString() ); //add in the last element of the string theres no , after it
        
            int index;
            // Uses plays after the decrement. For "t1,t2,t3" with 3 plays stored, the first call
            // gives 3-2-1=0 (t1), then t2, then t3. Any index out of range falls back to 0.
            if( ( index = idList.size() - plays - 1 ) >= idList.size() || index < 0 ){
                index = 0;
            }
            
            // Spaces around a comma are removed here.
            owner.setID( ( ( String )idList.elementAt( index ) ).trim() ); //sets the right transaction ID
        }

        return new Object[]{ dataType, data };
    }
    
    /**
     * Returns ids that still have plays, have not expired and suit the placement. If count is 0 or
     * less, the result is empty.
     */
    private byte[] selectRecordIds( final byte[] ids, final int count, final boolean startGame ){
        if( ids == null ){
            return new byte[0];//nothing to return
        }
        
        final long current = ( new Date() ).getTime();
        final Vector availableIds = new Vector();
        // The same variable is reused for every id. Each store is closed before the next one is
        // opened.
        RecordStore store = null;
        
        //Find the ones that have remaining plays
        for( int i=0; i < ids.length; i++ ){
            byte id;
            RecordSaveThread ad;
            
            String placement = null;
            int plays = 0;
            long expiry = 0;
            
            if( ( ad = ( RecordSaveThread )cache.get( "AdCache" + ( id = ids[ i ] ) ) ) == null ){
                
                //get this information from the record store
                try {
                    store = RecordStore.openRecordStore( "AdCache" + id, false );
                    plays = readIntRecord( store, 4, 1 );
                    placement = readStringRecord( store, 3, null );
                    // Missing or unreadable records default to 1 play and no expiry. If the store
                    // cannot be opened, plays stays 0 and the id is skipped.
                    expiry = readLongRecord( store, 5, Long.MAX_VALUE );
                } catch( RecordStoreException e ){
                    //don't worry too much about it...just pick someone else
                } finally{
                    LoaderForm.closeStore( store );//close the db
                }
                
            }else{
                plays = parseIntOrDefault( ad.plays, 1 );
                expiry = parseLongOrDefault( ad.expiry, Long.MAX_VALUE );
                placement = ad.placement;
            }

            if( plays > 0 && expiry >= current ) {
                // "st" ads are shown only at start and "en" ads only at the end. Any other
                // placement suits both.
                if( ( "st".equals( placement ) && startGame == false ) || //skip start-only ads when not starting
                    ( "en".equals( placement ) && startGame == true  ) ){ //skip end-only ads when starting
                    continue;
                }
                availableIds.addElement( new Byte( id ) );
            }
                
        }
        
        // Returns all available ids in their TOC order.
        if( count >= availableIds.size() ){
            //They want more than there is, give them all that exist
            return toByteArray( availableIds );
        }
        
        //They are asking for less than we have, use a simple random algorithm to randomly select recordsIDs
        final Random generator = new Random();
        final Vector selected = new Vector();
        
        //get the new ids
        for( int rec = 0; rec < count; rec++ ){
            Byte b;
            // Redraws until it gets an unused id. Byte.equals compares values, not instances.
            do{
                b = ( Byte )availableIds.elementAt
                ( LoaderForm.randomIndex( generator, availableIds.size() ) );
            }while( selected.contains( b ) );//keep finding ids which aren't already selected
            
            selected.addElement( b );//add the selected id

        }
        
        return toByteArray( selected );
    }
    

    /**
     * Any failure, including a deleted or out-of-range record, returns the default.
     */
    private static byte[] readRecord( final RecordStore store, final int id, final byte[] defaultValue ){
        try{
            return store.getRecord( id );
        } catch( final Exception e ) {//skip unreadable data
            return defaultValue;
        }
    }
    
    private static int readIntRecord( final RecordStore store, final int id, final int defaultValue ){
        return parseIntOrDefault( readStringRecord( store, id, null ), defaultValue );
    }

    /**
     * Both null and non-numeric text give the default.
     */
    private static int parseIntOrDefault( final String value, final int defaultValue ){
        try {
            return Integer.parseInt( value );
        } catch( Exception e ){
            return defaultValue;
        }
    }
    
    public static long readLongRecord( final RecordStore store, final int id, final long defaultValue ){
        return parseLongOrDefault( readStringRecord( store, id, null ), defaultValue );
    }

    private static long parseLongOrDefault( final String value, final long defaultValue ){
        try {
            return Long.parseLong( value );
        } catch( Exception e ){
            return defaultValue;
        }
    }

    /**
     * Decodes with the platform default encoding, matching getBytes() in writeStringRecord. A
     * record with no data also gives the default.
     */
    public static String readStringRecord( final RecordStore store, final int id, final String defaultValue ){
        try{
            return new String( store.getRecord( id ) );
        }catch( final Exception e ){
            return defaultValue;
        }
    }
    
    /**
     * Writes the first three table of contents records, if all values are supplied
     * **/
    public static boolean writeToc( 
        final String title, final String message, final String expiry
    ) throws RecordStoreException {
        //if a value is null, give up
        if( title == null || message == null || expiry == null ) return false;
        
        //write the data in the output stream
        RecordStore store = null;
        try{
             // Unlike the readers, this creates the TOC store if it is absent. Exceptions still
             // propagate after the store is closed.
             store = RecordStore.openRecordStore( "AdCacheTOC", true );
             
             writeStringRecord( store, 1, title );
             writeStringRecord( store, 2, expiry );
             writeStringRecord( store, 3, message );
             
        } finally {
             LoaderForm.closeStore( store ); //close the target store
        }
        return true;
    }
    
    /**
     * Writes a record into a recordstore, adding empty records up to the given id if needed
     */
    public static void writeRecord( final RecordStore store, final int id, byte[] data ) throws RecordStoreException {
        if( data == null ) {
            // A null value is written as an empty record.
            data = new byte[0];
        }
        
        // Record ids are handed out in sequence, starting at 1. For example, if the next id is 2
        // and id 5 is written, empty records 2 to 4 are added first so the data lands at 5.
        if( store.getNextRecordID() > id ){
            store.setRecord( id, data, 0, data.length );
        } else {
            //id record >= next record id
            while( store.getNextRecordID() < id ){
                try{
                    store.addRecord( new byte[0], 0, 0 );
                } catch ( final RecordStoreException e ) {
                    throw new RecordStoreException( "Failed at addRecord part 1.\n\n" + e );
                }
            }
            
            try{
                store.addRecord( data, 0, data.length );
            } catch( final RecordStoreException e ){
                throw new RecordStoreException( "Failed at addRecord part 2.\n\n" + e );
            }
        }
    }

    private static void writeIntRecord( final RecordStore store, final int id, final int data ) throws RecordStoreException {
        writeStringRecord( store, id, Integer.toString( data ) );
    }

    public static void writeStringRecord( final RecordStore store, final int id, final String v ) throws RecordStoreException {
        byte[] data = null;
        
        if( v != null ){
            data = v.getBytes();
        }
        
        writeRecord( store, id, data );
    }
    

    
    /**
     * Every element must be a Byte.
     */
    private static byte[] toByteArray( final Vector in ){
        final byte[] out = new byte[ in.size() ];
        
        for( int i=0; i < out.length; i++ ){
            out[ i ] = ( ( Byte )in.elementAt( i ) ).byteValue();
        }
        return out;
    }
    
    //Ads specific code
    public final void receiveAd(
        final Hashtable thisHeaders, final String dataType, 
        final long size, final InputStream data
    ) throws IOException {
        // The size must fit in an int before it is cast for the array allocation below.
        if( size < 0 || size > Integer.MAX_VALUE ){
            throw new IOException( "Invalid content size: " + size );
        }
        
        if( dataType.equals("application/vnd.hovr.menu+options") ){
            //store the menu data separately
            headers = thisHeaders;
            menuData = new byte[ ( int )size ];
            LoaderForm.readFully( data, 0, menuData );
        }else if( dataType.equals( "application/vnd.hovr.binary+xhtml" ) || dataType.startsWith( "image" ) ){
            final String plays = (String)thisHeaders.get("Count");
            final String transactionIds = (String)thisHeaders.get("TransactionIDs");
            final String placement = (String)thisHeaders.get("GamePlacement");
            final String expiry =  (String)thisHeaders.get("ExpiryDate");
            
            //Throw everything up to data into a byte array
            final ExposedByteArrayOutputStream ros = new ExposedByteArrayOutputStream( thisHeaders.size() * 30 );
            // The layout is: signature bytes, UTF key/value pairs, an empty UTF string, the UTF
            // dataType, the long size, then the body. The initial size of 30 bytes per header is
            // only an estimate, and the stream grows as needed.
            final DataOutputStream dos = new DataOutputStream( ros );

            // Write out identifier
            for( int b=0; b < LoaderForm.signature.length; b++ ){
                 dos.writeByte( LoaderForm.signature [ b ] );
            }
            
            
            //store the headers in this builder stream
            final Enumeration e = thisHeaders.keys();
            while( e.hasMoreElements() ){
                final String key = ( String )e.nextElement();
                final String value = ( String )thisHeaders.get( key ); 
                // writeUTF needs non-null strings. An empty key would look like the terminator.
                dos.writeUTF( key );
                dos.writeUTF( value );
            }
            dos.writeUTF(""); //finishes the header part of this encoding with a blank
            
            //Now dump the data into the stream, so it can be loaded with one read call later
            dos.writeUTF( dataType );
            dos.writeLong( size );
            
            // Makes sure that header length + size + 64 still fits in an int before allocating.
            if( size > Integer.MAX_VALUE - ros.getCount() - 64 ){
                throw new IOException( "Invalid content size: " + size );
            }
            
            //allocate 64 extra bytes beyond the header and body
            byte[] finalData = new byte[ ros.getCount() + ( int )size + 64 ];
            System.arraycopy( ros.getBuffer(), 0, finalData, 0, ros.getCount() );
            
            // The body is read in just after the header bytes. The trailing 64 bytes remain zero.
            LoaderForm.readFully( data, ros.getCount(), finalData );
        
            // The counter is incremented first, so the first ad is "AdCache1".
            count++;
            ids.addElement( new Byte( count ) );
        
            final RecordSaveThread ad = 
                new RecordSaveThread( "AdCache" + count, owner.getAppId(), transactionIds, placement, plays, expiry, dataType, finalData );
          
            //"mx" and "st" ads are kept in the map, others are saved right away
            if( "mx".equals( placement ) || "st".equals( placement ) ){
                //store the ad for later use
                cache.put( "AdCache" + count, ad );
            }else{
                //wait for the previous save to finish
                waitForLoader();
                
                // waitForLoader keeps at most one save thread running. It also rethrows the
                // previous save's error.
                loaderThread = ad;
                loaderThread.start(); //invoke this to store the data
            }
        }
    }
    
    public final void storeAds(){
        // Also rethrows the last save's error before the TOC is written.
        waitForLoader(); //ensure this is written before writing the TOC info
        
        RecordStore store = null;
        try{
            // The TOC records are: 4 ids, 5 cleared log, 6 store time, 7 Interval, 8
            // ConcurrentAds, 9 MaxReports, 10 zero, 11 menu data. A missing header is written as
            // an empty record.
            store = RecordStore.openRecordStore( "AdCacheTOC", true );
            
            //store the ids of the cached ads
            writeRecord( store, 4, toByteArray( ids ) );
            writeStringRecord( store, 5, "" ); //clear the entry log
            
            final long now = ( new Date() ).getTime();
            
            writeStringRecord( store, 6, Long.toString( now ) );
            writeStringRecord( store, 7, ( String )headers.get("Interval" ) );
            writeStringRecord( store, 8, ( String )headers.get("ConcurrentAds" ) );
            writeStringRecord( store, 9, ( String )headers.get("MaxReports" ) );
            writeIntRecord( store, 10, 0 );
            writeRecord( store, 11, menuData ); //write the menu options data
            // If the header is missing, the default is true.
            showImmediately = LoaderForm.parseBoolean( ( String )headers.get( "ShowAdsImmediately" ), true );
            
        }catch( final RecordStoreException e ){
            throw new RuntimeException( "Failed to create record store.\n\n" + e.toString() );
        }catch( final Exception e ) {
            throw new RuntimeException( "Error encountered caching ads.\n\n" + e.toString() );
        } finally {
            // This runs even on failure, so startCollecting must be called again before receiving
            // more ads.
            menuData = null;
            headers = null;
            ids = null;
            LoaderForm.closeStore( store );
        }
    }
    
    public final void startCollecting(){
        ids = new Vector();
    }

    public final void onComplete(){
        //show cached ads if requested, otherwise restart the game
        if( !showImmediately || !loadCachedAds( owner, true ) ){
            appendTocEntry( 'a', "0" );
            owner.getWrapper().restartWrapper();
        }
    }

    public final void onFailure( final Exception e ){
    	// A security exception skips the log entry and the error screen.
    	if ( e instanceof SecurityException ){
            owner.handleSecurityException();
            return;
        }
        appendTocEntry( 'a', "0" );
        owner.handleError( e );
        owner.deleteAll();
        owner.setTitle( GameStrings.infoText );
        owner.append( GameStrings.gotoGamePromptText );
        owner.addCommand( owner.continueCommand );
    }

    public final void onBegin(){
        //don't care
    }    

    /**
     * Joins the last save thread, rethrows any error it recorded, then forgets it.
     */
    private void waitForLoader(){
        if( loaderThread != null ){
            if( loaderThread.isAlive() ){ //make sure the last ad is completed saving before moving on
                try {
                    loaderThread.join();
                } catch (InterruptedException e) {
                   throw new RuntimeException( e.toString() );
                }
            }
            
            Throwable error = null;
            if( ( error = loaderThread.getError() ) != null ){
                throw new RuntimeException( error.toString() );
            }
            loaderThread = null;
        }
    }
    
    /**
     * Each ad is run on the calling thread, one after another. The cache is not cleared, so a
     * second call saves them again.
     */
    public final void runCachedAds(){
        final Enumeration e = cache.elements();
        while( e.hasMoreElements() ){
            (( RecordSaveThread ) e.nextElement() ).run();
        }
    }
}
