/*
 * Reads and writes app settings in a private SharedPreferences file, falling back to a fixed
 * defaults table. getSetting does the lookup. The static settings object routes Properties-style
 * calls through the same file, taking its context from LvApplication.getInstance(), which must be
 * available first.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.LvApplication;

/**
 * 設定。値はアプリ専用領域（SharedPreferences "settings"）に置く。
 * settings はその値の見方の一つで、getProperty は getSetting と同じ値を返し、setProperty は保存する。
 */
public class SetupActivity extends Activity {

	private static final String PREFS = "settings";

	/** 保存されていないときの値 */
	private static final Properties DEFAULTS = new Properties();
	static {
		DEFAULTS.setProperty(AppInfo.getOrientationKey(), "1");
		DEFAULTS.setProperty(AppInfo.getAnimationKey(), "1");
		DEFAULTS.setProperty(AppInfo.getAlignSettingKey(), "0");
	}

	public static Properties settings = new Properties() {
		@Override
		public String getProperty(String key) {
			return getSetting(LvApplication.getInstance(), key, null);
		}

		@Override
		public String getProperty(String key, String defaultValue) {
			return getSetting(LvApplication.getInstance(), key, defaultValue);
		}

		@Override
		public synchronized Object setProperty(String key, String value) {
			// The value read before the write is returned. Because it goes through default
			// fallback, it may be a default rather than a stored value.
			String old = getProperty(key);
			LvApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putString(key, value).commit();
			return old;
		}
	};

	/**
	 * 設定 key の値。保存されていなければ defaultValue、それも null ならこのアプリの既定値。
	 */
	public static String getSetting(Context context, String key, String defaultValue) {
		// Only a null defaultValue falls back to DEFAULTS. For example, the orientation key with
		// null gives "1" when nothing is stored.
		if (defaultValue == null) {
			defaultValue = DEFAULTS.getProperty(key);
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A stored value always wins over both kinds of default.
		return prefs.getString(key, defaultValue);
	}
}
