/*
 * Holds a snapshot of the current dictionary and group, which the search screen fills in onCreate
 * and restores in onRestart.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Activity;

/**
 * ブックマーク・履歴の画面
 */
public class BookmarkHistoryActivity extends Activity {

	/** 画面を離れる前の辞書とグループ */
	public static class DictionaryState {
		public String dictId;
		public int dictType;
		public String groupName;
		public String[] groupDictIds;
	}
}
