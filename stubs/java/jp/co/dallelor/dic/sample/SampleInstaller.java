// STAND-IN (stubs/): installs the two sample dictionaries the way the publisher's downloader would,
// building each folder <external storage>/DalleLor/.<ID>/ from SampleSource.
package jp.co.dallelor.dic.sample;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.manager.LibraryMethodManager;

/**
 * サンプル辞書のインストール。辞書フォルダーに置くもの：
 * <ul>
 * <li>honmon.dat：書籍データ（LvedEngine の説明のとおり。ブロック 1 に見出し、ブロック 2 から本文）</li>
 * <li>index.txt：索引（キー、見出しアドレス、本文アドレス）</li>
 * <li>gaiji.txt：外字表（外字コード TAB 文字）</li>
 * <li>dict.properties：title（辞書名）、code（辞書コード）、kind（データ種別。1 = 書籍データ）</li>
 * <li>db0.db：SQLite（DictionaryManager のデータベース 0）。表 &lt;ID&gt;(Title, Block, Offset, Body) と D_Example(Midashi, MidashiJ, Block, Offset, Keyword)。
 * Title・Body・Keyword は検索用の平文（長音記号なし）、Midashi・MidashiJ は JIS の語を 16 進 4 桁で並べたもの。
 * Block・Offset は本文のアドレス。</li>
 * <li>assets/TemplateHead1.html：辞書パッケージのアセット（SampleDictProvider が GETASSETS で返す）</li>
 * </ul>
 */
public final class SampleInstaller {

	public static final String KQLATINO = "KQLATINO";
	public static final String KQLATIN2 = "KQLATIN2";
	public static final String DB_FILE = "db0.db";
	public static final String PROPERTIES_FILE = "dict.properties";
	public static final String ASSETS_DIR = "assets";

	private static final Charset JIS = Charset.forName("ISO-2022-JP");

	private SampleInstaller() {
	}

	/**
	 * 二つのサンプル辞書を外部ストレージの DalleLor/.&lt;ID&gt;/ に作る。
	 */
	public static void install() throws IOException {
		build(KQLATINO, "ラテン語小辞典", 500, SampleSource.KQLATINO);
		build(KQLATIN2, "ラテン語小辞典 補遺", 501, SampleSource.KQLATIN2);
	}

	/** 辞書 ID の辞書フォルダー */
	public static File dictionaryDir(String id) {
		return new File(Environment.getExternalStorageDirectory(), "DalleLor/." + id);
	}

	private static void build(String id, String title, int code, String source) throws IOException {
		File dir = dictionaryDir(id);
		new File(dir, ASSETS_DIR).mkdirs();

		HashMap<Character, Integer> gaiji = new HashMap<Character, Integer>();
		StringBuilder gaijiTable = new StringBuilder();
		for (String line : SampleSource.GAIJI.split("\n")) {
			String[] cols = line.trim().split(" ");
			gaiji.put(cols[1].charAt(0), Integer.parseInt(cols[0], 16));
			gaijiTable.append(cols[0]).append('\t').append(cols[1]).append('\n');
		}

		ArrayList<String[]> entries = new ArrayList<String[]>();
		HashMap<String, Integer> entryNo = new HashMap<String, Integer>();
		for (String line : source.split("\n")) {
			String[] cols = line.split("\\|");
			for (int i = 0; i < cols.length; i++) {
				cols[i] = cols[i].trim();
			}
			entryNo.put(cols[0], entries.size());
			entries.add(cols);
		}

		// 見出し（ブロック 1）
		ByteArrayOutputStream headwords = new ByteArrayOutputStream();
		int[] headwordPos = new int[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			headwordPos[i] = headwords.size();
			latin(headwords, entries.get(i)[0], gaiji);
			word(headwords, 0x1F0A);
		}
		int bodyStart = (headwords.size() + LvedEngine.BLOCK_SIZE - 1) / LvedEngine.BLOCK_SIZE * LvedEngine.BLOCK_SIZE;

		// 本文（ブロック 2 から）。参照先のアドレスは本文の長さが決まってから埋めるので 2 回作る
		int[] bodyPos = new int[entries.size()];
		ByteArrayOutputStream bodies = null;
		for (int pass = 0; pass < 2; pass++) {
			bodies = new ByteArrayOutputStream();
			for (int i = 0; i < entries.size(); i++) {
				bodyPos[i] = bodyStart + bodies.size();
				String[] e = entries.get(i);
				int ref = bodyPos[entryNo.get(e[3])];
				word(bodies, 0x1F09);
				word(bodies, 0x0001);
				word(bodies, 0x1F41);
				word(bodies, 0x0100);
				latin(bodies, e[0], gaiji);
				word(bodies, 0x1F61);
				word(bodies, 0x1F0A);
				word(bodies, 0x1F09);
				word(bodies, 0x0002);
				japanese(bodies, "【" + e[1] + "】" + e[2]);
				word(bodies, 0x1F0A);
				word(bodies, 0x1F09);
				word(bodies, 0x0002);
				japanese(bodies, "→");
				word(bodies, 0x1F42);
				latin(bodies, e[3], gaiji);
				word(bodies, 0x1F62);
				bcd(bodies, ref / LvedEngine.BLOCK_SIZE + 1, 8);
				bcd(bodies, ref % LvedEngine.BLOCK_SIZE, 4);
				word(bodies, 0x1F0A);
				if (e.length > 5) {
					word(bodies, 0x1F09);
					word(bodies, 0x0005);
					latin(bodies, e[4], gaiji);
					word(bodies, 0x1F0A);
					word(bodies, 0x1F09);
					word(bodies, 0x0005);
					japanese(bodies, e[5]);
					word(bodies, 0x1F0A);
				}
				word(bodies, 0x1F03);
			}
		}
		try (OutputStream out = new FileOutputStream(new File(dir, LvedEngine.HONMON_FILE))) {
			headwords.writeTo(out);
			out.write(new byte[bodyStart - headwords.size()]);
			bodies.writeTo(out);
		}

		// 索引（キーの順）
		TreeMap<String, String> index = new TreeMap<String, String>();
		for (int i = 0; i < entries.size(); i++) {
			String key = fullWidth(plain(entries.get(i)[0]).toLowerCase());
			index.put(key + "\t" + i, key + "\t" + address(headwordPos[i]) + "\t" + address(bodyPos[i]) + "\n");
		}
		write(new File(dir, LvedEngine.INDEX_FILE), String.join("", index.values()));
		write(new File(dir, LibraryMethodManager.GAIJI_FILE), gaijiTable.toString());
		write(new File(dir, ASSETS_DIR + "/TemplateHead1.html"), SampleSource.TEMPLATE_HEAD1);

		Properties properties = new Properties();
		properties.setProperty("title", title);
		properties.setProperty("code", String.valueOf(code));
		properties.setProperty("kind", "1");
		try (OutputStream out = new FileOutputStream(new File(dir, PROPERTIES_FILE))) {
			properties.store(out, id);
		}

		File dbFile = new File(dir, DB_FILE);
		dbFile.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			db.execSQL("CREATE TABLE " + id + " (Title TEXT, Block INTEGER, Offset INTEGER, Body TEXT)");
			db.execSQL("CREATE TABLE D_Example (Midashi TEXT, MidashiJ TEXT, Block INTEGER, Offset INTEGER, Keyword TEXT)");
			for (int i = 0; i < entries.size(); i++) {
				String[] e = entries.get(i);
				ContentValues row = new ContentValues();
				row.put("Title", plain(e[0]));
				row.put("Block", bodyPos[i] / LvedEngine.BLOCK_SIZE + 1);
				row.put("Offset", bodyPos[i] % LvedEngine.BLOCK_SIZE);
				String body = e[1] + " " + e[2] + " → " + plain(e[3]);
				if (e.length > 5) {
					body += " " + plain(e[4]) + " " + e[5];

					ContentValues example = new ContentValues();
					ByteArrayOutputStream midashi = new ByteArrayOutputStream();
					latin(midashi, e[4], gaiji);
					ByteArrayOutputStream midashiJ = new ByteArrayOutputStream();
					japanese(midashiJ, e[5]);
					example.put("Midashi", hex(midashi.toByteArray()));
					example.put("MidashiJ", hex(midashiJ.toByteArray()));
					example.put("Block", bodyPos[i] / LvedEngine.BLOCK_SIZE + 1);
					example.put("Offset", bodyPos[i] % LvedEngine.BLOCK_SIZE);
					String words = e[4].replaceAll("[,.]", "").replace(' ', ':');
					example.put("Keyword", ":" + plain(words) + ":" + words + ":" + e[5] + ":");
					db.insert("D_Example", null, example);
				}
				row.put("Body", body);
				db.insert(id, null, row);
			}
		} finally {
			db.close();
		}
	}

	private static String address(int pos) {
		return (pos / LvedEngine.BLOCK_SIZE + 1) + "\t" + pos % LvedEngine.BLOCK_SIZE;
	}

	/** 長音記号を外す（amīcus → amicus） */
	private static String plain(String str) {
		return str.replace('ā', 'a').replace('ē', 'e').replace('ī', 'i').replace('ō', 'o').replace('ū', 'u');
	}

	private static String fullWidth(String str) {
		StringBuilder sb = new StringBuilder();
		for (char ch : str.toCharArray()) {
			sb.append(ch == ' ' ? '\u3000' : (ch >= '!' && ch <= '~') ? (char) (ch + 0xFEE0) : ch);
		}
		return sb.toString();
	}

	/** ラテン語：半角（1F04～1F05）で、長音記号付きの母音は外字 */
	private static void latin(ByteArrayOutputStream out, String str, HashMap<Character, Integer> gaiji) {
		word(out, 0x1F04);
		for (char ch : str.toCharArray()) {
			Integer code = gaiji.get(ch);
			word(out, code != null ? code : jis(fullWidth(String.valueOf(ch)).charAt(0)));
		}
		word(out, 0x1F05);
	}

	private static void japanese(ByteArrayOutputStream out, String str) {
		for (char ch : str.toCharArray()) {
			word(out, jis(ch));
		}
	}

	/** JIS X 0208 のコード（ISO-2022-JP の ESC $ B に続く 2 バイト） */
	private static int jis(char ch) {
		byte[] bytes = String.valueOf(ch).getBytes(JIS);
		if (bytes.length < 5 || bytes[0] != 27 || bytes[1] != '$') {
			throw new IllegalArgumentException("not in JIS X 0208: " + ch);
		}
		return (bytes[3] & 0xFF) << 8 | (bytes[4] & 0xFF);
	}

	private static void word(ByteArrayOutputStream out, int word) {
		out.write(word >> 8);
		out.write(word & 0xFF);
	}

	/** 10 進の value を digits 桁の BCD で書く */
	private static void bcd(ByteArrayOutputStream out, int value, int digits) {
		String str = String.format("%0" + digits + "d", value);
		for (int i = 0; i < digits; i += 2) {
			out.write((str.charAt(i) - '0') << 4 | (str.charAt(i + 1) - '0'));
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	private static void write(File file, String text) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
