/*
 * Builds the folder paths for dictionary data: the root DalleLor on external storage, with one
 * hidden ".id" folder per dictionary inside it.
 */
package jp.co.dallelor.dic.lvedbrsr.manager;

import android.os.Environment;

import java.io.File;

/**
 * 辞書データの置き場所: 外部ストレージの DalleLor/.<辞書ID>/（LvTeisuuTeigi.getRootPath() と同じ形）
 */
public class PathManager {

	public enum PathType {
		/** 今の外部ストレージ */
		CURRENT
	}

	private static final PathManager instance = new PathManager();

	public static PathManager getInstance() {
		return instance;
	}

	/** 辞書フォルダの親（…/DalleLor） */
	public File getRootDir(PathType type) {
		// The type argument is not read, so every PathType yields this same root.
		return new File(Environment.getExternalStorageDirectory(), "DalleLor");
	}

	/**
	 * 辞書 id のフォルダ。末尾に '/' が付くので、そのままファイル名を足せる。
	 *
	 * @param create true ならフォルダが無いときに作る
	 */
	public String getPath(PathType type, String id, boolean create) {
		// For example, id "KQLATINO" gives ".../DalleLor/.KQLATINO/"; the result of mkdirs is not
		// checked.
		File dir = new File(getRootDir(type), "." + id);
		if (create && !dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + "/";
	}
}
