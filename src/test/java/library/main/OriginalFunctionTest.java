/*
 * Tests how updateBookmarkData rewrites bookmark addresses from a <ID>_bookmarkinfo.db file. The
 * tableinfo row names block/offset ranges, each served by a numbered table; any address outside
 * them uses table 1. A bookmark whose old address appears in the right table gets the new address
 * and parent. Rows of other dictionaries, unmatched addresses and entries whose new address is the
 * old one keep their values. The test also checks the dictionary root and resource paths.
 */
package library.main;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OriginalFunction.updateBookmarkData on databases made here, and the dictionary paths of LvTeisuuTeigi. */
@RunWith(RobolectricTestRunner.class)
public class OriginalFunctionTest {

	@Test
	public void updateBookmarkData() {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// The file name is the dictionary ID plus _bookmarkinfo.db, placed in the directory later
		// passed to updateBookmarkData.
		SQLiteDatabase info = SQLiteDatabase.openOrCreateDatabase(new File(dir, "KQLATINO_bookmarkinfo.db"), null);
		// table 2: (10,100)-(12,50), table 3: (20,0)-(20,500); anything else: table 1
		info.execSQL("CREATE TABLE tableinfo(info TEXT)");
		info.execSQL("INSERT INTO tableinfo VALUES('2,10,100,12,50:3,20,0,20,500')");
		for (int t = 1; t <= 3; t++) {
			// The table number follows tableinfo's first field; each row maps old_Block/old_Offset
			// to a new address and parent.
			info.execSQL("CREATE TABLE bookmarkinfo_" + t + "(ParentBlock, ParentOffset, Block, Offset, old_Block, old_Offset)");
		}
		info.execSQL("INSERT INTO bookmarkinfo_2 VALUES(110,0,111,1,11,0)");
		info.execSQL("INSERT INTO bookmarkinfo_1 VALUES(910,9,911,9,11,0)"); // not taken: (11,0) is in table 2's range
		info.execSQL("INSERT INTO bookmarkinfo_1 VALUES(50,0,55,5,5,5)");
		info.execSQL("INSERT INTO bookmarkinfo_1 VALUES(120,0,121,1,12,51)");
		info.execSQL("INSERT INTO bookmarkinfo_2 VALUES(920,9,921,9,12,51)"); // not taken: (12,51) is just past the range
		info.execSQL("INSERT INTO bookmarkinfo_3 VALUES(200,0,20,7,20,7)"); // same address: row stays
		info.execSQL("INSERT INTO bookmarkinfo_1 VALUES(60,0,66,6,55,5)"); // (5,5) moves there first, and stays
		info.close();

		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE SIROI(_id INTEGER PRIMARY KEY, jitenid TEXT, title TEXT, block INTEGER, offset INTEGER, parentBlock INTEGER, parentOffset INTEGER)");
		// Addresses cover table-2 hits, table-1 hits, an address just past table 2's range, a
		// table-3 entry with an unchanged address and an address with no entry.
		int[][] rows = { { 11, 0 }, { 5, 5 }, { 12, 51 }, { 20, 7 }, { 30, 3 }, { 55, 5 } };
		for (int[] r : rows) {
			db.execSQL("INSERT INTO SIROI(jitenid, title, block, offset, parentBlock, parentOffset) VALUES('KQLATINO', 't', ?, ?, 1, 1)", new Object[] { r[0], r[1] });
		}
		// The same (11,0) under another dictionary ID must stay unchanged.
		db.execSQL("INSERT INTO SIROI(jitenid, title, block, offset, parentBlock, parentOffset) VALUES('OTHER', 't', 11, 0, 1, 1)");
		OriginalFunction of = new OriginalFunction();
		assertTrue(of.updateBookmarkData(db, dir.getPath(), "KQLATINO"));
		StringBuilder sb = new StringBuilder();
		Cursor c = db.rawQuery("SELECT block, offset, parentBlock, parentOffset FROM SIROI ORDER BY _id", null);
		while (c.moveToNext()) {
			sb.append(c.getInt(0)).append(',').append(c.getInt(1)).append(',').append(c.getInt(2)).append(',').append(c.getInt(3)).append(' ');
		}
		c.close();
		// (11,0) lies in table 2's range, giving 111,1 with parent 110,0. (5,5) becomes 55,5 and
		// is not moved again by the (55,5) entry. (20,7) and (30,3) keep parent 1,1, and the OTHER
		// row is untouched.
		assertEquals("111,1,110,0 55,5,50,0 121,1,120,0 20,7,1,1 30,3,1,1 66,6,60,0 11,0,1,1 ", sb.toString());
		// With no bookmarkinfo file in that directory, the call returns false.
		assertFalse(of.updateBookmarkData(db, dir.getPath() + "/none", "KQLATINO")); // no bookmarkinfo file there
		db.close();
	}

	@Test
	public void rootAndResourcePaths() {
		LvTeisuuTeigi.setJitenId("KQLATINO");
		// The root is the external storage directory plus /DalleLor/ and a dot before the
		// dictionary ID.
		String root = Environment.getExternalStorageDirectory() + "/DalleLor/.KQLATINO";
		assertEquals(root, LvTeisuuTeigi.getRootPath());
		assertEquals(root + "/resource/", LvTeisuuTeigi.getRresocePath());
	}
}
