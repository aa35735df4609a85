import javax.microedition.rms.RecordStore;

final class RecordSaveThread extends Thread {
	private String storeName;
	private String url;
	String value2;
	String value3;
	String value4;
	String value5;
	String value6;
	byte[] payload;
	private Exception error;

	public RecordSaveThread(String storeName, String url, String value2, String value3, String value4, String value5, String value6, byte[] payload) {
		this.storeName = storeName;
		this.url = url;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
		this.value5 = value5;
		this.value6 = value6;
		this.payload = payload;
	}

	public final void run() {
		if ("0".equals(value4)) {
			return;
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			Thread.yield();
			AdCache.writeStringRecord(store, 1, url);
			AdCache.writeStringRecord(store, 2, value2);
			AdCache.writeStringRecord(store, 3, value3);
			AdCache.writeStringRecord(store, 4, value4);
			AdCache.writeStringRecord(store, 5, value5);
			AdCache.writeStringRecord(store, 6, value6);
			Thread.yield();
			AdCache.writeRecord(store, 7, payload);
			payload = null;
		} catch (Exception e) {
			error = e;
			return;
		} finally {
			StreamUtil.closeStore(store);
		}
	}

	public final Exception getError() {
		return error;
	}
}
