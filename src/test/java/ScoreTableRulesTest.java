/*
 * Builds ScoreTable objects directly through the MIDlet's class loader, each bound to a record
 * store name with default names and scores. It checks that inserting at a rank shifts lower
 * entries down and drops the last one. It also checks that the stored table, level and sound
 * setting survive clear, close and a load into a new table. The phone is started once for the
 * class, so the game classes and the in-memory record stores exist.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the top-score table, ScoreTable: insert at a rank, and the table kept across clear/close/load */
public class ScoreTableRulesTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Test
	public void insertMovesTheLowerOnesDownAndDropsTheLast() throws Exception {
		Object table = table("Insert", new String[] { "a", "b", "c", "d" }, new int[] { 40, 30, 20, 10 });
		// Rank 1 with 35, between 40 and 30, puts x at index 1. b and c shift down one place, and
		// d with 10 falls off the four-slot table.
		Phone.call(table, "insertScore", 1, 35, "x");
		assertArrayEquals(new String[] { "a", "x", "b", "c" }, (String[]) get(table, "names"));
		assertArrayEquals(new int[] { 40, 35, 30, 20 }, (int[]) get(table, "scores"));
	}

	@Test
	public void theTableSurvivesClearCloseAndLoad() throws Exception {
		Object table = table("Survive", new String[] { "a", "b" }, new int[] { 20, 10 });
		// The store is new, so load finds nothing and keeps the constructor's defaults and a
		// savedLevel of 0.
		Phone.call(table, "load");
		assertArrayEquals("an empty store keeps the defaults", new String[] { "a", "b" }, (String[]) get(table, "names"));
		assertEquals(0, get(table, "savedLevel"));
		Phone.call(table, "insertScore", 0, 30, "x");
		Phone.field(table.getClass(), "savedLevel").set(table, 4);
		Phone.field(table.getClass(), "soundSetting").set(table, 1);
		Phone.call(table, "clear");
		Phone.call(table, "close");
		// Same store name with other defaults: load must replace y and z with the stored x 30 and
		// a 20, so defaults only stand when the store is empty.
		Object again = table("Survive", new String[] { "y", "z" }, new int[] { 2, 1 });
		Phone.call(again, "load");
		assertArrayEquals(new String[] { "x", "a" }, (String[]) get(again, "names"));
		assertArrayEquals(new int[] { 30, 20 }, (int[]) get(again, "scores"));
		assertEquals(4, get(again, "savedLevel"));
		assertEquals(1, get(again, "soundSetting"));
	}

	private static Object table(String store, String[] names, int[] scores) throws Exception {
		// getConstructor with explicit parameter types picks the exact constructor, rather than
		// Phone.call's first match by parameter count.
		return Phone.gameClass("ScoreTable").getConstructor(String.class, String[].class, int[].class).newInstance(store, names, scores);
	}

	private static Object get(Object table, String field) throws Exception {
		return Phone.field(table.getClass(), field).get(table);
	}
}
