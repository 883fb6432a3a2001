/*
 * Turns dictionary external-character codes into text for the dictionary library, which calls
 * these public methods by reflection; it answers the bookmark and page-resize calls with empty
 * results. getUniCodeStr first checks the code against LvTeisuuTeigi.GAIJI_ARRAY and only then
 * asks loadGaijiTable. That method reads gaiji.txt from the selected dictionary's folder and
 * caches one table per absolute file path in gaijiTables. Switching dictionaries therefore reads
 * each folder's file once, and later calls are map lookups.
 */
package jp.co.dallelor.dic.lvedbrsr.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import library.main.LvTeisuuTeigi;

/**
 * 辞書ライブラリ（library.main.GetData）がリフレクションで呼ぶアプリ側のメソッド
 */
public class LibraryMethodManager {

	/** 辞書フォルダーの外字表（UTF-8、1 行に「外字コード（16 進）TAB 文字」） */
	public static final String GAIJI_FILE = "gaiji.txt";

	/**
	 * Created lazily by getInstance; the synchronized getter makes concurrent first calls share
	 * one instance.
	 */
	private static LibraryMethodManager instance = null;

	/** 読み込み済みの外字表（辞書フォルダーごと） */
	private final HashMap<String, HashMap<Integer, String>> gaijiTables = new HashMap<String, HashMap<Integer, String>>();

	public static synchronized LibraryMethodManager getInstance() {
		if (instance == null) {
			instance = new LibraryMethodManager();
		}
		return instance;
	}

	/**
	 * 外字コードを選択中の辞書の外字表で文字にする。
	 *
	 * @return 文字。辞書の外字（LvTeisuuTeigi.GAIJI_ARRAY）でないか、表にない外字なら null（画像で表示される）
	 */
	public String getUniCodeStr(int code, boolean isHalfChar) {
		// A linear scan of the library's code list; a code not found returns null before any file
		// is opened.
		boolean listed = false;
		for (int gaiji : LvTeisuuTeigi.GAIJI_ARRAY) {
			if (gaiji == code) {
				listed = true;
				break;
			}
		}
		if (!listed) {
			return null;
		}
		// A listed code that is missing from gaiji.txt also gives null, because HashMap.get finds
		// no entry.
		return loadGaijiTable().get(code);
	}

	/**
	 * 同じ親を持つしおりのアドレス {block, offset} の一覧。しおりはこの画面にないので空。
	 */
	public ArrayList<int[]> getSameParentBookmarks(int parentBlock, int parentOffset) {
		return new ArrayList<int[]>();
	}

	/**
	 * しおりのアドレスの一覧。しおりはこの画面にないので空。
	 */
	public String[] getBookmardAddrs(Object activity) {
		return new String[0];
	}

	/**
	 * ページの再描画の指示。この画面には何もすることがない。
	 */
	public void setPageResize(Object activity) {
	}

	/**
	 * Synchronized so two threads cannot both read the file and race on gaijiTables; the key is
	 * the absolute path, so each dictionary folder gets its own table.
	 */
	private synchronized HashMap<Integer, String> loadGaijiTable() {
		File file = new File(DictionaryManager.getInstance().getDictionaryPath(false), GAIJI_FILE);
		String path = file.getAbsolutePath();
		HashMap<Integer, String> table = gaijiTables.get(path);
		if (table != null) {
			return table;
		}
		table = new HashMap<Integer, String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Only lines with exactly one tab are used; for example "A121\t字" stores key
				// 0xA121 with value "字". A first column that is not hexadecimal throws
				// NumberFormatException, which the IOException handler does not catch.
				String[] row = line.split("\t");
				if (row.length == 2) {
					table.put(Integer.parseInt(row[0], 16), row[1]);
				}
			}
		} catch (IOException e) {
			// 外字表のない辞書：すべて画像で表示する
			return table;
		}
		// Only a file read to its end is cached; the IOException path returns its empty table
		// without storing it, so a missing file is tried again on the next call.
		gaijiTables.put(path, table);
		return table;
	}
}
