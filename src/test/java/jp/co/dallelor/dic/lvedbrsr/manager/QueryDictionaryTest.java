/*
 * Checks that the dictionary provider applies paging {count, start} to a query's rows.
 */
package jp.co.dallelor.dic.lvedbrsr.manager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.dallelor.dic.lvedbrsr.SampleApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = SampleApp.class)
public class QueryDictionaryTest {

	@Test
	public void providerHonoursPaging() {
		DictionaryManager.getInstance().selectDict("KQLATINO");

		// searchSymbolEntries の形：{件数, 開始位置}
		String sql = "SELECT Title, Block, Offset FROM KQLATINO WHERE Title LIKE '%ic%' ORDER BY Title";
		Cursor all = DictionaryManager.getInstance().queryDictionary(sql, new String[] { "200000", "0" }, "P", 0);
		assertEquals(5, all.getCount());
		// {"2","1"} takes two rows starting at position 1, so the page's first row must equal row
		// 1 of the full result.
		Cursor page = DictionaryManager.getInstance().queryDictionary(sql, new String[] { "2", "1" }, "P", 0);
		assertEquals(2, page.getCount());
		page.moveToFirst();
		all.moveToPosition(1);
		// The Title column holds the plain spelling, without the macron shown in converted
		// headwords.
		assertEquals("amicus", page.getString(0));
		assertEquals(all.getInt(1), page.getInt(1));
		assertEquals(all.getInt(2), page.getInt(2));
		// loadSearchTypes の件数の問い合わせ（SQL なし）は見出しの一覧
		assertEquals(16, DictionaryManager.getInstance().queryDictionary(null, null, null, 0).getCount());
	}
}
