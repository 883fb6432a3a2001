/*
 * The calls the app makes on the library's GetData class: setting a dictionary id and position,
 * creating the engine, getting template HTML, and turning byte data at a block and offset into
 * strings, with Context passed where needed.
 */
package library.Interface;

import android.content.Context;

/**
 * 取得データを文字列へ変換するクラス（GetData）のインタフェース
 */
public interface GetDataInterface {

	void setJitenIdByTeisuuteigi(String jitenId, int block, int offset);

	void createEngineInLibrary(boolean loadCheck);

	String getTamplateHtml(Context context);

	Boolean checkDataHalfway(byte[] checkByte, int block, int offset);

	String convertByteToString(byte[] getByte, int block, int offset, boolean loadCheck, String[] infoStr_1, String[] infoStr_2, String[] infoStr_3, Context context);

	String getNextData(int block, int offset);

	String getPrevData(int block, int offset);

	void changeCSS(int type, int num);
}
