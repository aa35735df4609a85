/*
 * Background thread that writes six strings and a byte payload into a named record store at record
 * positions 1 to 7, in that order. Any exception stops the writes and is kept for getError instead
 * of being thrown. The store is closed in every case.
 */
import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread {
	private String storeName;
	private String appId;
	String transactionIds;
	String placement;
	String plays;
	String expiry;
	String dataType;
	byte[] payload;
	private Exception error;

	public RecordSaveThread(String storeName, String appId, String transactionIds, String placement, String plays, String expiry, String dataType, byte[] payload) {
		this.storeName = storeName;
		this.appId = appId;
		this.transactionIds = transactionIds;
		this.placement = placement;
		this.plays = plays;
		this.expiry = expiry;
		this.dataType = dataType;
		this.payload = payload;
	}

	public final void run() {
		// A plays value of "0" skips the whole save, so nothing is written and getError stays
		// null.
		if ("0".equals(plays)) {
			return;
		}
		RecordStore store = null;
		try {
			// Passing true creates the store if it does not exist yet.
			store = RecordStore.openRecordStore(storeName, true);
			// Yields let other threads run between the blocking record writes.
			Thread.yield();
			AdCache.writeStringRecord(store, 1, appId);
			AdCache.writeStringRecord(store, 2, transactionIds);
			AdCache.writeStringRecord(store, 3, placement);
			AdCache.writeStringRecord(store, 4, plays);
			AdCache.writeStringRecord(store, 5, expiry);
			AdCache.writeStringRecord(store, 6, dataType);
			Thread.yield();
			AdCache.writeRecord(store, 7, payload);
			// The payload reference is dropped only after a successful write.
			payload = null;
		} catch (Exception e) {
			// A null error therefore means the save completed or was skipped.
			error = e;
			return;
		} finally {
			LoaderForm.closeStore(store);
		}
	}

	public final Exception getError() {
		return error;
	}
}
