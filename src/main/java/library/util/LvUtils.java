/*
 * Narrows full-width ASCII-range characters and U+3000 to their half-width forms, leaving every
 * other character as it is.
 */
package library.util;

/**
 * ライブラリ共通の文字列処理
 */
public class LvUtils {

	/**
	 * 全角英数記号（U+FF01～U+FF5E）と全角スペースを半角へ変換する。それ以外の文字はそのまま。
	 */
	public static String fullToHalf(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '\uFF01' && c <= '\uFF5E') {
				// Subtracting 0xFEE0 undoes StringUtil.toFullWidth; for example 'Ａ' U+FF21 becomes
				// 'A' 0x41.
				c = (char) (c - 0xFEE0);
			} else if (c == '\u3000') {
				c = ' ';
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
