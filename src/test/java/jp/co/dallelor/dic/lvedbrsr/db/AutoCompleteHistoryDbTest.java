/*
 * Tests search history stored by title and timestamp for each dictionary. Listing shows only the
 * selected dictionary's rows, newest first. A repeated search keeps one row with the newer time.
 * Deleting one title or all rows affects only the current dictionary.
 */
package jp.co.dallelor.dic.lvedbrsr.db;

import static org.junit.Assert.assertEquals;

import jp.co.dallelor.dic.lvedbrsr.activity.SearchListActivity.SearchEntry;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoCompleteHistoryDbTest {

	/**
	 * Flattens getAll() into "dict title time, " entries, so a whole listing, order included,
	 * compares as one string.
	 */
	private static String rows(AutoCompleteHistoryDb db) {
		StringBuilder sb = new StringBuilder();
		for (SearchEntry e : db.getAll()) {
			sb.append(e.dictName).append(' ').append(e.title).append(' ').append(e.description).append(", ");
		}
		return sb.toString();
	}

	@Test
	public void currentDictionaryNewestFirstDeleteOneAndAll() {
		AutoCompleteHistoryDb db = new AutoCompleteHistoryDb(RuntimeEnvironment.getApplication(), "AUTOCOMPLETE");
		db.addHistory("KQLATINO", "am", "2024-01-01-10-00-00-000", 0);
		db.addHistory("KQLATIN2", "am", "2024-01-01-12-00-00-000", 0);
		db.addHistory("KQLATINO", "ur", "2024-01-01-11-00-00-000", 0);
		db.addHistory("KQLATINO", "vi", "2023-12-31-23-00-00-000", 0);
		db.addHistory("KQLATINO", "am", "2024-01-02-09-00-00-000", 0); // searched again: one row, now the newest
		// The timestamps sort by text in time order. KQLATIN2's row is absent because KQLATINO is
		// current, and "am" appears once, at 01-02.
		assertEquals("KQLATINO am 2024-01-02-09-00-00-000, KQLATINO ur 2024-01-01-11-00-00-000, "
				+ "KQLATINO vi 2023-12-31-23-00-00-000, ", rows(db));

		db.delete("ur");
		assertEquals("KQLATINO am 2024-01-02-09-00-00-000, KQLATINO vi 2023-12-31-23-00-00-000, ", rows(db));
		db.deleteAll();
		assertEquals("", rows(db));
		DictionaryManager.getInstance().selectDict("KQLATIN2"); // the other dictionary's row is kept
		assertEquals("KQLATIN2 am 2024-01-01-12-00-00-000, ", rows(db));
		db.close();
	}
}
