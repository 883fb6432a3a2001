package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Activity;

/**
 * 辞書のグループの画面。検索画面へは次の二つを返す。
 */
public class GroupDictActivity extends Activity {

	/** グループが変わった */
	public static boolean groupChanged = false;
	/** グループの画面で選ばれた辞書の ID（無ければ ""） */
	public static String selectedDictId = "";
}
