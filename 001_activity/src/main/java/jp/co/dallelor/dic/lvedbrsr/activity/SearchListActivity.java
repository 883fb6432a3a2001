package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.common.EditInput;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonPropertie;
import jp.co.dallelor.dic.lvedbrsr.debug.AppLog;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedConverterPreview;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.hwr.HandwritingPanel;
import jp.co.dallelor.dic.lvedbrsr.manager.AppPackageManager;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.manager.PathManager;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;
import jp.co.dallelor.dic.lvedbrsr.util.HtmlStyle;
import jp.co.dallelor.dic.lvedbrsr.util.StringUtil;

public class SearchListActivity extends LvCommonActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener {

	boolean hwrEnabled = false;

	private boolean focusPosted = false;

    private BookmarkHistoryActivity.BookmarkHistoryState bookmarkState = null;

	private static Application application;

	Button filterCond2Button;
	Button filterButton2;

	Button bunyaButton;

	private Thread searchThread = null;
	private Handler handler = null;
	ArrayList<String> historyList;
	static ArrayList<ArrayList> genreGroups;
	AlertDialog.Builder dialogBuilder;
	ProgressDialog	progressDialog;

	public static class SearchEntry implements Comparator {
		public CharSequence title = "";
		public CharSequence reading = "";
		public LvedEngine.SDicAddress address;
		public LvedEngine.SDicAddress endAddress;
		public String extra = "";
		public String anchor = null;
		public String dictName = "";
		public int dbType = 0;
		public String description = "";
		public int count = 0;

		@Override
		public int compare(Object arg0, Object arg1) {
			// Orders entries by title text in natural String order, so both titles must be
			// non-null.
			return ((SearchEntry) arg0).title.toString().compareTo(((SearchEntry) arg1).title.toString());
		}
	}

	public class HistoryEntry {
		public String label;
		public String description;
		public String key;
	}

	ArrayList<SearchEntry> resultItems = new ArrayList<>();

	HashMap<String, Integer> historyCounts = new HashMap<>();

	ResultAdapter resultAdapter = null;
    private final Runnable focusRunnable = new ReloadRunnable(this);

	static String lastSearchText;
	static ArrayList<HistoryEntry> historyList2;

	static ArrayList<HistoryEntry> autoCompleteTypes;

	public static String[] groupDictIds;

	private boolean debugMode = false;

	private boolean initialized = false;

	boolean keyboardShown = false;

	private boolean listUpdated = false;

	private boolean fromBookmark = false;

	int listPosition = 0;

	private static final String[] fullWidthLetters = {
			"Ａ", "Ａ", "Ａ", "Ａ", "Ａ", "Ａ",	"Ａ",
			"Ｅ", "Ｅ", "Ｅ", "Ｅ", "Ｅ",
			"Ｉ", "Ｉ", "Ｉ", "Ｉ", "Ｉ",
			"Ｏ", "Ｏ", "Ｏ", "Ｏ", "Ｏ", "Ｏ",
			"Ｓ", "Ｕ", "Ｕ", "Ｕ", "Ｕ", "Ｕ",
			"Ｙ", "Ｙ", "Ｃ", "ＯＥ",

			"ａ", "ａ", "ａ", "ａ", "ａ", "ａ", "ａ",
			"ｅ", "ｅ", "ｅ", "ｅ", "ｅ",
			"ｉ", "ｉ", "ｉ", "ｉ", "ｉ",
			"ｎ", "ｏ", "ｏ", "ｏ", "ｏ", "ｏ", "ｏ",
			"ｕ", "ｕ", "ｕ", "ｕ", "ｕ",
			"ｙ", "ｙ", "ｙ", "ｃ", "ｏｅ"
	};

	static Drawable defaultIcon = null;
	static HashMap<String, Drawable> iconCache = new HashMap<>();

    static String dictName = "";

    private static Class<?> engineClass = null;
    private static Method reflectMethod;
    private static Object henkaniInstance;

    private static ClassLoader classLoader = null;

    static int segmentIndex = 0;

    private static int pageIndex = 0;

	// 検索条件
	public static String searchTypeCode = null;
	public static String extraCondition = null;

	public static String currentMode = "";
	static boolean flagP = false;
	public static boolean flagQ = false;
	public static boolean browserMode = false;
	public static boolean animateItems = true;

	private static boolean alignEnabled = false;

	private LinearLayout	kojien7OptionLayout;
	private LinearLayout	extraToolbar;
	private ToggleButton	optionalSearchToggle;

	private LinearLayout	segmentGroup;
	private LinearLayout	segmentContainer;
	private LinearLayout	headerLayout;
	private LinearLayout	contentLayout;

	private static HashMap<String, HistoryEntry> searchTypeMap = new HashMap<>();
	static Drawable emptyDrawable = null;

	EditInput searchInput;

	private Button debugCreateButton;
	private Button debugConvertButton;

	private Button clearButton;
	private ImageView clearButton2;
    Button keywordView;
	Button jitenButton;
    private Button extraButton;
    private Button menuButton;
    private Button helpButton;
    private Button infoButton;

    TextView statusText;

    private Drawable itemDrawable;

    private int lastOffset;
	private int firstOffset;
	ListView resultList;

	private static int cachedHitCount = 0;

	public enum AlignMode {
		kpNon,
		kpAlignLeft,
		kpAlignCenter
	}

	public static AlignMode alignMode = AlignMode.kpNon;

	enum ResultStyle { none, type1, type2, type3 };
	enum SearchMode { none, type1, type2 };
	static ResultStyle listType = ResultStyle.none;
	static SearchMode listMode = SearchMode.none;

    private LvedEngine engine = LvedManager.getInstance().getEngine();
    private HandwritingPanel handwritingPanel = null;
    private LvedConverterPreview converterPreview = new LvedConverterPreview();
    private static boolean highlightEnabled = false;

    private static Context appContext = null;

    public static Html.ImageGetter imageGetter = null;
    private static HtmlStyle.HtmlStyleOptions htmlStyle = null;

    static String countSuffix = "\u4ef6";
    static String noResultMessage = "\u691c\u7d22\u7d50\u679c\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f";

    final void updateSegmentButton() {
		// The segment buttons appear only for the "▲" search type outside special mode, and only
		// when alignment is enabled. In every other case the container is hidden.
		if (alignEnabled && !DictionaryManager.getInstance().isSpecialMode()) {
            if (searchTypeCode.equals("▲")) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppInfo.getIconSize(), AppInfo.getIconSize());
                params.gravity = Gravity.LEFT;
                if (segmentGroup == null) {
					segmentGroup = (LinearLayout) getLayoutInflater().inflate(R.layout.search_list_segmentbutton, null);
					alignMode = AlignMode.kpAlignLeft;
					((RadioGroup) segmentGroup.findViewById(R.id.kwitradio)).setOnCheckedChangeListener(new SegmentCheckListener(this));
				}
                // A view that already has a parent cannot be added again, so it is added only
                // while detached.
                if (segmentGroup.getParent() == null) {
                    segmentContainer.addView(segmentGroup, params);
                }
				// alignMode is synced from the checked radio button each time, which keeps
				// queryCursor's PKL/PKC choice matching the visible selection.
				RadioGroup rg = (RadioGroup) segmentGroup.getChildAt(0);
				if (rg.getCheckedRadioButtonId() == R.id.rb_left) {
					alignMode = AlignMode.kpAlignLeft;
				} else {
					alignMode = AlignMode.kpAlignCenter;
				}
                segmentContainer.setVisibility(View.VISIBLE);
            } else {
                if (segmentGroup != null && segmentGroup.getParent() != null) {
                    // Leaving "▲" resets alignMode to kpNon, but only if the group was actually
                    // attached.
                    alignMode = AlignMode.kpNon;
                    segmentContainer.removeView(segmentGroup);
                }
                segmentContainer.setVisibility(View.GONE);
            }
		} else {
			segmentContainer.setVisibility(View.GONE);
		}
		refreshSearchState(false, searchTypeCode);
	}


    private boolean isTabAvailable() {
		// 特殊モード以外の場合は無条件にtrue
		if (!DictionaryManager.getInstance().isSpecialMode()) {
			return true;
		}

		try {
			if (classLoader == null) {
				classLoader = ClassLoaderHolder.getClassLoader();
			}
			engineClass = classLoader.loadClass("library.main.Henkan");
			reflectMethod = engineClass.getMethod("getSuchMode");
			commonObj = engineClass.newInstance();
			// 使用可能な検索タブを取得する
			ArrayList<String> selectTab = (ArrayList<String>) reflectMethod.invoke(commonObj);
			// 選択されているタブが使用可能タブかチェックする
            for (int index = 0, size = selectTab.size(); index < size; index += 3) {
                if (selectTab.get(index).equals(searchTypeCode)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void focusSearchInput() {
		if (searchInput == null) {
			return;
		}

		searchInput.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard first makes the following toggle show it, rather than flipping
		// whatever state it was in.
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		inputMethodManager.toggleSoftInput(0, 0);
	}

	final void refreshResultList() {
		if (keyboardShown) hideSoftKeyBord();
		// The old adapter is detached before a new one is built over resultItems.
		resultList.setAdapter(null);
		resultAdapter = new ResultAdapter(this, 0, resultItems);
		resultList.setAdapter(resultAdapter);
		updateSegmentButton();
		resultAdapter.setKeyword(searchInput.getText().toString());
	}

	final void updateButtonStates() {
		if (!DictionaryManager.getInstance().isSpecialMode()) {
			// Codes 314 and 326 enable the toggle only for "□", where its checked state decides
			// hwrEnabled. "○" forces hwrEnabled on, and every other type forces it off.
			if (DictionaryManager.getInstance().getDictionaryCode() == 314 ||
					DictionaryManager.getInstance().getDictionaryCode() == 326) {
				if (searchTypeCode.equals("□")) {
					optionalSearchToggle.setTextColor(Color.WHITE);
					optionalSearchToggle.setClickable(true);
					hwrEnabled = optionalSearchToggle.isChecked();
				} else if (searchTypeCode.equals("○")) {
					optionalSearchToggle.setTextColor(Color.GRAY);
					optionalSearchToggle.setClickable(false);
					hwrEnabled = true;
				} else {
					optionalSearchToggle.setTextColor(Color.GRAY);
					optionalSearchToggle.setClickable(false);
					hwrEnabled = false;
				}
			} else if (DictionaryManager.getInstance().getDictionaryCode() == 346) {
				// Code 346 with "◇◇◇" dims the content and disables both clear buttons. Any other
				// type restores them. Other dictionary codes leave these views untouched.
				if (searchTypeCode.equals("◇◇◇")) {
					if (kojien7OptionLayout != null) {
						kojien7OptionLayout.setVisibility(View.VISIBLE);
					}
					contentLayout.setAlpha(0.5f);
					clearButton.setClickable(false);
					clearButton2.setClickable(false);
				} else {
					if (kojien7OptionLayout != null) {
						kojien7OptionLayout.setVisibility(View.GONE);
					}
					contentLayout.setAlpha(1.0f);
					clearButton.setClickable(true);
					clearButton2.setClickable(true);
				}
			}
		}
	}

	private Cursor queryCursor(String searchWord, String[] columns) {
		// Returns null in special mode and whenever the query throws. Callers must handle a null
		// cursor.
		if (DictionaryManager.getInstance().isSpecialMode()) {
			return null;
		}

		Cursor cursor = null;
		try {
			Log.d("SearchListActivity", "DlContentProvider **CREATE 3**" + searchWord);
			getIntent().setData(AppPackageManager.getInstance().getDataUri(DictionaryManager.getInstance().getDictionaryName()));
				String filter = null;
				// Search types not listed here query with a null filter.
				if (searchTypeCode.equals("△△")) {
					filter = "E";
				} else if (searchTypeCode.equals("△▲")) {
					filter = "J";
				} else if (searchTypeCode.equals("△△△")) {
					filter = "A";
				} else if (searchTypeCode.equals("▲")) {
					if (alignEnabled) {
						filter = (alignMode == AlignMode.kpAlignLeft) ?
								"PKL" :
								"PKC";
					} else {
						filter = "P";
					}
				}
				cursor = DictionaryManager.getInstance().queryDictionary(
						searchWord, columns, filter, 0);
            Log.d("SearchListActivity", "DlContentProvider **CREATE 4**");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public static CharSequence formatHtml(String text, String path, int resultStyle) {
		CharSequence resultText = text;
		// An empty path returns the text unparsed, so every later branch can assume a non-empty
		// path.
		if (StringUtil.isEmpty(path)) {
			return text;
		}

		String dictionaryName = "";
		int dictionaryCode = DictionaryManager.getInstance().getDictionaryCode();

			// In display mode 2 the style object is created once. Its base and image paths come
			// from the first call, and later calls change only the style mode (resultStyle 3 → 10,
			// 2 → 17, anything else → 19).
			if (DictionaryManager.getInstance().getDisplayMode() == 2) {
				if (htmlStyle == null) {
					htmlStyle = new HtmlStyle.HtmlStyleOptions();
					htmlStyle.setBasePath(path);
					htmlStyle.setImagePath(DictionaryManager.getInstance().getDictionaryPath(true));
				}
				if (resultStyle == 3) {
					htmlStyle.setStyleMode(10);
				} else if (resultStyle == 2) {
					htmlStyle.setStyleMode(17);
				} else {
					htmlStyle.setStyleMode(19);
				}

				// API 24 and later use the overloads that take a flags argument. Older releases
				// only have the flagless ones.
				if (AppInfo.getSdkVersion() >= 24) {
					resultText = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, htmlStyle, null);
				} else {
					resultText = Html.fromHtml(text, htmlStyle, null);
				}
				return resultText;
			} else {
				// If the reflective changeString call fails, the exception is logged and the text
				// stays as it was.
				try {
					classLoader = ClassLoaderHolder.getClassLoader();
					Class<?> commonCallClass = classLoader.loadClass("library.main.commonCall");
					Method reflectMethod = commonCallClass.getMethod("changeString", String.class, int.class);
					Object commonObj = commonCallClass.newInstance();
					if (dictionaryCode == 302) {
						text = (String) reflectMethod.invoke(commonObj, text, 100);
					} else if (dictionaryCode == 3003) {
						text = (String) reflectMethod.invoke(commonObj, text, 200);
					} else {
						text = (String) reflectMethod.invoke(commonObj, text, 5);
					}
					resultText = text;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		try {
			// The one-argument htmlTagUmekomi step runs only for dictionary code 1000 with
			// application config "2" and text longer than one character.
			if (dictionaryCode == 1000 && text.length() > 1
					&& LvCommonPropertie.getApuriConf(AppInfo.getPackageName()).equals("2")) {
				engineClass = classLoader.loadClass("library.main.Henkan");
				reflectMethod = engineClass.getMethod("htmlTagUmekomi", String.class);
				henkaniInstance = engineClass.newInstance();
				text = (String) reflectMethod.invoke(henkaniInstance, text);
				resultText = text;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (text.indexOf("<img") == -1) {
			try {
				// With config "1" the result is parsed and returned at once, so the tag and entity
				// checks below are skipped.
				if (text.length() > 1 && LvCommonPropertie.getApuriConf(AppInfo.getPackageName()).equals("1")) {
					engineClass = classLoader.loadClass("library.main.Henkan");
					reflectMethod = engineClass.getMethod("htmlTagUmekomi", String.class, String.class, String.class, String.class);
					henkaniInstance = engineClass.newInstance();
					text = (String) reflectMethod.invoke(henkaniInstance, text, "】（", "<small>", "</small>");
					resultText = text;

					return Html.fromHtml(text);
				} else {
					text = wrapSuperSubscript(text);
					resultText = text;
					// Text is parsed as HTML only when it holds one of these tags or resultStyle
					// is 2. Otherwise it stays plain text, except that "&#x" references still get
					// parsed below so they render as characters.
					if (text.indexOf("<b") > -1
							|| text.indexOf("<font") > -1
							|| text.indexOf("<sup") > -1
							|| text.indexOf("<sub") > -1
							|| text.indexOf("<small") > -1
							|| text.indexOf("<big") > -1
							|| resultStyle == 2
							) {
						if (AppInfo.getSdkVersion() >= 24) {
							return Html.fromHtml(text,  Html.FROM_HTML_MODE_LEGACY);
						} else {
							return Html.fromHtml(text);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (AppInfo.getSdkVersion() >= 24) {
				if (text.indexOf("&#x") > -1)	{
					resultText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
				}
			} else {
				if (text.indexOf("&#x") > -1)	{
					resultText = Html.fromHtml(text);
				}
			}
		} else {
			if (StringUtil.isEmpty(path)) {
				dictionaryName = DictionaryManager.getInstance().getDictionaryPath(true);
				dictName = dictionaryName;
			} else {
				// The static dictName is overwritten on every call that has images, and it is
				// shared by all instances. Dictionary code 10000 points it at the thumbnail
				// folder.
				dictName = PathManager.getInstance().getPath(PathManager.PathType.CURRENT, path, true);
				if (dictionaryCode == 10000) {
					dictName = dictName + "Media/thumb/";
				}
			}

			if (dictionaryCode == 301 ||
					dictionaryCode == 332) {
				text = wrapSuperSubscript(text);
			}

			// The image getter is built once with the resultStyle of the first call that needs it.
			// Later calls reuse it whatever resultStyle they pass.
			if (imageGetter == null) {
				imageGetter = new TagImageGetter(resultStyle);
			}

			if (AppInfo.getSdkVersion() >= 24)  {
				resultText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
			} else {
				resultText = Html.fromHtml(text, imageGetter, null);
			}
		}
		return resultText;
	}

    private CharSequence buildResultText(LvedEngine.SDicAddress address, LvedEngine.SDicAddress endAddress) {
		int dictionaryCode = DictionaryManager.getInstance().getDictionaryCode();
		String dictionaryName = DictionaryManager.getInstance().getDictionaryName();

		byte[] headword;
		// For BRITANNICA, when the keyword button shows the "▲▲▲" search label, the headword is
		// read at the end address instead of the start address.
		if (!DictionaryManager.getInstance().isSpecialMode() && dictionaryName.startsWith("BRITANNICA")
				&& keywordView.getText().equals(searchTypeMap.get("▲▲▲").label)) {
			headword = engine.getHeadword(endAddress.m_nBlock, endAddress.m_nOffset);
		} else {
			headword = engine.getHeadword(address.m_nBlock, address.m_nOffset);
		}

		// 終了アドレス側の見出しを優先し、条件に合わない場合は開始アドレス側の見出しに戻す
		if (dictionaryCode == 92 && endAddress.m_nBlock < 15553
				&& !searchTypeCode.equals("▽0▼0") && !searchTypeCode.equals("▽1▼0")) {
			headword = engine.getHeadword(endAddress.m_nBlock, endAddress.m_nOffset);
			if (headword[3] != 31 || headword[4] != 4
					|| (headword[5] == 35 && 49 <= headword[6] && headword[6] <= 57)
					|| (headword[7] == 31 && headword[8] == 225)) {
				headword = engine.getHeadword(address.m_nBlock, address.m_nOffset);
			}
		}

		String converRet = null;
		if (headword != null) {
			// Dictionary 92 always converts at the end address, even when the headword bytes were
			// taken from the start address above.
			if (dictionaryCode == 92) {
				converRet = converterPreview.convert(headword, engine, endAddress.m_nBlock, endAddress.m_nOffset);
			} else {
				converRet = converterPreview.convert(headword, engine, address.m_nBlock, address.m_nOffset);
			}
			if (converRet.indexOf("LVGAIJILIST") > 0) {
				int mSPos = 0;
				int drwfuluNameStPos = 0;
				int drwfuluNameEdPos = 0;
				StringBuffer outBuf = new StringBuffer(converRet);
				String gaijiImagePath = "";
				ArrayList<String> gaijiMediaList = new ArrayList<>();
				// The 14-character marker "$$LVGAIJILIST:" is followed by a 13-character file
				// name. Each pass rewrites one marker into an img tag, and the loop ends once no
				// "LVGAIJILIST" text remains after index 0.
				while (outBuf.indexOf("LVGAIJILIST") > 0) {
					mSPos = outBuf.indexOf("$$LVGAIJILIST:");
					drwfuluNameStPos = mSPos + 14;
					drwfuluNameEdPos = drwfuluNameStPos + 13;
					String gaijiName = outBuf.substring(drwfuluNameStPos, drwfuluNameEdPos);
					gaijiImagePath = DictionaryManager.getInstance().getMediaPath(true) + gaijiName;
					Bitmap converBitmapimg = null;
					// A bitmap is decoded and stored only when the path is not already cached, so
					// a name repeated in one headword is read from disk once.
					if (!isCachedImage(gaijiImagePath)) {
						converBitmapimg = BitmapFactory.decodeFile(gaijiImagePath);
						storeGaijiImage(gaijiName, converBitmapimg);
					}
					// This replaces the 14-character marker with the 11-character prefix `<img src
					// ="`. Adding 11 + 13 = 24 then puts mSPos just past the file name, and the
					// deletions below are counted from that point.
					outBuf.delete(mSPos, drwfuluNameStPos);
					outBuf.insert(mSPos, "<img src =\"");
					mSPos = 24 + mSPos;
					outBuf.delete(mSPos, mSPos + 1);
					outBuf.delete(mSPos + 2, mSPos + 3);
					outBuf.delete(mSPos + 4, mSPos + 6);
					// The closing `">` goes where the removed trailing characters were, so the
					// name becomes the src value.
					outBuf.insert(mSPos + 4, "\">");
					gaijiMediaList.add(gaijiImagePath);
				}
				int gaijiSize = gaijiMediaList.size();

				// The image files are deleted only after every marker has been rewritten and each
				// decoded bitmap has gone through storeGaijiImage. Paths are walked from last to
				// first.
				for (int i = gaijiSize; i > 0; i--) {
					File filegaiji = new File(gaijiMediaList.get(i - 1));
					if (filegaiji.exists()) {
						filegaiji.delete();
					}
				}

				converRet = outBuf.toString();
				// Image names carrying the "bmp1616" suffix are reduced to "bmp". "bmp0816" is
				// reduced as well, but only for dictionary codes 301 and 332.
				if (converRet.indexOf("bmp1616") > -1) {
					converRet = converRet.replace("bmp1616", "bmp");
				}
				if (dictionaryCode == 301
						|| dictionaryCode == 332) {
					if (converRet.indexOf("bmp0816") > -1) {
						converRet = converRet.replace("bmp0816", "bmp");
					}
				}
				AppLog.log("getw" + converRet);
			} else {
				if (converRet.indexOf("bmp1616") > -1) {
					converRet = converRet.replace("bmp1616", "bmp");
				}

				if (dictionaryName.startsWith("BRITANNICA")) {
					// Each marker pair is replaced only when both its opening and closing markers
					// occur, so no unbalanced tag is produced. The markers hold no regex
					// metacharacters, so replaceAll matches them literally.
					if (converRet.indexOf("ＲＵＳ") != -1 && converRet.indexOf("ＲＵＥ") != -1) {
						converRet = converRet.replaceAll("ＲＵＳ", "<sub>");
						converRet = converRet.replaceAll("ＲＵＥ", "</sub>");
					}
					if (converRet.indexOf("ＳＯＳ") != -1 && converRet.indexOf("ＳＯＥ") != -1) {
						converRet = converRet.replaceAll("ＳＯＳ", "<sup>");
						converRet = converRet.replaceAll("ＳＯＥ", "</sup>");
					}
					if (converRet.indexOf("ＥＸＳ０００１") != -1 && converRet.indexOf("ＥＸＥ") != -1) {
						converRet = converRet.replaceAll("ＥＸＳ０００１", "");
						converRet = converRet.replaceAll("ＥＸＥ", "");
					}
				} else {
					if (dictionaryCode == 301) {
						// The ranges compare (block, offset) as a pair and are inclusive at both
						// ends. For example, the first range runs from block 6651 offset 0xE0
						// through block 6687 offset 0x6BC. A match prepends one fixed image to the
						// headword.
						if ((address.m_nBlock > 6651 || (address.m_nBlock == 6651 && address.m_nOffset >= 0xE0))
								&& (address.m_nBlock < 6687 || (address.m_nBlock == 6687 && address.m_nOffset <= 0x6BC))) {
							converRet = "<img src =\"gaijiB93C.bmp\">" + converRet;
						} else if ((address.m_nBlock > 6688 || (address.m_nBlock == 6688 && address.m_nOffset >= 0x106))
								&& (address.m_nBlock < 6712 || (address.m_nBlock == 6712 && address.m_nOffset <= 0x306))) {
							converRet = "<img src =\"gaijiB93D.bmp\">" + converRet;
						} else if ((address.m_nBlock > 6712 || (address.m_nBlock == 6712 && address.m_nOffset >= 0x6C0))
								&& (address.m_nBlock < 6764 || (address.m_nBlock == 6764 && address.m_nOffset <= 0x164))) {
							converRet = "<img src =\"gaijiB93E.bmp\">" + converRet;
						}
					} else if (dictionaryCode == 332) {
						if ((address.m_nBlock > 11556 || (address.m_nBlock == 11556 && address.m_nOffset >= 0x36E))
								&& (address.m_nBlock < 11593 || (address.m_nBlock == 11593 && address.m_nOffset <= 0x14E))) {
							converRet = "<img src =\"gaijiB93C.bmp\">" + converRet;
						} else if ((address.m_nBlock > 11593 || (address.m_nBlock == 11593 && address.m_nOffset >= 0x398))
								&& (address.m_nBlock < 11617 || (address.m_nBlock == 11617 && address.m_nOffset <= 0x598))) {
							converRet = "<img src =\"gaijiB93D.bmp\">" + converRet;
						} else if ((address.m_nBlock > 11618 || (address.m_nBlock == 11618 && address.m_nOffset >= 0x152))
								&& (address.m_nBlock < 11669 || (address.m_nBlock == 11669 && address.m_nOffset <= 0x3F6))) {
							converRet = "<img src =\"gaijiB93E.bmp\">" + converRet;
						}
					}
				}
			}
		}
    	return converRet;
	}

}
