/*
 * Converts search text between forms. toFullWidth turns ASCII into full-width characters;
 * normalize also turns spaces into U+3000, while toIndexKey keeps them, and toLookupKey reverses
 * the conversion through LvUtils. normalizeKana widens half-width kana, fillTitleVariants builds
 * hiragana and katakana forms, and hasMethod checks a class by reflection.
 */
package jp.co.dallelor.dic.lvedbrsr.util;

import java.lang.reflect.Method;
import java.text.Normalizer;

import library.util.LvUtils;

/**
 * 検索文字列の変換など、文字列の共通処理
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 検索文字列の正規化：半角英数記号と半角スペースを全角にする（"▽0▼1" → "▽０▼１"）。
	 */
	public static String normalize(String str) {
		return toFullWidth(str, true);
	}

	/**
	 * 索引キーの形：半角英数記号を全角にする。スペースはそのまま残す（呼び出し側が全角スペースに置き換える）。
	 */
	public static String toIndexKey(String str) {
		return toFullWidth(str, false);
	}

	/**
	 * toIndexKey の逆：全角英数記号と全角スペースを半角にする（SQL の LIKE 検索用）。
	 */
	public static String toLookupKey(String str) {
		return LvUtils.fullToHalf(str);
	}

	/**
	 * 半角カナを全角カナにする（濁点・半濁点は合成する。"ｶﾞ" → "ガ"）。
	 */
	public static String normalizeKana(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			int end = i;
			// Collects one run of half-width katakana (U+FF61–U+FF9F) so that NFKC can join a
			// voiced mark to the kana before it; converting one character at a time would leave
			// "ｶﾞ" as two characters.
			while (end < str.length() && str.charAt(end) >= '\uFF61' && str.charAt(end) <= '\uFF9F') {
				end++;
			}
			if (end > i) {
				// Only the run goes through NFKC, so other characters, such as full-width letters
				// that NFKC would narrow, pass through unchanged.
				sb.append(Normalizer.normalize(str.substring(i, end), Normalizer.Form.NFKC));
				i = end;
			} else {
				sb.append(str.charAt(i++));
			}
		}
		return sb.toString();
	}

	/**
	 * 部分一致のタイトル検索に使う表記ゆれ：[0] 入力どおり、[1] ひらがなをカタカナにしたもの、
	 * [2] カタカナをひらがなにしたもの（[0] か [1] と同じなら null）。
	 */
	public static void fillTitleVariants(String[] variants, String str) {
		StringBuilder kata = new StringBuilder(str.length());
		StringBuilder hira = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// Hiragana U+3041–U+3096 and katakana U+30A1–U+30F6 are 0x60 apart; for example 'さ'
			// U+3055 becomes 'サ' U+30B5.
			kata.append((ch >= '\u3041' && ch <= '\u3096') ? (char) (ch + 0x60) : ch);
			hira.append((ch >= '\u30A1' && ch <= '\u30F6') ? (char) (ch - 0x60) : ch);
		}
		variants[0] = str;
		variants[1] = kata.toString();
		String third = hira.toString();
		// "さくら" gives [さくら, サクラ, null] because its hiragana form equals the input; "サクラ" gives
		// [サクラ, サクラ, さくら]. variants needs a length of at least 3.
		variants[2] = (third.equals(variants[0]) || third.equals(variants[1])) ? null : third;
	}

	/**
	 * クラスに指定名の public メソッドがあるか（引数は問わない）
	 */
	public static boolean hasMethod(Class<?> cls, String name) {
		// getMethods includes inherited public methods, and any overload with the matching name
		// counts.
		for (Method method : cls.getMethods()) {
			if (method.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static String toFullWidth(String str, boolean space) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// '!'..'~' is 0x21–0x7E; adding 0xFEE0 lands in U+FF01–U+FF5E, so 'A' 0x41 becomes 'Ａ'
			// U+FF21. Space 0x20 lies outside this range and is handled separately.
			if (ch >= '!' && ch <= '~') {
				ch = (char) (ch + 0xFEE0);
			} else if (space && ch == ' ') {
				ch = '\u3000';
			}
			sb.append(ch);
		}
		return sb.toString();
	}
}
