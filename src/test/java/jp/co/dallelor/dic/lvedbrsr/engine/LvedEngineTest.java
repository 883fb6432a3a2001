/*
 * Runs index searches on the engine of the selected dictionary. For each hit it reads the start
 * and the end address, and it converts the headword found at each with the preview converter. Both
 * must give the same text, and the index one past the last hit must return false. Selecting
 * another dictionary changes the results of the same engine.
 */
package jp.co.dallelor.dic.lvedbrsr.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.dallelor.dic.lvedbrsr.SampleApp;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = SampleApp.class)
public class LvedEngineTest {

	private LvedEngine engine;

	@Before
	public void setUp() {
		// The dictionary is selected before the engine is fetched; followsSelectedDictionary
		// relies on the engine following later selections.
		DictionaryManager.getInstance().selectDict("KQLATINO");
		engine = LvedManager.getInstance().getEngine();
	}

	/** ヒットの見出しを表示用の文字列にする。最後のヒットの次の番号は false */
	private String[] search(String key) {
		assertTrue(engine.execIndexSearch(key, false, false));
		String[] words = new String[engine.hitCount()];
		LvedEngine.SDicAddress start = new LvedEngine.SDicAddress();
		LvedEngine.SDicAddress end = new LvedEngine.SDicAddress();
		LvedConverterPreview preview = new LvedConverterPreview();
		for (int i = 0; i < words.length; i++) {
			assertTrue(engine.getSearchResult(i, start, end));
			words[i] = preview.convert(engine.getHeadword(start.m_nBlock, start.m_nOffset), engine, start.m_nBlock, start.m_nOffset);
			// 本文のアドレスからも同じ見出しが読める（部分一致・全文検索の行はこちらを使う）
			assertEquals(words[i], preview.convert(engine.getHeadword(end.m_nBlock, end.m_nOffset), engine, end.m_nBlock, end.m_nOffset));
		}
		// Any index from hitCount() on has no result, so the loop's upper bound is exact.
		assertFalse(engine.getSearchResult(words.length, start, end));
		return words;
	}

	@Test
	public void matchModes() {
		// With □ the full-width "am" lists every headword starting with am; with ■ "cuS" matches
		// the ending regardless of case, so Graecus is included.
		assertArrayEquals(new String[] { "amārus", "ambulō", "amīcitia", "amīcus", "amō", "amor" }, search("□ａｍ"));
		assertArrayEquals(new String[] { "amīcus", "Graecus", "medicus", "pūblicus", "rūsticus" }, search("■ｃｕＳ"));
		assertArrayEquals(new String[] { "amō" }, search("◆ａｍｏ"));
		assertArrayEquals(new String[0], search("◆ａｍ"));
		// The ▲ partial form is not handled by the index search; it fails with zero hits and is
		// left to the SQL path.
		assertFalse(engine.execIndexSearch("▲ａｍ", false, false));
		assertEquals(0, engine.hitCount());
	}

	/** searchEntries は辞書を切り替えても同じエンジンで検索する（グループ検索） */
	@Test
	public void followsSelectedDictionary() {
		DictionaryManager.getInstance().selectDict("KQLATIN2");
		// The same engine object, now on KQLATIN2, returns that dictionary's headwords.
		assertArrayEquals(new String[] { "amābilis", "ambitiō", "amīca" }, search("□ａｍ"));
	}
}
