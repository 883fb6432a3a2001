/*
 * Tracks the installed dictionaries, found as dot-named folders under PathManager's CURRENT root,
 * and the selected one, which is stored in SharedPreferences. It also holds an optional group of
 * dictionary IDs and a per-path cache of read-only SQLite databases. init must run first, because
 * it sets the context that the preferences, the provider query and the icons use, and it rebuilds
 * the list. The synchronized methods share this instance's lock, while the database cache locks
 * its own map.
 */
package jp.co.dallelor.dic.lvedbrsr.manager;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import jp.co.dallelor.dic.lvedbrsr.log.AppLog;
import jp.co.dallelor.dic.lvedbrsr.model.DialogItem;
import jp.co.dallelor.dic.lvedbrsr.widget.ListWidget;
import library.main.LvTeisuuTeigi;

/**
 * インストールされた辞書の一覧と、今選ばれている辞書（またはグループ）。
 *
 * 辞書は外部ストレージの DalleLor/.<ID>/ に一つずつあり、それぞれの dict.properties に
 * title（名称）、code（辞書コード）、kind（データ種別: 2 = SQLite データベースの辞書、1 = 書籍データ）を持つ。
 * 辞書自身のデータベース n は同じフォルダの db<n>.db（n = 0 が本体）。
 */
public class DictionaryManager {

	/** 辞書ごとの情報 */
	public static class DictionaryInfo {
		/**
		 * The folder name without its leading dot.
		 */
		public String dicId;
		/** 名称（dict.properties の title） */
		public String dicName;
		/**
		 * From the "code" key, 0 when absent. kind defaults to 1.
		 */
		public int code;
		public int kind;
	}

	private static final String SETTINGS_FILE = "dict.properties";
	private static final String PREFS = "dictionary";
	private static final String PREF_SELECTED = "selected";

	private static final DictionaryManager instance = new DictionaryManager();

	/**
	 * Set by init and null before it, so prefs, queryDictionary and the icons need init to have
	 * run.
	 */
	private Context context;
	private final ArrayList<DictionaryInfo> dictionaries = new ArrayList<DictionaryInfo>();
	private DictionaryInfo current;
	private String groupName = "";
	private String[] groupDictIds;
	/** 開いたデータベース（ファイルのパスごと） */
	private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	public static DictionaryManager getInstance() {
		return instance;
	}

	/**
	 * インストールされた辞書を探し直し、前回選んだ辞書を選ぶ。無ければライブラリの辞書（LvTeisuuTeigi.JITEN_ID）、
	 * それも無ければ最初の辞書。グループは解除する。
	 */
	public synchronized void init(Context ctx) {
		// Keeping the application context means the singleton holds no activity.
		context = ctx.getApplicationContext();
		dictionaries.clear();
		current = null;
		groupName = "";
		groupDictIds = null;
		// Cached databases are keyed by file path and belong to the old scan, so they are closed
		// before the rescan.
		for (SQLiteDatabase db : databases.values()) {
			db.close();
		}
		databases.clear();

		// listFiles gives null when the root can't be listed, which leaves the list empty.
		File[] dirs = PathManager.getInstance().getRootDir(PathManager.PathType.CURRENT).listFiles();
		if (dirs != null) {
			// Sorting by folder name fixes the list order, and with it each dictionary's
			// index-based icon colour.
			Arrays.sort(dirs);
			for (File dir : dirs) {
				File file = new File(dir, SETTINGS_FILE);
				// Folders without a leading dot, or without dict.properties, are skipped.
				if (!dir.getName().startsWith(".") || !file.isFile()) {
					continue;
				}
				Properties p = new Properties();
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					p.load(in);
					DictionaryInfo info = new DictionaryInfo();
					// For example, folder ".KQLATINO" gives ID "KQLATINO".
					info.dicId = dir.getName().substring(1);
					info.dicName = p.getProperty("title", info.dicId);
					// A code or kind that isn't an integer throws here. The catch below logs it
					// and leaves that dictionary out.
					info.code = Integer.parseInt(p.getProperty("code", "0").trim());
					info.kind = Integer.parseInt(p.getProperty("kind", "1").trim());
					dictionaries.add(info);
				} catch (Exception e) {
					AppLog.error(e);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// With no stored choice the ID is null, which matches no entry and gives null.
		DictionaryInfo info = getDictionary(prefs().getString(PREF_SELECTED, null));
		if (info == null) {
			// The library in this app is built for the dictionary LvTeisuuTeigi names.
			info = getDictionary(LvTeisuuTeigi.JITEN_ID);
		}
		if (info == null && dictionaries.size() > 0) {
			info = dictionaries.get(0);
		}
		if (info != null) {
			// selectDict also writes the choice back to the preferences and to LvTeisuuTeigi.
			selectDict(info.dicId);
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** インストールされた辞書（フォルダ名の順） */
	public synchronized ArrayList<DictionaryInfo> getDictionaries() {
		// A new list, but holding the same DictionaryInfo objects.
		return new ArrayList<DictionaryInfo>(dictionaries);
	}

	/** インストールされていない id なら null */
	public synchronized DictionaryInfo getDictionary(String id) {
		for (DictionaryInfo info : dictionaries) {
			if (info.dicId.equals(id)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 辞書 id を今の辞書にする。インストールされていない id なら何もしない。
	 */
	public synchronized void selectDict(String id) {
		DictionaryInfo info = getDictionary(id);
		if (info == null) {
			return;
		}
		current = info;
		// The library's dictionary ID is kept in step with the selection. apply writes the
		// preference asynchronously.
		LvTeisuuTeigi.setJitenId(id);
		prefs().edit().putString(PREF_SELECTED, id).apply();
	}

	/**
	 * 辞書コード code の辞書を選び直す（今の辞書がそのコードなら今の辞書）。
	 */
	public synchronized void selectType(int code) {
		// Reselecting the current code re-runs selectDict, which rewrites the library ID and the
		// preference. Otherwise the first dictionary in folder order with that code wins. With no
		// match, the selection stays as it was.
		if (current != null && current.code == code) {
			selectDict(current.dicId);
			return;
		}
		for (DictionaryInfo info : dictionaries) {
			if (info.code == code) {
				selectDict(info.dicId);
				return;
			}
		}
	}

	/** 今の辞書の ID（"KQLATINO" など）。辞書が無ければ "" */
	public synchronized String getDictName() {
		return current == null ? "" : current.dicId;
	}

	/** 今の辞書のコード */
	public synchronized int getDictType() {
		return current == null ? 0 : current.code;
	}

	/** 今の辞書のデータ種別（2 = SQLite データベースの辞書） */
	public synchronized int getSearchMode() {
		return current == null ? 0 : current.kind;
	}

	public synchronized CharSequence getDictionaryTitle() {
		return current == null ? "" : current.dicName;
	}

	/**
	 * 今の辞書のフォルダ（末尾 '/'）
	 *
	 * @param create true ならフォルダが無いときに作る
	 */
	public String getDictionaryPath(boolean create) {
		return PathManager.getInstance().getPath(PathManager.PathType.CURRENT, getDictName(), create);
	}

	/**
	 * 今の辞書の外字・メディアのフォルダ（辞書フォルダの Media/、末尾 '/'）
	 *
	 * @param create true ならフォルダが無いときに作る
	 */
	public String getMediaPath(boolean create) {
		// File drops any trailing '/', so one is appended on return.
		File dir = new File(getDictionaryPath(create), "Media");
		if (create && !dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + "/";
	}

	/**
	 * 今の辞書のパッケージのコンテンツプロバイダに問い合わせる
	 * （selection = sql、selectionArgs = args、sortOrder = filter）。
	 */
	public Cursor queryDictionary(String sql, String[] args, String filter, int n) {
		// n is not used. filter is passed as the sort order, and the authority comes from
		// AppPackageManager.
		return context.getContentResolver().query(
				AppPackageManager.getInstance().getDataUri(getDictName()), null, sql, args, filter);
	}

	private File databaseFile(int n) {
		// For example, n = 0 gives db0.db, the main database.
		return new File(getDictionaryPath(false), "db" + n + ".db");
	}

	private SQLiteDatabase database(int n) {
		File file = databaseFile(n);
		// The lock is on the map itself, because openDatabase and query are not synchronized
		// methods.
		synchronized (databases) {
			SQLiteDatabase db = databases.get(file.getPath());
			// A missing file gives null and caches nothing, so a later call checks again. An
			// opened database stays cached until init closes it.
			if (db == null && file.isFile()) {
				db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				databases.put(file.getPath(), db);
			}
			return db;
		}
	}

	/**
	 * 今の辞書のデータベース n を開く。
	 *
	 * @return そのデータベースがあって開ければ true
	 */
	public boolean openDatabase(int n) {
		try {
			// An exception while opening, such as an unreadable file, is logged and reported as
			// false.
			return database(n) != null;
		} catch (Exception e) {
			AppLog.error(e);
			return false;
		}
	}

	/**
	 * 今の辞書のデータベース n で SQL を実行する。
	 *
	 * @param x 使わない（呼び出し元はすべて null）
	 * @return 先頭行に置いたカーソル。データベースが無い、行が無い、または失敗したときは null
	 */
	public Cursor query(String sql, String[] args, String x, int n) {
		try {
			SQLiteDatabase db = database(n);
			if (db == null) {
				return null;
			}
			Cursor c = db.rawQuery(sql, args);
			// A query with no rows is closed here, so null covers no database, no rows and errors
			// alike. A returned cursor stays open for the caller to close.
			if (c.moveToFirst()) {
				return c;
			}
			c.close();
		} catch (Exception e) {
			AppLog.error(e);
		}
		return null;
	}

	/**
	 * グループを設定する。ids の 0 番目はグループ名の欄で、辞書は 1 番目から。
	 * 辞書が一つも無ければグループを解除する。name が空ならグループ名は ids[0]。
	 */
	public synchronized void setGroup(String name, String[] ids) {
		// Fewer than two entries means no member dictionaries, so the group is cleared.
		if (ids == null || ids.length < 2) {
			groupName = "";
			groupDictIds = null;
			return;
		}
		// For example, ("", {"G","A"}) gives the name "G", while ("Mine", {"G","A"}) gives "Mine"
		// and also overwrites slot 0 with it.
		groupName = (name == null || name.length() == 0) ? (ids[0] == null ? "" : ids[0]) : name;
		// Cloned so that the next line doesn't change the caller's array.
		groupDictIds = ids.clone();
		groupDictIds[0] = groupName;
	}

	public synchronized String getGroupName() {
		return groupName;
	}

	/** グループの辞書 ID（0 番目はグループ名）。グループが無ければ null */
	public synchronized String[] getGroupDictIds() {
		// Returns a copy, so callers can't alter the stored group. AutoCompleteHistoryDb reads its
		// members from index 1.
		return groupDictIds == null ? null : groupDictIds.clone();
	}

	/** グループが設定されている間 true */
	public synchronized boolean isMultiSearch() {
		return groupDictIds != null;
	}

	/** 手書き入力（楽ひら）の画面が使えるか */
	public boolean isRakuhiraAvailable() {
		return true;
	}

	/**
	 * 一覧の文字の書体。1 は辞書が二つ目の書体を使う行（コード 347）のもの。
	 */
	public Typeface getTypeface(int n) {
		// Only 1 gives SERIF. Every other value gives DEFAULT.
		return n == 1 ? Typeface.SERIF : Typeface.DEFAULT;
	}

	/** 一覧の行のアイコン: 辞書ごとの色の丸。インストールされていない id なら null */
	public Drawable getListIcon(String id) {
		return icon(id, GradientDrawable.OVAL);
	}

	/** タイトルバーのアイコン: 辞書ごとの色の四角。インストールされていない id なら null */
	public Drawable getTitleIcon(String id) {
		return icon(id, GradientDrawable.RECTANGLE);
	}

	private synchronized Drawable icon(String id, int shape) {
		// An unknown ID makes getDictionary return null. indexOf(null) finds nothing in this list,
		// so null is returned.
		int index = dictionaries.indexOf(getDictionary(id));
		if (index < 0) {
			return null;
		}
		// Hues 137.5 degrees apart stay distinct for any number of dictionaries; the saturation
		// and value keep the colour mid-dark, so white or black text beside it stays readable.
		int color = Color.HSVToColor(new float[] { (index * 137.5f + 200f) % 360f, 0.65f, 0.75f });
		// 24 dp in pixels. For example, density 2.0 gives 48.
		int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
		GradientDrawable d = new GradientDrawable();
		d.setShape(shape);
		d.setColor(color);
		d.setSize(size, size);
		return d;
	}

	/**
	 * 選択ダイアログを出す。項目が選ばれると listener に項目のキーを渡す。
	 */
	public void showDialog(DialogItem item, DialogManager.DialogType type, FragmentManager manager,
			ListWidget.OnSearchTypeChangeListener listener) {
		// A tapped entry's key goes to listener.onSearchTypeChanged.
		DialogManager.show(item, type, manager, listener);
	}
}
