package jp.co.dallelor.dic.lvedbrsr.common;

/**
 * 辞書ごとの独自画面の元になる画面
 */
public class LvCommonOriginalActivity extends LvCommonActivity {

	/** メニュー画面が開いたあとに実行する独自の動作の ID（"AlertDialog506" など） */
	public static String m_CallMenuActionID = "";
}
