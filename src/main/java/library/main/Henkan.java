/*
 * Supplies the search-mode codes and, through getSuchMode, a flat list that pairs six of them with
 * their button and list labels, while htmlTagUmekomi passes text through untouched.
 */
package library.main;

import java.util.ArrayList;

public class Henkan {

	// 検索種別を表すコード
	public static final String ST_BACKWORD = "■";
	public static final String ST_FORARD = "□";
	public static final String ST_LITERAL = "◆";
	public static final String ST_PART = "▲";
	public static final String ST_ALL = "△△△";
	public static final String ST_ALL_WA = "△▲";
	public static final String ST_ALL_EI = "△△";
	public static final String ST_PHRASE = "▽1▼0";
	public static final String ST_EXAMPLE = "▽0▼0";

	/**
	 * getSuchMode lists this as the code for example search, in the fourth group at indices 9 to
	 * 11.
	 */
	public static final String ST_ALL_EXAMPLE_MIDASHI = "☆☆☆☆";
	public static final String ST_ALL_PHRASE_MIDASHI = "★★★★";

	/**
	 * この辞書ではタグの埋め込みを行わず、文字列をそのまま返す。
	 *
	 * @param kanji
	 * @param kugirimoji
	 * @param startTag
	 * @param endTag
	 * @return kanji
	 */
	public String htmlTagUmekomi(String kanji, String kugirimoji,
			String startTag, String endTag) {

		return kanji;

	}

	/**
	 * 検索種別の一覧を返す。
	 *
	 * @return
	 */
	public ArrayList<String> getSuchMode() {

		// 検索種別のコード、ボタンの表示文字列、選択リストの表示文字列を格納したArrayListを作成する
		ArrayList<String> suchType = new ArrayList<String>();
		int idx = 0;

		int idx2 = idx;

		idx2++;
		suchType.add(idx, Henkan.ST_FORARD);
		idx = idx2;
		idx2++;
		suchType.add(idx, "前　方");
		idx = idx2;
		idx2++;
		suchType.add(idx, "前方一致検索");

		idx = idx2;
		idx2++;
		suchType.add(idx, Henkan.ST_BACKWORD);
		idx = idx2;
		idx2++;
		suchType.add(idx, "後　方");
		idx = idx2;
		idx2++;
		suchType.add(idx, "後方一致検索");

		idx = idx2;
		idx2++;
		suchType.add(idx, Henkan.ST_LITERAL);
		idx = idx2;
		idx2++;
		suchType.add(idx, "完　全");
		idx = idx2;
		idx2++;
		suchType.add(idx, "完全一致検索");

		idx = idx2;
		idx2++;
		suchType.add(idx, Henkan.ST_ALL_EXAMPLE_MIDASHI);
		idx = idx2;
		idx2++;
		suchType.add(idx, "用　例");
		idx = idx2;
		idx2++;
		suchType.add(idx, "用例検索");

		// 部分一致
		idx = idx2;
		idx2++;
		suchType.add(idx, Henkan.ST_PART);
		idx = idx2;
		idx2++;
		suchType.add(idx, "部　分");
		idx = idx2;
		idx2++;
		suchType.add(idx, "部分一致検索");

		idx = idx2;
		idx2++;
		suchType.add(idx, Henkan.ST_ALL);
		idx = idx2;
		idx2++;
		suchType.add(idx, "全　文");
		idx = idx2;
		idx2++;
		suchType.add(idx, "全文検索");

		return suchType;
	}

	class LvCommonSuchType {
		public String suchCode;
		public String selectString;
		public String buttonText;
	};

}
