// STAND-IN (stubs/): the content provider of an installed dictionary package (the publisher's
// downloader app), serving the sample dictionaries that SampleInstaller builds.
package jp.co.dallelor.dic.sample;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * 辞書パッケージのコンテンツプロバイダー。authority は jp.co.dallelor.dic.&lt;ID&gt;.&lt;ID&gt; で、
 * 末尾の ID の辞書フォルダー（SampleInstaller.dictionaryDir）を読む。query の引数：
 * <ul>
 * <li>selection が "GETASSETS"：selectionArgs[0] のアセット（辞書フォルダーの assets/）を、1 行の 0 列目に blob で返す。
 * アセットがなければ 0 行。</li>
 * <li>それ以外：selection は辞書の SQLite（db0.db）で実行する SQL。null なら見出しの一覧
 * （SELECT Title, Block, Offset FROM &lt;ID&gt;）。selectionArgs はページング {件数, 開始位置}（例 {"200000", "0"}）で、
 * 結果をその範囲に絞る。null ならすべての行。sortOrder は検索の種類を表すフィルター（E, J, A, P, PKL, PKC）で、
 * この辞書の SQL はそれだけで完結しているので使わない。SQL として実行できなければ null。</li>
 * </ul>
 * DictionaryManager.queryDictionary(sql, args, filter, n) は sql を selection、args を selectionArgs、
 * filter を sortOrder にして呼ぶ。
 */
public class SampleDictProvider extends ContentProvider {

	private final HashMap<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String authority = uri.getAuthority();
		String id = authority.substring(authority.lastIndexOf('.') + 1);
		File dir = SampleInstaller.dictionaryDir(id);

		if ("GETASSETS".equals(selection)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "data" });
			try {
				cursor.addRow(new Object[] { Files.readAllBytes(new File(dir, SampleInstaller.ASSETS_DIR + "/" + selectionArgs[0]).toPath()) });
			} catch (IOException e) {
				// アセットがない：0 行
			}
			return cursor;
		}

		String sql = selection != null ? selection.trim() : "SELECT Title, Block, Offset FROM " + id;
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		if (selectionArgs != null) {
			sql = "SELECT * FROM (" + sql + ") LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)";
		}
		try {
			return database(dir).rawQuery(sql, selectionArgs);
		} catch (SQLException e) {
			return null;
		}
	}

	private synchronized SQLiteDatabase database(File dir) {
		String path = new File(dir, SampleInstaller.DB_FILE).getAbsolutePath();
		SQLiteDatabase db = databases.get(path);
		if (db == null) {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			databases.put(path, db);
		}
		return db;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
