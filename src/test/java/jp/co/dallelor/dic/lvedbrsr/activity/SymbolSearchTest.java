/*
 * Tests the symbol searches on the search screen: partial match, full text and example search.
 * Each query goes through SQL run by the dictionary package's provider. Typing alone lists
 * nothing; Enter or the input button starts the search behind a progress dialog, and the rows and
 * the count appear once the work settles. Example rows carry a translation and open the same body
 * address as the headword row. Search text containing %, _ and ' is matched literally.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.TreeSet;

import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.sample.SampleInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 記号検索（▲ 部分・△△△ 全文・☆☆☆☆ 用例）：searchSymbolEntries の SQL を辞書パッケージのプロバイダーで引く。 */
@RunWith(RobolectricTestRunner.class)
public class SymbolSearchTest {

	@Test
	public void partialSearchRunsOnEnterBehindProgressDialog() {
		Screen screen = Screen.launch().pickType("部分一致検索").type("ic");
		// Partial match does not search while the text is typed, so the list is still empty before
		// Enter.
		assertEquals("[]", screen.rows().toString());

		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The dialog is checked before settle(), because the search is still pending at that
		// point.
		assertTrue(screen.activity.progressDialog.isShowing());
		assertEquals("検索中…", shadowOf(screen.activity.progressDialog).getMessage().toString());
		screen.settle();
		assertFalse(screen.activity.progressDialog.isShowing());
		// The rows go into a TreeSet, so only which headwords were found is checked, not their
		// order.
		assertEquals("[amīcitia, amīcus, medicus, pūblicus, rūsticus]", new TreeSet<>(screen.rows()).toString());
		assertEquals("5件", screen.status());
	}

	@Test
	public void fullTextSearchFindsWordOnlyInBody() {
		Screen screen = Screen.launch().pickType("全文検索").type("vincit");
		screen.activity.findViewById(R.id.BtnHorzInput).performClick();
		assertTrue(screen.activity.progressDialog.isShowing());
		screen.settle();
		assertEquals("[amor]", screen.rows().toString());
		assertEquals("1件", screen.status());
	}

	@Test
	public void exampleSearchShowsTranslationAndOpensEntry() {
		Screen screen = Screen.launch().type("amor").tapRow(0);
		// The intent from tapping the headword amor is kept as the reference address for the
		// example row.
		Intent byHeadword = shadowOf(screen.activity).getNextStartedActivity();

		// The text is cleared first, so the old "amor" is not searched under the new type.
		screen.type("").pickType("用例検索").type("vincit").enter();
		assertEquals("[Omnia vincit amor.]", screen.rows().toString());
		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		TextView translation = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.TextSubword);
		assertEquals("愛はすべてに打ち勝つ。", translation.getText().toString());

		screen.tapRow(0);
		Intent byExample = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), byExample.getComponent().getClassName());
		// The two defaults differ (0 and -1), so a missing extra in byExample cannot match by
		// chance.
		assertEquals(byHeadword.getIntExtra("LvBodyBlock", 0), byExample.getIntExtra("LvBodyBlock", -1));
		assertEquals(byHeadword.getIntExtra("LvBodyOffset", 0), byExample.getIntExtra("LvBodyOffset", -1));
	}

	@Test
	public void searchTextIsEscapedForSql() {
		// 「%」「_」「'」を含む見出し・本文・用例を amor のアドレスで足す
		File db = new File(SampleInstaller.dictionaryDir("KQLATINO"), SampleInstaller.DB_FILE);
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Copies amor's Block and Offset under a title holding %, _ and '. A hit on that row reads
		// its headword at amor's address and so shows as amor.
		sql.execSQL("INSERT INTO KQLATINO SELECT '5%_o''f', Block, Offset, '5%_o''f' FROM KQLATINO WHERE Title = 'amor'");
		// Copies the vincit example row but replaces its keyword with text containing the same
		// characters.
		sql.execSQL("INSERT INTO D_Example SELECT Midashi, MidashiJ, Block, Offset, ':5%_o''f:' FROM D_Example WHERE Keyword LIKE '%vincit%'");
		sql.close();

		// % と _ は文字そのもの（ワイルドカードならすべての見出し）、' は SQL を壊さない
		Screen screen = Screen.launch().pickType("部分一致検索");
		for (String text : new String[] { "%", "_", "'" }) {
			// If % or _ acted as a wildcard, every headword would be listed instead of the single
			// added row.
			assertEquals(text, "[amor]", screen.type(text).enter().rows().toString());
		}
		assertEquals("[amor]", screen.pickType("全文検索").type("%_o'").enter().rows().toString());
		// "5%_" reaches only the added keyword ':5%_o''f:', whose copied columns show the vincit
		// sentence.
		assertEquals("[Omnia vincit amor.]", screen.pickType("用例検索").type("5%_").enter().rows().toString());
	}
}
