/*
 * Wraps a stream so that at most length bytes can be read or skipped through it, returning -1 once
 * the limit is reached, and counts the bytes consumed for getBytesRead.
 */
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends InputStream {
	private final InputStream source;
	private int bytesRead;
	private final int length;

	public LimitedInputStream(InputStream source, long length) {
		this.source = source;
		// The long limit is cast to int, so values beyond the int range do not keep their size.
		this.length = (int) length;
	}

	public final int read() throws IOException {
		if (bytesRead >= length) {
			return -1;
		}
		int read = source.read();
		if (read != -1) {
			bytesRead++;
		}
		return read;
	}

	public final int read(byte[] buffer, int offset, int len) throws IOException {
		if (bytesRead >= length) {
			return -1;
		}
		// The request is trimmed to what remains, e.g. length 100, bytesRead 90 and len 20 give
		// len 10.
		if (bytesRead + len >= length) {
			len = length - bytesRead;
		}
		int read = source.read(buffer, offset, len);
		if (read != -1) {
			bytesRead += read;
		}
		return read;
	}

	public final long skip(long n) throws IOException {
		if (n + bytesRead > length) {
			n = length - bytesRead;
		}
		long skip = source.skip(n);
		// Counts what the source actually skipped, which can be less than requested.
		bytesRead = (int) (bytesRead + skip);
		return skip;
	}

	public final int getBytesRead() {
		return bytesRead;
	}
}
