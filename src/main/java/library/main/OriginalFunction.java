/*
 * Implements the original-function hook with runners that return null, copies the SDK level and an
 * activity into LvTeisuuTeigi's statics, and moves saved bookmarks to new locations.
 * updateBookmarkData reads the bookmarks in SIROI whose jitenid matches and opens the
 * per-dictionary bookmark-info database under path. It parses that database's tableinfo ranges,
 * then for each bookmark asks getOptionalCursor for the mapped parent and own block/offset,
 * rewriting the row only when the position changed. getContextOfDownloader builds a package
 * context from PACK plus a dictionary id.
 */
package library.main;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import library.Interface.OriginalFunctionInterface;

public class OriginalFunction implements OriginalFunctionInterface {

	@Override
	public Object runOriginalFunction(Context con, String extraPath, int id) {
		return null;
	}

	public Object runOriginalFunctionString(Context con, String extraPath,
			String data) {
		return null;
	}

	/**
	 * Always returns false; its only effect is the two static writes.
	 */
	public boolean setActivity(Activity inActivity) {
		boolean result = false;

		LvTeisuuTeigi.sdkVer = Build.VERSION.SDK_INT;
		LvTeisuuTeigi.m_Activity = inActivity;

		return result;
	}

	/**
	 * Returns true once at least one matching bookmark has been visited, even if none needed
	 * rewriting; returns false when nothing matches, the info table is empty, or anything throws.
	 */
	public boolean updateBookmarkData(SQLiteDatabase dbobject, String path, String jitenId) {
		boolean result = false;
		SQLiteDatabase tableobject = null;
		SQLiteCursor sqlc = null;
		boolean cFlag = false;
		boolean sqlcFlag = false;
		Cursor c = null;
		Cursor tablecursor = null;
		try{
			// {辞書ID}_bookmarkinfo.db を開く
			String dbName = path+"/"+jitenId+"_bookmarkinfo.db";
			tableobject = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);

			// 辞典IDに該当するブックマークのデータを取得
			c = dbobject.rawQuery("SELECT *, rowid FROM " + "SIROI" + " WHERE " + "jitenid LIKE ?;", new String[] { jitenId });
			cFlag = true;

			// 該当するデータが無い場合は処理しません
			if(c != null){
				c.moveToFirst();
				if(c.getCount() > 0)
				{
					// テーブル情報の取得
					tablecursor = tableobject.rawQuery("SELECT info FROM tableinfo", null);

					// 該当するデータが無い場合は処理しません
					if (tablecursor != null) {
						tablecursor.moveToFirst();
						if (tablecursor.getCount() > 0) {
							String tbinfo = tablecursor.getString(0); // テーブル情報の文字列
							// Each colon-separated entry holds five integers, e.g.
							// "1,0,0,99,500:2,99,501,300,0" yields two ranges; a short or
							// non-numeric entry throws and the method returns false.
							String[] tableinfo = tbinfo.split(":"); // コロン区切りでテーブル毎の文字列取得
							// テーブル情報は int配列で持つ (テーブルID,start_Block, strat_Offset, end_Block, end_offset)
							if (tableinfo != null && tableinfo.length > 0) {
								int tableinfoarr[][] = new int[tableinfo.length][5];
								int i = 0;
								String[] infoarr;
								for (String info : tableinfo) {
									infoarr = info.split(","); // コンマ区切りで各テーブルの情報

									// 情報をint配列に設定
									tableinfoarr[i][0] = Integer.valueOf(infoarr[0]);
									tableinfoarr[i][1] = Integer.valueOf(infoarr[1]);
									tableinfoarr[i][2] = Integer.valueOf(infoarr[2]);
									tableinfoarr[i][3] = Integer.valueOf(infoarr[3]);
									tableinfoarr[i][4] = Integer.valueOf(infoarr[4]);
									i++;
								}

								// 取得したデータをループ
								while (!c.isAfterLast()) {
									// 1つのブックマークからブロックとオフセットを取得
									int bk = c.getInt(3); // ブロック
									int of = c.getInt(4); // オフセット

									sqlc = getOptionalCursor(tableobject, tableinfoarr, bk, of);
									sqlcFlag = true;

									if (sqlc != null) {
										// 旧ブロック、オフセットとupdate用のブロック、オフセットが違う場合のみDBを更新します

										int pbk = sqlc.getInt(0); // 親ブロック
										int pof = sqlc.getInt(1); // 親オフセット
										int ubk = sqlc.getInt(2); // 更新用ブロック
										int uof = sqlc.getInt(3); // 更新用オフセット

										if(bk != ubk || of != uof){
											String sql;
											// sql文を作成
											sql = "UPDATE SIROI SET";
											sql += " parentBlock = " + pbk;
											sql += ", parentOffset = " + pof;
											sql += ", block = " + ubk;
											sql += ", offset = " + uof;
											sql += " WHERE rowid = ?";

											// DB更新
											dbobject.execSQL(sql, new Object[] { c.getLong(c.getColumnCount() - 1) });
										}
									}
									c.moveToNext();

									sqlcFlag = false;
									if(sqlc != null && !sqlc.isClosed())
										sqlc.close();
									sqlc = null;
									result = true;
								}
							}
						}
					}
				}
			}
			cFlag = false;
			if (c != null && !c.isClosed()) {
				c.close();
			}
			c = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (tablecursor != null && !tablecursor.isClosed()) {
				tablecursor.close();
			}
			if (sqlcFlag && (sqlc != null && !sqlc.isClosed())) {
				sqlc.close();
			}
			if (cFlag && (c != null && !c.isClosed())) {
				c.close();
			}
			if (tableobject != null && tableobject.isOpen()) {
				tableobject.close();
			}
		}

		return result;
	}

	private SQLiteCursor getOptionalCursor(SQLiteDatabase tableobject, int[][] tableinfoarr, int bk, int of) {
		// どの範囲にも該当しない場合はテーブルID 1 を使う
		int tableid = 1;
		// ブロック・オフセットが範囲内にあるテーブルのIDを取得
		for(int[] i:  tableinfoarr){
			// Compares (block, offset) pairs in order, inclusive at both ends: for range
			// {2,10,100,12,50}, (10,100) and (11,0) fall inside it and (12,51) does not. The first
			// matching range wins.
			if((bk > i[1] || (bk == i[1] && of >= i[2])) && (bk < i[3] || (bk == i[3] && of <= i[4]))){
				tableid = i[0];
				break;
			}
		}

		// 選ばれたテーブルでselect
		SQLiteCursor sqlc = null;
		try{
			// Yields a cursor on the first matching row, or null when no row matches or the query
			// throws, for example when that bookmarkinfo table does not exist.
			sqlc = (SQLiteCursor) tableobject.rawQuery("SELECT ParentBlock, ParentOffset, Block, Offset FROM " + "bookmarkinfo_" + tableid + " WHERE old_Block = " + bk + " AND old_Offset = " + of, null);
			sqlc.moveToFirst();
			if(sqlc.getCount() <= 0){
				if(sqlc != null && !sqlc.isClosed())
					sqlc.close();
				sqlc = null;
			}
		}catch(Exception e){

		}

		return sqlc;
	}

	public static Context getContextOfDownloader(Context colledContext, String jitenId) throws Exception{

		String  packName = LvTeisuuTeigi.PACK + jitenId;

		// The context of the package named PACK plus the dictionary id, for its resolver and
		// resources; none of its code is loaded. This throws if that package is not installed.
		return colledContext.createPackageContext(packName, 0);

	}
}
