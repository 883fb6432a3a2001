/*
 * Base activity for the dictionary screens. In onCreate it requests the title-bar icon feature,
 * fills m_metrics from the default display and sets the title to the current dictionary's name
 * from DictionaryManager. In onPostCreate it attaches that dictionary's icon. The static screen ID
 * and the summed counter are shared by every instance of this class and its subclasses. The
 * helpers hide the soft keyboard, open the dictionary selection screen, lock the screen
 * orientation and add a bottom bar of four buttons once.
 */
package jp.co.dallelor.dic.lvedbrsr.common;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.dallelor.dic.lvedbrsr.activity.SelectJitenActivity;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

/**
 * 辞書の画面に共通の処理。
 * タイトルは今の辞書の名称、タイトルバーの左には辞書のアイコン（iconType）を出す。
 */
public class LvCommonActivity extends Activity {

	/** 今表示している画面の ID（検索画面は 1） */
	private static int gamenId = 0;
	/** 画面を閉じるかどうかの判定に足していく値 */
	private static int suicideFlag = 0;
	public static boolean firstClear = false;

	/** タイトルバーのアイコンを出す Window の機能 */
	public int iconType = Window.FEATURE_LEFT_ICON;
	/**
	 * Filled in onCreate with the default display's metrics, so it holds real values only after
	 * super.onCreate has run.
	 */
	public DisplayMetrics m_metrics = new DisplayMetrics();

	/** ブラウザ型の辞書（コード 10000）のメニューボタン。changeBrowserButton で作る */
	public View m_SearchMenuBtn;
	public View m_MapMenuBtn;
	public View m_IndexMenuBtn;
	public View m_BookmarkActBtn;

	public static int getGamenId() {
		return gamenId;
	}

	public static void setGamenId(int id) {
		gamenId = id;
	}

	/**
	 * The sum carries across every activity instance until clearSuicideFlag sets it back to 0.
	 */
	public static void addSuicideFlag(int value) {
		suicideFlag += value;
	}

	public static int getSuicideFlag() {
		return suicideFlag;
	}

	public static void clearSuicideFlag() {
		suicideFlag = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any setContentView. A subclass that calls
		// super.onCreate before setting its layout keeps that order.
		requestWindowFeature(iconType);
		getWindowManager().getDefaultDisplay().getMetrics(m_metrics);
		CharSequence title = DictionaryManager.getInstance().getDictionaryTitle();
		// With no dictionary selected the title is empty, and the activity keeps its default
		// label.
		if (title.length() > 0) {
			setTitle(title);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The icon can only be set once the subclass has set its content view.
		getWindow().setFeatureDrawable(iconType,
				DictionaryManager.getInstance().getTitleIcon(DictionaryManager.getInstance().getDictName()));
	}

	/**
	 * Returns the platform FragmentManager under this name. DictionaryManager.showDialog takes
	 * that type.
	 */
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}

	/**
	 * ソフトキーボードを隠す。どのスレッドから呼んでもよい。
	 */
	public void hideSoftKeyBord() {
		// runOnUiThread runs the task at once on the UI thread and posts it from any other thread,
		// so the view and focus calls below always run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = getCurrentFocus();
				// When nothing has focus, the decor view's window token is used, so the hide
				// request still targets this window.
				if (view == null) {
					view = getWindow().getDecorView();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		});
	}

	/**
	 * メニュー画面を開く。このアプリのメニュー画面は辞書の選択画面（SelectJitenActivity）一つ。
	 *
	 * @param menuId メニューの番号
	 */
	public void getMenuClass(int menuId) {
		// menuId is ignored, so every value opens the same screen. With FLAG_ACTIVITY_CLEAR_TOP,
		// an existing SelectJitenActivity in the task is brought back and the activities above it
		// are finished, instead of another copy being stacked.
		Intent intent = new Intent(getApplication(), SelectJitenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 画面の向きを固定する。
	 *
	 * @param orientation Configuration.ORIENTATION_PORTRAIT なら縦、それ以外は横
	 */
	public void setFixedOrientation(int orientation) {
		// Any value other than ORIENTATION_PORTRAIT, including ORIENTATION_UNDEFINED, locks the
		// screen to landscape.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * 画面の下にブラウザ型の辞書のメニューボタン（検索、地図、索引、ブックマーク）を並べる。
	 * 二度目からは何もしない。
	 */
	public void changeBrowserButton() {
		// The first button doubles as the "already built" flag, so repeated calls add no second
		// bar.
		if (m_SearchMenuBtn != null) {
			return;
		}
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		m_SearchMenuBtn = new Button(this);
		m_MapMenuBtn = new Button(this);
		m_IndexMenuBtn = new Button(this);
		m_BookmarkActBtn = new Button(this);
		View[] buttons = { m_SearchMenuBtn, m_MapMenuBtn, m_IndexMenuBtn, m_BookmarkActBtn };
		String[] words = { "検索", "地図", "索引", "ブックマーク" };
		// The buttons and the labels are paired by index, so both arrays must keep the same length
		// and order.
		for (int i = 0; i < buttons.length; i++) {
			((Button) buttons[i]).setText(words[i]);
			((Button) buttons[i]).setTextColor(Color.WHITE);
			// Width 0 with weight 1 splits the bar into four equal parts.
			bar.addView(buttons[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		((FrameLayout) findViewById(android.R.id.content)).addView(bar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}
}
