package jp.co.dallelor.dic.lvedbrsr.widget;

/**
 * 一覧から検索種別を選ぶ部品の通知先
 */
public class ListWidget {

	public interface OnSearchTypeChangeListener {
		/**
		 * @param code 選ばれた検索種別のコード（"□" など）
		 */
		void onSearchTypeChanged(String code);
	}
}
