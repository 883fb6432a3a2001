/*
 * Reads the current dictionary's folder. execIndexSearch scans index.txt, which loadIndex caches
 * per path, and stores the matching rows in hits. hitCount and getSearchResult then read those
 * rows, so they reflect only the latest search. getHeadword and getBodyData go through readText,
 * which seeks to an address in honmon.dat. It copies 2-byte words after an ESC $ B prefix until a
 * terminating control code.
 */
package jp.co.dallelor.dic.lvedbrsr.engine;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

/**
 * 書籍データの検索エンジン。選択中の辞書（DictionaryManager.getDictionaryPath(false)）のフォルダーを読む。
 *
 * 書籍データ（honmon.dat）：2048 バイトのブロックに区切ったテキスト。アドレス (block, offset) は
 * ファイル位置 (block - 1) * 2048 + offset を指す（ブロックは 1 から）。中身は JIS X 0208 の
 * 2 バイト語（外字は 0xA121～ / 0xB121～）と 0x1Fxx の制御コード。
 * <ul>
 * <li>見出し：語の並びを 1F0A で終える。</li>
 * <li>本文：1F09 0001 1F41 0100 見出し 1F61 1F0A で始まり、1F09 + 字下げ語で行を始め、1F0A で行を終える。
 * 参照は 1F42 参照語 1F62 + ブロック（BCD 4 バイト）+ オフセット（BCD 2 バイト）。本文の終わりは 1F03。</li>
 * </ul>
 * 索引（index.txt、UTF-8）：1 行に 1 キー「キー TAB 見出しブロック TAB 見出しオフセット TAB 本文ブロック TAB 本文オフセット」。
 * キーは全角の小文字で、長音記号を外した形（searchEntries が渡す形）。
 */
public class LvedEngine {

	public static final String HONMON_FILE = "honmon.dat";
	public static final String INDEX_FILE = "index.txt";
	public static final int BLOCK_SIZE = 2048;

	/** JIS 開始コード ESC $ B */
	private static final byte[] JIS_START = { 27, 36, 66 };

	/** 書籍データ上のアドレス（ブロック番号＋オフセット） */
	public static class SDicAddress {
		/**
		 * getSearchResult fills only the block and the offset.
		 */
		public int m_nBlock;
		public int m_nOffset;
		public SDicAddress m_ParentAddress;
		public int m_Id;
		public int m_SubId;

		public SDicAddress() {
		}
	}

	/** 読み込み済みの索引（辞書フォルダーごと） */
	private final HashMap<String, ArrayList<String[]>> indexes = new HashMap<String, ArrayList<String[]>>();
	/** 直前の検索のヒット（索引の行） */
	private ArrayList<String[]> hits = new ArrayList<String[]>();

	/**
	 * 見出しを読む。本文のアドレスなら本文冒頭の見出しを返す。
	 *
	 * @return ESC $ B に続けて見出しの語。読めなければ null
	 */
	public byte[] getHeadword(int block, int offset) {
		return readText(block, offset, true);
	}

	/**
	 * 本文を読む。
	 *
	 * @return ESC $ B に続けて本文の語（終わりの 1F03 は含まない）。読めなければ null
	 */
	public byte[] getBodyData(int block, int offset) {
		return readText(block, offset, false);
	}

	/**
	 * 索引を検索する。key は検索種別の記号（□ 前方一致、■ 後方一致、◆ 完全一致）に続けて全角の検索語。
	 * 二つの boolean は呼び出し元がすべて false で渡すもので、検索には影響しない。
	 *
	 * @return 検索できたら true（ヒット 0 件でも true）。索引が読めないか記号が不明なら false
	 */
	public boolean execIndexSearch(String key, boolean option1, boolean option2) {
		// Cleared first, so even a search that returns false leaves hitCount at 0.
		hits = new ArrayList<String[]>();
		ArrayList<String[]> index = loadIndex();
		if (index == null || key == null || key.length() == 0) {
			return false;
		}
		char type = key.charAt(0);
		if (type != '□' && type != '■' && type != '◆') {
			return false;
		}
		// Only full-width A to Z are folded. Other characters, half-width letters included, are
		// compared as given.
		String word = foldCase(key.substring(1));
		for (String[] row : index) {
			String indexKey = row[0];
			// Every row is checked in file order, so the hits keep the line order of index.txt. An
			// empty search word, as in key "□", matches every row under prefix matching.
			if (type == '□' ? indexKey.startsWith(word)
					: type == '■' ? indexKey.endsWith(word) : indexKey.equals(word)) {
				hits.add(row);
			}
		}
		return true;
	}

	public int hitCount() {
		return hits.size();
	}

	/**
	 * idx 番目のヒットの見出しアドレス（start）と本文アドレス（end）を返す。
	 *
	 * @return idx がヒットの範囲外なら false
	 */
	public boolean getSearchResult(int idx, SDicAddress start, SDicAddress end) {
		if (idx < 0 || idx >= hits.size()) {
			return false;
		}
		String[] row = hits.get(idx);
		// loadIndex checks only the column count, so a non-numeric column throws
		// NumberFormatException here.
		start.m_nBlock = Integer.parseInt(row[1]);
		start.m_nOffset = Integer.parseInt(row[2]);
		end.m_nBlock = Integer.parseInt(row[3]);
		end.m_nOffset = Integer.parseInt(row[4]);
		return true;
	}

	public boolean checkABI64() {
		// True when the device reports any 64-bit ABI.
		return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
	}

	private static File dictFile(String name) {
		return new File(DictionaryManager.getInstance().getDictionaryPath(false), name);
	}

	/**
	 * Synchronized so that concurrent callers don't both read the file and race on the cache.
	 * Lines without exactly five tab-separated fields are dropped. An IOException, including a
	 * missing file, returns null and caches nothing, so the next call tries again.
	 */
	private synchronized ArrayList<String[]> loadIndex() {
		File file = dictFile(INDEX_FILE);
		String path = file.getAbsolutePath();
		ArrayList<String[]> index = indexes.get(path);
		if (index != null) {
			return index;
		}
		index = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] row = line.split("\t");
				if (row.length == 5) {
					index.add(row);
				}
			}
		} catch (IOException e) {
			return null;
		}
		indexes.put(path, index);
		return index;
	}

	/** 全角英大文字を小文字にする（索引キーは小文字） */
	private static String foldCase(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// A full-width capital plus 0x20 is the full-width small letter. For example, 'Ａ'
			// (U+FF21) becomes 'ａ' (U+FF41).
			sb.append((ch >= 'Ａ' && ch <= 'Ｚ') ? (char) (ch + 0x20) : ch);
		}
		return sb.toString();
	}

	private static byte[] readText(int block, int offset, boolean headword) {
		// Blocks start at 1 and the offset must lie within one 2048-byte block. Anything else
		// gives null without opening the file.
		if (block < 1 || offset < 0 || offset >= BLOCK_SIZE) {
			return null;
		}
		File file = dictFile(HONMON_FILE);
		// For example, block 3 offset 10 gives (3 - 1) * 2048 + 10 = 4106.
		long pos = (long) (block - 1) * BLOCK_SIZE + offset;
		if (pos >= file.length()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(JIS_START, 0, JIS_START.length);
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			in.skipBytes((int) pos);
			int word = in.readUnsignedShort();
			// For a body address such as 1F09 0001 1F41 0100, each control word and its one-word
			// argument are skipped, so reading starts at the first heading word.
			if (headword) {
				// 本文のアドレスなら字下げ（1F09）と見出し開始（1F41）を、その引数ごと読み飛ばす
				while (word == 0x1F09 || word == 0x1F41) {
					in.readUnsignedShort();
					word = in.readUnsignedShort();
				}
			}
			// A headword stops at 1F0A or 1F61, while a body stops only at 1F03. The terminator
			// itself is never written. Reaching end of file instead returns whatever was read up
			// to that point.
			while (word != 0x1F03 && !(headword && (word == 0x1F0A || word == 0x1F61))) {
				out.write(word >> 8);
				out.write(word & 0xFF);
				word = in.readUnsignedShort();
			}
		} catch (EOFException e) {
			// ファイルの終わりまで読んだ
		} catch (IOException e) {
			return null;
		}
		// The result always starts with the three JIS start bytes, so even empty text is 3 bytes
		// long.
		return out.toByteArray();
	}
}
