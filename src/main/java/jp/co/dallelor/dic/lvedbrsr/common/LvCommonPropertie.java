/*
 * Reads the integer setting "apuri_conf" from the application meta-data of a named package and
 * returns it as text, or "0" when it can't be read.
 */
package jp.co.dallelor.dic.lvedbrsr.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.co.dallelor.dic.lvedbrsr.LvApplication;

/**
 * アプリの設定値
 */
public class LvCommonPropertie {

	/** アプリ設定の meta-data の名前 */
	public static final String APURI_CONF = "apuri_conf";

	/**
	 * パッケージ packageName のアプリ設定（AndroidManifest.xml の application の meta-data "apuri_conf"）。
	 * 整数の文字列で、設定が無ければ "0"。
	 */
	public static String getApuriConf(String packageName) {
		try {
			ApplicationInfo info = LvApplication.getInstance().getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.containsKey(APURI_CONF)) {
				// String.valueOf turns an integer meta-data value into its decimal text.
				return String.valueOf(meta.get(APURI_CONF));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reached when the package isn't installed, it has no meta-data, or the key is absent.
		return "0";
	}
}
