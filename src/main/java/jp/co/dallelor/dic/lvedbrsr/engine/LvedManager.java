/*
 * Holds one shared LvedEngine and replaces it whenever the selected dictionary's name changes. It
 * also converts between 1-based data IDs and addresses of fixed 32-byte records that start at
 * block 2, offset 2.
 */
package jp.co.dallelor.dic.lvedbrsr.engine;

import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

/**
 * 検索エンジンの管理と、データ ID ⇔ 書籍アドレスの変換
 */
public class LvedManager {

	/** 1 レコードのバイト数 */
	private static final int RECORD_SIZE = 32;
	/** レコード領域の先頭ブロック（オフセットも同じだけずらす） */
	private static final int FIRST_BLOCK = 2;

	private static LvedManager instance = null;

	private LvedEngine engine = null;
	private String engineDictName = null;

	public static synchronized LvedManager getInstance() {
		if (instance == null) {
			instance = new LvedManager();
		}
		return instance;
	}

	/**
	 * 選択中の辞書のエンジン。辞書が選び直されていれば新しいエンジンを作る。
	 */
	public synchronized LvedEngine getEngine() {
		String dictName = DictionaryManager.getInstance().getDictName();
		// A new engine starts with an empty index cache and no hits, so nothing from the previous
		// dictionary carries over.
		if (engine == null || engineDictName == null || !engineDictName.equals(dictName)) {
			engine = new LvedEngine();
			engineDictName = dictName;
		}
		return engine;
	}

	/**
	 * データ ID（1 から）をアドレスにする。ID 1 はブロック 2 オフセット 2、ID 70 はブロック 3 オフセット 162。
	 */
	public static LvedEngine.SDicAddress dataIdToAddr(int dataId) {
		LvedEngine.SDicAddress address = new LvedEngine.SDicAddress();
		address.m_nBlock = dataIdToAddrBlock(dataId);
		address.m_nOffset = dataIdToAddrOffset(dataId);
		return address;
	}

	public static int dataIdToAddrBlock(int dataId) {
		return (dataId - 1) * RECORD_SIZE / LvedEngine.BLOCK_SIZE + FIRST_BLOCK;
	}

	public static int dataIdToAddrOffset(int dataId) {
		return (dataId - 1) * RECORD_SIZE % LvedEngine.BLOCK_SIZE + FIRST_BLOCK;
	}

	/**
	 * dataIdToAddr の逆変換
	 */
	public static int addrToDataId(int block, int offset) {
		// For example, block 3 offset 162 gives (2048 + 160) / 32 + 1 = 70. Integer division means
		// any offset inside a record maps to that record's ID: offset 170 also gives 70.
		return ((block - FIRST_BLOCK) * LvedEngine.BLOCK_SIZE + offset - FIRST_BLOCK) / RECORD_SIZE + 1;
	}
}
