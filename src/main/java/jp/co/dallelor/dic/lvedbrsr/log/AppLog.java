/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into "null", and error
 * logs the exception's text and its stack trace under the fixed tag.
 */
package jp.co.dallelor.dic.lvedbrsr.log;

import android.util.Log;

/**
 * アプリのログ出力（android.util.Log に委ねる）
 */
public class AppLog {

	private static final String TAG = "lvedbrsr";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
