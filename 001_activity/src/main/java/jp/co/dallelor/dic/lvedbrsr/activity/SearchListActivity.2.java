package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.log.AppLog;
import jp.co.dallelor.dic.lvedbrsr.manager.DialogManager;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.manager.LibraryMethodManager;
import jp.co.dallelor.dic.lvedbrsr.model.DialogItem;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;
import jp.co.dallelor.dic.lvedbrsr.util.StringUtil;

public class SearchListActivity extends LvCommonActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
	
	private static Method libraryMethod;
	static String lastSearchText;
	public static String[] labels;
	static Drawable defaultDrawable = null;
	static HashMap<String, Drawable> drawableCache = new HashMap<>();
	static String currentText = "";
	private static Class<?> libraryClass = null;
	public static String searchTypeCode = null;
	public static String extraCondition = null;
	public static boolean isActive = true;
	static Drawable selectedDrawable = null;
	private static Context appContext = null;
	private static int cachedHitCount = 0;

	/**
	 * Orders entries by the natural, case-sensitive order of their title strings.
	 */
	public static class SearchEntry implements Comparator {
		public LvedEngine.SDicAddress startAddress;
		public LvedEngine.SDicAddress endAddress;
		public CharSequence title = "";
		public CharSequence reading = "";
		public String extra = "";
		public String text = null;
		public String dictName = "";
		public int position = 0;
		public String keyword = "";
		public int flags = 0;

		@Override
		public int compare(Object o, Object o1) {
			return ((SearchEntry) o).title.toString().compareTo(((SearchEntry) o1).title.toString());
		}
	}
	
	enum SearchMode {
		none,
		type1,
		type2,
	}

	public class HistoryEntry {
		public String label;
		public String key;
		public String description;
	}
	
	static ArrayList<HistoryEntry> autoCompleteTypes;

	public enum AlignMode {
		/** no action */
		kpNon,
		/** align to left side */
		kpAlignLeft,
		/** align to center */
		kpAlignCenter,
	}
	
	/**
	 * Strips one English inflection to get a lookup stem; type 0 removes the whole suffix, any
	 * other type keeps or adds an "e". The first matching rule wins, with "ed" rules tried before
	 * "ing", and "ing" before the plural rules.
	 */
	private String stripSuffix(String str, int type) {
		int len = str.length();
		String str1;
		
		// Reset on every call; it ends as 1 only when type is 0 and a whole suffix was cut off by
		// one of the exact-search branches.
		cachedHitCount = 0;
		
		// ied -> y
		if (len >= 4 && str.endsWith("ied")) {
			str1 = str.substring(len - 4, len - 3);
			str1 = str1 != "a" && str1 != "i" && str1 != "u" && str1 != "e" && str1 != "o"? str.substring(0, len - 3) + "y" : "";
		}
		// vowel + yed -> y
		else if (len >= 4 && str.endsWith("yed")) {
			str1 = str.substring(len - 4, len - 3);
			str1 = str1 == "a" || str1 == "i" || str1 == "u" || str1 == "e" || str1 == "o"? str.substring(0, len - 2) : "";
		}
		// doubled consonant + ed
		else if (len >= 5 && str.charAt(len - 4) == str.charAt(len - 3) && str.endsWith("ed")) {
			str1 = str.substring(len - 5, len - 4);
			str1 = str1 != "a" && str1 != "i" && str1 != "u" && str1 != "e" && str1 != "o"? "" : str.substring(0, len - 3);
		}
		// rred -> r
		else if (len >= 5 && str.endsWith("rred")) {
			str1 = str.substring(len - 5, len - 4);
			str1 = str1 == "a" || str1 == "i" || str1 == "u" || str1 == "e" || str1 == "o"? str.substring(0, len - 3) : "";
		}
		// cked -> c
		else if (len >= 4 && str.endsWith("ked"))
		{
			str1 = str.substring(len - 4, len - 3);
			str1 = str1 != "c"? "" : str.substring(0, len - 3);
		} else {
			str1 = "";
		}

		// ed -> '' (exact search) or e
		if (str1 == "" && str.endsWith("ed")) {
			if (type == 0) {
				str1 = str.substring(0, len - 2);
				cachedHitCount = 1;
			} else {
				str1 = str.substring(0, len - 1);
			}
		}

		// A non-empty stem from the "ed" rules ends the search, so the "ing" and "s" rules never
		// see it.
		if (str1 != "") {
			return str1;
		}
		
		// ying -> ie
		if (type == 0 && len >= 5 && str.endsWith("ying"))
		{
			str1 = str.substring(0, len - 4) + "ie";
			cachedHitCount = 1;
		}
		else {
			// doubled consonant + ing
			if (len >= 6 && str.charAt(len - 5) == str.charAt(len - 4) && str.endsWith("ing")) {
				str1 = str.substring(len - 6, len - 5);
				str1 = str1 != "a" && str1 != "i" && str1 != "u" && str1 != "e" && str1 != "o"? "" : str.substring(0, len - 3);
			} 
			// cking -> c
			else if (len >= 5 && str.endsWith("king")) {
				str1 = str.substring(len - 5, len - 4);
				str1 = str1 != "c"? "" : str.substring(0, len - 4);
			}
		}

		// ing -> '' (exact search) or e
		if (str1 == "" && str.endsWith("ing")) {
			if (type == 0) {
				str1 = str.substring(0, len - 3);
				cachedHitCount = 1;
			} else {
				str1 = str.substring(0, len - 3) + "e";
			}
		}

		if (str1 != "") {
			return str1;
		}
		
		// consonant + ies -> y
		if (str.endsWith("ies"))
		{
			str1 = str.substring(len - 4, len - 3);
			str1 = str1 != "a" && str1 != "i" && str1 != "u" && str1 != "e" && str1 != "o"? str.substring(0, len - 3) + "y" : "";
		}
		// es -> '' (exact search only)
		if (type == 0 && str1 == "" && str.endsWith("es"))
		{
			String str2 = str.substring(len - 3, len - 2);

			if (str2 == "s" || str2 == "x" || str2 == "z") {
				str1 = str.substring(0, len - 2);
				cachedHitCount = 1;
			} else if (len >= 4 && str2 == "h") {
				str2 = str.substring(len - 4, len - 3);
				if (str2 == "c" || str2 == "s") {
					str1 = str.substring(0, len - 2);
					cachedHitCount = 1;
				}
			} else if (len >= 4 && str2 == "o") {
				str2 = str.substring(len - 4, len - 3);
				if (str2 != "a" && str2 != "i" && str2 != "u" && str2 != "e" && str2 != "o") {
					str1 = str.substring(0, len - 2);
					cachedHitCount = 1;
				}
			}
		}
		// Last fallback, for any type: "cats" becomes "cat".
		if (str1 == "" && str.endsWith("s")) {
			str1 = str.substring(0, len - 1);
		}
		
		return str1;
	}
	
	/**
	 * Prepends an image tag when the (rank, page) pair lies inside an inclusive range for the
	 * current library. Rank is compared first and page only breaks ties at the range ends.
	 */
	public static String replaceGaiji(String str1, int rank, int page) {
		if (DictionaryManager.getInstance().getLibraryId() == 301) {
			if ((rank > 6651 || rank == 6651 && page >= 224) &&
				(rank < 6687 || rank == 6687 && page <= 1724)) {
				str1 = "<img src =\"gaijiB93C.bmp\">" + str1;
			} else if ((rank > 6688 || rank == 6688 && page >= 262) && (rank < 6712 || rank == 6712 && page <= 774)) {
				str1 = "<img src =\"gaijiB93D.bmp\">" + str1;
			} else if ((rank > 6712 || rank == 6712 && page >= 1728) && 
					   (rank < 6764 || rank == 6764 && page <= 356)) {
				str1 = "<img src =\"gaijiB93E.bmp\">" + str1;
			}
		} else if (DictionaryManager.getInstance().getLibraryId() == 332) {
			if ((rank > 11556 || rank == 11556 && page >= 878) &&
				(rank < 11593 || rank == 11593 && page <= 334)) {
				str1 = "<img src =\"gaijiB93C.bmp\">" + str1;
			} else if ((rank > 11593 || rank == 11593 && page >= 920) && (rank < 11617 || rank == 11617 && page <= 1432)) {
				str1 = "<img src =\"gaijiB93D.bmp\">" + str1;
			} else if ((rank > 11618 || rank == 11618 && page >= 338) &&
					   (rank < 11669 || rank == 11669 && page <= 1014)) {
				str1 = "<img src =\"gaijiB93E.bmp\">" + str1;
			}
		}
		
		return str1;
	}
	
	private String normalizeText(String str, boolean wildcard) {
		StringBuilder sb = new StringBuilder(1024);
		CharSequence text = str.subSequence(0, str.length());
		int length = text.length();
		int nCount = 0;
		// Stays true only while every character kept so far is an ASCII or ideographic space.
		boolean space = true;
		
		for (; nCount < length; nCount++) {
			char ch = text.charAt(nCount);

			// Outside wildcard mode, combining grave, acute and circumflex marks are dropped,
			// leaving the base letter.
			if (!wildcard && (ch == '\u0300' || ch == '\u0301' || ch == '\u0302')) {
				continue;
			} else if (ch == '\u00b7' || ch == '-') {
				continue;
			}
			else if (ch == '\u3000' || ch == ' ') {
				space = space && true;
			} else {
				space = false;
			}
				
			// Each character found in this lookup string is replaced by the fullWidthLetters entry
			// at the same index, so both must keep the same order and length.
			int value = "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u0100\u00c8\u00c9\u00ca\u00cb\u0112\u00cc\u00cd\u00ce\u00cf\u012a\u00d2\u00d3\u00d4\u00d5\u00d6\u014c\u015c\u00d9\u00da\u00db\u00dc\u016a\u00dd\u1ef2\u00c7\u0152\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u0101\u00e8\u00e9\u00ea\u00eb\u0113\u00ec\u00ed\u00ee\u00ef\u012b\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u014d\u00f9\u00fa\u00fb\u00fc\u016b\u00fd\u00ff\u1ef3\u00e7\u0153".indexOf(ch);
			
			if ((value < 0) || wildcard)
				sb.append(ch);
			else
				sb.append(fullWidthLetters[value]);
		}
				
		str = sb.toString();

		// Input that is empty or only spaces after filtering is reduced to a single ideographic
		// space.
		if (space)
			return "\u3000";

		return str;
	}
	
	/**
	 * Save image data.
	 * 
	 * @param imageName image name
	 * @param bitmap bitmap
	 */
	private void saveBitmap(String imageName, Bitmap bitmap) {
		// Check parameter
		if (null == bitmap || null == imageName) {
			return;
		}
		
		// Save image data
		try {
			FileOutputStream fileOutput = appContext
					.openFileOutput(imageName, Context.MODE_PRIVATE);
			// The quality argument has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
			
			// JPEG data is written after the PNG data
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			fileOutput.write(bitmapdata);
			
			fileOutput.flush();
			fileOutput.close();
		} catch (IOException e) {
			AppLog.logException(e);
			e.printStackTrace();
		}
	}
	
	private  void showDialog(DialogItem entry, DialogManager.DialogType type) {
		DictionaryManager.getInstance().showDialog(entry, type, getSupportFragmentManager(), createTypeListener());
	}
	
	Button filterButton;
	
	private void loadSpecialSearches(boolean isHistory, String str) {
		
		try {
			Class<?> clsHenkan = ClassLoaderHolder.getClassLoader().loadClass("library.main.Henkan");
			
			if (StringUtil.hasMethod(clsHenkan, "getSpecialSearchList")) {
				Method methSpecialSearch = clsHenkan.getMethod("getSpecialSearchList", String.class);
				ArrayList<String> specialEntriesFromLib;
				Object theLibrary = clsHenkan.newInstance();
				
				specialEntriesFromLib = (ArrayList<String>) methSpecialSearch.invoke(theLibrary, str);
				
				if (specialEntriesFromLib.size() > 0 && !isHistory) {
					if (autoCompleteTypes == null)
						autoCompleteTypes = new ArrayList<HistoryEntry>();
					else
						autoCompleteTypes.clear();

					filterButton.setVisibility(View.VISIBLE);
								
					// the library returns key, label and description for each entry
					for (int i = 0, size = specialEntriesFromLib.size(); i < size; i++) {
						HistoryEntry entry = new HistoryEntry();
						
						entry.key = specialEntriesFromLib.get(i++);
						entry.label = specialEntriesFromLib.get(i++);
						entry.description = specialEntriesFromLib.get(i);
						autoCompleteTypes.add(entry);
					}
					
					// With no condition chosen yet, the first entry becomes the default filter and
					// its label is shown.
					if (extraCondition == null) {
						if (autoCompleteTypes.size() > 0) {
							extraCondition = autoCompleteTypes.get(0).key;
							filterButton.setText(autoCompleteTypes.get(0).label);
						}
					} else if(autoCompleteTypes.size() > 0) {
						for (HistoryEntry entry : autoCompleteTypes)
							if (entry.key == extraCondition)
								filterButton.setText(entry.label);
					}
				} else {
					// Also reached in history mode, so the filter is never offered there.
					filterButton.setVisibility(View.GONE);				
				}
			}
		} catch (Exception e) {
			filterButton.setVisibility(View.GONE);
		}
	}
	
	private static Application application;
	
	/**
	 * アプリのファイル領域に指定した名前のファイルがあるかを調べます。
	 * 
	 * @return ファイルがある場合はtrue、ない場合はfalse
	 */
	public static Boolean fileExists(String target) {
		// Scans only the top level of the app's private files directory and matches on the exact
		// file name.
		File dir = new File(application.getFilesDir().getAbsolutePath());
		File[] files = dir.listFiles();
		
		for (File file : files) {
			if (target.equals(file.getName()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Never returns none: the listed libraries use type2 and every other id uses type1.
	 */
	public static SearchMode searchModeFor(int libraryId) {
		SearchMode searchMode = SearchMode.none;
				
		if (libraryId != 301 &&
			libraryId != 332 &&
			libraryId != 303 &&
			libraryId != 182 &&
			libraryId != 709 &&
			libraryId != 92 &&
			libraryId != 125 &&
			libraryId != 99 &&
			libraryId != 32 &&
			libraryId != 319 &&
			libraryId != 2032 &&
			libraryId != 720 &&
			libraryId != 343){
			searchMode = SearchMode.type1;
		} else {
			searchMode = SearchMode.type2;
		}
		
		return searchMode;
	}
	
	private static CharSequence buildSubtitle(SearchEntry entry) {
		int libraryId = DictionaryManager.getInstance().getLibraryId();
		CharSequence subtitle = "";

		if (libraryId == 322 ||
			libraryId == 334 ||
			libraryId == 712 ||
			libraryId == 711 ||
			libraryId == 713 ||
			libraryId == 714) {
			try {
				// An empty extra marks an entry not yet split. The title is cut at "<br>", the
				// second part becomes the reading, and extra is set so later calls reuse the
				// reading.
				if (entry.extra.length() == 0) {
					String strs[] = entry.title.toString().split("<br>");
					
					if (strs != null) {
						entry.title = strs[0];
						
						if (strs.length > 1) {
							entry.reading = strs[1];
							subtitle = formatHtml(entry.reading.toString(), entry.dictName, 0);
						}

						entry.extra = "ok";
					}
				} else {
					subtitle = formatHtml(entry.reading.toString(), entry.dictName, 0);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if (libraryId == 327) {
			if (! searchTypeCode.equals("\u25a1")) {
				try {
					Class<?> cls = ClassLoaderHolder.getClassLoader().loadClass("library.main.GetData");
					Method method = cls.getMethod("getSubword",
							new Class<?>[] { int.class, int.class });
					Object obj = cls.newInstance();
					subtitle = (String) method.invoke(obj, entry.endAddress.m_nBlock,
							entry.endAddress.m_nOffset);
				} catch (Exception e) {
					// no subtitle when the library call fails
				}
			} else {
				try {
					if (entry.extra.length() == 0) {
						String strs[] = entry.title.toString().split("<br>");
						
						if (strs != null) {
							entry.title = strs[0];

							if (strs.length > 1) {
								entry.reading = strs[1];
								subtitle = formatHtml(entry.reading.toString(), entry.dictName, 0);
							}

							entry.extra = "ok";
						}
					} else {
						subtitle = formatHtml(entry.reading.toString(), entry.dictName, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (libraryId == 78) {
			// The manager is attached before getSubword and released after it; an exception skips
			// the release.
			try {
				Class<?> cls = ClassLoaderHolder.getClassLoader().loadClass("library.main.GetData");
				Object obj = cls.newInstance();
				Method method = cls.getMethod("setLibraryMethodManager",
						new Class<?>[] { Object.class });
				method.invoke(obj, LibraryMethodManager.getInstance());
				method = cls.getMethod("getSubword", new Class<?>[] { byte[].class,
						int.class, int.class });
				subtitle = formatHtml((String) method.invoke(obj, LvedManager.getInstance().getEngine().getBodyData(
						entry.endAddress.m_nBlock, entry.endAddress.m_nOffset), entry.endAddress.m_nBlock,
						entry.endAddress.m_nOffset), entry.dictName, 0);
				
				method = cls.getMethod("releaseLibraryManager", new Class<?>[] {});
				method.invoke(obj);
			} catch (Exception e) {
				// keep the subtitle built so far
			}
		} else if (libraryId == 348 ||
				   libraryId == 351 ||
				   libraryId == 751 ||
				   libraryId == 752 ||
				   libraryId == 720 ||
				   libraryId == 791 ||
				   libraryId == 792) {
			subtitle = formatHtml(entry.reading.toString(), entry.dictName, 0);
		} else if (libraryId == 793) {
			subtitle = formatHtml(entry.reading.toString(), entry.dictName, 3);
		} else {
			// others: chapter, paragraph and section from the section database
			if (DictionaryManager.getInstance().hasDatabase(5)) {
				String sql = String.format("SELECT ct_Chapter, ct_Paragraph, ct_Section FROM sectioninfo WHERE ct_Block = %s AND ct_Offset = %s;",
						entry.endAddress.m_nBlock, entry.endAddress.m_nOffset);
				
				Cursor c = DictionaryManager.getInstance().query(sql, null, null, 5);
				
				if (c != null) {
					int nChapNumber = c.getInt(0);
					int nParNumber = c.getInt(1);
					int nSecNumber = c.getInt(2);
					if (nChapNumber == 0)
						subtitle = "\u4ed8\u9332";
					else if (nParNumber == 0)
						subtitle = String.format("\u7b2c%d\u7ae0", nChapNumber);
					else
						subtitle = String.format("\u7b2c%d\u7ae0 \u7b2c%d\u7bc0 \u00a7%d", nChapNumber, nParNumber, nSecNumber);
					c.close();
				}
			}
		}

		return subtitle;
	}
	
}
