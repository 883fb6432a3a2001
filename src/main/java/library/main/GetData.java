/*
 * Turns a dictionary record into an HTML fragment. The record is a byte array of big-endian
 * two-byte codes that starts after a three-byte prefix. convertByteToString walks the codes with
 * the cursor m_nIndexJIS and sorts each one by value. Codes from 0xA121 up go to
 * getJisToPreview_Gaiji, which emits Unicode text or an image tag. Codes from 0x2121 up go to
 * getJisToPreview_JisChar, which decodes them as ISO-2022-JP through flushJISBuf. All lower codes
 * go to getJisToPreview_Control, which opens and closes tags, skips operand bytes and writes
 * anchors and links. The handlers share m_strRes and a set of mode flags, and several of those
 * flags carry over between calls on the same instance. Unicode lookups and bookmark data come by
 * reflection from the object passed to setLibraryMethodManager; until it is set, those helpers
 * return null or do nothing. The page template is read as a blob through a content provider, and
 * colours and font sizes are then substituted into it.
 */
package library.main;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import library.Interface.GetDataInterface;
import library.dumplog.LvDumpLog;
import library.util.LvUtils;

//取得データを文字列へ変換するクラス
public class GetData implements GetDataInterface {

	/**
	 * The record being converted, shared by every reader. modifyHeadWord replaces it too.
	 */
	private byte[] m_arrJIS = null;// 一旦JISに変換するバイト配列
	/**
	 * Byte cursor into m_arrJIS. It starts at 3, past the prefix. The main loop adds 2 per code,
	 * and control handlers add more to step over operand bytes.
	 */
	private int m_nIndexJIS = 0;// JISコードとして読み出し用のインデックス
	/**
	 * Also used as the block size when a data position is split into block and offset for anchor
	 * names.
	 */
	private static final int m_nJISBufSizeMax = 2048; // JISに変換するバイト配列の
														// サイズ
	private static final int m_nJISBOMLength = 3;
	/**
	 * Output of the current conversion. Each of the two entry points creates it fresh.
	 */
	private StringBuffer m_strRes = null; // 変換後の文字列
	/**
	 * Cursor position of the last sound code (0x1F4A). Three is subtracted from it when the sound
	 * link is written.
	 */
	private int m_soundOffset = 0;
	/**
	 * Collects decoded text while m_bProtected is set. It is emptied at the start of each
	 * conversion and at every 0x1FE2.
	 */
	private StringBuffer m_strResSave = null;
	/**
	 * The first three bytes are a fixed prefix. flushJISBuf writes one two-byte code after them,
	 * decodes, then rewinds, so the buffer holds at most five bytes at a time.
	 */
	private byte[] m_arrJISBuf = new byte[m_nJISBufSizeMax];// JISコード文字列変換用
															// バイト配列
	private int m_nJISBufLength = 0;// バイト配列の長さ
	/**
	 * Set by 0x1F04 and cleared by 0x1F05. While it is set, decoded text passes through
	 * LvUtils.fullToHalf.
	 */
	private boolean m_bHalfChar = false;

	/**
	 * True between 0x1FE2 and 0x1FE3. During that span, JIS characters go to m_strResSave instead
	 * of the page, and gaiji are dropped.
	 */
	private boolean m_bProtected = false;

	/**
	 * Static, so it is shared by every instance. setPreferenceData sets it, and getTamplateHtml
	 * multiplies it into CSS values.
	 */
	public static float m_FontSize = 0;// フォントサイズ
	/**
	 * 0 selects the white-background colours. Any other value selects the black-background set and
	 * other gaiji image colour digits.
	 */
	static int m_FontBackColorType = 0;// フォント色と、背景色

	static String mstag = "<p class=\"marumoji\">";
	static String metag = "</p>";


	private char m_wTmp1, m_wTmp2, m_wTmp3, m_wTmp4, m_wTmp5;
	/**
	 * Overwritten by setBookmarkAddrs at the start of every conversion when the library manager is
	 * set.
	 */
	private String[] m_bookmarkArr;
	/**
	 * Static start address of the next page, set by setNextPageAddress. A 0x1F62 link end uses it
	 * to decide whether the target lies on the current page.
	 */
	static int nextBlock;
	static int nextOffset;
    private final String SMALLCAPTAL_S = "ＳＭＣ：Ｅ";
    private final String SMALLCAPTAL_E = "ＳＭＣ：Ｓ";	
	/**
	 * Numbers link ends with four hex digits. convertByteToString does not reset it, so numbering
	 * continues across pages converted by one instance.
	 */
	private int pageLinkCount = 0;
	/**
	 * Cleared by sound codes of types 0 to 2. While it is false, character codes fall to the
	 * control switch, match no case and vanish, until 0x1F6D, 0x1F6A or 0x1F5C sets it again.
	 */
	private boolean m_displayChar = true;
	private boolean m_isBookmark = false;
	private boolean m_isKihongi = false;
	private boolean m_isHatsuon = false;
	private boolean m_isGogen = false;
	private boolean m_continue_Example;
	private boolean m_isSmallCap = false;
	private boolean m_bSmallCap = false;
	/**
	 * Integer.MAX_VALUE means no headword block is open. Otherwise it holds the cursor of the
	 * 0x1F41 that opened one, and that changes how bold, small caps and gaiji images are written.
	 */
	private int m_start_0x1f41 = Integer.MAX_VALUE;
	private int m_start_SEIKU = Integer.MAX_VALUE;
	private int m_start_Example = Integer.MAX_VALUE;
	/**
	 * Integer.MAX_VALUE outside a link. Inside a link it holds the cursor of the opening 0x1F42,
	 * which selects link-styled bold and gaiji colours 5 and 6.
	 */
	private int m_start_0x1f42 = Integer.MAX_VALUE;
	private int m_yourei_cntSJIS = 0;
	/**
	 * Style type read by the last 0x1FE0, so that the next 0x1FE1 knows what to close. It is -1
	 * when none is open.
	 */
	private int m_type_0x1fe0 = -1;
	private int m_cnt_0x1fe0I = 0;
	/**
	 * Set by indent style 2 from the code after the style word, with values 1 to 4. Unclassified
	 * style 2 and style 9 reuse it for their left margin.
	 */
	private int m_nGogiLevel = 0;
	private String blockOffset = "";
	/**
	 * Style of the last 0x1F09. Any value of 2 or more means a div was opened, and the next 0x1F09
	 * or the end of the record must close it.
	 */
	private int m_nIndentStyle = 0;
	private int m_nIndentDoublefigures = 0;
	private int	m_midashiCount = 0;
	private int m_ptrWork		= 0;
	/**
	 * Index in m_strRes where the address placeholder of the open link begins. 0x1F62 overwrites
	 * 13 characters from there.
	 */
	private int	m_href_cntSJIS = 0;
	private int m_bookmarkArrCnt = 0;
	private int m_LoopCnt = 0;
	private int m_AnchorBlock = 0;
	private int m_AnchorOffset = 0;

	/**
	 * Set only by setJitenIdByTeisuuteigi; no method in this class reads it.
	 */
	private LvedEngine.SDicAddress m_FirstAddressBody = new LvedEngine.SDicAddress();
	/**
	 * Address of the record being converted. It feeds anchor names, sound links, the in-page link
	 * test and the name of the per-page HTML asset.
	 */
	private LvedEngine.SDicAddress m_LocalNewAddressBody = new LvedEngine.SDicAddress();

	@Override
	public void setJitenIdByTeisuuteigi(String jitenId, int block, int offset) {
		LvTeisuuTeigi.setJitenId(jitenId);
		 m_FirstAddressBody.m_nBlock = m_LocalNewAddressBody.m_nBlock = block;
		 m_FirstAddressBody.m_nOffset = m_LocalNewAddressBody.m_nOffset = offset;
	}

	/**
	 * Only moves the current address. It returns false in every case.
	 */
	public boolean setLocalNewAddresBody(int inBlock, int inOffset) {
		boolean ret = false;
		m_LocalNewAddressBody.m_nBlock = inBlock;
		m_LocalNewAddressBody.m_nOffset = inOffset;
		return ret;
	}

	/**
	 * Set by 0x1F4A and cleared by 0x1F6A.
	 */
	private boolean isSound = false;

	/**
	 * Font-style state written by 0x1FE0 and read back by 0x1FE1 and by the gaiji image choice.
	 */
	private boolean m_bItalic = false;
	private int Italic_cnt = 0;
	private boolean m_bBold = false;
	private int Bold_cnt = 0;
	private boolean m_bBoldItalic = false;
	
	/**
	 * Implements the interface method with an empty body.
	 */
	@Override
	public void createEngineInLibrary(boolean loadCheck) {
	}

	/**
	 * checkPrevAddr and checkNextAddr both store the given address into m_ChangeAddress and return
	 * true. The two getters below read it back.
	 */
	public boolean checkPrevAddr(int inBlock, int inOffset) {
		boolean ret = true;
		m_ChangeAddress.m_nBlock = inBlock;
		m_ChangeAddress.m_nOffset = inOffset;
		return ret;
	}

	public boolean checkNextAddr(int inBlock, int inOffset) {
		boolean ret = true;
		m_ChangeAddress.m_nBlock = inBlock;
		m_ChangeAddress.m_nOffset = inOffset;
		return ret;
	}

	public int getPrevNextAddrBlock() {
		int ret = m_ChangeAddress.m_nBlock; 
		return ret;
	}

	public int getPrevNextAddrOffset() {
		int ret = m_ChangeAddress.m_nOffset; 
		return ret;
	}

	public int getLocalNewAddressBodyBlock() {
		int ret = m_LocalNewAddressBody.m_nBlock;
		return ret;
	}

	public int getLocalNewAddressBodyOffset() {
		int ret = m_LocalNewAddressBody.m_nOffset;
		return ret;
	}

	/**
	 * 教材DL用のアセットバイト配列を取得
	 * 
	 * @param context
	 *            　アプリケーションのコンテキスト
	 * @param assetName
	 *            　アセットファイル名
	 * @return 正しく取得できればバイト配列、できなければnull.
	 */
	public static byte[] getDownloaderAssetBytes(Context context, String assetName) {
		// Resolves the downloader context for the current dictionary id, then delegates. Any
		// exception is printed, and null comes back in its place.
		byte[] bytes = null;

		try {
			Context dlcontext = OriginalFunction.getContextOfDownloader(context, LvTeisuuTeigi.getJitenId());
			if (dlcontext != null) {
				bytes = getDownloaderAssetBytes(context, dlcontext, assetName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * 教材DL用のアセットバイト配列を取得
	 * 
	 * @param context
	 *            　アプリケーションのコンテキスト
	 * @param dlcontext
	 *            　教材DL部のコンテキスト
	 * @param filename
	 *            　アセットファイル名
	 * @return 正しく取得できればバイト配列、できなければnull.
	 */
	public static byte[] getDownloaderAssetBytes(Context context, Context dlcontext, String filename) {

		byte[] assetData = null;
		// A null context, a null or empty file name, or a failed query all leave the result null.
		if (context != null && dlcontext != null) {
			try {
				if (filename != null && filename.length() > 0) {
					// The content URI is built from fixed strings. The selection is a fixed query
					// word, and the selection argument carries the file name.
					Uri appUri = Uri.parse(String.format("content://%s%s.%s", "jp.co.dallelor.dic.", "KQLATINO", "KQLATINO"));
					String query = "GETASSETS";
					String[] param = {
						filename };
					// Column 0 of the first row is expected to hold the asset as a blob. An empty
					// cursor leaves the result null.
					Cursor c = dlcontext.getContentResolver().query(appUri, null, query, param, null);
					if (c != null) {
						if (c.moveToFirst()) {
							assetData = c.getBlob(0);
						}
						c.close();
					}
				}
			} catch (Exception e) {
				// A failure after the cursor was opened still yields null; that path does not
				// close the cursor.
				assetData = null;
				e.printStackTrace();
			}
		}

		return assetData;
	}

	/**
	 * テンプレートHTMLを取得し、色とフォントサイズを埋め込む
	 * 
	 * @return template
	 */
	@Override
	public String getTamplateHtml(Context context) {

		// Stays empty when the asset is missing. new String(null, ...) then throws, and the catch
		// leaves this value in place, so every substitution below finds nothing to replace.
		String tempStr = "";

		// HTML用テンプレートの読み込み
		try {
			String HTMLfileName = "TemplateHead1.html";
			// For example, block 12, offset 340 and colour type 1 give "html/12_340_1.html".
			if (m_bChangehtml) {
				HTMLfileName = "html/" + m_LocalNewAddressBody.m_nBlock + "_" + m_LocalNewAddressBody.m_nOffset + "_" + m_FontBackColorType + ".html";
			}
			tempStr = new String(getDownloaderAssetBytes(context, HTMLfileName), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String colorWH = "#ffffff";
		String colorBK = "#000000";
		String colorLinkBackWH = "#646fff";
		String colorLinkBackBK = "#00a2ff";

		String boldColorBackWH = "#992200";
		String boldColorBackBK = "#ff9977";
		// 見出しのボーダーカラー
		String borderColor = "#7d392a";
		// The longer placeholder "LVEDbody-bgcolorLVEDMIDASI" must be replaced before
		// "LVEDbody-bgcolorLVED". Because the shorter one is a prefix of it, doing them the other
		// way round would leave "MIDASI" glued to a colour value.
		if (m_FontBackColorType == 0) {
			// 背景白、文字黒
			tempStr = henkanString(tempStr, "LVEDbody-bgcolorLVEDMIDASI", borderColor);
			// replaceAll takes a regular expression, and these placeholders contain no
			// metacharacters.
			tempStr = tempStr.replaceAll("LVEDbody-bgcolorLVED", colorWH);
			tempStr = tempStr.replaceAll("LVEDbody-colorLVED", colorBK);
			// 用例の色
			tempStr = henkanString(tempStr, "YOUREICOLOR", colorBK);
			// 用例の背景を黄色に変更
			tempStr = henkanString(tempStr, "YOUREIBACKGROUNDCOLOR", "#FFFFCC");
			tempStr = henkanString(tempStr, "LINKCOLOR", colorLinkBackWH);
			// 太字色
			tempStr = henkanString(tempStr, "BOLDCOLR", boldColorBackWH);

		} else {
			// 背景黒、文字白
			tempStr = henkanString(tempStr, "LVEDbody-bgcolorLVEDMIDASI", borderColor);
			tempStr = tempStr.replaceAll("LVEDbody-bgcolorLVED", colorBK);
			tempStr = tempStr.replaceAll("LVEDbody-colorLVED", colorWH);
			// 用例の色
			tempStr = henkanString(tempStr, "YOUREICOLOR", "#F0F0F0");
			// 用例の背景を黒に変更
			tempStr = henkanString(tempStr, "YOUREIBACKGROUNDCOLOR", "#000000");
			tempStr = henkanString(tempStr, "LINKCOLOR", colorLinkBackBK);

			// 太字色
			tempStr = henkanString(tempStr, "BOLDCOLR", boldColorBackBK);
		}

		// 現在設定されている文字サイズに係数をかけてCSSへ埋め込む
		tempStr = henkanString(tempStr, "midasimgpadding", String.valueOf(m_FontSize * 0.08 + 1));
		tempStr = henkanString(tempStr, "midasimgmarging", String.valueOf(m_FontSize * 0.08 + 3));

		// The suffixed FONTSIZE placeholders are replaced before plain "FONTSIZE", which is a
		// prefix of each of them.
		tempStr = henkanString(tempStr, "FONTSIZE11", String.valueOf(m_FontSize * 1.1));
		tempStr = henkanString(tempStr, "FONTSIZE12", String.valueOf(m_FontSize * 1.2));

		tempStr = henkanString(tempStr, "FONTSIZE13", String.valueOf(m_FontSize * 1.3));
		tempStr = henkanString(tempStr, "FONTSIZE14", String.valueOf(m_FontSize * 1.4));
		tempStr = henkanString(tempStr, "FONTSIZE15", String.valueOf(m_FontSize * 1.5));
		tempStr = henkanString(tempStr, "FONTSIZE", String.valueOf(m_FontSize));

		tempStr = henkanString(tempStr, "LVEDLVEDFontLVED", String.valueOf(m_FontSize));
		tempStr = henkanString(tempStr, "LVEDLVEDLineHeightLVED", String.valueOf(m_FontSize + 7));
		tempStr = henkanString(tempStr, "LVEDLVEDMarginLVED", "0px 0px 10px 0px");

		try {

			// Finds the files directory of a fixed package so the font URL can point into it. Any
			// failure is ignored, and the template keeps its bare font name.
			Context _context = context.createPackageContext("jp.co.dallelor.dic.lvedbrsr", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

			File file = _context.getFilesDir();

			if (file != null && file.exists()) {
				// Only the first occurrence is rewritten. The dot in the pattern matches any
				// character.
				tempStr = tempStr.replaceFirst("ipamp.ttf", "file://" + file.getAbsolutePath() + "/DalleLor/Fonts/ipamp.ttf");
			}

		} catch (Exception e) {
		}

		return tempStr;

	}

	// データ先頭が1F09で、インデント種別が1でなければ途中のデータと判定する
	@Override
	public Boolean checkDataHalfway(byte[] checkByte, int block, int offset) {
		// The block and offset arguments play no part in the result.
		boolean ret = false;
		int offsetBOM = m_nJISBOMLength;

		// Reads bytes 5 and 6 as BCD. For example, 0x00 and 0x01 give "1".
		int indentStyle = Integer.valueOf(getEpData(checkByte, 5, 0, 2, "NONE"));
		// Returns false only when the first code after the prefix is 0x1F09 and its style word is
		// 1, which marks an entry start. Every other case returns true.
		if ((getWordData(checkByte, offsetBOM, 0) == 0x1F09) && (indentStyle == 1)) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * @param preferenceArr
	 *            [0]:フォント色と背景色の種別、[1]:フォントサイズ
	 */
	public void setPreferenceData(String[] preferenceArr) {
		// Needs at least two numeric entries. A non-number throws NumberFormatException out of
		// this method.
		m_FontBackColorType = Integer.valueOf(preferenceArr[0]);
		m_FontSize = Integer.valueOf(preferenceArr[1]);

	}

	public void setBookmarkArr(String[] bookmarkArr) {
		// The clone keeps later changes to the caller's array out of this object.
		m_bookmarkArr = bookmarkArr.clone();
	}

	// 改ページ対応
	// 次ページのアドレスを保持する
	public void setNextPageAddress(int block, int offset) {
		// Static fields, so every instance sees the last page address set by any instance.
		nextBlock = block;
		nextOffset = offset;
	}

	public String convertByteToStringDebug(byte[] _getByte, int _block, int _offset, boolean _loadCheck, String[] _infoStr_1, String[] _infoStr_2, String[] _infoStr_3, Context _context) {
		
		// Nothing in this class clears the flag again. Later convertByteToString calls on the same
		// instance therefore also skip the template and the per-page HTML path.
		CREATE_HTMLPAGE = true;
		return convertByteToString(_getByte, _block, _offset, _loadCheck, _infoStr_1, _infoStr_2, _infoStr_3, _context);
	}
	
	// バイト配列を単語データを含む文字列へ変換する---------------------------------------------------
	@Override
	public String convertByteToString(byte[] getByte, int block, int offset, boolean loadCheck, String[] infoStr_1, String[] infoStr_2, String[] infoStr_3, Context context) {
		
		
		// byte配列を文字型配列へ一旦変換する
		m_arrJIS = getByte;
		// A fresh buffer, so the result holds only this page.
		m_strRes = new StringBuffer();
		if (m_strResSave != null) {
			// Reuses the saved-text buffer rather than allocating one per call.
			m_strResSave.delete(0, m_strResSave.toString().length());
		} else {
			m_strResSave = new StringBuffer();
		}

		if (!CREATE_HTMLPAGE) {
			m_strRes.append(getTamplateHtml(context));
		}
		// Handlers subtract this same prefix length wherever they turn the cursor into a data
		// position.
		m_nIndexJIS = m_nJISBOMLength;// JISコード開始は　JIS開始コードの後から
		// JISコード変換のために必要{27,36,66}
		m_arrJISBuf[0] = 27;
		m_arrJISBuf[1] = 36;
		m_arrJISBuf[2] = 66;
		m_nJISBufLength = m_nJISBOMLength;
		m_bHalfChar = false;// 半角文字モードのディフォルトはfalse->全角文字
		m_bProtected = false;
		// Only these modes are reset. m_displayChar, the font styles, m_start_0x1f41, m_isSmallCap
		// and m_midashiCount keep whatever the previous call left.
		m_nIndentStyle = 0;// 1F09で初期化
		isSound = false;
		m_nGogiLevel = 0;

		String completeStr;
		// Bookmarks are refreshed before either path runs.
		setBookmarkAddrs();
		// m_strRes is non-empty only if the template loaded above. A missing template therefore
		// sends even listed addresses through the byte walk.
		if (!CREATE_HTMLPAGE && isUseHtml(m_LocalNewAddressBody.m_nBlock, m_LocalNewAddressBody.m_nOffset) && m_strRes.length() > 0) {
			m_bChangehtml = true;
			String body = getTamplateHtml(context);
			// For each bookmarked address under the same parent, turns its plus icon into a check
			// icon. For example, block 0x1a and offset 0x20 turn "BM0000001a:0020\"><img
			// src=\"bm-plus" into the same text ending in "bm-check".
			ArrayList<int[]> addressArray = getSameParentBookmarks(m_LocalNewAddressBody.m_nBlock, m_LocalNewAddressBody.m_nOffset);
			if (addressArray != null) {
				int count = addressArray.size();
				int _block = 0;
				int _offset = 0;
				for (int i = 0; i < count; i++) {
					_block = addressArray.get(i)[0];
					_offset = addressArray.get(i)[1];
					String rep = String.format("BM%08x:%04x\"><img src=\"bm-plus", _block, _offset);
					String _rep = String.format("BM%08x:%04x\"><img src=\"bm-check", _block, _offset);

					body = body.replace(rep, _rep);

				}
				addressArray.clear();
			}
			// Appended after the default template already in m_strRes.
			m_strRes.append(body);
			setPageResize();
			completeStr = m_strRes.toString();

		} else {

			int jisLength = m_arrJIS.length;
			char wChar;

			// Each pass consumes the code plus whatever operand bytes its handler skipped. The
			// record length after the prefix is expected to be even, because the word read below
			// is outside the try.
			while (m_nIndexJIS < jisLength) {

				// charにバイト配列を2つ取り出して変換する
				wChar = getWordData();
				try {
					// While m_displayChar is false, every code, characters included, goes to the
					// control handler.
					if ((wChar >= 0xA121) && m_displayChar) {

						getJisToPreview_Gaiji(wChar);
					} else if ((wChar >= 0x2121) && m_displayChar) {
						getJisToPreview_JisChar(wChar);
					} else {
						getJisToPreview_Control(wChar);
					}

				} catch (Exception e) {
					// A failing code is logged without detail and skipped. Conversion continues at
					// the next word, so out-of-range operand reads do not stop the page.
					Log.e("error", "msg");
				}
				m_nIndexJIS += 2;
			}
			// Closes the div left open by the last 0x1F09.
			if (m_nIndentStyle >= 2) {
				m_strRes.append("</div>");
			}
			m_strRes.append("<br>");
			completeStr = m_strRes.toString();
		}
		return completeStr;
	}

	// 置換文字列の有無判定
	private String henkanString(String str, String henakanMae, String henkango) {
		String tempStr = "";
		if (str.indexOf(henakanMae) > -1) {
			tempStr = str.replace(henakanMae, henkango);
			return tempStr;
		}
		return str;
	}

	// JISコードの変換 -------------------------------------------------------
	private void getJisToPreview_JisChar(char wChar) {

		if (m_nJISBufLength >= m_nJISBufSizeMax) {
		}

		// In protected mode even the codes mapped to punctuation below go through flushJISBuf, so
		// they end up in m_strResSave.
		if (m_bProtected) {
			flushJISBuf(wChar);
		} else if (wChar == 0x2126) {
			m_strRes.append("・");
		} else if (wChar == 0x214A) {
			m_strRes.append("(");
		} else if (wChar == 0x214B) {
			m_strRes.append(")");

		} else {
			// Looks one code back. After 0x2128, a space is inserted and the current code is then
			// decoded as usual. At the first code this reads inside the prefix, which stays within
			// the array.
			if (getWordData(m_arrJIS, m_nIndexJIS, -2) == 0x2128) {
				m_strRes.append(" ");
			}

			else if (wChar == 0x2221) {
				// A space is emitted, and the code is still decoded by the flush below.
				m_strRes.append(" ");
			} else if (wChar == 0x2142) {

				// Replaced by a full-width space only. The return skips decoding the code itself.
				m_strRes.append("　");
				return;

			}

			flushJISBuf(wChar);
		}

	}

	// JIS外字の変換 -------------------------------------------------------
	private void getJisToPreview_Gaiji(char wChar) {

		// Gaiji inside a protected span are dropped entirely, not saved.
		if (m_bProtected) {
			return;
		}

		// 表示しない外字
		if ((wChar >= 0xB162) && (wChar <= 0xB16f)) {
			return;
		} 	else if ((wChar >= 0xB178) && (wChar <= 0xB179)) {
			return;
		}

		// These label markers are what modifyHeadWord strips from headword text.
		if (wChar == 0xB174) {
			m_strRes.append("<label class=\"midashi_normal\">");
			return;
		} else if (wChar == 0xB175) {
			m_strRes.append("</label>");
			return;
		} else if (wChar == 0xB17A || wChar == 0xB17B) {
			m_strRes.append(" ");
			return;
		}
		
		// 括弧付き英字（a）～（g）
		if (wChar == 0xB145) {
			m_strRes.append("（a）");
		} else if (wChar == 0xB146) {
			m_strRes.append("（b）");
		} else if (wChar == 0xB147) {
			m_strRes.append("（c）");
		} else if (wChar == 0xB148) {
			m_strRes.append("（d）");
		} else if (wChar == 0xB149) {
			m_strRes.append("（e）");
		} else if (wChar == 0xB14a) {
			m_strRes.append("（f）");
		} else if (wChar == 0xB14b) {
			m_strRes.append("（g）");
		} else {

			// In italics this one code is always drawn as an image, even when a Unicode form
			// exists.
			boolean isa26f = false;
			if (wChar == 0xa26f && m_bItalic) {
				isa26f = true;
			}
			
			boolean isHalf = false;
			// Codes below 0xB121 count as half-width for both the lookup and the image sizing.
			if (wChar < 0xb121) {
				isHalf = true;
			}

			// Unicodeに変換できなければ外字画像で表示する
			String s = getUniCodeStr(wChar, isHalf);
			if (s != null && !isa26f) {				
				// The small-caps span class depends on whether a headword block is open.
				if (m_isSmallCap) {
					if (m_start_0x1f41 != Integer.MAX_VALUE) {
						m_strRes.append("<span class=\"smallcapmidashi\">");
					} else {
						m_strRes.append("<span class=\"smallcap\">");
					}
				}
				m_strRes.append(s);
			} else {
				// Colour digit for the image file: 3 on white and 1 on black, or 6 and 5 inside a
				// link. For example, 0xA230 in plain text on white gives "a230_3.png".
				int color = 3;
				if (m_FontBackColorType == 1) {
					color = 1;
					if (m_start_0x1f42 != Integer.MAX_VALUE) {
						color = 5;
					}
				} else {
					if (m_start_0x1f42 != Integer.MAX_VALUE) {
						color = 6;
					}
				}
				if (isHalf) {
					// Bold images use the "_b" file variant, except inside a headword block, where
					// the plain file gets a shadow class.
					if(m_bBold){
						if (m_start_0x1f41 != Integer.MAX_VALUE) {
								m_strRes.append(String.format("<img src=\"%04x_%01d.png\" style=\"height:1.2em;vertical-align:-0.2em;\" class=\"imgshadowmidashi\">", (int) wChar, color));
						} else {
							m_strRes.append(String.format("<img src=\"%04x_%01d_b.png\" style=\"height:1.2em;vertical-align:-0.2em;\">", (int) wChar, color));
						}
					}else if(m_bItalic){
						m_strRes.append(String.format("<img src=\"%04x_%01d.png\" style=\"height:1.2em;vertical-align:-0.2em;\" class=\"imgshadow_italic\">", (int) wChar, color));
					}else{
					m_strRes.append(String.format("<img src=\"%04x_%01d.png\" style=\"height:1.2em;vertical-align:-0.2em;\">", (int) wChar, color));
					}
				} else {
					if(m_bBold){
						if (m_start_0x1f41 != Integer.MAX_VALUE) {
							if(wChar == 0xB175 || wChar == 0xB176){
								m_strRes.append(String.format("<img src=\"%04x_%01d.png\" style=\"height:1em;vertical-align:bottom;padding-bottom:0.0em;\">", (int) wChar, color));
							}else{
								m_strRes.append(String.format("<img src=\"%04x_%01d.png\" class=\"imgshadowmidashi\" style=\"height:1em;vertical-align:bottom;padding-bottom:0.0em;\">", (int) wChar, color));
							}
						}else{
							m_strRes.append(String.format("<img src=\"%04x_%01d_b.png\" class=\"imgshadow\" style=\"height:1em;vertical-align:bottom;padding-bottom:0.2em;\">", (int) wChar, color));
						}
					}else if(m_bItalic){
						m_strRes.append(String.format("<img src=\"%04x_%01d.png\" class=\"imgshadow_italic\" style=\"height:1em;vertical-align:bottom;padding-bottom:0.2em;\">", (int) wChar, color));
					}else{
					m_strRes.append(String.format("<img src=\"%04x_%01d.png\" style=\"height:1em;vertical-align:bottom;padding-bottom:0.2em;\">", (int) wChar, color));
					}
				}
			}
		}
	}

	// 制御コードの変換 ----------------------------------------------------------
	private boolean getJisToPreview_Control(char wChar) {

		// The return value is ignored by both callers. Codes with no case fall through to the
		// final return and produce nothing.
		switch (wChar) {
		case (char) 0x0000:
			return false;
		case (char) 0x1F04:// 半角の開始
			m_bHalfChar = true;
			break;
		case (char) 0x1F05:// 半角の終了
			m_bHalfChar = false;
			break;

		case (char) 0x1F06:// 下付きの開始タグ
			m_strRes.append("<sub>");
			break;
		case (char) 0x1F07:// 下付きの終了タグ
			m_strRes.append("</sub>");
			break;
		case (char) 0x1F09:// インデント
			// The first two appends happen for every indent code, whatever its style.
			m_strRes.append("\n<rn></rn>");
			// インデックス計算(ただし文字はJIS単位)
			m_AnchorBlock = (m_LocalNewAddressBody.m_nOffset + m_nIndexJIS - m_nJISBOMLength) / m_nJISBufSizeMax;
			m_AnchorOffset = (m_LocalNewAddressBody.m_nOffset + m_nIndexJIS - m_nJISBOMLength) % m_nJISBufSizeMax;
			m_strRes.append(String.format("<a name=\"%08x%04x\"></a>\r", m_LocalNewAddressBody.m_nBlock + m_AnchorBlock, m_AnchorOffset));
			// Closes the previous indent's div before the new style replaces m_nIndentStyle.
			if (m_nIndentStyle >= 2) {
				m_strRes.append("</div>");
			}

			// The style word is printed in hex and then parsed as decimal. For example, 0x0002
			// gives 2 and 0x0010 gives 10.
			m_nIndentStyle = Integer.valueOf(Integer.toHexString(getWordData(m_arrJIS, m_nIndexJIS, 2)));

			m_nIndentDoublefigures = 0;

			// Style 2 indents by the code after the style word. For example, a code in
			// 0xB141..0xB144 gives a 2em margin and level 2.
			switch (m_nIndentStyle) {
			case 2:
				m_wTmp1 = getWordData(m_arrJIS, m_nIndexJIS, 2 + 2);
			
				if ((m_wTmp1 >= 0xB128) && (m_wTmp1 <= 0xB140)) {
						m_strRes.append("<div style=\"text-indent:-1em;margin-left:3em;\">");
						m_nGogiLevel = 3;
				} else if ((m_wTmp1 >= 0xB141) && (m_wTmp1 <= 0xB144)) {
						m_strRes.append("<div style=\"text-indent:-1em;margin-left:2em;\">");
						m_nGogiLevel = 2;		
				} else if ((m_wTmp1 >= 0xB145) && (m_wTmp1 <= 0xB14b)){//"(a)"～"(g)"
						m_strRes.append("<div style=\"text-indent:-1em;margin-left:4em;\">");
						m_nGogiLevel = 4;
				} else if ((m_wTmp1 >= 0xB14c) && (m_wTmp1 <= 0xB150)){
						m_strRes.append("<div style=\"text-indent:-1em;margin-left:1em;\">");
						m_nGogiLevel = 1;		
				} else {
						// 直前の語義レベルに合わせる
						m_strRes.append(String.format("<div style=\"margin-left:%dem;\">", m_nGogiLevel + 1));
				}
				break;

			case 3:
				m_strRes.append("<div>");
				break;

			case 4:
				m_strRes.append("<div>");
			break;

			case 5:
				m_strRes.append("<div style=\"margin-left:1em;\">");
				break;
			case 6:
				m_strRes.append("<div style=\"margin-left:1.5em;\">");
				break;
			case 7:
				m_strRes.append("<div style=\"margin-left:1.5em;\">");
				break;
			case 8:
				m_strRes.append("<div style=\"margin-left:1em;\">");
				break;
			case 9:
				// Locale.US keeps the decimal point a dot. For example, level 2 gives
				// "3.500000em".
				m_strRes.append(String.format(Locale.US, "<div style=\"margin-left:%fem;\">", m_nGogiLevel + 1.5));
				break;
			case 10:
				m_strRes.append("<div style=\"margin-left:1.5em;\">");
				break;
			}
			// Steps over the style word.
			m_nIndexJIS += 2;
			break;


			
		// Closes the headword div opened by 0x1F41 and opens the body div. The 0x1F0A code is
		// ignored when no headword block is open.
		case (char) 0x1F0A:
			// 見出しブロックを閉じて本文ブロックを開始する
			if (m_start_0x1f41 != Integer.MAX_VALUE) {
				m_strRes.append("</div>\r");
				m_strRes.append("<div class=\"contents_body\">\r");
				m_start_0x1f41 = Integer.MAX_VALUE;
				return true;
			}
			break;
		case (char) 0x1F0E:// 上付きの開始タグ
			// Peeks at the next code. When it is 0x217e, the superscript is set at half size.
			if (getWordData(m_arrJIS, m_nIndexJIS, 2) == 0x217e) {
				m_strRes.append("<sup style=\"font-size:50%;\">");
			} else {
				m_strRes.append("<sup>");
			}
			break;
		case (char) 0x1F0F:// 上付きの終了タグ
			m_strRes.append("</sup>");
			break;
		case (char) 0x1F12:
			m_strRes.append("<span class=\"bold\">");
			break;
		case (char) 0x1F13:
			m_strRes.append("</span>");
			break;
		// These cases only skip operand bytes. Together with the loop's own 2, for example, 0x1F36
		// consumes 14 bytes.
		case (char) 0x1F1A:
			m_nIndexJIS += 2;
			break;
		case (char) 0x1F36:
			m_nIndexJIS += 12;
			break;
		case (char) 0x1F37:
			m_nIndexJIS += 10;
			break;
		case (char) 0x1F39:
			m_nIndexJIS += 44;
			break;
		case (char) 0x1F3C:
		case (char) 0x1F4d: {
			// 図版の位置情報
			String tmpBlock = getEpData(m_arrJIS, m_nIndexJIS, 14, 4, "BLOCK");
			String tmpOffset = getEpData(m_arrJIS, m_nIndexJIS, 18, 2, "OFFSET");

			// The data position is zero-padded to 8 digits. For example, cursor 45 gives
			// "00000042".
			String indexJISPtr = String.valueOf(m_nIndexJIS - m_nJISBOMLength);
			StringBuffer indexJISPtrBuff = new StringBuffer();
			indexJISPtrBuff.append(indexJISPtr);
			if (indexJISPtr.length() < 8) {
				int offset = 8 - indexJISPtr.length();
				for (int upCnt = 0; upCnt < offset; upCnt++) {
					indexJISPtrBuff.insert(0, "0");
				}
			}
			m_strRes.append("$$LVZUBAN:" + indexJISPtrBuff.toString() + ":" + tmpBlock + ":" + tmpOffset + "$$");
			// With the loop's 2 this consumes 20 bytes, ending just after the BCD offset.
			m_nIndexJIS += 18;
			break;
		}
		case (char) 0x1F41:
			// 見出し開始
			String incD = null;
			String hFour = "<div>";

			int blank = 0;
			Boolean flg = true;
			// 直後が1F61のときは見出しにしない
			while (flg) {

				switch (getWordData(m_arrJIS, m_nIndexJIS, 4)) {
				case (0x1F61):
					blank++;
					flg = true;
					break;
				default:
					flg = false;
				}
				if (blank > 0) {
					break;
				}
			}

			if (blank == 0) {
				if (hFour.indexOf("<div>") > -1) {
					// m_midashiCount is only ever incremented, so only the first 0x1F41 seen by an
					// instance opens a headword div.
					if (m_midashiCount == 0) {
						incD = hFour.replace("<div>", "<div class=\"midashi\">");
						m_strRes.append(incD);
						m_midashiCount++;

						// Recording the position turns on headword mode until 0x1F0A.
						m_start_0x1f41 = m_nIndexJIS;
					}
				}
			}

			// Steps over the operand word.
			m_nIndexJIS += 2;
			break;

		case (char) 0x1F42:// リンク開始
			m_start_0x1f42 = m_nIndexJIS;
			if (m_isKihongi) {
				m_strRes.append("<a href=\"pageLink");
				// The placeholder is filled in by the matching 0x1F62.
				m_href_cntSJIS = m_strRes.toString().length(); // 後でリンク先アドレスを埋め込むための位置

				m_strRes.append("OOOOOOOOBBBB\" class=\"lLink\">");
			} else {
				m_strRes.append("<a href=\"lved.addr");
				m_href_cntSJIS = m_strRes.toString().length(); // 後でリンク先アドレスを埋め込むための位置

				m_strRes.append("OOOOOOOO:BBBB\" class=\"lLink\">");
			}
			m_wTmp1 = getWordData(m_arrJIS, m_nIndexJIS, 2);
			// Either of these two following codes is stepped over, so it never appears in the link
			// text.
			if ((m_wTmp1 == 0x222a) || (m_wTmp1 == 0x224d))
			{
				m_nIndexJIS += 2;
			}
			break;

		case (char) 0x1F44:
			m_nIndexJIS += 10;
			break;
		case (char) 0x1F48:
			m_nIndexJIS = m_nIndexJIS + 10;
			break;
		case (char) 0x1F49:
			m_nIndexJIS = m_nIndexJIS + 10;
			break;
		// The low four bits of the next word choose the operand length. Types 0 to 2 also hide the
		// following characters until the sound link is closed.
		case (char) 0x1F4A: {// 音声
			isSound = true;
			m_soundOffset = m_nIndexJIS;
			// 音声データ本文
			char wTmp = getWordData(m_arrJIS, m_nIndexJIS, 2);
			switch (wTmp & 0x000F) {
				case 0:
					m_displayChar = false;
					m_nIndexJIS += 14;
					break;
				case 1:
					m_displayChar = false;
					m_nIndexJIS += 16;
					break;
				case 2:
					m_displayChar = false;
					m_nIndexJIS += 16;
					break;
				default:
					m_nIndexJIS += 2;
					break;

			}

			m_strRes.append("  <a href=\"lved.sond");
			// Block, offset and data position. For example, block 0x10, offset 0x100 and cursor 53
			// give "00000010:0100:00000032".
			m_strRes.append(String.format("%08x:%04x:%08x", m_LocalNewAddressBody.m_nBlock, m_LocalNewAddressBody.m_nOffset, m_soundOffset - m_nJISBOMLength));
			m_strRes.append("\">");
			m_strRes.append("<img src=\"sound.png\" ");
			m_strRes.append("class=\"img12Size\"");
			m_strRes.append(" align=\"absbottom\" border=\"0\">");
			break;
		}

		case (char) 0x1F4b:
			m_nIndexJIS += 6;
			break;
		case (char) 0x1F4c:
			m_nIndexJIS += 2;
			break;
		case (char) 0x1F4E: {
			char wTmp = getWordData(m_arrJIS, m_nIndexJIS, 2);
			// Bits 8 to 11 of the next word choose how many operand bytes to skip.
			switch (wTmp & 0x0F00) {
			case 0x0000:
				m_nIndexJIS += 38;
				break;
			case 0x0100:
			case 0x0200:
				m_nIndexJIS += 40;
				break;
			default:
				m_nIndexJIS += 2;
				break;
			}
			break;
		}
		case (char) 0x1F4F: {
			char wTmp = getWordData(m_arrJIS, m_nIndexJIS, 2);
			if (wTmp == 0x6f1f) {
				m_nIndexJIS += 48;
			} else {
				m_nIndexJIS += 34;
			}
			break;
		}

		case (char) 0x1F62:// リンク終了（リンク先アドレスの埋め込み）

			// The target is 4 BCD bytes at +2 and 2 BCD bytes at +6. The decimal result is
			// reprinted in hex below, so BCD 00 00 01 23 becomes block "0000007b".
			String umekomiBlock = getEpData(m_arrJIS, m_nIndexJIS, 2, 4, "BLOCK");
			String umekomiOffset = getEpData(m_arrJIS, m_nIndexJIS, 6, 2, "OFFSET");
			pageLinkCount++;

			// The anchor name is the link count in four hex digits, then "jumpUrl", then the
			// target address.
			m_strRes.append("<a name=\"" + String.format("%04x", pageLinkCount) + "jumpUrl" + String.format("%08x%04x", Integer.valueOf(umekomiBlock), Integer.valueOf(umekomiOffset)) + "\">");

			// Overwrites the placeholder written by 0x1F42 with the real target.
			m_strRes.replace(m_href_cntSJIS, m_href_cntSJIS + 13, String.format("%08x:%04x", Integer.valueOf(umekomiBlock), Integer.valueOf(umekomiOffset)));

			m_strRes.append("</a>\r");

			try {
				int syutokuBlock = Integer.valueOf(umekomiBlock);
				int syutokuOffset = Integer.valueOf(umekomiOffset);
				// ページ内リンクか
				boolean pajiLink = false;
				// A target is on this page when it lies between the current address and the next
				// page start. For example, with the current address 5:100 and the next page at
				// 5:900, target 5:300 is in the page but 5:100 is not.
				if ((syutokuBlock >= m_LocalNewAddressBody.m_nBlock) && (syutokuBlock <= nextBlock)) {
					if (m_LocalNewAddressBody.m_nBlock == nextBlock && syutokuBlock == m_LocalNewAddressBody.m_nBlock) {
						// blockが同じとき offsetで頁外リンクか判定
						if ((syutokuOffset > m_LocalNewAddressBody.m_nOffset) && (syutokuOffset < nextOffset)) {
							pajiLink = true;
						}
					} else if (syutokuBlock == m_LocalNewAddressBody.m_nBlock) {
						if (syutokuOffset >= m_LocalNewAddressBody.m_nOffset) {
							pajiLink = true;
						}
					} else if (syutokuBlock == nextBlock) {
						if (syutokuOffset < nextOffset) {
							pajiLink = true;
						}
					} else {
						// 開始blockと次のblockの間にある
						pajiLink = true;
					}
				}
				if (pajiLink == true) {
					// Rewrites the last "lved.addr" into a numbered in-page form. For example, the
					// first link becomes "0001pageLink" followed by the address.
					int addrIti = m_strRes.lastIndexOf("lved.addr");
					if (addrIti > -1) {
						m_strRes.delete(addrIti, addrIti + "lved.addr".length());
						m_strRes.insert(addrIti, String.format("%04x", pageLinkCount) + "pageLink");
					}
				}
			} catch (Exception e) {
				m_strRes.append("<a href=\"pageLink");
			}

			// Leaves link mode, and a 0x1F62 always advances past its six operand bytes.
			m_start_0x1f42 = Integer.MAX_VALUE;
			m_nIndexJIS += 6;
			break;

		case (char) 0x1F63:
			m_nIndexJIS += 6;
			break;

		case (char) 0x1F64:
			m_nIndexJIS += 6;
			break;

		// Resumes display after a hidden span.
		case (char) 0x1F6D:
			// 表示再開
			m_displayChar = true;
			break;

		// Closes the sound link opened by 0x1F4A and shows characters again.
		case (char) 0x1F6A:

			isSound = false;
			getWordData(m_arrJIS, m_nIndexJIS, 2);
			
			// 音声リンクを閉じる
			m_strRes.append("</a>");
			m_displayChar = true;

			break;

		case (char) 0x1FE6:
			m_nIndexJIS += 2;
			break;
		// Ends protected mode. The saved text stays in m_strResSave.
		case (char) 0x1FE3:
			// definedモード終了
			m_bProtected = false;
			break;
		case (char) 0x1FE2:
			// definedモード開始
			m_bProtected = true;
			m_strResSave.delete(0, m_strResSave.length());
			// SMALLCAPSタグ
			if (getWordData(m_arrJIS, m_nIndexJIS, 4) == 0x2353 && getWordData(m_arrJIS, m_nIndexJIS, 6) == 0x234d && getWordData(m_arrJIS, m_nIndexJIS, 8) == 0x2343) {

				m_wTmp1 = getWordData(m_arrJIS, m_nIndexJIS, 12);
				// SMALLCAPS処理
				if (m_wTmp1 == 0x3b4f) {
					m_isSmallCap = true;
				} else if (m_wTmp1 == 0x3d2a) {
					m_isSmallCap = false;
				}
			}
			m_nIndexJIS += 2;
			break;
		case (char) 0x1FE4:
			m_nIndexJIS += 2;
			break;
		case (char) 0x1FE1:
			// 書体切替終了
			switch (m_type_0x1fe0) {
			case 0:
				// A bold start inside a headword block opened no span, so nothing is closed here.
				if (m_start_0x1f41 == Integer.MAX_VALUE) {
					m_cnt_0x1fe0I--;
					Bold_cnt--;
					//カウントが０の時のみフラグを落とす
					if(Bold_cnt == 0 ){
					m_bBold = false;
					}
					m_strRes.append("</span>");
				}
				m_bBold = false;
				break;
			case 1:
				m_cnt_0x1fe0I--;
				Italic_cnt--;
				//カウントが０の時のみフラグを落とす
				if(Italic_cnt == 0 ){
					m_bItalic = false;
				}
				m_strRes.append("</span>");
				break;
			case 4:
				if (!m_isSmallCap) {
					m_cnt_0x1fe0I--;
					m_bBoldItalic = false;
					m_strRes.append("</span>");
				} else {
					m_strRes.append("</span>");
				}
				break;
			default:
				if (m_bBold) {
					m_bBold = false;
				} else if (m_bItalic) {
					m_bItalic = false;
				}
				break;
			}
			// Resets the type so that a stray 0x1FE1 takes the default branch.
			m_type_0x1fe0 = -1;
			break;
		case (char) 0x1FE0:
			// 書体切替
			m_nIndexJIS += 2;
			// Moves to the operand word first. The low four bits of its second byte give the type;
			// for example, operand 0x0001 means italic.
			m_type_0x1fe0 = m_arrJIS[m_nIndexJIS + 1] & 0xF;

			// typeに応じた処理
			switch (m_type_0x1fe0) {
			case 0:
				// 太字記号
				if (m_start_0x1f41 == Integer.MAX_VALUE) {
					if (m_start_0x1f42 != Integer.MAX_VALUE) {
						m_strRes.append("<span class=\"link_bold\">");//太字
					} else {
						if (m_FontBackColorType == 0) {
							m_strRes.append("<span style=\"color:#992200;\">");//白地条件時
						} else {
							m_strRes.append("<span style=\"color:#ff9977;\">");//黒地条件時
						}
					}
					m_cnt_0x1fe0I++;
					Bold_cnt++;
				}
				m_bBold = true;
				break;
			case 1:
				// イタリック記号
				m_strRes.append("<span style=\"font-family:serif;font-style:italic;\">");
				m_cnt_0x1fe0I++;
				Italic_cnt++;
				m_bItalic = true;
				break;
			case 4:
				// イタリックボールド記号
				if (!m_isSmallCap) {
					if (m_start_0x1f42 != Integer.MAX_VALUE) {
						m_strRes.append("<span class=\"link_bold\" style=\"font-family:serif;font-style:italic;\">");
					} else {
						if (m_FontBackColorType == 0) {
							m_strRes.append("<span style=\"font-family:serif;font-style:italic;color:#992200;\">");
						} else {
							m_strRes.append("<span style=\"font-family:serif;font-style:italic;color:#ff9977;\">");
						}
					}
					m_cnt_0x1fe0I++;
					m_bBoldItalic = true;
				} else {
					m_strRes.append("<span class=\"smallcap\">");
				}
				break;
			default:
				break;
			}
			break;
		case (char) 0x1f5c:
			m_displayChar = true;
			break;

		}

		return true;
	}

	/**
	 * Reads `second` bytes from jisIndex+first as packed BCD, two digits per byte. The result is
	 * zero-padded to 8 digits for BLOCK or 4 for OFFSET, or left unpadded for NONE.
	 */
	private String getEpData(byte[] getByte, int jisIndex, int first, int second, String blockOroffset) {
		int nCode;
		int nConvert = 0;

		// BCDを10進数へ変換する
		for (int i = 0; i < second; i++) {
			nCode = (int) getByte[jisIndex + first + i];
			// The nibble masks undo sign extension. For example, byte 0x92 reads as -110 but still
			// yields the digits 9 and 2.
			nConvert = nConvert * 10 + ((nCode >> 4) & 0xF);
			nConvert = nConvert * 10 + (nCode & 0xF);
		}

		String convertStr = String.valueOf(nConvert);
		StringBuffer convertStrBuff = new StringBuffer();
		convertStrBuff.append(convertStr);

		if (blockOroffset.equals("BLOCK")) {
			if (convertStr.length() < 8) {
				int offset = 8 - convertStr.length();
				for (int upCnt = 0; upCnt < offset; upCnt++) {
					convertStrBuff.insert(0, "0");
				}
			}

		} else if (blockOroffset.equals("OFFSET")) {
			if (convertStr.length() < 4) {
				int offset = 4 - convertStr.length();
				for (int upCnt = 0; upCnt < offset; upCnt++) {
					convertStrBuff.insert(0, "0");
				}
			}
		} else if (blockOroffset.equals("NONE")) {
			convertStrBuff.toString();
		}

		return convertStrBuff.toString();
	}

	// m_nIndexのバイト配列を単語データとして読み出すメソッド***************
	private char getWordData() {
		char wordData = 0;

		if (m_arrJIS[m_nIndexJIS + 1] != 0) {
			// Casting to char keeps only 16 bits, so the sign-extended high byte does no harm. For
			// example, 0xB1 and 0x45 give 0xB145.
			wordData = (char) ((m_arrJIS[m_nIndexJIS] << 8) | (m_arrJIS[m_nIndexJIS + 1] & 0x00FF));// word型の単語データへ
		}

		return wordData;
	}

	// wordData用のオーバーロード型の実装***************************************
	private char getWordData(byte[] jisByteArr, int jisIndex, int nOffset) {
		char wordData = 0;
		wordData = (char) ((jisByteArr[jisIndex + nOffset] << 8) | (jisByteArr[jisIndex + nOffset + 1] & 0x00FF));// word型の単語データへ
		return wordData;
	}

	// JISコードの変換 **********************************************************
	private void flushJISBuf(char wChar) {
		String strTmp;

		try {

			m_arrJISBuf[m_nJISBufLength] = (byte) (wChar >> 8);
			m_nJISBufLength++;
			m_arrJISBuf[m_nJISBufLength] = (byte) (wChar & 0xFF);
			m_nJISBufLength++;

			try {
				strTmp = new String(m_arrJISBuf, 0, m_nJISBufLength, "ISO-2022-JP");// JISコードをUnicodeへ変換
				if (m_bHalfChar) {
					strTmp = LvUtils.fullToHalf(strTmp);// 半角文字へ
				}
				// Protected text goes to the saved buffer, not the page.
				if (m_bProtected) {
					m_strResSave.append(strTmp);
				} else {
					m_strRes.append(strTmp);
				}
			} catch (UnsupportedEncodingException e) {
			}
			// Rewinding here means the buffer never grows past one code.
			m_nJISBufLength = m_nJISBOMLength;// JIS開始コードの後ろへ戻す

		} catch (Exception e) {
			// Any other failure is logged with the code in hex, and the code is dropped.
			Log.e("*** FlushJISBuf ERROR ***", String.valueOf(String.format("0x%04x", (int) wChar)));

		}

	}

	// 16進数字をRGBのint型配列へ
	public int[] toRGB(String hexColorRGB) {
		// Expects exactly six hex digits with no '#'. For example, "992200" gives {153, 34, 0}.
		char[] rgb = hexColorRGB.toCharArray();
		int[] rgbInt = { Character.digit(rgb[0], 16) * 16 + Character.digit(rgb[1], 16), Character.digit(rgb[2], 16) * 16 + Character.digit(rgb[3], 16), Character.digit(rgb[4], 16) * 16 + Character.digit(rgb[5], 16) };
		return rgbInt;
	}

	// RGBを16進文字に変換*******************************************************
	public String toHexString(int r, int g, int b) {
		// Pads each component to two digits. For example, (15, 160, 0) gives "0FA000". Values
		// above 255 produce more than two digits.
		StringBuffer buf = new StringBuffer();
		if (r < 16) {
			buf.append("0").append(Integer.toHexString(r));
		} else {
			buf.append(Integer.toHexString(r));
		}
		if (g < 16) {
			buf.append("0").append(Integer.toHexString(g));
		} else {
			buf.append(Integer.toHexString(g));
		}
		if (b < 16) {
			buf.append("0").append(Integer.toHexString(b));
		} else {
			buf.append(Integer.toHexString(b));
		}
		return buf.toString().toUpperCase();
	}

	// 上のメソッドのオーバーロード版***************************************
	public String toHexString(int[] rgb) {
		return toHexString(rgb[0], rgb[1], rgb[2]);
	}

	/**
	 * Returns fixed text and ignores the address.
	 */
	@Override
	public String getNextData(int block, int offset) {
		return "次データ取得";
	}

	@Override
	public String getPrevData(int block, int offset) {
		return "前データ取得";
	}

	@Override
	public void changeCSS(int type, int num) {
	}

	/**
	 * Written by checkPrevAddr and checkNextAddr, read by the two getters.
	 */
	private LvedEngine.SDicAddress m_ChangeAddress = new LvedEngine.SDicAddress();

	/**
	 * Once set, getTamplateHtml loads the per-page asset named after the current address.
	 */
	private boolean m_bChangehtml = false;

	/**
	 * When true, convertByteToString skips the template and the per-page HTML path.
	 */
	private boolean CREATE_HTMLPAGE = false;

	/**
	 * A page is served from prebuilt HTML only when both block and offset match an entry in the
	 * static list.
	 */
	private boolean isUseHtml(int block, int offset) {
		boolean bReturn = true;
		for (int[] addr : LvTeisuuTeigi.USE_HTMLPAGE_ADDRESS_ARRAY) {
			if (addr[0] == block && addr[1] == offset) {
				return bReturn;
			}
		}
		bReturn = false;
		return bReturn;
	}

	
	// ライブラリ側のメソッドをリフレクションで呼び出す
	private Object m_LibraryMethodManagerObj = null;
	/**
	 * Looked up by setLibraryMethodManager. Each one stays null if its lookup fails.
	 */
	private Method m_GetSameParentBookmarksMethod = null;
	private Method m_GetBookmarkAddrsMethod = null;
	private Method m_SetPageResizeMethod = null;
	private Method m_GetUniCodeStrMethod = null;
	private final boolean BOOL_GAIJICHECK = false;
	
	/**
	 * Finds each public method by name and parameter types, in order. A failed lookup prints the
	 * exception and leaves it and every later method null. A null manager fails at getClass.
	 */
	public void setLibraryMethodManager(Object manager) {
		try {
			String methodname = "";
			m_LibraryMethodManagerObj = manager;
			Class<?> managerClass = manager.getClass();

			methodname = "getUniCodeStr";
			m_GetUniCodeStrMethod = managerClass.getMethod(methodname, int.class, boolean.class);
			methodname = "getSameParentBookmarks";
			m_GetSameParentBookmarksMethod = managerClass.getMethod(methodname, int.class, int.class);
			methodname = "getBookmardAddrs";
			m_GetBookmarkAddrsMethod = managerClass.getMethod(methodname, Object.class);
			methodname = "setPageResize";
			m_SetPageResizeMethod = managerClass.getMethod(methodname, Object.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Afterwards every reflective helper returns its default: no Unicode text, no bookmarks and no
	 * resize.
	 */
	public void releaseLibraryManager() {
		m_LibraryMethodManagerObj = null;
		m_GetUniCodeStrMethod = null;
		m_GetSameParentBookmarksMethod = null;
		m_GetBookmarkAddrsMethod = null;
		m_SetPageResizeMethod = null;
	}

	/**
	 * Null when the manager or method is missing, or when the call throws. The gaiji handler then
	 * falls back to an image.
	 */
	private String getUniCodeStr(int wChar, boolean isHalfChar) {
		String ret = null;
		
			if (m_LibraryMethodManagerObj != null && m_GetUniCodeStrMethod != null) {
				try {
					ret = (String) m_GetUniCodeStrMethod.invoke(m_LibraryMethodManagerObj, wChar, isHalfChar);
				}catch (Exception e) {
				e.printStackTrace();
				}		
			}	
	return ret;
    }
	
	/**
	 * Null on a missing manager or a failed call. The caller then leaves the body unchanged.
	 */
	private ArrayList<int[]> getSameParentBookmarks(int parentblock, int parentoffset) {
		ArrayList<int[]> ret = null;
		boolean bRet = false;

			if (m_LibraryMethodManagerObj != null && m_GetSameParentBookmarksMethod != null) {
				try {
					ret = (ArrayList<int[]>) m_GetSameParentBookmarksMethod.invoke(m_LibraryMethodManagerObj, parentblock, parentoffset);
				} catch (Exception e) {
					if (bRet) {
						ret.clear();
					}

					ret = null;
				}
			}

		return ret;
    }

	/**
	 * Returns true when no manager is set, even though nothing was loaded. It returns false only
	 * when the call throws, which keeps the old array.
	 */
	private boolean setBookmarkAddrs() {
		boolean ret = false;

			if (m_LibraryMethodManagerObj != null && m_GetBookmarkAddrsMethod != null) {
				try {
					m_bookmarkArr = (String []) m_GetBookmarkAddrsMethod.invoke(m_LibraryMethodManagerObj, LvTeisuuTeigi.m_Activity);         
				} catch (Exception e) {
					return ret;
				}
			}
        return true;
    }

	/**
	 * Same contract as setBookmarkAddrs: true unless the reflective call throws.
	 */
	private boolean setPageResize(){
		boolean ret = false;

		if (m_LibraryMethodManagerObj != null && m_SetPageResizeMethod != null) {
			try {
				m_SetPageResizeMethod.invoke(m_LibraryMethodManagerObj, LvTeisuuTeigi.m_Activity);         
			} catch (Exception e) {
				return ret;
			}
		}
	return true;
	}
	
	// 見出し語のバイト配列を表示用文字列へ変換する
	public String modifyHeadWord(byte[] getByte, int sdkVer) {
		
		// byte配列を文字型配列へ一旦変換する
		LvDumpLog.digit(getByte);
		m_arrJIS = getByte;
		m_strRes = new StringBuffer();
		m_nIndexJIS = m_nJISBOMLength;// JISコード開始は　JIS開始コードの後から
		m_arrJISBuf[0] = 27;
		m_arrJISBuf[1] = 36;
		m_arrJISBuf[2] = 66;
		m_nJISBufLength = m_nJISBOMLength;
		m_bHalfChar = false;// 半角文字モードのディフォルトはfalse->全角文字
		m_bProtected = false;
		
		char wChar;

		int jisLength = m_arrJIS.length;

		while (m_nIndexJIS < jisLength) {

			// charにバイト配列を2つ取り出して変換する
			wChar = getWordData();
			if ((wChar >= 0xA121) && m_displayChar) {

				getJisToPreview_Gaiji(wChar);

			} else if ((wChar >= 0x2121) && m_displayChar) {
				
				
				// 項目名調整用（．．．→…）
				if(wChar == 0x2125){
					// Three consecutive 0x2125 codes become one "…". Skipping 6 bytes and
					// continuing bypasses the loop's own 2.
					if(getWordData(m_arrJIS,m_nIndexJIS, 2) == 0x2125) {
						if(getWordData(m_arrJIS,m_nIndexJIS, 4) == 0x2125) {
							m_strRes.append("…");
							m_nIndexJIS = m_nIndexJIS + 6;
							continue;
						}
					}
				}else if(wChar == 0x2353){
					if(getWordData(m_arrJIS,this.m_nIndexJIS, 2) == 0x234d) {	
						if(getWordData(m_arrJIS,this.m_nIndexJIS, 2) == 0x2343) {
							if(getWordData(m_arrJIS,this.m_nIndexJIS, 2) == 0x2127) {
								if(getWordData(m_arrJIS,this.m_nIndexJIS, 2) == 0x2345 || getWordData(m_arrJIS,this.m_nIndexJIS, 2) == 0x2353) {
									m_strRes.append("…");
									m_nIndexJIS = m_nIndexJIS + 4;
									continue;
								}	
							}
						}
					}
				}
				getJisToPreview_JisChar(wChar);

			} else if  (wChar == 0x1F06) {
				m_strRes.append("<sub>");
			} else if  (wChar == 0x1F07) {
				m_strRes.append("</sub>");
			} else if  (wChar == 0x1F0E) {
				m_strRes.append("<sup>");
			} else if  (wChar == 0x1F0F) {
				m_strRes.append("</sup>");
			} else if  (wChar == 0x1F04) {
				m_bHalfChar = true;
			} else if  (wChar == 0x1F05) {
				m_bHalfChar = false;				
			} 
			m_nIndexJIS += 2;
		}
		//タグがあれば除去
		String completeText;
		// Strips the label markers added for 0xB174 and 0xB175, leaving the label's text in place.
		if(m_strRes.toString().indexOf("<label class") > -1){
		String replaceStr = m_strRes.toString().replace("<label class=\"midashi_normal\">", "");
		completeText = replaceStr.toString().replace("</label>", "");	
		 }else{
		 completeText = m_strRes.toString();
		 }

		return completeText;

	}

}
