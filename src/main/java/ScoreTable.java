import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * ScoreTable.java
 * <p>
 * The top score table, the level reached and the sound setting, kept in a record store
 */
public final class ScoreTable {
	private String storeName;
	private RecordStore store;
	String[] names;
	int[] scores;
	int savedLevel;
	int soundSetting;

	public ScoreTable(String storeName, String[] defaultNames, int[] defaultScores) {
		this.storeName = storeName;
		names = new String[defaultNames.length];
		scores = new int[defaultScores.length];
		// Copied, so later inserts leave the caller's arrays untouched.
		System.arraycopy(defaultNames, 0, names, 0, names.length);
		System.arraycopy(defaultScores, 0, scores, 0, scores.length);
	}

	/**
	 * Reads the table back; the defaults stay where the store holds nothing yet
	 */
	public final void load() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			// A new store keeps the default table, with savedLevel and soundSetting at 0.
			if (store.getNumRecords() == 0) {
				return;
			}
			// Everything lives in record 1: the count, name/score pairs, the level, then the sound
			// setting.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			// The stored count replaces the default table size.
			names = new String[in.readInt()];
			scores = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = in.readUTF();
				scores[i] = in.readInt();
			}
			savedLevel = in.readInt();
			soundSetting = in.readInt();
		} catch (Exception e) {
			System.out.println("Exception:ScoreTable:load() : " + e);
		}
	}

	/**
	 * Puts the entry at the given rank, moving the lower ones down and dropping the last
	 */
	public final void insertScore(int rank, int score, String name) {
		// rank must be 0 to length-1. Rank 1 of 5 moves entries 1 to 3 down to 2 to 4 and drops
		// entry 4.
		for (int i = names.length - 1; i > rank; i--) {
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[rank] = name;
		scores[rank] = score;
	}

	/**
	 * Deletes the stored records
	 */
	public final void clear() {
		try {
			// The store is closed first, because deleting an open record store throws.
			LoaderForm.closeStore(store);
			store = null;
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
			System.out.println("Exception:ScoreTable:clear() : " + e);
		}
	}

	/**
	 * Writes the table, the level and the sound setting, and closes the store
	 */
	public final void close() {
		try {
			if (store == null) {
				store = RecordStore.openRecordStore(storeName, true);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			out.writeInt(savedLevel);
			out.writeInt(soundSetting);
			AdCache.writeRecord(store, 1, bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("Exception:ScoreTable:close() : " + e);
		} finally {
			// Closed on failure too; the next close reopens it.
			LoaderForm.closeStore(store);
			store = null;
		}
	}
}
