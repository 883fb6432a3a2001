/*
 * Derives a dictionary app's package name by prefixing LvTeisuuTeigi.PACK to the dictionary ID.
 * Its content provider URI uses that package name, a '.' and the ID again as the authority.
 */
package jp.co.dallelor.dic.lvedbrsr.manager;

import android.net.Uri;

import library.main.LvTeisuuTeigi;

/**
 * 辞書パッケージ（辞書ごとのアプリ）の名前と、そのコンテンツプロバイダの URI
 */
public class AppPackageManager {

	/**
	 * Created once when the class loads, so every caller shares this instance.
	 */
	private static final AppPackageManager instance = new AppPackageManager();

	public static AppPackageManager getInstance() {
		return instance;
	}

	/**
	 * "KQLATINO" なら "jp.co.dallelor.dic.KQLATINO"
	 */
	public String getPackageName(String id) {
		return LvTeisuuTeigi.PACK + id;
	}

	/**
	 * "KQLATINO" なら content://jp.co.dallelor.dic.KQLATINO.KQLATINO
	 */
	public Uri getDataUri(String id) {
		return Uri.parse("content://" + getPackageName(id) + "." + id);
	}
}
