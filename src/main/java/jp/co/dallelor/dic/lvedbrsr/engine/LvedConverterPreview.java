/*
 * Turns JIS headword bytes into display text by loading library.main.GetData through
 * ClassLoaderHolder and calling its modifyHeadWord by reflection. convert passes its bytes
 * straight on and ignores the engine and the address. convertJISString first rebuilds the bytes
 * from a hex string.
 */
package jp.co.dallelor.dic.lvedbrsr.engine;

import android.os.Build;

import java.lang.reflect.Method;

import jp.co.dallelor.dic.lvedbrsr.manager.LibraryMethodManager;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;

/**
 * 見出しの JIS データを表示用の文字列にする。変換は辞書ライブラリの GetData.modifyHeadWord が行う。
 */
public class LvedConverterPreview {

	public LvedConverterPreview() {
	}

	/**
	 * 見出しのバイト列（ESC $ B に続く JIS の語）を表示用の文字列にする。
	 */
	public String convert(byte[] headword, LvedEngine engine, int block, int offset) {
		return modifyHeadWord(headword);
	}

	/**
	 * データベースに入っている JIS の文字列（1 語を 16 進 4 桁で並べたもの、例 "1F04236123..."）を
	 * 表示用の文字列にする。16 進の語の並びでなければそのまま返す。
	 */
	public static String convertJISString(int block, int offset, String jisString) {
		// A length that isn't a multiple of 4 is returned unchanged. An empty string passes this
		// check and is converted as just the three start bytes.
		if (jisString == null || jisString.length() % 4 != 0) {
			return jisString;
		}
		// There are 3 start bytes plus 2 bytes per 4 hex digits. For example, "1F04" gives 5
		// bytes: 27, 36, 66, 0x1F, 0x04. Digit group i lands at data[3 + i/2] and data[4 + i/2].
		byte[] data = new byte[3 + jisString.length() / 2];
		data[0] = 27;
		data[1] = 36;
		data[2] = 66;
		try {
			for (int i = 0; i < jisString.length(); i += 4) {
				int word = Integer.parseInt(jisString.substring(i, i + 4), 16);
				data[3 + i / 2] = (byte) (word >> 8);
				data[4 + i / 2] = (byte) word;
			}
		} catch (NumberFormatException e) {
			return jisString;
		}
		return modifyHeadWord(data);
	}

	/**
	 * A fresh GetData is made for each call. It gets the library method manager before the
	 * conversion and releases it afterwards. Any exception is printed and yields "".
	 */
	private static String modifyHeadWord(byte[] data) {
		try {
			Class<?> cls = ClassLoaderHolder.getClassLoader().loadClass("library.main.GetData");
			Object getData = cls.newInstance();
			cls.getMethod("setLibraryMethodManager", Object.class).invoke(getData, LibraryMethodManager.getInstance());
			Method modify = cls.getMethod("modifyHeadWord", byte[].class, int.class);
			String text = (String) modify.invoke(getData, data, Build.VERSION.SDK_INT);
			cls.getMethod("releaseLibraryManager").invoke(getData);
			return text;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
