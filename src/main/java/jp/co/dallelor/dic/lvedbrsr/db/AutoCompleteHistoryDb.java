/*
 * Keeps search-word input history in a table of the shared SQLite file history.db, with the table
 * named by the caller. addHistory keeps one row per dictionary and word by deleting before
 * inserting. getAll, deleteAll and delete limit themselves to the IDs from dictIds: the current
 * dictionary, or the member dictionaries while a group is set. placeholders builds the matching IN
 * list. The times are fixed-width and zero-padded, so sorting them as text gives time order.
 */
package jp.co.dallelor.dic.lvedbrsr.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.dallelor.dic.lvedbrsr.activity.SearchListActivity;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

/**
 * 検索語の入力履歴（アプリ専用領域の SQLite）。
 * 行は辞書 ID、語、時刻（yyyy-MM-dd-HH-mm-ss-SSS: 数字と '-' だけ）、辞書コード。
 */
public class AutoCompleteHistoryDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "history.db";
	private static final int DB_VERSION = 1;

	/**
	 * The name is concatenated straight into the SQL, because identifiers can't be bound, so it
	 * must be a plain table name.
	 */
	private final String table;

	/**
	 * @param table テーブル名（"AUTOCOMPLETE" など）。無ければ作る
	 */
	public AutoCompleteHistoryDb(Context context, String table) {
		super(context, DB_NAME, null, DB_VERSION);
		this.table = table;
		// The table is created here rather than in onCreate, so several instances with different
		// names share the one file and each gets its own table.
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dictid TEXT, word TEXT, time TEXT, dbtype INTEGER)");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created per name in the constructor.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 語を履歴に入れる。同じ辞書に同じ語があれば、それを消して一番新しい行にする。
	 *
	 * @param time 時刻。null なら今
	 * @param dbType 辞書コード
	 */
	public void addHistory(String dictId, String text, String time, int dbType) {
		if (time == null) {
			// Every field is zero-padded to a fixed width, so string order matches time order.
			// Locale.US keeps the digits ASCII.
			time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
		}
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the insert commit together, so a failed insert neither loses the old row
		// nor leaves a duplicate.
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM " + table + " WHERE dictid = ? AND word = ?", new Object[] { dictId, text });
			db.execSQL("INSERT INTO " + table + " (dictid, word, time, dbtype) VALUES (?, ?, ?, ?)",
					new Object[] { dictId, text, time, dbType });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 今の辞書（グループのときはグループの辞書）の行を、新しい順に。
	 * title = 語、description = 時刻、dictName = 辞書 ID、dbType = 辞書コード。
	 */
	public ArrayList<SearchListActivity.SearchEntry> getAll() {
		String[] ids = dictIds();
		ArrayList<SearchListActivity.SearchEntry> list = new ArrayList<SearchListActivity.SearchEntry>();
		Cursor c = getReadableDatabase().rawQuery("SELECT word, time, dictid, dbtype FROM " + table
				+ " WHERE dictid IN (" + placeholders(ids.length) + ") ORDER BY time DESC, _id DESC", ids);
		try {
			while (c.moveToNext()) {
				SearchListActivity.SearchEntry entry = new SearchListActivity.SearchEntry();
				entry.title = c.getString(0);
				entry.description = c.getString(1);
				entry.dictName = c.getString(2);
				entry.dbType = c.getInt(3);
				list.add(entry);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * getAll が返す行をすべて消す。
	 */
	public void deleteAll() {
		String[] ids = dictIds();
		getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE dictid IN (" + placeholders(ids.length) + ")", ids);
	}

	/**
	 * getAll が返す行のうち語 text のものを消す（グループのときはグループのどの辞書の行も）。
	 */
	public void delete(String text) {
		String[] ids = dictIds();
		// The word goes first and the IDs follow, in the same order as the "word = ?" and IN
		// placeholders in the SQL.
		String[] args = new String[ids.length + 1];
		args[0] = text;
		System.arraycopy(ids, 0, args, 1, ids.length);
		getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE word = ? AND dictid IN ("
				+ placeholders(ids.length) + ")", args);
	}

	private static String[] dictIds() {
		DictionaryManager dm = DictionaryManager.getInstance();
		if (dm.isMultiSearch()) {
			String[] group = dm.getGroupDictIds();
			// Index 0 of the group array holds the group name, so it is skipped. For example,
			// {"G","A","B"} becomes {"A","B"}.
			String[] ids = new String[group.length - 1];
			System.arraycopy(group, 1, ids, 0, ids.length);
			return ids;
		}
		return new String[] { dm.getDictName() };
	}

	/**
	 * Yields n comma-separated question marks. For example, 3 gives "?, ?, ?".
	 */
	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}
}
