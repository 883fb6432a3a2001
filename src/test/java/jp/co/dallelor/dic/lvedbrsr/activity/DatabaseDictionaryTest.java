/*
 * Robolectric tests that write SQLite-backed dictionaries onto the emulated external storage and
 * drive the search screen through Screen. dictionary writes dict.properties and db0.db, sql runs
 * statements on any dbN.db, tables builds the list table and its FTS4 search table, and open
 * selects a dictionary and launches the screen. The tests cover prefix and suffix search with
 * chapter subtitles taken from db5, per-code subtitle readings and parent addresses taken from the
 * content table, and a code-326 conjugation lookup in db2.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Dictionaries whose data is an SQLite database (data kind 2), searched through FTS. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDictionaryTest {

	/** Writes the folder of test dictionary id, with the given statements run on db0.db. */
	static File dictionary(String id, int code, int kind, String... db0) throws IOException {
		// The same layout PathManager.getPath builds, DalleLor/.id under external storage, so the
		// dictionary manager finds the folder.
		File dir = new File(Environment.getExternalStorageDirectory(), "DalleLor/." + id);
		dir.mkdirs();
		try (Writer w = new FileWriter(new File(dir, "dict.properties"))) {
			// The title is the id itself; code selects dictionary-specific behaviour, and kind is
			// the data kind (2 for these database dictionaries).
			w.write("title=" + id + "\ncode=" + code + "\nkind=" + kind + "\n");
		}
		sql(dir, 0, db0);
		return dir;
	}

	static void sql(File dir, int n, String... statements) {
		// Because this uses openOrCreate, a second call with the same n adds to the existing file;
		// the code-351 test uses this to add a content table to db0.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "db" + n + ".db"), null);
		for (String s : statements) {
			db.execSQL(s);
		}
		db.close();
	}

	/** Selects the installed test dictionary id and starts the screen on it. */
	static Screen open(String id) {
		// init runs before selectDict so the manager rescans folders written earlier in the test.
		DictionaryManager.getInstance().init(RuntimeEnvironment.getApplication());
		DictionaryManager.getInstance().selectDict(id);
		return Screen.launch();
	}

	/** The list and FTS search tables the database searches read; rows: id, type, refid, title, titlesub, subtext. */
	static String[] tables(Object[]... rows) {
		ArrayList<String> sql = new ArrayList<>();
		sql.add("CREATE TABLE list(id INTEGER PRIMARY KEY, type INTEGER, refid INTEGER, anchor TEXT,"
				+ " title TEXT, titlesub TEXT, subtext TEXT, filter TEXT)");
		sql.add("CREATE VIRTUAL TABLE search USING fts4(forward, back, part, fts, advance, advanced, advanced3)");
		for (Object[] r : rows) {
			String t = (String) r[3];
			// Puts a space between characters, "さくら" → " さ く ら" → "さ く ら", so each character
			// becomes its own FTS token.
			String chars = t.replaceAll("(.)", " $1").substring(1);
			// The anchor is 'A' plus the row id, so row 7 gets "A7", which the 351 test expects.
			// Values are pasted in unescaped, so titles must not contain a single quote.
			sql.add("INSERT INTO list VALUES(" + r[0] + ", " + r[1] + ", " + r[2] + ", 'A" + r[0] + "', '" + t
					+ "', '" + r[4] + "', '" + r[5] + "', '∥" + t + "∥')");
			// docid equals the list id, so a search hit points back to its list row; back holds
			// the reversed title, so "やまざくら" becomes "らくざまや".
			sql.add("INSERT INTO search(docid, forward, back, part, advance, advanced, advanced3) VALUES(" + r[0]
					+ ", '" + t + "', '" + new StringBuilder(t).reverse() + "', '" + chars + "', '" + chars
					+ "', '" + chars + "', '" + chars + "')");
		}
		return sql.toArray(new String[0]);
	}

	private static ArrayList<String> subtitles(Screen screen) {
		// getView with a null convertView inflates a new row each time, and only its TextSubword
		// text is collected.
		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		ArrayList<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextSubword)).getText().toString());
		}
		return texts;
	}

	@Test
	public void typedWordListsDatabaseRowsThroughFtsWithChapterFromDatabase5() throws IOException {
		File dir = dictionary("TDB74", 74, 2, tables(new Object[] {1, 8, 0, "さくら", "", ""},
				new Object[] {2, 8, 0, "やまざくら", "", ""}, new Object[] {3, 8, 0, "さかな", "", ""}));
		// Row 1 (offset 1) maps to chapter 1, section 2, §3, which produces the subtitle "第1章 第2節
		// §3" checked below; row 2 also has an entry but does not match "さく".
		sql(dir, 5, "CREATE TABLE sectioninfo(ct_Block, ct_Offset, ct_Chapter, ct_Paragraph, ct_Section)",
				"INSERT INTO sectioninfo VALUES(0, 1, 1, 2, 3)", "INSERT INTO sectioninfo VALUES(0, 2, 4, 0, 0)");
		Screen screen = open("TDB74").type("さく");
		assertEquals("[さくら]", screen.rows().toString());
		assertEquals("[第1章 第2節 §3]", subtitles(screen).toString());

		// After switching to "▲", "くら" matches the ends of both さくら and やまざくら; さかな does not match,
		// so the count is 2件.
		screen.activity.changeSearchType("▲");
		screen.settle().type("くら");
		assertEquals("[さくら, やまざくら]", screen.rows().toString());
		assertEquals("2件", screen.status());
	}

	@Test
	public void segmentCodesTakeTheirReadingsAnd351OpensTheParentFromContent() throws IOException {
		// Pairs of dictionary code and expected subtitle, read two at a time.
		String[] readings = {"351", "桜", "751", "サクラ", "752", "桜", "793", "［桜】"};
		for (int i = 0; i < readings.length; i += 2) {
			String code = readings[i];
			File dir = dictionary("TDB" + code, Integer.parseInt(code), 2,
					tables(new Object[] {7, code.equals("793") ? 3 : 8, 40, "さくら", "桜", "サクラ"}));
			// Maps id 40 to idsub 99. The code-351 tap expects parent block 99 from this row,
			// block 40 from refid, and offset 7 from the list id.
			sql(dir, 0, "CREATE TABLE content(id INTEGER, idsub INTEGER)", "INSERT INTO content VALUES(40, 99)");
			Screen screen = open("TDB" + code);
			// The search type is static, so it is set directly before typing on each new screen.
			SearchListActivity.searchTypeCode = "☆01★";
			screen.type("さく");
			assertEquals(code, "[さくら]", screen.rows().toString());
			assertEquals(code, "[" + readings[i + 1] + "]", subtitles(screen).toString());
			if (code.equals("351")) {
				Intent browse = shadowOf(screen.tapRow(0).activity).getNextStartedActivity();
				assertEquals(99, browse.getIntExtra("LvBodyParentBlock", 0));
				assertEquals(40, browse.getIntExtra("LvBodyBlock", 0));
				assertEquals(7, browse.getIntExtra("LvBodyOffset", 0));
				assertEquals("A7", browse.getStringExtra("LvBodyAnchor"));
			}
			// Tears the screen down so the next code's screen starts on its own dictionary.
			screen.controller.pause().stop().destroy();
		}
	}

	@Test
	public void conjugationLookupOf326ReadsDatabase2() throws IOException {
		// A non-database dictionary (kind 1) with an empty db0; the conjugation table lives in
		// db2.
		File dir = dictionary("T326", 326, 1);
		sql(dir, 2, "CREATE TABLE D_English(Block, Offset, Midashi, Keyword)",
				"INSERT INTO D_English VALUES(5, 64, 'run', 'running')", "INSERT INTO D_English VALUES(5, 96, 'ran', 'ran')");
		Screen screen = open("T326");
		SearchListActivity.searchTypeCode = "●";
		// "runn" matches the Keyword "running" and lists its Midashi "run"; the "ran" row does not
		// match.
		assertEquals("[run]", screen.type("runn").rows().toString());
	}
}
