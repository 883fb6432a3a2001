package jp.co.dallelor.dic.lvedbrsr.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedConverterPreview;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine.SDicAddress;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.log.AppLog;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;
import jp.co.dallelor.dic.lvedbrsr.util.StringUtil;

public class SearchListActivity extends LvCommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener{

	/**
	 * Orders entries by title text in String's natural order; any instance can serve as the
	 * comparator.
	 */
	public static class SearchEntry implements java.util.Comparator {
		public CharSequence title = "";
		public CharSequence reading = "";
		public String extra = "";
		public String anchor = null;
		public String dictName = "";
		public int dbType = 0;
		public String description = "";
		public SDicAddress address;
		public SDicAddress endAddress;
		public int count = 0;
		
		@Override
		public int compare(Object o1, Object o2) {
			return ((SearchEntry)o1).title.toString().compareTo(((SearchEntry)o2).title.toString());
		}
	}

	public static String[] groupDictIds;
	static String lastSearchText;
	static Drawable defaultIcon = null;
	static HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

	private static Class<?> engineClass = null;
	private static int pageIndex = 0;

	public static String searchTypeCode = null;
	public static String extraCondition = null;

	public static enum AlignMode {
		kpNon, kpAlignLeft, kpAlignCenter
	}
	private static boolean alignEnabled = false;
	private static ClassLoader classLoader = null;
	public static AlignMode alignMode=AlignMode.kpNon;

	private int firstOffset;
	private Thread searchThread = null;

	int lastResultCount = 0;

	// Builds the search SQL for the given text and turns the matching rows into search entries.
	public ArrayList<SearchEntry> searchEntries2(String searchText,long threadId)
	{
		ArrayList<SearchEntry> entries = new ArrayList<SearchEntry>();
		firstOffset = 0;
		int dbType = DictionaryManager.getInstance().getDictType();

		// Collapse doubled quotes, then escape single quotes for SQL
		while(searchText.indexOf("''") >= 0){
			searchText = searchText.replace("''", "'");
		}
		searchText = searchText.replace("'", "''");

		String extra = "";
		if(searchText.indexOf("%") !=-1){
			searchText = searchText.replace("%", "\\%");
			// The ESCAPE clause is set once, whether % or _ or both occur.
			extra = " ESCAPE '\\'";
		}
		if(searchText.indexOf("_") !=-1){
			searchText = searchText.replace("_", "\\_");
			extra = " ESCAPE '\\'";
		}

		if (dbType == 78)
		{
			searchText = StringUtil.normalizeKana( searchText );
		}
		String selectStr = "SELECT Title, Block, Offset FROM ";
		boolean getData = false;
		boolean multiColumn = false;
		boolean changeString = false;
		boolean cntKanji =  false;
		boolean countShare = false;

		try
		{
			// searchTypeCode must be non-null from here on. A null throws NullPointerException in
			// equals; the outer catch logs it and the list stays empty.
			if( dbType == 301 || dbType == 332){
				selectStr = "SELECT TitleJIS, Block, Offset FROM ";
				changeString = true;
			}
			else if( dbType == 322){
				selectStr = "SELECT TitleJIS, Block, Offset FROM ";
				cntKanji = true;
			}
			else if ( dbType == 345
					|| dbType == 349
					|| dbType == 347
					|| dbType == 3003
					|| dbType == 10000
					|| (dbType == 334 && searchTypeCode.equals("■■"))
				)
			{
				cntKanji = true;
			}
			else if (dbType == 348 && searchTypeCode.equals("■■"))
			{
				multiColumn = true;
				selectStr = null;
			}
			else if (dbType == 348 || dbType == 720)
			{
				cntKanji = true;
			}
			else if( dbType == 334 && searchTypeCode.equals("△△△")){
				selectStr = "SELECT Title, Title_Sub1, Title_Sub2,  Block, Offset FROM ";
				multiColumn = true;
			}
			else if( dbType == 346){
				if(searchTypeCode.equals("◇◇◇") || searchTypeCode.equals("◆◆◆")){
					countShare = true;
					selectStr = null;
				}else{
					cntKanji = true;
				}
			}

			// For these types no query is built here; the result list comes wholly from
			// searchDictEntries.
			if(countShare)
			{
				entries = searchDictEntries(searchText,threadId);
			}
			else
			{			
				if	(searchTypeCode.equals("▲")){
					if(dbType == 196){
						searchText = StringUtil.normalizeKana(searchText);
					}

					if( dbType == 332 ){
						String [] titleVariants = new String[3];
						StringUtil.fillTitleVariants(titleVariants, searchText);

						if(titleVariants[2] == null){
							selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
								" WHERE (Title LIKE '%"+ titleVariants[0] + "%' OR Title LIKE '%"+ titleVariants[1] + "%')" + extra;
						}else{
							selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
							" WHERE (Title LIKE '%"+ titleVariants[0] + "%' OR Title LIKE '%"+ titleVariants[1] + "%'" + " OR Title LIKE '%"+ titleVariants[2] + "%')" + extra;
						}
					}else if(dbType == 720){
						selectStr = selectStr + DictionaryManager.getInstance().getDictName() + 
								" WHERE f_Title LIKE '%"+ searchText + "%'" + extra;

					}else{
						try {
							ClassLoader classLoader = ClassLoaderHolder.getClassLoader();
							Class<?> classType = classLoader.loadClass("library.main.Henkan");
							if(StringUtil.hasMethod(classType, "getSpecialSearchList")){
								Method method = classType.getMethod("getSpecialSearchList", new Class[]{String.class});
								ArrayList<?> resultList = (ArrayList<?>) method.invoke(classType.newInstance(), searchTypeCode);
								// extraCondition is appended only when it is set and the special
								// list has at least one item.
								if(resultList.size() <= 0 || extraCondition == null){
									selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
											" WHERE Title LIKE '%"+ searchText + "%'" + extra;
								}else{
									selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
											" WHERE Title LIKE '%"+ searchText + "%' " + extraCondition + extra;
								}
							}else{
								selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
									" WHERE Title LIKE '%"+ searchText + "%'" + extra;
							}

						} catch (Exception e) {
						}
					}

					// Kana-only input is searched by reading, converted to katakana
					if(dbType==302
						&& searchText.matches("^[\\u3040-\\u30FF]+$")){
						// The regex above ensures every character is kana. Conversion runs only
						// when at least one is hiragana.
						if(!searchText.matches("^[\\u30A0-\\u30FF]+$")){
							String hiragana = "";
							for(int i = 0 ; i < searchText.length() ; i++){
								char hiragana1 = searchText.charAt(i);
								if(	0x3040 <= hiragana1 && 0x30A0 > hiragana1){
									// Adding 0x60 moves a hiragana code point to its katakana one,
									// e.g. U+3042 to U+30A2. Characters from 0x30A0 up pass
									// unchanged.
									hiragana1 += 0x60;
								}
								hiragana += (char)hiragana1;
							}
							searchText = hiragana;
						}

						selectStr = "SELECT f_yomi, f_block, f_offset FROM t_yomi WHERE f_yomi LIKE '%"+searchText+"%'" + extra;
					}
				}else if( searchTypeCode.equals("△▲")  ||
						searchTypeCode.equals("△△") ||
						searchTypeCode.endsWith("△△△")){

					if(searchText.indexOf("　") >= 0)
						searchText = searchText.replace("　", " ");

					// After collapsing, each gap between words yields exactly one extra term.
					while(searchText.lastIndexOf("  ") >= 0){
						searchText = searchText.replace("  ", " ");
					}

					// Each word becomes an AND-ed term. tempBody holds the Title chain and
					// tempTitle holds the Body chain. "ab cd" gives Title LIKE '%ab%' AND Title
					// LIKE '%cd%' OR Body LIKE '%ab%' AND Body LIKE '%cd%', so all words must
					// occur in the same column.
					String tempBody = searchText.replace(" ", "%' AND Title LIKE '%");
					String tempTitle = searchText.replace(" ", "%' AND Body LIKE '%");

					selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
					" WHERE (Title LIKE '%"+ tempBody + "%' OR Body LIKE '%"+ tempTitle + "%')"  + extra;
				}else if("☆☆☆".equals(searchTypeCode)){

					if(searchText.indexOf(" ") > -1){
						// Each word is wrapped in colons, so it must match a whole colon-delimited
						// keyword. "ab cd" gives Keyword LIKE '%:ab:%' AND Keyword like '%:cd:%'.
						searchText = searchText.replace(" ", ":%' AND Keyword like '%:");
					}

					if(searchText.indexOf("　") > -1){
						searchText = searchText.replace("　", ":%' AND Keyword like '%:");
					}

					selectStr = "SELECT Midashi, Block, Offset FROM D_Example WHERE (Keyword LIKE '%:"+searchText+":%')" + extra;
				}else if("★★★".equals(searchTypeCode)){
					if(searchText.indexOf(" ") > -1){
						searchText = searchText.replace(" ", ":%' AND Keyword like '%:");
					}

					if(searchText.indexOf("　") > -1){
						searchText = searchText.replace("　", ":%' AND Keyword like '%:");
					}

					selectStr = "SELECT Midashi, Block, Offset FROM D_Idiom WHERE (Keyword LIKE '%:"+searchText+":%')" + extra;
				}else if("☆☆☆☆".equals(searchTypeCode)){
					if(dbType == 347){
						// For type 347, spaces are not split into terms and no ESCAPE clause is
						// added.
						selectStr = "SELECT Title, TitleSub, Block, Offset, Anchor FROM t_yourei WHERE Keyword LIKE '%"+searchText+"%';";
					}else{
						if(searchText.indexOf(" ") > -1){
							searchText = searchText.replace(" ", "%' AND Keyword like '%");
						}

						if(searchText.indexOf("　") > -1){
							searchText = searchText.replace("　", "%' AND Keyword like '%");
						}

						selectStr = "SELECT Midashi, MidashiJ, Block, Offset FROM D_Example WHERE (Keyword LIKE '%"+searchText+"%')" + extra;
					}
					getData = true;
				}else if("★★★★".equals(searchTypeCode)){
					if(dbType == 347){
						selectStr = "SELECT Title, TitleSub, Block, Offset, Anchor FROM t_seiku WHERE Keyword LIKE '%"+searchText+"%';";
					}else{
						if(searchText.indexOf(" ") > -1){
							searchText = searchText.replace(" ", "%' AND Keyword like '%");
						}

						if(searchText.indexOf("　") > -1){
							searchText = searchText.replace("　", "%' AND Keyword like '%");
						}

						selectStr = "SELECT Midashi, MidashiJ,  Block, Offset FROM D_Idiom WHERE (Keyword LIKE '%"+searchText+"%')" + extra;
					}
					getData = true;
				}else if("■■".equals(searchTypeCode)){
					try {
						ClassLoader classLoader = ClassLoaderHolder.getClassLoader();
						Class<?> classType = classLoader.loadClass("library.main.Henkan");

						if(StringUtil.hasMethod(classType, "GetSpecialSearchSelectquery")){
							Method method = classType.getMethod("GetSpecialSearchSelectquery", new Class[]{String.class,String.class,String.class});
							selectStr =  (String)method.invoke(classType.newInstance(), searchText,extraCondition, extra);													
							if(selectStr != null && extraCondition != null){
								// A generated query is kept behind SHARE: only when extraCondition
								// is set. Otherwise the raw search text goes behind SHARE:, except
								// for type 705, which keeps whatever the method returned, null
								// included.
								selectStr = "SHARE:"+selectStr;
							}else if(dbType!=705){
								selectStr = "SHARE:"+searchText;
							}
						}else{
							selectStr = "SHARE:"+searchText;
						}

					} catch (Exception e) {
						selectStr = "SHARE:"+searchText;
					}
				}else{
					// Unknown search types return an empty list before lastResultCount is updated.
					return entries;
				}

				pageIndex = 0;
				// Paging is fixed to the first page: at most 200000 rows from offset 0.
				Cursor c = queryCursor(selectStr, new String[] { String.valueOf(200000), String.valueOf( pageIndex * 200000) }); 
				Log.d("SearchListActivity", "DlContentProvider **CREATE 2**");

				// 途中でスレッドが違う生存番号に変更されている場合は結果を作らない
				if (c != null && searchThread != null && searchThread.getId() == threadId) {
					c.moveToFirst();
					// firstOffset holds the total row count. The de-duplication below also tests
					// it against 200.
					firstOffset = c.getCount();
					if (firstOffset > 0) {
						String dictName = DictionaryManager.getInstance().getDictName();
						int areaCounter = 0;
						for ( ; !c.isAfterLast(); ) {
							areaCounter++;
							// The thread is rechecked every 500 rows. On break, the entries built
							// so far are still returned and the cursor is still closed.
							if ( areaCounter > 500 ){
								areaCounter = 0;
								if (searchThread == null || searchThread.getId() != threadId)
									break;
							}

							SearchEntry entry = new SearchEntry();
							entry.address = new SDicAddress();
							entry.endAddress = new SDicAddress();
							// The start address is always zero; only endAddress carries the row's
							// location.
							entry.address.m_nBlock = 0;
							entry.address.m_nOffset = 0;

							if(getData){
								entry.endAddress.m_nBlock = c.getInt(2);
								entry.endAddress.m_nOffset = c.getInt(3);
								entry.title = c.getString(0) != null ? c.getString(0) : "";
								entry.reading = c.getString(1) != null ? c.getString(1) : "";

								if(dbType==347)
								{
									// For type 347, column 2 holds a data id that is split into
									// block and offset.
									int nBlock = entry.endAddress.m_nBlock;
									int nBl = LvedManager.dataIdToAddrBlock(nBlock);
									int no = LvedManager.dataIdToAddrOffset(nBlock);

									entry.endAddress.m_nBlock = nBl;
									entry.endAddress.m_nOffset = no;
									String str = c.getString(4);
									entry.anchor = str;
								}
							}else if(multiColumn){
								if(dbType==348){
									// Turns a row id into an address. Entries are 32 bytes, 2048
									// bytes per block, and both block and offset are shifted by 2.
									// Id 1 gives block 2 offset 2; id 100 gives sPos 3168, so
									// block 3 offset 1122.
									int sPos = (c.getInt(0) - 1) * 32;
									int sBlock = sPos / 2048 + 2;
									int sOffset = sPos % 2048 + 2;

									entry.endAddress.m_nBlock = sBlock;
									entry.endAddress.m_nOffset = sOffset;
									entry.anchor = c.getString(1);
									entry.title = c.getString(2);
									entry.reading = c.getString(3);
								}else if(dbType==334){
									// Three columns join into one title, with the two sub-titles
									// in full-width brackets on a new line.
									entry.title = c.getString(0) + "<br>［" + c.getString(1) + "｜" + c.getString(2)+ "］";
									entry.endAddress.m_nBlock = c.getInt(3);
									entry.endAddress.m_nOffset = c.getInt(4);
								}else{
									entry.title = c.getString(0);
									entry.endAddress.m_nBlock = c.getInt(3);
									entry.endAddress.m_nOffset = c.getInt(4);
								}
							}else if(dbType==10000){
								if(!c.getString(0).equals("台湾")){
									entry.title = "<img src=\"" + c.getString(1) + "\" />  " + c.getString(0);
								}else{
									entry.title = c.getString(0);
								}
								entry.reading = c.getString(2);
								entry.endAddress.m_nBlock = 999999;
								entry.endAddress.m_nOffset = 9999;
							}
							else{
								//レイアウトに応じた処理
								if(cntKanji){
									//クラスをリフレクションで取得
									try{
										classLoader = ClassLoaderHolder.getClassLoader();
										Class<?> classType = classLoader.loadClass("library.main.commonCall");
										Method method = classType.getMethod("changeString", new Class[]{String.class,int.class});
										Object obj = classType.newInstance();

										if(dbType == 334)
										{
											entry.title = (String)method.invoke(
													obj,c.getString(0),300);
										}
										else{
											entry.title = c.getString(0);
										}
									}catch(Exception e){
										entry.title = c.getString(0);
									}
								}

								if(dbType==346){
									int sPos = (c.getInt(1) - 1) * 32;
									int sBlock = sPos / 2048 + 2;
									int sOffset = sPos % 2048 + 2;

									entry.endAddress.m_nBlock = sBlock;
									entry.endAddress.m_nOffset = sOffset;
									// Object tags become img tags, and .svg names map to PNG file
									// names.
									entry.title = c.getString(0).replace("<object class=\"icon\" data=\"", "<img src=\"").replace("<object class=\"gaiji\" data=\"", "<img src=\"").replace(".svg\"></object>", "_svg_1_1.png\">");							
								}else if(dbType==349){
									int sPos = (c.getInt(1) - 1) * 32;
									int sBlock = sPos / 2048 + 2;
									int sOffset = sPos % 2048 + 2;

									entry.endAddress.m_nBlock = sBlock;
									entry.endAddress.m_nOffset = sOffset;
								}
								else if ( dbType==347 )
								{
									int nBlock0 = c.getInt(1);
									int nBl = LvedManager.dataIdToAddrBlock(nBlock0);
									int no = LvedManager.dataIdToAddrOffset(nBlock0);

									entry.endAddress.m_nBlock = nBl;
									entry.endAddress.m_nOffset = no;

									String title = c.getString(0); 
									entry.title = 
										title.replace("<object data=\"", "<img src=\"")
										.replace(".svg\" class=\"gaiji\"></object>", "_1_1.png\">");
								}
								else if(dbType==348 || dbType==720){
									int sPos = (c.getInt(1) - 1) * 32;
									int sBlock = sPos / 2048 + 2;
									int sOffset = sPos % 2048 + 2;

									entry.endAddress.m_nBlock = sBlock;
									entry.endAddress.m_nOffset = sOffset;

									entry.title = c.getString(0);
								}
								else if(dbType == 2032)
								{
									int _block = c.getInt(1);
									int _offset = c.getInt(2);
									// Steps the stored address back 2 bytes, crossing into the
									// previous block when the offset is 0, where 2046 is taken as
									// the last offset. Block 10 offset 0 becomes block 9 offset
									// 2046; block 10 offset 100 becomes block 10 offset 98.
									if (_offset==0)
									{
										_block--;
										_offset=(2048-2);
									}else
									{
										_offset -= 2;
									}

									entry.endAddress.m_nBlock = _block;
									entry.endAddress.m_nOffset = _offset;
								}
								else{
									entry.endAddress.m_nBlock = c.getInt(1);
									entry.endAddress.m_nOffset = c.getInt(2);
								}
							}

							entry.dictName = dictName;
							entry.dbType = dbType;

							// With alignment on, raw column 0 replaces any title reformatting done
							// above. The changeString conversion below still applies afterwards.
							if(alignEnabled && searchTypeCode.equals("▲") && (alignMode == AlignMode.kpAlignLeft || alignMode == AlignMode.kpAlignCenter)){
								entry.title = c.getString(0);
							}

							//title を文字コードコンバートする
							if(  changeString ){
								int sBlock = entry.endAddress.m_nBlock;
								int sOffset = entry.endAddress.m_nOffset;

								//画像$$LVGAIJILIST変換
								String title = LvedConverterPreview.convertJISString(sBlock, sOffset, c.getString(0));
								if(title.indexOf("LVGAIJILIST")>0){
									String newTitle = "";
									while(title.indexOf("LVGAIJILIST")>0){
										int idx = title.indexOf("$$LVGAIJILIST:");
										// Each token is taken as exactly 35 chars starting at its
										// $$. Chars 14 to 26, the 13 after the 14-char
										// "$$LVGAIJILIST:" marker, become the image name. A
										// shorter tail throws, and the outer catch then ends the
										// search.
										String src = title.substring(idx,idx+35);
										String subSrc = src.substring(14,27);
										subSrc = "<img src =\""+subSrc+"\">";
										int strLen = title.length();
										if(idx != 0){
											newTitle = title.substring(0, idx);
										}
										title = newTitle + subSrc + title.substring(idx+35, strLen);
									}
								}

								// Titles in fixed address ranges get a gaiji image in front
								if(dbType == 301){
									// Bounds are inclusive and compare block first, then offset.
									// Block 6651 offset 224 is inside; offset 223 is not.
									if((sBlock > 6651 || (sBlock == 6651 && sOffset >= 224)) &&
										(sBlock < 6687 || (sBlock == 6687 && sOffset <= 1724))){
										title = "<img src =\"gaijiB93C.bmp\">" + title;
									}else if((sBlock > 6688 || (sBlock == 6688 && sOffset >= 262)) &&
										(sBlock < 6712 || (sBlock == 6712 && sOffset <= 774))){
										title = "<img src =\"gaijiB93D.bmp\">" + title;
									}else if((sBlock > 6712 || (sBlock == 6712 && sOffset >= 1728)) &&
										(sBlock < 6764 || (sBlock == 6764 && sOffset <= 356))){
										title = "<img src =\"gaijiB93E.bmp\">" + title;
									}
								}else if(dbType == 332){
									if((sBlock > 11556 || (sBlock == 11556 && sOffset >= 878)) &&
										(sBlock < 11593 || (sBlock == 11593 && sOffset <= 334))){
										title = "<img src =\"gaijiB93C.bmp\">" + title;
									}else if((sBlock > 11593 || (sBlock == 11593 && sOffset >= 920)) &&
										(sBlock < 11617 || (sBlock == 11617 && sOffset <= 1432))){
										title = "<img src =\"gaijiB93D.bmp\">" + title;
									}else if((sBlock > 11618 || (sBlock == 11618 && sOffset >= 338)) &&
										(sBlock < 11669 || (sBlock == 11669 && sOffset <= 1014))){
										title = "<img src =\"gaijiB93E.bmp\">" + title;
									}

								}
								entry.title  = title;
							}

							// Rows with an end address already listed are dropped. This happens
							// only for the aligned ▲ search with at most 200 rows, which keeps the
							// per-row linear scan small.
							if(alignEnabled && searchTypeCode.equals("▲") && (firstOffset <= 200) && (alignMode == AlignMode.kpAlignLeft || alignMode == AlignMode.kpAlignCenter)){
								boolean added = true;
								for(SearchEntry oldEntry : entries){
									if(
										oldEntry.endAddress.m_nBlock == 	entry.endAddress.m_nBlock
										&&
										oldEntry.endAddress.m_nOffset == entry.endAddress.m_nOffset
									){
										added = false;
										break;
									}
								}
								if(added){
									entries.add(entry);
								}
							}else{
								entries.add(entry);
							}

							c.moveToNext();
						}
						AppLog.debug("ALLSEARCH suckKekkaArray", String.valueOf(entries.size()));
						c.close();
					}
				}
			}
			AppLog.debug("END ALLSEARCH", String.valueOf(firstOffset));

		}
		catch( Exception  e)
		{
			AppLog.error(e);
		}

		lastResultCount = entries.size();
		return entries;

	}
}
