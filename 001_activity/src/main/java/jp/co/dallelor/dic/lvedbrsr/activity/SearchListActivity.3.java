package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.common.EditInput;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.data.AutoCompleteHistoryDb;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.util.StringUtil;
import jp.co.dallelor.dic.lvedbrsr.widget.ListWidget;

public class SearchListActivity extends LvCommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
	static Drawable defaultIcon = null;
	/**
	 * This cache is static, so it is shared by every instance of this activity.
	 */
	static HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

	public static class SearchEntry implements Comparator<Object> {
		public CharSequence title = "";
		public CharSequence reading = "";
		public String extra = "";
		public LvedEngine.SDicAddress address;
		public LvedEngine.SDicAddress endAddress;
		public String anchor = null;
		public String dictName = "";
		public int dbType = 0;
		public String description = "";
		public int count = 0;

		/**
		 * Entries are ordered by their title text, compared as plain strings.
		 */
		@Override
		public int compare(Object object1, Object object2) {
			return ((SearchEntry) object1).title.toString()
					.compareTo(((SearchEntry) object2).title.toString());
		}
	}

	public class HistoryEntry {
		public String key;
		public String label;
		public String description;
	}

	private static Method getSuchmodeMethod;
	private static Class<?> engineClass = null;
	private static ClassLoader classLoader = null;

	static ArrayList<HistoryEntry> historyList2;
	static ArrayList<HistoryEntry> autoCompleteTypes;
	static ArrayList<ArrayList> genreGroups;
	static String lastSearchText;
	static String dictName = "";


	private static Application application;

	public static String searchTypeCode = null;
	public static String extraCondition = null;

	static boolean historyShown = false;
	public static boolean animateItems = true;

	private static boolean alignEnabled = false;
	private static HashMap<String, HistoryEntry> searchTypeMap = new HashMap<String, HistoryEntry>();

	public enum AlignMode {
		kpNon, kpAlignLeft, kpAlignCenter
	}

	public static AlignMode alignMode = AlignMode.kpNon;

	ProgressDialog progressDialog;

	private Thread searchThread = null;

	private Handler handler = null;

	private boolean initDone = false;

	EditInput searchInput;
	TextView statusText;
	Button bunyaButton;


	Button filterButton2;
	Button filterCond2Button;

	static Drawable emptyDrawable = null;

	ArrayList<SearchEntry> resultItems = new ArrayList<SearchEntry>();
	ResultAdapter resultAdapter = null;

	enum ResultStyle {
		none, type1, type2, type3;
	}

	private String convertSearchText(String str) {
		// ASCII spaces become ideographic spaces (U+3000) before any dictionary-specific
		// rewriting.
		String retStr = str.replaceAll(" ", "\u3000");

		// For these dictionaries, a text with '*' after its first character must split into
		// exactly two parts. ■ and ◆ in the first part become □, and "◇■" joins the parts, so
		// "a■b*cd" gives "a□b◇■cd". A trailing star or two stars leave the space-converted text.
		if ((DictionaryManager.getInstance().getDicId() == 182 || DictionaryManager.getInstance().getDicId() == 709)
				&& str.indexOf("*") > 0) {
			try {
				StringBuffer sbStr = new StringBuffer();
				String[] strArray = str.split("\\*");
				int strLen = strArray.length;
				if (strLen == 2) {
					for (int ii = 0; ii < strLen; ii++) {
						if (ii > 0) {
							sbStr.append("◇■");
						} else {
							String temp_s = strArray[ii];
							temp_s = temp_s.replace("■", "□");
							temp_s = temp_s.replace("◆", "□");
							strArray[ii] = temp_s;
						}
						sbStr.append(strArray[ii]);
					}
					retStr = sbStr.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (DictionaryManager.getInstance().getDicId() == 92) {
			if (retStr.startsWith("▽")) {
				if (retStr.indexOf("　") >= 0) {
					String searchStr = retStr.substring(4, retStr.length());
					while (searchStr.indexOf("　　") >= 0) {
						searchStr = searchStr.replace("　　", "　");
					}

					while (searchStr.startsWith("　")) {
						searchStr = searchStr.substring(1, searchStr.length());
					}

					while (searchStr.endsWith("　")) {
						searchStr = searchStr.substring(0, searchStr.length() - 1);
					}
					retStr = retStr.substring(0, 4) + searchStr;
					String[] strArray = retStr.split("　");
					if (strArray.length >= 2) {
						retStr = strArray[0];
						for (int ii = 1; ii < strArray.length; ii++) {
							retStr += "▼" + StringUtil.normalize(String.valueOf(ii)) + strArray[ii];
						}
					}
				}
			}
		}

		if (DictionaryManager.getInstance().getDicId() == 1000) {
			StringBuilder buffer = new StringBuilder(1024);

			// This works on the raw input, not on the space-converted text.
			CharSequence cs = str.subSequence(0, str.length());
			int count = cs.length();
			boolean allSpaces = true;
			for (int ii = 0; ii < count; ii++) {
				char ch = cs.charAt(ii);
				if (ch == '\u00b7' || ch == '-') {
					continue;
				}
				if (ch != '　' && ch != ' ') {
					allSpaces = false;
				}

				// hiragana to katakana, upper case to lower case
				String big = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをんがぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽぁぃぅぇぉっゃゅょABCDEFGHIJKLMNOPQRSTUVWXYZＡＢＣＤＥＦＧＨＩＪＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ";
				String small = "アイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲンガギグゲゴザジズゼゾダヂヅデドバビブベボパピプペポァィゥェォッャュョabcdefghijklmnopqrstuvwxyzａｂｃｄｅｆｇｈｉｊｋｌｍｎｏｐｑｒｓｔｕｖｗｘｙｚ";

				int pos = big.indexOf(ch);
				if (pos >= 0) {
					char newChar = small.charAt(pos);
					buffer.append(newChar);
				} else {
					buffer.append(ch);
				}
			}
			String dst = buffer.toString();

			// This is also true for empty input, or for input made only of '·' and '-', which are
			// skipped above. Such input becomes one ideographic space.
			if (allSpaces) {
				dst = "　";
			}

			String strKanji = StringUtil.normalize(dst);

			try {
				// The type code and all spaces are removed before encoding, so the hex holds only
				// the text itself.
				strKanji = strKanji.replace(searchTypeCode, "").replaceAll(" ", "")
						.replaceAll("　", "");

				// the search key is the UTF-16BE hex code of the text
				byte[] byteData = strKanji.getBytes("UTF-16BE");
				strKanji.getBytes("UTF-32BE");
				String strHex = "";
				String strTemp = "";
				// Each UTF-16BE byte becomes two lowercase hex digits, except a zero byte, which
				// adds nothing. "ア" (U+30A2) gives "30a2", while "a" (U+0061) gives just "61".
				for (int ii = 0; ii < byteData.length; ii++) {
					if (byteData[ii] < 0) {
						strTemp = Integer.toString((byteData[ii] + 256), 16);
					} else {
						strTemp = Integer.toString(byteData[ii], 16);
					}
					if (strTemp.length() == 1) {
						if (strTemp.equals("0")) {
							strTemp = "";
						} else {
							strTemp = "0" + strTemp;
						}
					}
					strHex += strTemp;
				}
				strHex = StringUtil.normalize(strHex);
				// The type code leads the key. For "□" and "◆" an ideographic space follows the
				// code, for "■" one trails the hex, and any other code is joined directly.
				if (searchTypeCode.equals("□")) {
					retStr = searchTypeCode + "　" + strHex;
				} else if (searchTypeCode.equals("■")) {
					retStr = searchTypeCode + strHex + "　";
				} else if (searchTypeCode.equals("◆")) {
					retStr = searchTypeCode + "　" + strHex;
				} else {
					retStr = searchTypeCode + strHex;

				}
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
		}

		return retStr;
	}



	/**
	 * Ids in types1 give type1 and ids in types3 give type3; every other id gives type2. none is
	 * never returned, since types1 is not empty. For example, 322 gives type1, 99 gives type3 and
	 * 5 gives type2.
	 */
	public static ResultStyle classifyType(int dbType) {
		ResultStyle retStyle = ResultStyle.none;
		int[] types1 = { 322, 314, 327, 326, 212, 213 };
		int[] types3 = { 125, 99, 32 };

		for (int dbVal : types1) {
			if (dbVal == dbType) {
				retStyle = ResultStyle.type1;
				break;
			} else {
				retStyle = ResultStyle.type2;
			}
		}

		if (retStyle == ResultStyle.type2) {
			for (int dbVal : types3) {
				if (dbVal == dbType) {
					retStyle = ResultStyle.type3;
					break;
				}
			}
		}

		return retStyle;
	}

	private void runSearch2(boolean refreshOnly) {
		if (searchThread == null) {
			return;
		}
		// This id marks the current run. A later search replaces searchThread, and each check
		// against this id keeps this run from clearing or reporting over the newer one.
		long threadId = searchThread.getId();

		String strText = searchInput.getText().toString().trim();

		if(DictionaryManager.getInstance().getDicId() == 346 && searchTypeCode.equals("◇◇◇")){
			// For dictionary 346 with type "◇◇◇" the text is not checked at all. A search runs
			// only after a genre other than index 0 is picked, and loadSearchTypes sets the tag to
			// 0.
			if(bunyaButton.getTag() == null || ((Integer) bunyaButton.getTag()).intValue() == 0){
				Message msg = Message.obtain();
				msg.what = 3;
				handler.sendMessage(msg);
				if (searchThread.getId() == threadId) {
					searchThread = null;
				}
				return;
			}
		}else{
			if (strText.length() <= 0 || strText.equals(lastSearchText)) {
				Message msg = Message.obtain();
				msg.what = 3;
				handler.sendMessage(msg);
				if (searchThread.getId() == threadId) {
					searchThread = null;
				}
				return;
			}
			// trim() strips only characters up to U+0020, so a lone ideographic space survives it
			// and gets its own message code 2.
			if (strText.equals("　")) {
				Message msg = Message.obtain();
				msg.what = 2;
				handler.sendMessage(msg);
				if (searchThread.getId() == threadId) {
					searchThread = null;
				}
				return;
			}

		}


		// wait for the activity to finish resuming, giving up after about 5 seconds
		int countLimit = 20;
		int count = 0;
		while (!initDone) {
			try {
				if (count < countLimit) {
					Log.d("runSearch()", "!m_IsResumeFinish Sleep Count:" + count);
					count += 1;
					Thread.sleep(250);
				} else {
					// Unlike the early exits above, this one sends no message and clears
					// searchThread without comparing ids.
					searchThread = null;
					return;
				}
			} catch (Exception ignore) {
			}
		}


		if (searchThread == null || searchThread.getId() != threadId) {
			return;
		}

		// This is set only after the wait and the stale check, so a text counts as the last search
		// only once its run goes ahead. The equality test above then skips an unchanged query.
		lastSearchText = strText;


		String queryText = StringUtil.normalize(searchTypeCode + strText);

		Message msg = Message.obtain();
		if (refreshOnly) {
			msg.what = 0;
			msg.obj = searchEntries(queryText, threadId);
		} else {
			msg.what = 1;
			msg.obj = searchEntries2(buildQueryText(lastSearchText,true), threadId);
			hideSoftKeyBord();
		}
		// If a newer search took over while this one ran, its results are emptied and code 3 is
		// sent instead of them.
		if (searchThread != null && searchThread.getId() == threadId) {
			handler.sendMessage(msg);
			searchThread = null;
		} else {
			if (msg.obj != null) {
				((ArrayList) msg.obj).clear();
			}
			msg.what = 3;
			handler.sendMessage(msg);
		}
	}

	private static String wrapSuperSubscript(String text) {
		// Only lowercase tags are rewritten, though uppercase ones also pass these tests. For
		// dictionaries 301 and 332, superscript is shrunk four steps, and <sub> tags are replaced
		// by two small steps rather than wrapped.
		if (text.indexOf("<sup>") >= 0 || text.indexOf("<SUP>") >= 0) {
			if (DictionaryManager.getInstance().getDicId() != 301 && DictionaryManager.getInstance().getDicId() != 332) {
				text = text.replace("<sup>", "<small><sup>");
				text = text.replace("</sup>", "</sup></small>");
			} else {
				text = text.replace("<sup>", "<small><small><small><small><sup>");
				text = text.replace("</sup>", "</sup></small></small></small></small>");
			}
		}
		if (text.indexOf("<sub>") >= 0 || text.indexOf("<SUB>") >= 0) {
			if (DictionaryManager.getInstance().getDicId() != 301 && DictionaryManager.getInstance().getDicId() != 332) {
				text = text.replace("<sub>", "<small><sub>");
				text = text.replace("</sub>", "</sub></small>");
			} else {
				text = text.replace("<sub>", "<small><small>");
				text = text.replace("</sub>", "</small></small>");
			}
		}
		return text;
	}

	private void openIndexPanel(int position) {
		Intent intent = new Intent(getApplication(), IndexActivity.class);
		intent.putExtra("PANELITEMLEVEL", position);
		intent.putExtra(AppInfo.getCallerExtraKey(),1);
		intent.setAction("android.intent.action.VIEW");
		this.startActivity(intent);
		overridePendingTransition(R.anim.from_xdelta, R.anim.end_xdelta_);
	}

	final void updateAutoComplete() {

		if(DictionaryManager.getInstance().getDicId() == 346 && searchTypeCode.equals("◇◇◇")){
			return;
		}
		if (StringUtil.isEmpty(searchInput.getText().toString()) && resultItems.size() == 0) {
			AutoCompleteHistoryDb autocompleteDb = new AutoCompleteHistoryDb(getBaseContext(), "AUTOCOMPLETE");
			ArrayList<SearchEntry> autoCompleteItems = autocompleteDb.getAll();
			int lengthItems = autoCompleteItems.size();

			resultItems.clear();
			// When history exists, index 0 is the "delete input history" row, so history items
			// start at index 1.
			SearchEntry headEntry = new SearchEntry();
			if (lengthItems > 0) {
				headEntry.title = "［入力履歴の削除］";
				resultItems.add(headEntry);
				historyShown = true;

				// Entries are deduplicated by title, and the first occurrence keeps its place in
				// the list. Descriptions are compared as numbers after removing '-', so "12-34"
				// reads as 1234. A description with any other character throws
				// NumberFormatException.
				HashMap<CharSequence, SearchEntry> itemMap = new HashMap<CharSequence, SearchEntry>();
				if (DictionaryManager.getInstance().usesStandardSearchTypes()) {
					for (int ii = 0; ii < lengthItems; ii++) {
						CharSequence key = autoCompleteItems.get(ii).title;
						SearchEntry tempEntry = itemMap.get(key);
						if (tempEntry == null) {
							SearchEntry entry = new SearchEntry();
							entry.title = key;
							entry.description = autoCompleteItems.get(ii).description;
							entry.dictName = autoCompleteItems.get(ii).dictName;
							entry.dbType = autoCompleteItems.get(ii).dbType;
							itemMap.put(key, entry);
							resultItems.add(entry);
						} else {
							Long readingTime = Long.valueOf(tempEntry.description.replace("-",
									""));
							Long checkTime = Long.valueOf(autoCompleteItems.get(ii).description
									.replace("-", ""));
							if (readingTime < checkTime) {
								itemMap.remove(key);
								itemMap.put(key, autoCompleteItems.get(ii));
							}
						}
					}
				} else {
					for (int ii = 0; ii < lengthItems; ii++) {
						SearchEntry entry = new SearchEntry();
						entry.title = autoCompleteItems.get(ii).title;
						entry.description = autoCompleteItems.get(ii).description;
						entry.dictName = autoCompleteItems.get(ii).dictName;
						entry.dbType = autoCompleteItems.get(ii).dbType;
						resultItems.add(entry);
					}
				}
			}
			if (alignEnabled && alignMode == AlignMode.kpAlignCenter) {
				refreshResultList();
			} else {
				resultAdapter.notifyDataSetChanged();
			}
			// This reset keeps the next typed text from being skipped as a repeat of the last
			// search.
			lastSearchText = "";
		} else if (!StringUtil.isEmpty(searchInput.getText().toString()) && historyShown) {
			clearSearchText();
		}
	}

	final void clearSearchText() {
		statusText.setText("");
		resultItems.clear();
		resultAdapter.notifyDataSetChanged();
		lastSearchText = "";
	}

	private Handler createHandler() {
		return new SearchResultHandler(this);
	}

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("検索中…");
		progressDialog.setCancelable(true);
		progressDialog.setOnDismissListener(this);
	}

	private ListWidget.OnSearchTypeChangeListener createTypeListener() {
		return new SearchTypeListener(this);
	}

	private void loadSearchTypes() {
		historyList2 = new ArrayList<HistoryEntry>();
		if (DictionaryManager.getInstance().usesStandardSearchTypes()) {
			HistoryEntry entry;

			entry = new HistoryEntry();
			entry.key = "□";
			entry.label = "前　方";
			entry.description = "前方一致検索";
			searchTypeMap.put(entry.key, entry);
			historyList2.add(entry);

			entry = new HistoryEntry();
			entry.key = "■";
			entry.label = "後　方";
			entry.description = "後方一致検索";
			searchTypeMap.put(entry.key, entry);
			historyList2.add(entry);

			entry = new HistoryEntry();
			entry.key = "◆";
			entry.label = "完　全";
			entry.description = "完全一致検索";
			searchTypeMap.put(entry.key, entry);
			historyList2.add(entry);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("前方一致検索", "true");
			map.put("後方一致検索", "true");
			map.put("完全一致検索", "true");

			searchTypeCode.equals(AppInfo.getDefaultSearchType());

			// Standard dictionaries always start in prefix search.
			searchTypeCode = "□";
		} else {
			try {
				engineClass = classLoader.loadClass("library.main.Henkan");

				getSuchmodeMethod = engineClass.getMethod("getSuchMode");
				commonObj = engineClass.newInstance();
				// the engine returns key, label and description of each search type in a row
				ArrayList<String> typeList = (ArrayList<String>) getSuchmodeMethod.invoke(commonObj);
				int typeCount = typeList.size();
				int ii = 0;
				int jj;
				// The engine list is read three items at a time. A size that is not a multiple of
				// three throws on the missing item, the catch below logs it, and the types read so
				// far stay in historyList2.
				while (ii < typeCount) {
					HistoryEntry entry = new HistoryEntry();

					jj = ii;
					entry.key = typeList.get(jj);
					jj++;
					entry.label = typeList.get(jj);
					jj++;
					entry.description = typeList.get(jj);
					searchTypeMap.put(entry.key, entry);
					historyList2.add(entry);
					ii = jj + 1;
				}

				// The type is replaced only while it is still the default. "▲" becomes the start
				// type only when the engine lists it first and the unfiltered cursor has rows;
				// otherwise prefix search "□" is used.
				if (searchTypeCode.equals(AppInfo.getDefaultSearchType())) {
					if (typeCount > 0) {
						Cursor idxCursor = queryCursor(null, null);
						int val = 0;
						if (idxCursor != null) {
							val = idxCursor.getCount();
							idxCursor.close();
						}

						if (((String) typeList.get(0)).equals("▲") && val > 0) {
							searchTypeCode = ((String) typeList.get(0));
						} else {
							searchTypeCode = "□";
						}
					} else {
						searchTypeCode = "□";
					}
				}

				if (DictionaryManager.getInstance().getDicId() == 346) {
					// These are built once per process, since genreGroups is static. Index 0 holds
					// a list of HistoryEntry, and each later index holds a pair of HistoryEntry
					// lists: names, then filters.
					if (genreGroups == null || genreGroups.size() <= 0) {
						genreGroups = new ArrayList<ArrayList>();
						getSuchmodeMethod = engineClass.getMethod("getOriginalSearchTypeList");
						commonObj = engineClass.newInstance();
						ArrayList hskGroups = (ArrayList) getSuchmodeMethod.invoke(commonObj);
						ArrayList<HistoryEntry> entryBunya;

						int groupCount = hskGroups.size();
						HistoryEntry entry;
						String firstBunya = "";
						String firstFilter = "";
						String firstFilter2 = "";
						for (int jj2 = 0; jj2 < groupCount; jj2++) {
							if (jj2 == 0) {
								ArrayList<String> entryString = (ArrayList<String>) hskGroups.get(jj2);
								entryBunya = new ArrayList<HistoryEntry>();
								int count = entryString.size();
								for (int kk = 0; kk < count; kk++) {
									String name = entryString.get(kk);
									entry = new HistoryEntry();
									entry.key = "";
									entry.label = name;
									entry.description = name;
									entryBunya.add(entry);
									if (kk == 0) {
										firstBunya = name;
									}
								}
								genreGroups.add(entryBunya);
							} else {
								ArrayList<String> entryString = (ArrayList<String>) ((ArrayList) hskGroups.get(jj2)).get(0);
								ArrayList<String> entryFilter = (ArrayList<String>) ((ArrayList) hskGroups.get(jj2)).get(1);

								ArrayList<ArrayList<HistoryEntry>> entryArray = new ArrayList<ArrayList<HistoryEntry>>();
								ArrayList<HistoryEntry> entryFilter2 = new ArrayList<HistoryEntry>();
								ArrayList<HistoryEntry> entryFilter3 = new ArrayList<HistoryEntry>();

								int count = entryString.size();
								for (int kk = 0; kk < count; kk++) {
									String name = entryString.get(kk);
									entry = new HistoryEntry();
									entry.key = "";
									// Labels longer than four characters are cut to four plus an
									// ellipsis, so "ABCDEF" shows as "ABCD…". The description
									// keeps the full name.
									if (name.length() > 4) {
										entry.label = name.substring(0, 4) + "…";
									} else {
										entry.label = name;
									}
									entry.description = name;
									entryFilter2.add(entry);
									if (jj2 == 1 && kk == 0) {
										firstFilter = name;
									}
								}

								int count1 = entryFilter.size();
								for (int kk = 0; kk < count1; kk++) {
									String nameFilter = entryFilter.get(kk);
									entry = new HistoryEntry();
									entry.key = "";
									if (nameFilter.length() > 4) {
										entry.label = nameFilter.substring(0, 4) + "…";
									} else {
										entry.label = nameFilter;
									}
									entry.description = nameFilter;
									entryFilter3.add(entry);
									if (jj2 == 1 && kk == 0) {
										firstFilter2 = nameFilter;
									}
								}
								entryArray.add(entryFilter2);
								entryArray.add(entryFilter3);

								genreGroups.add(entryArray);
							}


						}

						// The buttons start on the first genre of group 0 and on the first name
						// and filter of group 1.
						bunyaButton.setText(firstBunya);
						filterButton2.setText(firstFilter);
						filterCond2Button.setText(firstFilter2);


						bunyaButton.setTag(0);
						filterButton2.setTag(0);
						filterCond2Button.setTag(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
