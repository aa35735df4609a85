import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that exposes its internal buffer and byte count.
 *
 */
public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public ExposedByteArrayOutputStream( int size ){
        super( size );
    }

    public final byte[] getBuffer(){
        // This is the live internal array. Only the first getCount() bytes are valid.
        return buf;
    }

    public final int getCount(){
        return count;
    }
}
