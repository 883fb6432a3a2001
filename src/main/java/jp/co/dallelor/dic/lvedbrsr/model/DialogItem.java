package jp.co.dallelor.dic.lvedbrsr.model;

/**
 * 選択ダイアログの内容: 題名と、項目ごとのキー（検索種別のコード）と表示名。
 * keys と labels は同じ順・同じ長さにする。
 */
public class DialogItem {
	public CharSequence title;
	public String[] keys;
	public CharSequence[] labels;
}
