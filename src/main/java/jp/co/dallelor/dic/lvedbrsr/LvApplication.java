/*
 * Keeps the running Application in a static field, then has DictionaryManager set up the
 * dictionaries at process start.
 */
package jp.co.dallelor.dic.lvedbrsr;

import android.app.Application;

import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

/**
 * アプリ本体。起動時にインストールされた辞書を探して一つを選ぶ。
 */
public class LvApplication extends Application {

	private static LvApplication instance;

	public static LvApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DictionaryManager.getInstance().init(this);
	}
}
