/*
 * Tests the search screen's per-keystroke index search through the Screen helper. Typed text
 * yields result rows and a count line, and the chosen match type changes which headwords match. A
 * second test installs a copy of the sample dictionary and checks that English-style inflected
 * endings with no hits fall back to a stem. A third test reads the activity's private handler by
 * reflection, posts its message codes directly, and checks how each one updates the list, the
 * count line and the progress dialog.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.dallelor.dic.sample.SampleInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 入力のたびの索引検索（□ 前方・■ 後方・◆ 完全）と、その結果を受け取るハンドラー。 */
@RunWith(RobolectricTestRunner.class)
public class IndexSearchTest {

	@Test
	public void typingSearchesIndexInChosenMatchMode() {
		// The prefix "am" matches six headwords, listed in this order, and the count line reads
		// 6件.
		Screen screen = Screen.launch().type("am");
		assertEquals("[amārus, ambulō, amīcitia, amīcus, amō, amor]", screen.rows().toString());
		assertEquals("6件", screen.status());

		screen.type("xyz");
		assertEquals("[]", screen.rows().toString());
		assertEquals(SearchListActivity.noResultMessage, screen.status());

		// Clearing the field after a search empties both the list and the count line instead of
		// showing the no-result message.
		screen.type("am").type("");
		assertEquals("[]", screen.rows().toString());
		assertEquals("", screen.status());

		screen.pickType("後方一致検索").type("cus");
		assertEquals("[amīcus, Graecus, medicus, pūblicus, rūsticus]", screen.rows().toString());

		// With exact match, "amo" typed without a macron still finds amō.
		screen.pickType("完全一致検索").type("amo");
		assertEquals("[amō]", screen.rows().toString());
		// 長音記号付きで入れても同じ項目
		screen.type("amō");
		assertEquals("[amō]", screen.rows().toString());
		assertEquals("1件", screen.status());
	}

	@Test
	public void englishInflectionsWithoutHitsFallBackToTheirStem() throws IOException {
		GroupSearchTest.installDict("KQLAT161", 161, SampleInstaller.dictionaryDir(SampleInstaller.KQLATINO));
		Screen screen = DatabaseDictionaryTest.open("KQLAT161");
		// doubled consonant after a vowel + ed; es after s
		assertEquals("[medicus]", screen.type("medicussed").rows().toString());
		assertEquals("[dulcis]", screen.type("dulcises").rows().toString());
		// too short for the es rule
		assertEquals("[]", screen.type("es").rows().toString());
		assertEquals(SearchListActivity.noResultMessage, screen.status());
	}

	@Test
	public void resultHandlerCases() throws Exception {
		Screen screen = Screen.launch().type("am");
		// The handler is private, so reflection reads it from the running activity. Messages sent
		// to it are delivered only when settle idles the main looper.
		Field field = SearchListActivity.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(screen.activity);

		// 3：新しい結果なし。一覧はそのままで、進行ダイアログは閉じる
		screen.activity.progressDialog.show();
		handler.obtainMessage(3).sendToTarget();
		screen.settle();
		assertEquals(6, screen.rows().size());
		assertEquals("6件", screen.status());
		assertFalse(screen.activity.progressDialog.isShowing());

		// 0：一覧を入れ替え、件数 0 なら「見つかりません」
		screen.activity.lastResultCount = 0;
		handler.obtainMessage(0, new ArrayList<SearchListActivity.SearchEntry>()).sendToTarget();
		screen.settle();
		assertEquals("[]", screen.rows().toString());
		assertEquals(SearchListActivity.noResultMessage, screen.status());

		// 2：全角スペースだけの入力（runSearch が 2 を送る）は一覧を空にする
		screen.type("am").type("\u3000");
		assertEquals("[]", screen.rows().toString());
		assertEquals(SearchListActivity.noResultMessage, screen.status());
	}
}
