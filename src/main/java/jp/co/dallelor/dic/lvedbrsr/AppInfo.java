/*
 * Gathers the fixed strings and small helpers the screens share: Intent extra and preference keys,
 * dialog button labels, the placeholder search type code and the platform SDK level. getDirName
 * reads the path of the dictionary DictionaryManager has selected, so its result changes whenever
 * another dictionary is selected.
 */
package jp.co.dallelor.dic.lvedbrsr;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import java.io.File;

import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import library.main.LvTeisuuTeigi;

/**
 * アプリ全体の定数と小さな共通処理
 */
public class AppInfo {

	/**
	 * 検索画面のオプションボタン列の幅と高さ。列はボタンの大きさに合わせる。
	 */
	public static int getOptionButtonSize() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	/**
	 * 検索種別がまだ決まっていないことを表すコード。loadSearchTypes が辞書の検索種別に置き換える。
	 */
	public static String getDefaultSearchType() {
		return "SEARCHINIT";
	}

	public static CharSequence getPositiveButtonText() {
		return "OK";
	}

	public static CharSequence getNegativeButtonText() {
		return "キャンセル";
	}

	/** 検索語を画面から画面へ渡す Intent extra のキー */
	public static String getSearchTextKey() {
		return "SEARCH_TEXT";
	}

	/** 呼び出し元の画面 ID を渡す Intent extra のキー */
	public static String getCallerExtraKey() {
		return "PREV_ACTIVITY";
	}

	/** このアプリのパッケージ名（LvCommonPropertie.getApuriConf のキー） */
	public static String getPackageName() {
		return LvTeisuuTeigi.PACK + LvTeisuuTeigi.PACK_BRSR;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 今の辞書のファイル fileName を展開するフォルダ（辞書フォルダの dec、末尾 '/' なし）
	 */
	public static String getDirName(String fileName) {
		// The dictionary path is joined to "dec" by plain concatenation, so it needs a trailing
		// separator. getParent then drops the last name part: with path "/d/" and "sub/a.pdf" the
		// result is "/d/dec/sub", and a plain "a.pdf" gives "/d/dec".
		return new File(DictionaryManager.getInstance().getDictionaryPath(false) + "dec", fileName).getParent();
	}

	public static void showMessageDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(getPositiveButtonText(), null).show();
	}

	/** 設定「画面の向き」のキー（"1" = 縦固定、それ以外 = 横固定） */
	public static String getOrientationKey() {
		return "orientation";
	}

	/** 設定「一覧のアニメーション」のキー（"1" = あり） */
	public static String getAnimationKey() {
		return "animation";
	}

	/** 設定「部分一致の揃え」のキー（"1" = あり） */
	public static String getAlignSettingKey() {
		return "alignment";
	}

	/**
	 * コード 348 の辞書で検索を常に記号検索にするか。このアプリでは行わない。
	 */
	public static boolean isForceSymbolSearch() {
		// With false, isSymbolSearch never takes its forced branch for code 348.
		return false;
	}
}
