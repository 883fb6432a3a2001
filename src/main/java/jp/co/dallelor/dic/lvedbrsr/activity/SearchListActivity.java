/*
 * Runs the dictionary search screen: the text typed in searchInput, together with the current
 * search type code, is searched on a background SearchThread and the hits are shown in resultList.
 * runSearch chooses the path. Index and full-text searches go through searchEntries, and SQL-style
 * searches go through searchSymbolEntries, which hands two genre-based types to loadEntries. The
 * chosen list is posted to SearchResultHandler on the main looper, which copies it into
 * resultItems and rebuilds ResultAdapter. The searchThread field acts as a cancellation token:
 * every search step compares its own thread id with it, so starting a new search or dismissing the
 * progress dialog makes older work stop or be thrown away. Much of the state is static and shared
 * across instances: searchTypeCode, lastSearchText, alignMode, historyShown, subwordEnabled and
 * the reflection fields. When the input is empty, the list shows the saved input history instead
 * of results.
 */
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
import jp.co.dallelor.dic.lvedbrsr.log.AppLog;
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
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import jp.co.dallelor.dic.lvedbrsr.manager.DialogManager;
import jp.co.dallelor.dic.lvedbrsr.manager.LibraryMethodManager;
import jp.co.dallelor.dic.lvedbrsr.model.DialogItem;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import java.io.UnsupportedEncodingException;
import jp.co.dallelor.dic.lvedbrsr.db.AutoCompleteHistoryDb;
import jp.co.dallelor.dic.lvedbrsr.widget.ListWidget;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine.SDicAddress;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonOriginalActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import java.util.List;
import jp.co.dallelor.dic.lvedbrsr.LvApplication;
import jp.co.dallelor.dic.lvedbrsr.original.LvCustomTextView;

// 検索画面
public class SearchListActivity extends LvCommonActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener {

	/**
	 * Decides whether the verb fallback in searchEntries runs for types 314 and 326.
	 * updateButtonStates sets it from the toggle for "□", forces it on for "○", and forces it off
	 * for every other type code.
	 */
	boolean verbSearchEnabled = false;

	/**
	 * Set the first time the search field has window focus, so onWindowFocusChanged posts
	 * focusRunnable only once per instance; nothing resets it.
	 */
	private boolean focusPosted = false;

    /**
     * Snapshot of the dictionary name, type, group name and group ids taken in onCreate; onRestart
     * reselects that dictionary and group, so screens opened from here cannot leave another
     * dictionary selected.
     */
    private BookmarkHistoryActivity.DictionaryState bookmarkState = null;

	/**
	 * Static, set in onCreate; fileExists and TagImageGetter use it to reach the app's private
	 * files folder, so both need an instance to have been created first.
	 */
	private static Application application;

	/**
	 * The two genre condition buttons exist only when onCreate runs for type 346 in
	 * single-dictionary mode, and stay null otherwise. Each tag holds the Integer index of the
	 * chosen entry in its condition list.
	 */
	Button genreBButton;
	Button genreAButton;

	/**
	 * Genre selector for type 346, created with the condition buttons. Its Integer tag is the
	 * genre index: runSearch refuses the "◇◇◇" search while the tag is null or 0, loadEntries
	 * turns it into a table choice, and the condition dialogs read list genreId + 1.
	 */
	Button bunyaButton;

	/**
	 * Cancellation token for searches. startSearch replaces it with a new thread; runSearch,
	 * searchEntries, searchSymbolEntries and loadEntries compare their own thread id with it and
	 * stop when it changed. Setting it to null, as onDismiss and the empty-text watcher do,
	 * cancels the running search.
	 */
	private Thread searchThread = null;
	/**
	 * SearchResultHandler bound to the main looper. Message codes: 0 index results, 1 symbol
	 * results, 2 blank input (no results message), 3 nothing to show; every code dismisses the
	 * progress dialog.
	 */
	private Handler handler = null;
	/**
	 * Dictionary ids shown in the jump dialog, built in the same order as its items so item i maps
	 * to element i.
	 */
	ArrayList<String> jumpDictIds;
	/**
	 * Static genre lists for type 346, built once per process by loadSearchTypes. Element 0 is the
	 * list of genre HistoryEntry rows; element n (n from 1) holds two lists, the condition (1) and
	 * condition (2) entries for genre n - 1.
	 */
	static ArrayList<ArrayList> genreGroups;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Created lazily; shown for symbol searches and while an item is being opened. It is
	 * cancelable, and its dismissal calls onDismiss, which cancels the running search.
	 */
	ProgressDialog	progressDialog;

	/**
	 * One row of the result list, built by the search methods and filled in lazily while drawing.
	 * As a Comparator it orders rows by the plain String order of their titles, which is
	 * case-sensitive: "B" sorts before "a".
	 */
	public static class SearchEntry implements Comparator {
		/**
		 * May become a Spanned after formatting. An empty title makes getView build the text from
		 * the dictionary when the row is drawn, and the result is written back here so later draws
		 * reuse it.
		 */
		public CharSequence title = "";
		/**
		 * Second text of a row, such as a subword, a reading or, for type 10000, the file name
		 * passed to the PDF viewer.
		 */
		public CharSequence reading = "";
		/**
		 * Start address of the hit. Rows built from SQL results set it to block 0, offset 0, which
		 * getView uses to decide that the text must be read at endAddress instead.
		 */
		public LvedEngine.SDicAddress address;
		/**
		 * Address of the body that onItemClick opens; its parent address, when set with a block
		 * above 0, is passed on too.
		 */
		public LvedEngine.SDicAddress endAddress;
		/**
		 * buildSubtitle sets it to "ok" after splitting the title at "<br>", so the split runs
		 * once; resolveEntryText skips its type-322 conversion while it is non-empty.
		 */
		public String extra = "";
		/**
		 * Anchor inside the body, passed to BrowseActivity as LvBodyAnchor.
		 */
		public String anchor = null;
		/**
		 * Name of the dictionary the row came from; in group mode getView and onItemClick reselect
		 * this dictionary before using the row.
		 */
		public String dictName = "";
		/**
		 * Dictionary type code at the time of the search; 0 means unset, and getView then does not
		 * switch dictionaries for the row.
		 */
		public int dbType = 0;
		/**
		 * For history rows this holds a time text; updateAutoComplete removes its '-' characters
		 * and parses the rest as a number, so "12-34" compares as 1234.
		 */
		public String description = "";
		public int count = 0;

		@Override
		public int compare(Object arg0, Object arg1) {
			return ((SearchEntry) arg0).title.toString().compareTo(((SearchEntry) arg1).title.toString());
		}
	}

	/**
	 * One choice of a list: a search type, a special-search filter or a genre entry; key holds the
	 * value for that row.
	 * This is a non-static inner class, so each instance needs an enclosing activity.
	 */
	public class HistoryEntry {
		/**
		 * Text shown on a button, such as the search type or filter button.
		 */
		public String label;
		/**
		 * Text listed in the choice dialogs and used as the genre button text.
		 */
		public String description;
		/**
		 * Value stored when this entry is picked: a search type code, a filter value for
		 * extraCondition, or "" for genre entries.
		 */
		public String key;
	}

	/**
	 * Backing list of resultAdapter. The handler replaces its contents in place. While
	 * historyShown is true, row 0 is the delete-all header.
	 */
	ArrayList<SearchEntry> resultItems = new ArrayList<>();

	/**
	 * Dictionary name to hit count of the last searchEntries run; the jump dialog shows these
	 * counts. A dictionary skipped as unavailable gets no entry.
	 */
	HashMap<String, Integer> dictHitCounts = new HashMap<>();

	/**
	 * Rebuilt by refreshResultList so rows are inflated again with the layout for the current
	 * alignMode.
	 */
	ResultAdapter resultAdapter = null;
    private final Runnable focusRunnable = new ReloadRunnable(this);

	/**
	 * Static text of the last search that was started. runSearch skips a search whose text equals
	 * it, so clearing it to "" forces the same text to be searched again.
	 */
	static String lastSearchText;
	/**
	 * Static list of search types for the current dictionary, rebuilt by loadSearchTypes on every
	 * resume; its order is the order of the search-mode dialog items.
	 */
	static ArrayList<HistoryEntry> searchTypeList;

	/**
	 * Static filter choices from the library's special search list; kept unchanged when the
	 * library returns an empty list.
	 */
	static ArrayList<HistoryEntry> specialSearchFilters;

	/**
	 * Group dictionary ids saved in onPause while in group mode and consumed in onResume.
	 */
	public static String[] groupDictIds;

	/**
	 * Shows the debug buttons instead of the normal ones; nothing in this class sets it to true.
	 */
	private boolean debugMode = false;

	/**
	 * False from onCreate until the end of onResume; runSearch waits on it, up to 20 checks 250 ms
	 * apart.
	 */
	private boolean initDone = false;

	/**
	 * True while the handwriting panel is in the frame layout; any key press closes it.
	 */
	boolean handwritingShown = false;

	private boolean listUpdated = false;

	private boolean fromBookmark = false;

	int listPosition = 0;

	/**
	 * Parallel to the lookup string in normalizeText: the character at index i of that string is
	 * replaced by entry i. Two entries hold two letters, so mapping those characters makes the
	 * text one character longer.
	 */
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

    /**
     * Folder that TagImageGetter searches first. formatHtml overwrites it on every call that has
     * an image tag, so it follows the most recent text formatted.
     */
    static String imageDir = "";

    /**
     * These reflection fields are static and are overwritten by isTabAvailable, loadSearchTypes
     * and formatHtml; each use loads the class and method again, so they do not carry values
     * between calls.
     */
    private static Class<?> henkanClass = null;
    private static Method reflectMethod;
    private static Object henkanInstance;
    private static Object commonObj;

    /**
     * Static loader for the dictionary library classes; onCreate and getView refresh it after the
     * current dictionary changes.
     */
    private static ClassLoader classLoader = ClassLoaderHolder.getClassLoader();

    static int segmentIndex = 0;

    /**
     * Page number of the SQL searches; it is set to 0 before each query, so the offset argument is
     * 0 and at most 200000 rows are asked for.
     */
    private static int pageIndex = 0;

	// 検索条件
	public static String searchTypeCode = null;
	/**
	 * Static key of the chosen special-search filter. searchSymbolEntries adds it to the "▲" SQL,
	 * and the "■■" library query receives it.
	 */
	public static String extraCondition = null;

	/**
	 * Group name saved in onPause while in group mode; onResume restores the selection from it and
	 * clears it.
	 */
	public static String currentMode = "";
	/**
	 * Static; true while resultItems holds input history rather than results, which changes the
	 * row layout and the meaning of clicks.
	 */
	static boolean historyShown = false;
	/**
	 * When set, onRestart finishes this screen instead of restoring it; onResume clears it.
	 */
	public static boolean finishOnRestart = false;
	/**
	 * Set when leaving by the back key; it counts toward the exit flag on later back presses.
	 */
	public static boolean browserMode = false;
	/**
	 * Read from settings on each resume; when true every drawn row plays the list item animation.
	 */
	public static boolean animateItems = true;

	/**
	 * Read from settings in onCreate. Only when it is on does the "▲" type offer the left or
	 * centre alignment choice.
	 */
	private static boolean alignEnabled = false;

	/**
	 * Option row for type 346; its visibility follows updateButtonStates.
	 */
	private LinearLayout	kojien7OptionLayout;
	/**
	 * Option row for type 300; updateToolbarLayout shows it only in portrait.
	 */
	private LinearLayout	kojien6OptionLayout;
	/**
	 * Verb search toggle for types 314 and 326; hidden for other types.
	 */
	private ToggleButton	optionalSearchToggle;

	/**
	 * Alignment radio group, inflated the first time "▲" is chosen with alignEnabled; it is then
	 * added to and removed from segmentContainer as the type changes.
	 */
	private LinearLayout	segmentGroup;
	private LinearLayout	segmentContainer;
	private LinearLayout	headerLayout;
	private LinearLayout	contentLayout;

	/**
	 * Static map from type code to entry. loadSearchTypes adds to it but never removes, so codes
	 * from earlier dictionaries stay mapped.
	 */
	private static HashMap<String, HistoryEntry> searchTypeMap = new HashMap<>();
	/**
	 * Drawable that TagImageGetter returns when an image file is missing or cannot be read.
	 */
	static Drawable emptyDrawable = null;

	EditInput searchInput;

	private Button debugCreateButton;
	private Button debugConvertButton;

	private Button voiceInputButton;
	private ImageView textDeleteIcon;
    Button searchSettingButton;
	Button jitenButton;
    private Button extraButton;
    private Button menuButton;
    private Button helpButton;
    private Button infoButton;

    /**
     * Shows the hit count with countSuffix, the no-result message, or nothing.
     */
    TextView statusText;

    private Drawable itemDrawable;

    /** 直前の画面の向き */
    private int lastOrientation;
	/**
	 * The hit count of the dictionary being processed. It is reset to 0 only once before the loop,
	 * so a dictionary that runs no query starts from the previous dictionary's value.
	 */
	private int dictHitCount;
	/**
	 * Touch and scroll listeners put the keyboard away; a click opens the row or picks a history
	 * word.
	 */
	ListView resultList;

	/**
	 * Set by stripSuffix: 1 when a whole suffix was dropped without putting back an e, ie or y.
	 * searchEntries then retries with the other stripping variant.
	 */
	private static int wholeSuffixCut = 0;

	/**
	 * Result row layout for the "▲" search when alignEnabled is on: kpAlignLeft highlights the
	 * keyword, kpAlignCenter splits the title around it into three columns.
	 */
	public enum AlignMode {
		/** no action */
		kpNon,
		/** align to left side */
		kpAlignLeft,
		/** align to center */
		kpAlignCenter,
	}

	/**
	 * Static; reset to kpNon in onCreate and by updateSegmentButton when the type is not "▲".
	 */
	public static AlignMode alignMode = AlignMode.kpNon;

	/**
	 * Grouping of dictionary types made by classifyType.
	 */
	enum ResultStyle { none, type1, type2, type3 };

    /**
     * Grouping of library ids made by searchModeFor.
     */
    public enum SearchMode {
        none, type1, type2
    }
	static ResultStyle listType = ResultStyle.none;
	static SearchMode listMode = SearchMode.none;

    /**
     * Engine used for index searches; searchEntries replaces it with a fresh one when reading a
     * result fails.
     */
    private LvedEngine engine = LvedManager.getInstance().getEngine();
    private HandwritingPanel handwritingView = null;
    /**
     * Converts raw headword bytes into display text with markers for gaiji images.
     */
    private LvedConverterPreview converterPreview = new LvedConverterPreview();
    /**
     * Static flag for showing the subword line. onCreate sets it from the dictionary type, getView
     * changes it per row, and it is shared by every row drawn.
     */
    private static boolean subwordEnabled = false;

    /**
     * Base context kept for saveBitmap, which writes into the app's private files.
     */
    private static Context appContext = null;

    /**
     * Static image getter, created on the first formatHtml call that has images; it keeps the
     * resultStyle of that first call.
     */
    public static Html.ImageGetter imageGetter = null;
    /**
     * Static style options, created once in search mode 2; later calls keep the first base and
     * image paths.
     */
    private static HtmlStyle.HtmlStyleOptions htmlStyle = null;

    /**
     * countSuffix is appended after lastResultCount in the status text; noResultMessage replaces
     * it when the count is 0 or the input is blank.
     */
    static String countSuffix = "\u4ef6";
    static String noResultMessage = "\u691c\u7d22\u7d50\u679c\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f";
	
	Button filterButton;

    /**
     * Count shown in the status text. searchEntries sets it to the total of all dictionaries, or
     * to the filtered list size when it returns early; searchSymbolEntries sets it to its list
     * size.
     */
    int lastResultCount = 0;
	private Button clearHistoryButton;
	private Button customKeyButton;

	/**
	 * Same code as the "◇◇◇" literals elsewhere; together with type 346 it marks the genre search,
	 * which ignores the text.
	 */
	static final String strEBANA = "\u25C7\u25C7\u25C7"; // ◇◇◇

	private Button debugMeasureButton;
	private LinearLayout toolLayout;
	private Drawable buttonOnDrawable;
	/**
	 * True when this screen was started with a SuicideFlag extra; the back key then adds to the
	 * exit flag.
	 */
	private boolean suicideRestarted = false;

    /**
     * Draws resultItems as rows whose layout depends on historyShown, alignMode, the dictionary
     * type and the search type. Text is resolved and cached into each entry when first drawn, so
     * drawing also changes entries and may switch the global dictionary.
     */
    static class ResultAdapter extends ArrayAdapter<SearchEntry> {
        private LayoutInflater inflater;
        private SearchListActivity activity;
        /**
         * One buffer reused for every left-aligned row; it is emptied before each use.
         */
        private SpannableStringBuilder spannable = new SpannableStringBuilder();
        /**
         * Lower-cased keyword, so matching ignores case; it is set again each time the adapter is
         * rebuilt.
         */
        private String keyword = "";
        private ForegroundColorSpan highlightSpan;
        /**
         * Text before, at and after the keyword for the centred layout.
         */
        private String[] kwitParts = new String[3];

        /**
         * Start and length of the keyword in the text, or -1 and -1 when the keyword is empty; the
         * start is also -1 when the text does not contain it.
         */
        private int[] highlightRange = new int[2];

        /**
         * The context must be a SearchListActivity, because the adapter casts it and reads
         * resultItems through it.
         */
        public ResultAdapter(Context context, int textViewResourceId, List<SearchEntry> objects) {
            super(context, textViewResourceId, objects);
            SearchListActivity a = (SearchListActivity) context;
            inflater = a.getLayoutInflater();
            activity = a;
            highlightSpan = new ForegroundColorSpan(Color.RED);
        }

        /**
         * Finds the first match in the lower-cased text. For "Apple Pie" and keyword "pie" the
         * range is start 6, length 3; getView adds the red span only when both values are above
         * -1.
         */
        private void computeHighlight(CharSequence text) {
            String str = text.toString().toLowerCase();
            int len = keyword.length();
            if (len > 0) {
                int offset = str.indexOf(keyword);
                highlightRange[0] = offset;
                highlightRange[1] = len;
            } else {
                highlightRange[0] = -1;
                highlightRange[1] = -1;
            }
        }

        /**
         * The match position comes from the lowercased text, but the three parts are cut from the
         * original text, so the original case is kept. For example, "Apple Pie" with keyword "pie"
         * gives "Apple ", "Pie" and "". A text without the keyword goes whole into the third part.
     * With an empty keyword the parts are left untouched.
         */
        private void splitAroundKeyword(CharSequence text, int width) {
            String str = text.toString().toLowerCase();
            int len = keyword.length();
            if (len > 0) {
                int offset = str.indexOf(keyword);
                if (offset < 0) {
                    offset = 0;
                    len = 0;
                }
                String prev;
                if (offset == 0) {
                    prev = "";
                } else {
                    prev = text.toString().substring(0, offset);
                }
                kwitParts[0] = prev;
                kwitParts[1] = text.toString().substring(offset, offset + len);
                kwitParts[2] = text.toString().substring(offset + len, str.length());
            }
        }

        /**
         * Stored lower-cased, because both matching methods search in the lower-cased text.
         */
        public void setKeyword(String s) {
            keyword = s.toLowerCase();
        }

        /**
         * Counts activity.resultItems directly; it is the same list the adapter was built on, so
         * both stay in step.
         */
        @Override
        public int getCount() {
            int count = activity.resultItems.size();
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemHolder holder;
            // Type of the dictionary that is current now; in group mode it is refreshed below when
            // the row comes from another dictionary.
            int dictType = DictionaryManager.getInstance().getDictType();

            // A recycled view keeps the layout chosen when it was inflated. refreshResultList
            // rebuilds the adapter after the alignment or history state changes, so old rows are
            // not reused with the wrong layout.
            if (convertView == null) {
                // The three-column layout is used only for result rows in centre alignment; its
                // holder has no subwordView, while the other layout has no headword2View or
                // headword3View.
                if (historyShown == false && alignMode == AlignMode.kpAlignCenter) {
                    view =  inflater.inflate(jp.co.dallelor.dic.lvedbrsr.R.layout.search_list_item_kwit, null);

                    holder = new ItemHolder();
                    holder.headwordView = (LvCustomTextView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.TextHeadword);
                    holder.headword2View = (TextView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.TextHeadword2);
                    holder.headword3View = (LvCustomTextView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.TextHeadword3);
                    holder.iconView = (ImageView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.search_result_ico);
                    holder.timeView = (TextView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.resule_time);
                    holder.headwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                    holder.timeLayout = (LinearLayout) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.resule_time_liner);
                } else {
                    view =  inflater.inflate(jp.co.dallelor.dic.lvedbrsr.R.layout.search_list_item, null);

                    holder = new ItemHolder();
                    holder.headwordView = (LvCustomTextView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.TextHeadword);
                    holder.iconView = (ImageView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.search_result_ico);
                    holder.timeView = (TextView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.resule_time);
                    holder.headwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                    holder.timeLayout = (LinearLayout) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.resule_time_liner);
                    holder.subwordView = (TextView) view.findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.TextSubword);
                }
                view.setTag(holder);
                holder.headwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }
            // The row's entry from resultItems; the code below may overwrite its title, reading
            // and extra.
            SearchEntry entry = getItem(position);
            try {
                // In group mode, drawing a row switches the global current dictionary to the
                // entry's own dictionary when its db type differs. dictType is then refreshed,
                // so the checks below test the entry's dictionary and not the one active before.
                if (DictionaryManager.getInstance().isMultiSearch()) {
                    if (historyShown == false && entry.dbType > 0) {
                        if (entry.dbType != dictType) {
                            DictionaryManager.getInstance().selectDict(entry.dictName);
                            dictType = DictionaryManager.getInstance().getDictType();
                            classLoader = ClassLoaderHolder.getClassLoader();
                        }
                    }
                    // subwordEnabled is static and shared by every row. It is only reassigned
                    // here in group mode, so outside group mode a row can inherit the value left
                    // by the previous row.
                    switch (entry.dbType) {
                        case 74:
                        case 322:
                        case 327:
                        case 78:
                        case 334:
                        case 711:
                        case 713:
                        case 714:
                            subwordEnabled = true;
                            break;

                        default:
                            subwordEnabled = false;
                            break;
                    }
                }
                // Hidden first; only history rows after the header show the time text.
                holder.timeLayout.setVisibility(View.GONE);
                // History rows: row 0 is the delete-all header, so the saved time text is shown
                // only from row 1.
                if (historyShown == true) {
                    if (position > 0) {
                        holder.timeLayout.setVisibility(View.VISIBLE);
                        holder.timeView.setText(entry.description);
                    }
                    holder.headwordView.setText(entry.title);
                    holder.headwordView.setTypeface(null);
                    holder.iconView.setImageDrawable(null);
                    holder.subwordView.setVisibility(View.GONE);
                    holder.headwordView.setLeftTextViewKWIT(false);
                    holder.headwordView.setRightTextViewKWIT(false);
                } else {
                    // Set when the row's title and reading are converted from the end address; it
                    // also stops the plain title setter further down.
                    boolean supressReading = false;
                    // Text is resolved here for the plain layout, and for the centred layout only
                    // when the title is still empty; left-aligned rows use the title as the search
                    // left it.
                    if ((alignMode != AlignMode.kpAlignLeft)
                            && ((alignMode != AlignMode.kpAlignCenter) || (entry.title == null) || (entry.title.length() <= 0))) {
                        // Start block 0 with an end block above 0 marks rows built from SQL or
                        // database results, whose text lives at the end address; other rows are
                        // index hits whose text comes from buildResultText.
                        if ((entry.address.m_nBlock == 0) &&
                                (entry.endAddress.m_nBlock > 0)) {
                            // For these two type codes the title and reading came from the query,
                            // so they are drawn converted from the end address with the subword
                            // line shown.
                            if ((entry.title.length() > 0) &&
                                    (searchTypeCode.equals("★★★★") ||
                                            searchTypeCode.equals("☆☆☆☆"))) {
                                subwordEnabled = true;
                                supressReading = true;
                            } else if (!searchTypeCode.equals("●")) {
                                // Types 301 and 332 resolve text only when the search left the
                                // title empty, because searchSymbolEntries already converts their
                                // titles.
                                if ((dictType == 301) ||
                                        (dictType == 332)) {
                                    if (entry.title.length() <= 0) {
                                        activity.resolveEntryText(entry);
                                    }
                                } else if ((dictType == 351) ||
                                        (dictType == 751) || (dictType == 752) || (dictType == 793)) {
                                    subwordEnabled = entry.reading.length() > 0;
                                } else {
                                    // Other types rebuild the title from the headword at the end
                                    // address, each time the row is drawn.
                                    activity.resolveEntryText(entry);
                                }
                            }
                        } else {
                            // Index hits build their title once; storing it in the entry means
                            // scrolling back does not read the headword again.
                            if (entry.title.length() == 0) {
                                entry.title = activity.buildResultText(entry.address, entry.endAddress);
                            }
                        }
                    }
                    // The subword line is shown for type 348 with "■■", or when subwordEnabled is
                    // on in the plain layout with any other code.
                    if (((dictType == 348) &&
                            (searchTypeCode.equals("■■"))) ||
                            (subwordEnabled && (alignMode == AlignMode.kpNon) &&
                                    (searchTypeCode.equals("■■") == false))) {
                        holder.subwordView.setVisibility(View.VISIBLE);
                        holder.subwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                        // These types give the subword line weight 1 and 20 dip text; every other
                        // type gets weight 2 and 10 dip text.
                        if ((dictType == 322) || (dictType == 326) ||
                                (dictType == 334) || (dictType == 712) || (dictType == 711) ||
                                (dictType == 713) || (dictType == 714) || (dictType == 348) || (dictType == 351) || (dictType == 751)) {
                            ((LinearLayout.LayoutParams) holder.subwordView.getLayoutParams()).weight = 1;
                            int subwordFontSizeHc = 20;
                            holder.subwordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subwordFontSizeHc);
                        } else {
                            ((LinearLayout.LayoutParams) holder.subwordView.getLayoutParams()).weight = 2;
                            holder.subwordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        }
                        // With the reading suppressed, the title and the reading are converted
                        // from the end address position. subwordEnabled is reset afterwards so
                        // the next row does not inherit it.
                        if (supressReading) {
                            holder.headwordView.setLeftTextViewKWIT(false);
                            if (dictType == 347) {
                                holder.headwordView.setText(Html.fromHtml(entry.title.toString()));
                                holder.subwordView.setText(Html.fromHtml(entry.reading.toString()));
                            } else {
                                holder.headwordView.setText(formatHtml(
                                        LvedConverterPreview.convertJISString(
                                                entry.endAddress.m_nBlock,
                                                entry.endAddress.m_nOffset,
                                                entry.title.toString()), entry.dictName, 0));
                                holder.subwordView.setText(
                                        LvedConverterPreview.convertJISString(entry.endAddress.m_nBlock,
                                                entry.endAddress.m_nOffset,
                                                entry.reading.toString()));
                            }
                            subwordEnabled = false;
                        } else {
                            holder.subwordView.setText(buildSubtitle(entry));
                        }
                        // Type 348 sets the formatted title here and sets supressReading, so the
                        // plain title setter below does not run again.
                        if (dictType == 348) {
                            holder.headwordView.setText(formatHtml(entry.title.toString(), entry.dictName, 0));
                            supressReading = true;
                        }
                    } else {
                        if (holder.subwordView != null) {
                            holder.subwordView.setVisibility(View.GONE);
                        }
                    }
                    // Left alignment: the formatted title is copied into the reused buffer and the
                    // first keyword match is coloured red.
                    if (alignMode == AlignMode.kpAlignLeft) {
                        holder.headwordView.setLeftTextViewKWIT(false);
                        CharSequence res = formatHtml(entry.title.toString(), entry.dictName, 0);
                        if (spannable.toString().length() > 0) {
                            spannable.delete(0, spannable.toString().length());
                        }
                        spannable.append(res);
                        computeHighlight(res);
                        if ((highlightRange[0] > -1) && (highlightRange[1] > -1)) {
                            spannable.setSpan(highlightSpan, highlightRange[0], highlightRange[0] + highlightRange[1],
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.headwordView.setText(spannable);
                    } else if (alignMode == AlignMode.kpAlignCenter) {
                        holder.headwordView.setLeftTextViewKWIT(true);
                        holder.headword3View.setRightTextViewKWIT(true);
                        int firstColumnWidth = parent.getWidth() / 3;
                        ((LinearLayout.LayoutParams) holder.headwordView.getLayoutParams()).width = firstColumnWidth;
                        splitAroundKeyword(formatHtml(entry.title.toString(), entry.dictName, 0), firstColumnWidth);
                        holder.headwordView.setText(kwitParts[0]);
                        holder.headword2View.setText(kwitParts[1]);
                        holder.headword3View.setText(kwitParts[2]);
                        holder.headword2View.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                        holder.headword3View.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                    } else {
                        // Plain layout: the formatted title, unless a branch above already set the
                        // text.
                        if (supressReading == false) {
                            holder.headwordView.setLeftTextViewKWIT(false);
                            holder.headwordView.setText(formatHtml(entry.title.toString(), entry.dictName, 0));
                        }
                    }

                    // Type 347 picks its typefaces from the data id of the end address: below the
                    // limit in the code the headword uses typeface 1 and the reading typeface 0,
                    // otherwise the two are swapped.
                    if (dictType == 347) {
                        if (LvedManager.addrToDataId(
                                entry.endAddress.m_nBlock,
                                entry.endAddress.m_nOffset) < 1217050) {
                            holder.headwordView.setTypeface(DictionaryManager.getInstance().getTypeface(1));
                            if (supressReading) {
                                holder.subwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                            }
                        } else {
                            holder.headwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                            if (supressReading) {
                                holder.subwordView.setTypeface(DictionaryManager.getInstance().getTypeface(1));
                            }
                        }
                    } else {
                        holder.headwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                    }
                    // The icon comes from the dictionary of the row, so group results show where
                    // each hit came from.
                    holder.iconView.setImageDrawable(DictionaryManager.getInstance().getListIcon(entry.dictName));
                }
            } catch (Exception e) {
                // Any failure is logged and the partly filled row is still returned.
                AppLog.error(e);
            }
            // When the animation setting is on, every returned row, recycled ones included, plays
            // a 700 ms animation.
            if (animateItems) {
                Animation animation = AnimationUtils.loadAnimation(activity, jp.co.dallelor.dic.lvedbrsr.R.anim.searchlist_item_animation);
                animation.setDuration(700);
                view.startAnimation(animation);
            }
            return view;
        }

        private static class ItemHolder {
            public LvCustomTextView headwordView;
            public TextView headword2View;
            public LvCustomTextView headword3View;
            public TextView subwordView;
            public TextView timeView;
            public ImageView iconView;
            public LinearLayout timeLayout;
        }
    }

    /**
     * Starts a search when the text really changes, and shows the history when the text becomes
     * empty. lastText is captured before each change, so setting the same text again does not
     * search.
     */
    public class SearchTextWatcher implements TextWatcher {
        String lastText = "";

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text: results are cleared, the history is shown, and setting searchThread to
            // null cancels any running search.
            if (StringUtil.isEmpty(s.toString())) {
                clearSearchText();
                updateAutoComplete();
                statusText.setText("");
                voiceInputButton.setBackgroundResource(android.R.drawable.ic_btn_speak_now);
                searchThread = null;
                resultList.setSelection(0);
                if (DictionaryManager.getInstance().isMultiSearch()) {
                    dictHitCounts.clear();
                }
            } else {
                // Symbol search types do not search on each keystroke; the Enter key, the voice
                // button or a history click starts them.
                if (isSymbolSearch() == false) {
                    if (lastText.equals(searchInput.getText().toString()) == false) {
                        startSearch();
                    }
                }
                voiceInputButton.setBackgroundResource(android.R.drawable.ic_menu_search);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Shows the alignment radio group only for "▲" in single-dictionary mode with alignEnabled,
     * and keeps alignMode in line with the checked button; otherwise it removes the group and
     * resets alignMode to kpNon. It ends by refreshing the filter button for the current type.
     */
    final void updateSegmentButton() {
		if (alignEnabled && !DictionaryManager.getInstance().isMultiSearch()) {
            if (searchTypeCode.equals("▲")) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppInfo.getOptionButtonSize(), AppInfo.getOptionButtonSize());
                params.gravity = Gravity.LEFT;
                if (segmentGroup == null) {
					// The first inflation also sets left alignment and attaches the listener that
					// rebuilds the list when the choice changes.
					segmentGroup = (LinearLayout) getLayoutInflater().inflate(R.layout.search_list_segmentbutton, null);
					alignMode = AlignMode.kpAlignLeft;
					((RadioGroup) segmentGroup.findViewById(R.id.kwitradio)).setOnCheckedChangeListener(new SegmentCheckListener(this));
				}
                if (segmentGroup.getParent() == null) {
                    segmentContainer.addView(segmentGroup, params);
                }
				// The radio group is expected to be the first child of the inflated layout.
				RadioGroup rg = (RadioGroup) segmentGroup.getChildAt(0);
				if (rg.getCheckedRadioButtonId() == R.id.rb_left) {
					alignMode = AlignMode.kpAlignLeft;
				} else {
					alignMode = AlignMode.kpAlignCenter;
				}
                segmentContainer.setVisibility(View.VISIBLE);
            } else {
                if (segmentGroup != null && segmentGroup.getParent() != null) {
                    alignMode = AlignMode.kpNon;
                    segmentContainer.removeView(segmentGroup);
                }
                segmentContainer.setVisibility(View.GONE);
            }
		} else {
			segmentContainer.setVisibility(View.GONE);
		}
		loadSpecialSearches(false, searchTypeCode);
	}


    /**
     * Tells searchEntries whether the current type is offered by the dictionary now selected. The
     * library returns triples of key, label and description, so the keys sit at indexes 0, 3, 6
     * and so on; for the code "■" and a list whose second triple has key "■", the match is at
     * index 3. Any failure returns false and that dictionary is skipped.
     */
    private boolean isTabAvailable() {
		// 特殊モード以外の場合は無条件にtrue
		if (!DictionaryManager.getInstance().isMultiSearch()) {
			return true;
		}

		try {
			if (classLoader == null) {
				classLoader = ClassLoaderHolder.getClassLoader();
			}
			henkanClass = classLoader.loadClass("library.main.Henkan");
			reflectMethod = henkanClass.getMethod("getSuchMode");
			commonObj = henkanClass.newInstance();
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

	/**
	 * Hiding the keyboard first means the toggle that follows shows it.
	 */
	private void focusSearchInput() {
		if (searchInput == null) {
			return;
		}

		searchInput.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		inputMethodManager.toggleSoftInput(0, 0);
	}

	/**
	 * Removes the old adapter first so no view recycled from the previous layout is reused, then
	 * builds a new one over the same resultItems. updateSegmentButton may change alignMode before
	 * rows are drawn; the rows are drawn in a later layout pass, so the keyword set last still
	 * reaches them.
	 */
	final void refreshResultList() {
		if (handwritingShown) hideSoftKeyBord();
		resultList.setAdapter(null);
		resultAdapter = new ResultAdapter(this, 0, resultItems);
		resultList.setAdapter(resultAdapter);
		updateSegmentButton();
		resultAdapter.setKeyword(searchInput.getText().toString());
	}

	/**
	 * Applies the current type to the option controls of single-dictionary mode; group mode leaves
	 * them unchanged.
	 */
	final void updateButtonStates() {
		if (!DictionaryManager.getInstance().isMultiSearch()) {
			// Codes 314 and 326 enable the toggle only for "□", where its checked state decides
			// verbSearchEnabled. "○" forces verbSearchEnabled on, and every other type forces it
			// off.
			if (DictionaryManager.getInstance().getDictType() == 314 ||
					DictionaryManager.getInstance().getDictType() == 326) {
				if (searchTypeCode.equals("□")) {
					optionalSearchToggle.setTextColor(Color.WHITE);
					optionalSearchToggle.setClickable(true);
					verbSearchEnabled = optionalSearchToggle.isChecked();
				} else if (searchTypeCode.equals("○")) {
					optionalSearchToggle.setTextColor(Color.GRAY);
					optionalSearchToggle.setClickable(false);
					verbSearchEnabled = true;
				} else {
					optionalSearchToggle.setTextColor(Color.GRAY);
					optionalSearchToggle.setClickable(false);
					verbSearchEnabled = false;
				}
			} else if (DictionaryManager.getInstance().getDictType() == 346) {
				// Code 346 with "◇◇◇" dims the content and disables the voice input button and the
				// delete icon. Any other type restores them. Other dictionary codes leave these views
				// untouched.
				if (searchTypeCode.equals("◇◇◇")) {
					if (kojien7OptionLayout != null) {
						kojien7OptionLayout.setVisibility(View.VISIBLE);
					}
					contentLayout.setAlpha(0.5f);
					voiceInputButton.setClickable(false);
					textDeleteIcon.setClickable(false);
				} else {
					if (kojien7OptionLayout != null) {
						kojien7OptionLayout.setVisibility(View.GONE);
					}
					contentLayout.setAlpha(1.0f);
					voiceInputButton.setClickable(true);
					textDeleteIcon.setClickable(true);
				}
			}
		}
	}

	/**
	 * Queries the current dictionary's data provider, after pointing the intent data at that
	 * dictionary's URI. The filter letter comes from the type code; codes not listed pass null.
	 * Group mode and any failure return null, so callers must check for a null cursor.
	 */
	private Cursor queryCursor(String searchWord, String[] columns) {
		if (DictionaryManager.getInstance().isMultiSearch()) {
			return null;
		}

		Cursor cursor = null;
		try {
			Log.d("SearchListActivity", "DlContentProvider **CREATE 3**" + searchWord);
			getIntent().setData(AppPackageManager.getInstance().getDataUri(DictionaryManager.getInstance().getDictName()));
				String filter = null;
				// Code to filter: "△△" E, "△▲" J, "△△△" A; "▲" uses P, or PKL or PKC by alignment
				// when alignEnabled is on.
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

	/**
	 * Turns dictionary text into displayable text. An empty path returns the text unchanged.
	 * Search mode 2 parses HTML with the shared style options, picking the style mode by
	 * resultStyle (3 gives 10, 2 gives 17, any other 19). Other modes first pass the text through
	 * the library's changeString, then choose parsing by the configuration value and by whether
	 * the text has image tags, other tags or character references. Text with images is parsed with
	 * TagImageGetter after imageDir is set.
	 */
	public static CharSequence formatHtml(String text, String path, int resultStyle) {
		CharSequence resultText = text;
		if (StringUtil.isEmpty(path)) {
			return text;
		}

		String dictionaryPath = "";
		int dictionaryCode = DictionaryManager.getInstance().getDictType();

			if (DictionaryManager.getInstance().getSearchMode() == 2) {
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

				if (AppInfo.getSdkVersion() >= 24) {
					resultText = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, htmlStyle, null);
				} else {
					resultText = Html.fromHtml(text, htmlStyle, null);
				}
				return resultText;
			} else {
				try {
					classLoader = ClassLoaderHolder.getClassLoader();
					Class<?> commonCallClass = classLoader.loadClass("library.main.commonCall");
					Method reflectMethod = commonCallClass.getMethod("changeString", String.class, int.class);
					Object commonObj = commonCallClass.newInstance();
					// The changeString mode depends on the type: 100 for 302, 200 for 3003, 5 for
					// every other type.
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
			// Type 1000 with configuration "2" has the library insert its HTML tags before
			// parsing.
			if (dictionaryCode == 1000 && text.length() > 1
					&& LvCommonPropertie.getApuriConf(AppInfo.getPackageName()).equals("2")) {
				henkanClass = classLoader.loadClass("library.main.Henkan");
				reflectMethod = henkanClass.getMethod("htmlTagUmekomi", String.class);
				henkanInstance = henkanClass.newInstance();
				text = (String) reflectMethod.invoke(henkanInstance, text);
				resultText = text;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without images: configuration "1" has the library wrap the part after the marker pair in
		// the code in small tags and parses at once; otherwise the text is parsed only when it
		// holds one of the listed tags or resultStyle is 2.
		if (text.indexOf("<img") == -1) {
			try {
				if (text.length() > 1 && LvCommonPropertie.getApuriConf(AppInfo.getPackageName()).equals("1")) {
					henkanClass = classLoader.loadClass("library.main.Henkan");
					reflectMethod = henkanClass.getMethod("htmlTagUmekomi", String.class, String.class, String.class, String.class);
					henkanInstance = henkanClass.newInstance();
					text = (String) reflectMethod.invoke(henkanInstance, text, "】（", "<small>", "</small>");
					resultText = text;

					return Html.fromHtml(text);
				} else {
					text = wrapSuperSubscript(text);
					resultText = text;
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

			// Text with no tags stays plain unless it holds a hexadecimal character reference,
			// which only HTML parsing turns into a character.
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
				dictionaryPath = DictionaryManager.getInstance().getDictionaryPath(true);
				imageDir = dictionaryPath;
			} else {
				// The static imageDir is overwritten on every call that has images, and it is
				// shared by all instances. Dictionary code 10000 points it at the thumbnail
				// folder.
				imageDir = PathManager.getInstance().getPath(PathManager.PathType.CURRENT, path, true);
				if (dictionaryCode == 10000) {
					imageDir = imageDir + "Media/thumb/";
				}
			}

			// Types 301 and 332 shrink superscripts and subscripts before image parsing too.
			if (dictionaryCode == 301 ||
					dictionaryCode == 332) {
				text = wrapSuperSubscript(text);
			}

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

    /**
     * Builds an index hit's title from its headword bytes. The headword is read at the start
     * address, except in the cases below that prefer the end address. The bytes are converted to
     * text, gaiji markers become image tags, and some types get extra tag replacements or a
     * leading gaiji image chosen by address range. A null headword returns null.
     */
    private CharSequence buildResultText(LvedEngine.SDicAddress address, LvedEngine.SDicAddress endAddress) {
		int dictionaryCode = DictionaryManager.getInstance().getDictType();
		String dictionaryName = DictionaryManager.getInstance().getDictName();

		byte[] headword;
		// For BRITANNICA, when the search setting button shows the "▲▲▲" search label, the
		// headword is read at the end address instead of the start address.
		if (!DictionaryManager.getInstance().isMultiSearch() && dictionaryName.startsWith("BRITANNICA")
				&& searchSettingButton.getText().equals(searchTypeMap.get("▲▲▲").label)) {
			headword = engine.getHeadword(endAddress.m_nBlock, endAddress.m_nOffset);
		} else {
			headword = engine.getHeadword(address.m_nBlock, address.m_nOffset);
		}

		// 終了アドレス側の見出しを優先し、条件に合わない場合は開始アドレス側の見出しに戻す
		if (dictionaryCode == 92 && endAddress.m_nBlock < 15553
				&& !searchTypeCode.equals("▽0▼0") && !searchTypeCode.equals("▽1▼0")) {
			headword = engine.getHeadword(endAddress.m_nBlock, endAddress.m_nOffset);
			// The end-address headword is kept only when its bytes pass the checks written here; a
			// null headword or a failed check falls back to the start address.
			if (headword == null || headword[3] != 31 || headword[4] != 4
					|| (headword[5] == 35 && 49 <= headword[6] && headword[6] <= 57)
					|| (headword[7] == 31 && (headword[8] & 0xFF) == 225)) {
				headword = engine.getHeadword(address.m_nBlock, address.m_nOffset);
			}
		}

		String converRet = null;
		if (headword != null) {
			// Type 92 converts relative to the end address, other types relative to the start
			// address.
			if (dictionaryCode == 92) {
				converRet = converterPreview.convert(headword, engine, endAddress.m_nBlock, endAddress.m_nOffset);
			} else {
				converRet = converterPreview.convert(headword, engine, address.m_nBlock, address.m_nOffset);
			}
			if (converRet.indexOf("LVGAIJILIST") > 0) {
				int mSPos = 0;
				int gaijiNameStart = 0;
				int gaijiNameEnd = 0;
				StringBuffer outBuf = new StringBuffer(converRet);
				String gaijiImagePath = "";
				ArrayList<String> gaijiMediaList = new ArrayList<>();
				// Each marker is "$$LVGAIJILIST:" (14 characters), a 13-character file name and a
				// tail. For "$$LVGAIJILIST:gaijia133.bmp:08:16$$" the prefix becomes `<img src ="`
				// (11 characters), so position +24 is the end of the name. The three deletes
				// remove the two colons and the "$$", and `">` closes the tag, giving `<img src
				// ="gaijia133.bmp0816">`.
				while (outBuf.indexOf("LVGAIJILIST") > 0) {
					mSPos = outBuf.indexOf("$$LVGAIJILIST:");
					gaijiNameStart = mSPos + 14;
					gaijiNameEnd = gaijiNameStart + 13;
					String gaijiName = outBuf.substring(gaijiNameStart, gaijiNameEnd);
					gaijiImagePath = DictionaryManager.getInstance().getMediaPath(true) + gaijiName;
					Bitmap gaijiBitmap = null;
					// When no file of this name is in the app's files, the image is decoded from
					// the media folder and saved there, where TagImageGetter looks for it.
					if (!fileExists(gaijiImagePath)) {
						gaijiBitmap = BitmapFactory.decodeFile(gaijiImagePath);
						saveBitmap(gaijiName, gaijiBitmap);
					}
					outBuf.delete(mSPos, gaijiNameStart);
					outBuf.insert(mSPos, "<img src =\"");
					mSPos = 24 + mSPos;
					outBuf.delete(mSPos, mSPos + 1);
					outBuf.delete(mSPos + 2, mSPos + 3);
					outBuf.delete(mSPos + 4, mSPos + 6);
					outBuf.insert(mSPos + 4, "\">");
					gaijiMediaList.add(gaijiImagePath);
				}
				int gaijiSize = gaijiMediaList.size();

				// The media files listed while rewriting are deleted; the copies saved in the
				// app's files stay.
				for (int i = gaijiSize; i > 0; i--) {
					File filegaiji = new File(gaijiMediaList.get(i - 1));
					if (filegaiji.exists()) {
						filegaiji.delete();
					}
				}

				converRet = outBuf.toString();
				// "bmp1616" suffixes from the marker tail become "bmp"; types 301 and 332 also
				// turn "bmp0816" into "bmp", so the example above ends as gaijia133.bmp.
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

				// For dictionary names with this prefix, paired full-width marker words become sub
				// or sup tags, and a third pair is removed; a single marker without its partner is
				// left alone.
				if (dictionaryName.startsWith("BRITANNICA")) {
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
					// Same address ranges as replaceGaiji, written in hexadecimal (0xE0 is 224,
					// 0x6BC is 1724). A block and offset pair is compared as a pair: block 6660 at
					// any offset lies in the first range, and block 6651 is inside only from
					// offset 224.
					if (dictionaryCode == 301) {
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
	
	/**
	 * Strips an English inflection for the case retry in searchEntries. Variant 0 drops whole
	 * suffixes and sets wholeSuffixCut, while variant 1 keeps or restores an e instead. Examples:
	 * "carried" gives "carry", "played" gives "play", "stopped" gives "stop", and "walked" gives
	 * "walk" (variant 0) or "walke" (variant 1). "dying" gives "die" (variant 0 only),
	 * "picnicking" gives "picnic", "cities" gives "city", "boxes" gives "box" (variant 0) and
	 * "cats" gives "cat". When nothing matches the result is "".
	 */
	private String stripSuffix(String str, int type) {
		int len = str.length();
		String str1;
		
		// Reset on each call, so the value seen afterwards belongs to the last call.
		wholeSuffixCut = 0;
		
		// ied -> y
		if (len >= 4 && str.endsWith("ied")) {
			str1 = str.substring(len - 4, len - 3);
			// "ied" after a consonant becomes "y"; after a vowel this rule gives "".
			str1 = !str1.equals("a") && !str1.equals("i") && !str1.equals("u") && !str1.equals("e") && !str1.equals("o")? str.substring(0, len - 3) + "y" : "";
		}
		// vowel + yed -> y
		else if (len >= 4 && str.endsWith("yed")) {
			str1 = str.substring(len - 4, len - 3);
			// "yed" after a vowel drops just "ed"; "played" gives "play".
			str1 = str1.equals("a") || str1.equals("i") || str1.equals("u") || str1.equals("e") || str1.equals("o")? str.substring(0, len - 2) : "";
		}
		// doubled consonant + ed
		else if (len >= 5 && str.charAt(len - 4) == str.charAt(len - 3) && str.endsWith("ed")) {
			str1 = str.substring(len - 5, len - 4);
			str1 = !str1.equals("a") && !str1.equals("i") && !str1.equals("u") && !str1.equals("e") && !str1.equals("o")? "" : str.substring(0, len - 3);
		}
		// rred -> r
		else if (len >= 5 && str.endsWith("rred")) {
			str1 = str.substring(len - 5, len - 4);
			str1 = str1.equals("a") || str1.equals("i") || str1.equals("u") || str1.equals("e") || str1.equals("o")? str.substring(0, len - 3) : "";
		}
		// cked -> c
		else if (len >= 4 && str.endsWith("ked"))
		{
			str1 = str.substring(len - 4, len - 3);
			// "cked" drops "ked", keeping the c.
			str1 = !str1.equals("c")? "" : str.substring(0, len - 3);
		} else {
			str1 = "";
		}

		// ed -> '' (exact search) or e
		if (str1 == "" && str.endsWith("ed")) {
			if (type == 0) {
				str1 = str.substring(0, len - 2);
				wholeSuffixCut = 1;
			} else {
				str1 = str.substring(0, len - 1);
			}
		}

		if (str1 != "") {
			return str1;
		}
		
		// ying -> ie
		if (type == 0 && len >= 5 && str.endsWith("ying"))
		{
			str1 = str.substring(0, len - 4) + "ie";
			wholeSuffixCut = 1;
		}
		else {
			// doubled consonant + ing
			if (len >= 6 && str.charAt(len - 5) == str.charAt(len - 4) && str.endsWith("ing")) {
				str1 = str.substring(len - 6, len - 5);
				str1 = !str1.equals("a") && !str1.equals("i") && !str1.equals("u") && !str1.equals("e") && !str1.equals("o")? "" : str.substring(0, len - 3);
			} 
			// cking -> c
			else if (len >= 5 && str.endsWith("king")) {
				str1 = str.substring(len - 5, len - 4);
				str1 = !str1.equals("c")? "" : str.substring(0, len - 4);
			}
		}

		// ing -> '' (exact search) or e
		if (str1 == "" && str.endsWith("ing")) {
			if (type == 0) {
				str1 = str.substring(0, len - 3);
				wholeSuffixCut = 1;
			} else {
				str1 = str.substring(0, len - 3) + "e";
			}
		}

		if (str1 != "") {
			return str1;
		}
		
		// consonant + ies -> y
		if (len >= 4 && str.endsWith("ies"))
		{
			str1 = str.substring(len - 4, len - 3);
			str1 = !str1.equals("a") && !str1.equals("i") && !str1.equals("u") && !str1.equals("e") && !str1.equals("o")? str.substring(0, len - 3) + "y" : "";
		}
		// es -> '' (exact search only)
		if (type == 0 && len >= 3 && str1 == "" && str.endsWith("es"))
		{
			String str2 = str.substring(len - 3, len - 2);

			if (str2.equals("s") || str2.equals("x") || str2.equals("z")) {
				str1 = str.substring(0, len - 2);
				wholeSuffixCut = 1;
			} else if (len >= 4 && str2.equals("h")) {
				str2 = str.substring(len - 4, len - 3);
				if (str2.equals("c") || str2.equals("s")) {
					str1 = str.substring(0, len - 2);
					wholeSuffixCut = 1;
				}
			} else if (len >= 4 && str2.equals("o")) {
				str2 = str.substring(len - 4, len - 3);
				if (!str2.equals("a") && !str2.equals("i") && !str2.equals("u") && !str2.equals("e") && !str2.equals("o")) {
					str1 = str.substring(0, len - 2);
					wholeSuffixCut = 1;
				}
			}
		}
		// Last rule: a final s is dropped, so "cats" gives "cat".
		if (str1 == "" && str.endsWith("s")) {
			str1 = str.substring(0, len - 1);
		}
		
		return str1;
	}
	
	/**
	 * Prefixes a gaiji image tag for types 301 and 332 when the block (rank) and offset (page)
	 * fall inside one of the fixed ranges. The ranges are compared as pairs and match those in
	 * buildResultText; other types return the text unchanged.
	 */
	public static String replaceGaiji(String str1, int rank, int page) {
		if (DictionaryManager.getInstance().getDictType() == 301) {
			if ((rank > 6651 || rank == 6651 && page >= 224) &&
				(rank < 6687 || rank == 6687 && page <= 1724)) {
				str1 = "<img src =\"gaijiB93C.bmp\">" + str1;
			} else if ((rank > 6688 || rank == 6688 && page >= 262) && (rank < 6712 || rank == 6712 && page <= 774)) {
				str1 = "<img src =\"gaijiB93D.bmp\">" + str1;
			} else if ((rank > 6712 || rank == 6712 && page >= 1728) && 
					   (rank < 6764 || rank == 6764 && page <= 356)) {
				str1 = "<img src =\"gaijiB93E.bmp\">" + str1;
			}
		} else if (DictionaryManager.getInstance().getDictType() == 332) {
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
	
	/**
	 * Prepares a search key. It drops middle dots and hyphens, and also three combining marks
	 * unless wildcard is set. Without wildcard, characters from the lookup string are replaced by
	 * their fullWidthLetters entries. Text made only of spaces, of dropped characters, or nothing
	 * at all returns one ideographic space, which runSearch answers with the no-result message.
	 */
	private String normalizeText(String str, boolean wildcard) {
		StringBuilder sb = new StringBuilder(1024);
		CharSequence text = str.subSequence(0, str.length());
		int length = text.length();
		int nCount = 0;
		boolean space = true;
		
		for (; nCount < length; nCount++) {
			char ch = text.charAt(nCount);

			if (!wildcard && (ch == '\u0300' || ch == '\u0301' || ch == '\u0302')) {
				continue;
			} else if (ch == '\u00b7' || ch == '-') {
				continue;
			}
			else if (ch == '\u3000' || ch == ' ') {
				// The flag stays true only while every kept character so far is a space.
				space = space && true;
			} else {
				space = false;
			}
				
			// Each character found in this lookup string is replaced by the fullWidthLetters entry
			// at the same index, so the string and the array must keep the same order and length.
			int value = "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u0100\u00c8\u00c9\u00ca\u00cb\u0112\u00cc\u00cd\u00ce\u00cf\u012a\u00d2\u00d3\u00d4\u00d5\u00d6\u014c\u015c\u00d9\u00da\u00db\u00dc\u016a\u00dd\u1ef2\u00c7\u0152\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u0101\u00e8\u00e9\u00ea\u00eb\u0113\u00ec\u00ed\u00ee\u00ef\u012b\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u014d\u00f9\u00fa\u00fb\u00fc\u016b\u00fd\u00ff\u1ef3\u00e7\u0153".indexOf(ch);
			
			if ((value < 0) || wildcard)
				sb.append(ch);
			else
				sb.append(fullWidthLetters[value]);
		}
				
		str = sb.toString();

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
			// Saved under the bare image name in the app's private files, which is where
			// TagImageGetter and fileExists look.
			FileOutputStream fileOutput = appContext
					.openFileOutput(imageName, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
			
			// JPEG data is written after the PNG data
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();
			fileOutput.write(bitmapdata);
			
			fileOutput.flush();
			fileOutput.close();
		} catch (IOException e) {
			AppLog.error(e);
			e.printStackTrace();
		}
	}
	
	private  void showDialog(DialogItem entry, DialogManager.DialogType type) {
		DictionaryManager.getInstance().showDialog(entry, type, getSupportFragmentManager(), createTypeListener());
	}
	
	/**
	 * Refreshes the filter button from the library's special search list for the given type code.
	 * The list is flat triples of key, label and description. A non-empty list rebuilds
	 * specialSearchFilters and shows the button; an empty list hides it and keeps the old filters.
	 * A library without the method leaves the button as it was, and any failure hides it.
	 */
	private void loadSpecialSearches(boolean isHistory, String str) {
		
		try {
			Class<?> clsHenkan = ClassLoaderHolder.getClassLoader().loadClass("library.main.Henkan");
			
			if (StringUtil.hasMethod(clsHenkan, "getSpecialSearchList")) {
				Method methSpecialSearch = clsHenkan.getMethod("getSpecialSearchList", String.class);
				ArrayList<String> specialEntriesFromLib;
				Object theLibrary = clsHenkan.newInstance();
				
				specialEntriesFromLib = (ArrayList<String>) methSpecialSearch.invoke(theLibrary, str);
				
				if (specialEntriesFromLib.size() > 0 && !isHistory) {
					if (specialSearchFilters == null)
						specialSearchFilters = new ArrayList<HistoryEntry>();
					else
						specialSearchFilters.clear();

					filterButton.setVisibility(View.VISIBLE);
								
					// the library returns key, label and description for each entry
					for (int i = 0, size = specialEntriesFromLib.size(); i < size; i++) {
						HistoryEntry entry = new HistoryEntry();
						
						entry.key = specialEntriesFromLib.get(i++);
						entry.label = specialEntriesFromLib.get(i++);
						entry.description = specialEntriesFromLib.get(i);
						specialSearchFilters.add(entry);
					}
					
					// With no filter chosen yet, the first entry becomes the filter; otherwise the
					// button shows the label of the entry whose key matches the current filter.
					if (extraCondition == null) {
						if (specialSearchFilters.size() > 0) {
							extraCondition = specialSearchFilters.get(0).key;
							filterButton.setText(specialSearchFilters.get(0).label);
						}
					} else if(specialSearchFilters.size() > 0) {
						for (HistoryEntry entry : specialSearchFilters)
							if (entry.key.equals(extraCondition))
								filterButton.setText(entry.label);
					}
				} else {
					filterButton.setVisibility(View.GONE);				
				}
			}
		} catch (Exception e) {
			filterButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * アプリのファイル領域に指定した名前のファイルがあるかを調べます。
	 * 
	 * @return ファイルがある場合はtrue、ない場合はfalse
	 */
	public static Boolean fileExists(String target) {
		File dir = new File(application.getFilesDir().getAbsolutePath());
		File[] files = dir.listFiles();
		
		for (File file : files) {
			if (target.equals(file.getName()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * The listed library ids give type2, every other id gives type1.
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
	
	/**
	 * Builds the subword line of a row by dictionary type, and may also rewrite the entry. For the
	 * types that split the title, "A<br>B" becomes title "A" with reading "B", and extra is set to
	 * "ok" so the split runs once. Library calls that fail leave the subword empty.
	 */
	private static CharSequence buildSubtitle(SearchEntry entry) {
		int libraryId = DictionaryManager.getInstance().getDictType();
		CharSequence subtitle = "";

		if (libraryId == 322 ||
			libraryId == 334 ||
			libraryId == 712 ||
			libraryId == 711 ||
			libraryId == 713 ||
			libraryId == 714) {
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
			if (DictionaryManager.getInstance().openDatabase(5)) {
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

	/**
	 * Turns a code-prefixed search key into the form the engine expects. Half-width spaces always
	 * become ideographic spaces; types 182, 709, 92 and 1000 get the extra rewriting below.
	 */
	private String convertSearchText(String str) {
		String retStr = str.replaceAll(" ", "\u3000");

		// Types 182 and 709 with a "*" after the first character: exactly two parts are joined as
		// first part, "◇■", second part, with "■" and "◆" in the first part turned into "□".
		// "■ab*cd" becomes "□ab◇■cd"; three parts, or a trailing "*" that leaves one part, keep
		// the key as it was.
		if ((DictionaryManager.getInstance().getDictType() == 182 || DictionaryManager.getInstance().getDictType() == 709)
				&& str.indexOf("*") > 0) {
			try {
				StringBuffer sbStr = new StringBuffer();
				String[] strArray = retStr.split("\\*");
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

		if (DictionaryManager.getInstance().getDictType() == 92) {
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

		// Type 1000 builds the key from the original text, not from the rewrites above: hiragana
		// become katakana, Latin letters become lower case, and the result becomes hexadecimal
		// code units.
		if (DictionaryManager.getInstance().getDictType() == 1000) {
			StringBuilder buffer = new StringBuilder(1024);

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
				// Must stay the same length and order as the string above; each character maps to
				// the one at the same index.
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

			if (allSpaces) {
				dst = "　";
			}

			String strKanji = StringUtil.normalize(dst);

			try {
				strKanji = strKanji.replace(searchTypeCode, "").replaceAll(" ", "")
						.replaceAll("　", "");

				// the search key is the UTF-16BE hex code of the text
				byte[] byteData = strKanji.getBytes("UTF-16BE");
				strKanji.getBytes("UTF-32BE");
				String strHex = "";
				String strTemp = "";
				// Each UTF-16BE byte becomes two hex digits, except a zero byte, which becomes
				// nothing: "ア" gives "30a2", and "a" gives "61" because its leading zero byte is
				// dropped.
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
				// The code and the hex key are joined with an ideographic space in the place each
				// of these codes needs.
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
	 * types1 gives type1; every other type gives type2, and then the types3 ids are moved to
	 * type3. For example 326 gives type1, 99 gives type3 and 500 gives type2.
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

	/**
	 * Body of SearchThread. It checks the input, waits until onResume has finished, runs the index
	 * or symbol search, and posts the result only if this thread is still current. Every exit that
	 * clears searchThread first checks the id, so a newer search is never cancelled by an older
	 * one.
	 */
	private void runSearch(boolean indexSearch) {
		if (searchThread == null) {
			return;
		}
		long threadId = searchThread.getId();

		String strText = searchInput.getText().toString().trim();

		// The type-346 genre search ignores the text; it runs only when a genre other than index 0
		// is chosen.
		if(DictionaryManager.getInstance().getDictType() == 346 && searchTypeCode.equals("◇◇◇")){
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
			// Empty text, or the text just searched, sends code 3 so the dialog closes without
			// changing the list.
			if (strText.length() <= 0 || strText.equals(lastSearchText)) {
				Message msg = Message.obtain();
				msg.what = 3;
				handler.sendMessage(msg);
				if (searchThread.getId() == threadId) {
					searchThread = null;
				}
				return;
			}
			// trim does not remove the ideographic space, so input of only that character gets
			// here and shows the no-result message.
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
					// Unlike the early exits above, this one sends no message.
					if (searchThread != null && searchThread.getId() == threadId) {
						searchThread = null;
					}
					return;
				}
			} catch (Exception ignore) {
			}
		}


		if (searchThread == null || searchThread.getId() != threadId) {
			return;
		}

		// Recorded before the search, so a second start with the same text is skipped while this
		// one runs.
		lastSearchText = strText;


		// The type code is prepended; the symbol path below instead passes the text without the
		// code, mapped with wildcard set.
		String queryText = StringUtil.normalize(searchTypeCode + strText);

		Message msg = Message.obtain();
		if (indexSearch) {
			msg.what = 0;
			msg.obj = searchEntries(queryText, threadId);
		} else {
			msg.what = 1;
			msg.obj = searchSymbolEntries(normalizeText(lastSearchText,true), threadId);
			hideSoftKeyBord();
		}
		// A result from a superseded thread is emptied and sent as code 3, which only closes the
		// dialog.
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

	/**
	 * Wraps superscripts and subscripts in small tags so they render smaller. Types 301 and 332
	 * shrink superscripts four steps and replace the sub tags with two small tags. Elsewhere
	 * "x<sup>2</sup>" becomes "x<small><sup>2</sup></small>".
	 */
	private static String wrapSuperSubscript(String text) {
		if (text.indexOf("<sup>") >= 0 || text.indexOf("<SUP>") >= 0) {
			if (DictionaryManager.getInstance().getDictType() != 301 && DictionaryManager.getInstance().getDictType() != 332) {
				text = text.replace("<sup>", "<small><sup>");
				text = text.replace("</sup>", "</sup></small>");
			} else {
				text = text.replace("<sup>", "<small><small><small><small><sup>");
				text = text.replace("</sup>", "</sup></small></small></small></small>");
			}
		}
		if (text.indexOf("<sub>") >= 0 || text.indexOf("<SUB>") >= 0) {
			if (DictionaryManager.getInstance().getDictType() != 301 && DictionaryManager.getInstance().getDictType() != 332) {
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

	/**
	 * Shows the input history when the field is empty and nothing is listed. Row 0 becomes the
	 * delete-all header, and in group mode one row is kept per word: the one with the larger time
	 * value. Typed text while history is shown clears the list instead. The genre search of type
	 * 346 is left alone.
	 */
	final void updateAutoComplete() {

		if(DictionaryManager.getInstance().getDictType() == 346 && searchTypeCode.equals("◇◇◇")){
			return;
		}
		if (StringUtil.isEmpty(searchInput.getText().toString()) && resultItems.size() == 0) {
			AutoCompleteHistoryDb autocompleteDb = new AutoCompleteHistoryDb(getBaseContext(), "AUTOCOMPLETE");
			ArrayList<SearchEntry> autoCompleteItems = autocompleteDb.getAll();
			int lengthItems = autoCompleteItems.size();

			resultItems.clear();
			SearchEntry headEntry = new SearchEntry();
			if (lengthItems > 0) {
				headEntry.title = "［入力履歴の削除］";
				resultItems.add(headEntry);
				historyShown = true;

				// Group mode merges duplicates by title. When a later row's time value is larger,
				// that row replaces the first one at the same list position.
				HashMap<CharSequence, SearchEntry> itemMap = new HashMap<CharSequence, SearchEntry>();
				if (DictionaryManager.getInstance().isMultiSearch()) {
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
								resultItems.set(resultItems.indexOf(tempEntry), autoCompleteItems.get(ii));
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
			// In centre alignment the adapter is rebuilt, because history rows need the normal
			// layout.
			if (alignEnabled && alignMode == AlignMode.kpAlignCenter) {
				refreshResultList();
			} else {
				resultAdapter.notifyDataSetChanged();
			}
			// Cleared so the next typed text is searched even when it equals the last one.
			lastSearchText = "";
		} else if (!StringUtil.isEmpty(searchInput.getText().toString()) && historyShown) {
			clearSearchText();
		}
	}

	/**
	 * Empties the list and the status text. Clearing lastSearchText lets the same text be searched
	 * again.
	 */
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
		// Dismissal, including cancel by the user, reaches onDismiss, which cancels the running
		// search.
		progressDialog.setOnDismissListener(this);
	}

	private ListWidget.OnSearchTypeChangeListener createTypeListener() {
		return new SearchTypeListener(this);
	}

	/**
	 * Rebuilds searchTypeList and adds to searchTypeMap on each resume. Group mode offers three
	 * fixed types and forces "□". Single mode reads key, label and description triples from the
	 * library. If the current code is still the default, it becomes the library's first type when
	 * that is "▲" and a test query returns rows, or "□" otherwise. For type 346 it also builds the
	 * genre lists and starts the genre buttons on their first entries.
	 */
	private void loadSearchTypes() {
		searchTypeList = new ArrayList<HistoryEntry>();
		if (DictionaryManager.getInstance().isMultiSearch()) {
			HistoryEntry entry;

			entry = new HistoryEntry();
			entry.key = "□";
			entry.label = "前　方";
			entry.description = "前方一致検索";
			searchTypeMap.put(entry.key, entry);
			searchTypeList.add(entry);

			entry = new HistoryEntry();
			entry.key = "■";
			entry.label = "後　方";
			entry.description = "後方一致検索";
			searchTypeMap.put(entry.key, entry);
			searchTypeList.add(entry);

			entry = new HistoryEntry();
			entry.key = "◆";
			entry.label = "完　全";
			entry.description = "完全一致検索";
			searchTypeMap.put(entry.key, entry);
			searchTypeList.add(entry);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("前方一致検索", "true");
			map.put("後方一致検索", "true");
			map.put("完全一致検索", "true");

			searchTypeCode.equals(AppInfo.getDefaultSearchType());

			searchTypeCode = "□";
		} else {
			try {
				henkanClass = classLoader.loadClass("library.main.Henkan");

				reflectMethod = henkanClass.getMethod("getSuchMode");
				commonObj = henkanClass.newInstance();
				// the engine returns key, label and description of each search type in a row
				ArrayList<String> typeList = (ArrayList<String>) reflectMethod.invoke(commonObj);
				int typeCount = typeList.size();
				int ii = 0;
				int jj;
				// The engine list is read three items at a time. A size that is not a multiple of
				// three throws on the missing item, the catch below logs it, and the types read so
				// far stay in searchTypeList.
				while (ii < typeCount) {
					HistoryEntry entry = new HistoryEntry();

					jj = ii;
					entry.key = typeList.get(jj);
					jj++;
					entry.label = typeList.get(jj);
					jj++;
					entry.description = typeList.get(jj);
					searchTypeMap.put(entry.key, entry);
					searchTypeList.add(entry);
					ii = jj + 1;
				}

				if (searchTypeCode.equals(AppInfo.getDefaultSearchType())) {
					if (typeCount > 0) {
						// A test query with the current code decides whether "▲" has any data
						// before it is made the starting type.
						Cursor idxCursor = queryCursor(null, null);
						int val = 0;
						if (idxCursor != null) {
							val = idxCursor.getCount();
							idxCursor.close();
						}

						if (typeList.get(0).equals("▲") && val > 0) {
							searchTypeCode = typeList.get(0);
						} else {
							searchTypeCode = "□";
						}
					} else {
						searchTypeCode = "□";
					}
				}

				// The genre lists are built only once per process; later screens reuse them
				// through the else branch below.
				if (DictionaryManager.getInstance().getDictType() == 346) {
					if (genreGroups == null || genreGroups.size() <= 0) {
						genreGroups = new ArrayList<ArrayList>();
						reflectMethod = henkanClass.getMethod("getOriginalSearchTypeList");
						commonObj = henkanClass.newInstance();
						ArrayList hskGroups = (ArrayList) reflectMethod.invoke(commonObj);
						ArrayList<HistoryEntry> entryBunya;

						int groupCount = hskGroups.size();
						HistoryEntry entry;
						String firstBunya = "";
						String firstFilter = "";
						String firstFilter2 = "";
						for (int jj2 = 0; jj2 < groupCount; jj2++) {
							// Element 0 of the library list is the genre names; each later element
							// holds the names of the two condition lists for one genre.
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
									// Condition labels longer than four characters are cut to four
									// plus "…": "ABCDEF" shows as "ABCD…", while the description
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

						bunyaButton.setText(firstBunya);
						genreAButton.setText(firstFilter);
						genreBButton.setText(firstFilter2);


						// Tag 0 means the first entry of each list. runSearch treats a genre tag
						// of 0 as no genre chosen.
						bunyaButton.setTag(0);
						genreAButton.setTag(0);
						genreBButton.setTag(0);
					} else if (bunyaButton.getTag() == null) {
						// A later screen of the same process starts its buttons on the same
						// entries from the lists already built.
						setGenre(bunyaButton, (HistoryEntry) genreGroups.get(0).get(0), 0);
						setGenre(genreAButton, (HistoryEntry) ((ArrayList) genreGroups.get(1).get(0)).get(0), 0);
						setGenre(genreBButton, (HistoryEntry) ((ArrayList) genreGroups.get(1).get(1)).get(0), 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Runs one search across the current dictionary, or across every dictionary after index 0 when
     * multi-search is on. It returns the entries found and records per-dictionary hit counts in
     * dictHitCounts. The engine lock serializes callers against the engine object current at
     * entry. threadId is compared with searchThread so a superseded call stops early and returns a
     * partial list.
     */
    public ArrayList<SearchEntry> searchEntries(String searchKey, long threadId) {
        synchronized (engine) {
            ArrayList<SearchEntry> result = new ArrayList<SearchEntry>();

            // A run of eleven "▲" collapses to a single "▲".
            if (searchKey.indexOf("▲▲▲▲▲▲▲▲▲▲▲") > -1) {
                searchKey = searchKey.replace("▲▲▲▲▲▲▲▲▲▲▲", "▲");
            }

            int dictType = DictionaryManager.getInstance()
                    .getDictType();
            String dictionaryKey = DictionaryManager.getInstance().getDictName();

            // Type 1000 skips this normalization because convertSearchText builds its own hex key
            // from the text.
            if (dictType != 1000) {
                searchKey = normalizeText(searchKey, false);
            }

            // replace swaps every "◇" in the key for "▲", not only the first.
            if (searchKey.startsWith("◇")) {
                searchKey = searchKey.replace("◇", "▲");
            }

            dictHitCounts.clear();

            String dictionaryNames[] = DictionaryManager.getInstance()
                    .getGroupDictIds();

            // In group mode index 0 of the group ids is not searched, as in the jump dialog.
            int startIndex = 0;
            int endIndex = 1;
            if (DictionaryManager.getInstance().isMultiSearch()) {
                startIndex = 1;
                endIndex = dictionaryNames.length;
            } else {
                startIndex = 0;
                endIndex = 1;
            }

            int totalMatchCount = 0;

            // Reset only once here; see the field comment on dictHitCount.
            dictHitCount = 0;
            boolean skipNormalSearch;
            // 各辞書に対する処理
            for (int i = startIndex; i < endIndex; i++) {
                // Stops between dictionaries once a newer search has started, returning what was
                // found so far.
                if (searchThread == null || searchThread.getId() != threadId) {
                    break;
                }
                skipNormalSearch = false;
                // 複数辞書を検索する場合
                if (DictionaryManager.getInstance().isMultiSearch()) {
                    // 対象辞書に切り替え
                    DictionaryManager.getInstance()
                            .selectDict(dictionaryNames[i]);
                    dictType = DictionaryManager.getInstance().getDictType();
                    dictionaryKey = DictionaryManager.getInstance().getDictName();

                    DictionaryManager.getInstance()
                            .selectType(dictType);
                }

                // With configuration "1", index hits get start address 0/0 below, so getView
                // treats them like database rows and reads their text at the end address.
                boolean isApri = LvCommonPropertie.getApuriConf(AppInfo.getPackageName()).equals("1");

                // 指定された辞書タブにあるか確認
                if (isTabAvailable() == false) {
                    continue;
                }

                boolean preselectRange = false;
                boolean hasEisenUtf8Char = false;
                boolean kGroupSearch = false;
                // 境界アドレスより前の項目だけを有効にする
                boolean firstRangeOnly = false;

                String engineSearchKey = searchKey; // CSearchEngineで使用する検索文字列

                // -----------------------------------------------------
                // 検索タイプ別の文字列調整
                // -----------------------------------------------------
                if (dictType == 92) {
                    if (searchKey.startsWith("▲")) {
                        engineSearchKey = searchKey.substring(1);
                        String keyWithoutMarker = engineSearchKey.substring(1);
                        char[] textArray = keyWithoutMarker.toCharArray();
                        for (int j = 0; j < textArray.length; j++) {
                            if (Character.UnicodeBlock.of(textArray[j]) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                                hasEisenUtf8Char = true;
                            }
                        }
                        preselectRange = true;
                    }
                } else {
                    if (!dictionaryKey.startsWith("BRITANNICA")) {
                        if (!DictionaryManager.getInstance().isMultiSearch()
                                && dictType == 314) {
                            // With "○", skipNormalSearch leaves dictHitCount at 0, so the verb
                            // fallback further down runs, since updateButtonStates forces it on
                            // for "○".
                            if (!searchKey.startsWith("○")) {
                                if (engineSearchKey.indexOf("Ñ") >= 0) {
                                    engineSearchKey = engineSearchKey.replace("Ñ", "？Ｎ？");
                                }
                                if (engineSearchKey.indexOf("ñ") >= 0) {
                                    engineSearchKey = engineSearchKey.replace("ñ", "？Ｎ？");
                                }
                            } else {
                                skipNormalSearch = true;
                            }
                        }
                        // 複数辞書が引かれる場合、以下の処理は入らない
                        else if (!DictionaryManager.getInstance().isMultiSearch()
                                && dictType == 326) {
                            // "○" leads to the verb fallback below, and "●" to the inflected-form
                            // query below; the plain index hits of both are dropped.
                            if (searchKey.startsWith("○") || searchTypeCode.equals("●")) {
                                skipNormalSearch = true;
                            }
                        }
                        else if (dictType == 314) {
                            if (engineSearchKey.indexOf("Ñ") >= 0) {
                                engineSearchKey = engineSearchKey.replace("Ñ", "？Ｎ？");
                            }
                            if (engineSearchKey.indexOf("ñ") >= 0) {
                                engineSearchKey = engineSearchKey.replace("ñ", "？Ｎ？");
                            }
                        }
                        else if (dictType == 322) {
                            // The character after the code ("□") or the last character ("■") is
                            // checked. Unless it is & or %, those signs become the words in the
                            // code: "□a&b" searches "□aａｎｄb". For other codes the checked text is
                            // empty, indexOf("") is 0, and nothing is replaced.
                            String strFirst = "";
                            if (searchTypeCode.equals("□")) {
                                strFirst = searchKey.substring(1, 2);
                            } else if (searchTypeCode.equals("■")) {
                                strFirst = searchKey.substring(searchKey.length() - 1,
                                        searchKey.length());
                            }
                            if (("&＆%％").indexOf(strFirst) < 0) {
                                engineSearchKey = searchKey.replace("%", "ｐｅｒｃｅｎｔ");
                                engineSearchKey = engineSearchKey.replace("％", "ｐｅｒｃｅｎｔ");
                                engineSearchKey = engineSearchKey.replace("&", "ａｎｄ");
                                engineSearchKey = engineSearchKey.replace("＆", "ａｎｄ");
                            }
                        }
                        else if (dictType == 303) {
                            if (searchKey.startsWith("■")) {
                                engineSearchKey = searchKey + "　";
                            }
                        }
                        else if (dictType == 302) {
                            // 数字を含む検索はヒットしないようにする
                            if (searchKey.matches(".*[\\u0030-\\u0039].*")
                                    || searchKey.matches(".*[\\uFF10-\\uFF19].*")) {
                                engineSearchKey = searchKey + "数字での検索はヒットしないように余分な文字列を追加します";
                            }
                        }
                        else if (dictType == 125) {
                            // Type 125: "□" searches as "▽０▼０", and "▽０▼１" searches as "□" but
                            // keeps only hits before the address limit in the filter below.
                            if (searchKey.startsWith("□")) {
                                engineSearchKey = searchKey.replaceFirst("□", "▽０▼０");
                            } else if (searchKey.startsWith("▽０▼１")) {
                                engineSearchKey = searchKey.replaceFirst("▽０▼１", "□");
                                firstRangeOnly = true;
                            }
                        }
                        else if (dictType == 99) {
                            // Type 99: the three "▽０▼" codes map to "□", "■" and "◆", and
                            // kGroupSearch makes the filter below keep only the matching kind of
                            // headword.
                            if (searchKey.startsWith("▽０")) {
                                if (searchKey.startsWith("▽０▼０")) {
                                    engineSearchKey = searchKey.replaceFirst("▽０▼０", "□");
                                } else if (searchKey.startsWith("▽０▼１")) {
                                    engineSearchKey = searchKey.replaceFirst("▽０▼１", "■");
                                } else if (searchKey.startsWith("▽０▼２")) {
                                    engineSearchKey = searchKey.replaceFirst("▽０▼２", "◆");
                                }
                                kGroupSearch = true;
                            }
                        }
                    } else {
                        // Removes "▲" pairs, so "▲▲▲abc" searches as "▲abc".
                        if (searchKey.startsWith("▲▲▲")) {
                            engineSearchKey = searchKey.replace("▲▲", "");
                        }
                    }
                }

                // -----------------------------------------------------
                // 文字列調整ここまで
                // -----------------------------------------------------

                boolean isSegment = false;
                Cursor sdi = null;
                // Search mode 2 uses the full-text database instead of the engine; the type code
                // picks the mode, and -1 means the code is a per-dictionary one.
                if (DictionaryManager.getInstance().getSearchMode() == 2) {
                    int mode;
                    if (searchTypeCode.equals("□"))
                        mode = 0;
                    else if (searchTypeCode.equals("■"))
                        mode = 1;
                    else if (searchTypeCode.equals("◆"))
                        mode = 2;
                    else if (searchTypeCode.equals("▲"))
                        mode = 3;
                    else if (searchTypeCode.equals("△△△"))
                        mode = 4;
                    else
                        mode = -1;
                    if (mode < 0) {
                        if (dictType == 351) {
                            if (searchTypeCode.equals("☆01★"))
                                mode = 0;
                            else if (searchTypeCode.equals("☆02★"))
                                mode = 1;
                            else if (searchTypeCode.equals("☆03★"))
                                mode = 2;
                            else if (searchTypeCode.equals("☆04★"))
                                mode = 3;
                            else if (searchTypeCode.equals("☆05★"))
                                mode = 4;
                            else
                                mode = -1;
                            if (mode >= 0) {
                                String[] fdTypes = new String[] {
                                        "==8", "==7", "==10", "==9", "==11"
                                };
                                // Spaces are removed and each character is separated by a space:
                                // "abc" becomes "a b c", which MATCH reads as a phrase of
                                // single-character terms.
                                String searchText = StringUtil.normalize(
                                        lastSearchText.replaceAll("[ 　]", "")).toLowerCase()
                                        .replaceAll("(.)", " $1").replaceFirst(" ", "");
                                String whereItem = fdTypes[mode];
                                String q = "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE advance MATCH ? AND type" + whereItem;
                                sdi = DictionaryManager.getInstance()
                                        .query(q, new String[] { "\"" + searchText + "\"" }, null, 0);
                                if (sdi == null) {
                                    continue;
                                }
                                dictHitCount = sdi.getCount();
                            }
                            isSegment = true;
                        } else if (dictType == 751
                                || dictType == 752) {
                            if (searchTypeCode.equals("☆01★")) {
                                String searchText = StringUtil.normalize(
                                        lastSearchText.replaceAll("[ 　]", "")).toLowerCase()
                                        .replaceAll("(.)", " $1").replaceFirst(" ", "");
                                String q;
                                if (dictType == 752) {
                                    q = "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE advanced MATCH ?";
                                } else {
                                    q = "SELECT id, type, refid, anchor, title, subtext FROM list INNER JOIN search ON list.id = search.docid WHERE advanced MATCH ?";
                                }
                                sdi = DictionaryManager.getInstance().query(q, new String[] { "\"" + searchText + "\"" }, null, 0);
                                if (sdi == null) {
                                    continue;
                                }
                                dictHitCount = sdi.getCount();
                            }
                            isSegment = true;

                        } else if (dictType == 793) {
                            if (searchTypeCode.equals("☆01★")) {
                                String searchText = StringUtil.normalize(
                                        lastSearchText.replaceAll("[ 　]", "")).toLowerCase()
                                        .replaceAll("(.)", " $1").replaceFirst(" ", "");
                                String q = "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE advanced3 MATCH ? AND type == 3";
                                sdi = DictionaryManager.getInstance()
                                        .query(q, new String[] { "\"" + searchText + "\"" }, null, 0);
                                if (sdi == null) {
                                    continue;
                                }
                                dictHitCount = sdi.getCount();
                            }
                            isSegment = true;
                        }
                    }

                    // 各条件に対応したクエリを生成
                    else {
                        // One table per mode (0 forward, 1 back, 2 forward, 3 part, 4 fts); the
                        // LIKE filter between "∥" marks keeps hits whose filter text starts with,
                        // ends with or equals the key.
                        String[] tables = new String[] {
                                "forward", "back", "forward", "part", "fts"
                        };
                        String searchText = StringUtil.normalize(lastSearchText.replaceAll("[ 　]", ""))
                                .toLowerCase();
                        String likeString = StringUtil.normalize(lastSearchText.replaceAll("[ 　]", "")
                                .toLowerCase());
                        if (mode == 0) {
                            likeString = "%∥" + likeString + "%";
                        } else if (mode == 1) {
                            // The back table is searched with the reversed key: for "abc" mode 1
                            // matches "cba*" and requires the filter LIKE "%abc∥%".
                            searchText = new StringBuilder(searchText).reverse().toString();
                            likeString = "%" + likeString + "∥" + "%";
                        } else if (mode == 2) {
                            likeString = "%∥" + likeString + "∥" + "%";
                        } else if (mode >= 3) {
                            // Modes 3 and 4 search character terms like "a b c"; mode 4 has no
                            // LIKE condition at all.
                            searchText = searchText.replaceAll("(.)", " $1").replaceFirst(" ", "");
                            if (mode == 3) {
                                likeString = "%" + likeString + "%";
                            } else if (mode == 4) {
                                likeString = "";
                            }
                        }
                        // QUERY生成
                        String q = "";

                        if (dictType == 752) {
                            isSegment = true;
                            q += "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE ";
                        } else {
                            q += "SELECT id, type, refid, anchor, title FROM list INNER JOIN search ON list.id = search.docid WHERE ";
                        }
                        q += tables[mode] + " MATCH ?";
                        String phrase = "\"" + searchText;
                        // Only the forward and backward modes add the prefix wildcard "*" inside
                        // the quoted phrase.
                        if (mode <= 1) {
                            phrase += "*";
                        }
                        phrase += "\"";
                        String[] queryArgs = { phrase };
                        if (!StringUtil.isEmpty(likeString)) {
                            q += " AND filter LIKE ?";
                            queryArgs = new String[] { phrase, likeString };
                        }
                        // QUERY実行
                        sdi = DictionaryManager.getInstance().query(q, queryArgs, null, 0);
                        if (sdi == null) {
                            continue;
                        }
                        dictHitCount = sdi.getCount();
                    }
                } else {
                    String searcheKey = convertSearchText(engineSearchKey);

                    // The engine keeps the hit list; getSearchResult below reads it by index.
                    engine.execIndexSearch(searcheKey, false, false);

                    // ヒット数取得
                    dictHitCount = engine.hitCount();

                }

                // 0件の場合、大文字小文字を変えて再検索する
                if (dictHitCount == 0 && (searchTypeCode.equals("□") || searchTypeCode.equals("■") || searchTypeCode.equals("◆"))
                        && (dictType == 161
                        || dictType == 182
                        || dictType == 709
                        || dictType == 325
                        || dictType == 321
                        || dictType == 324
                        || dictType == 92
                        || dictType == 125
                        || dictType == 343)
                ) {
                    String str = normalizeText(lastSearchText, false);
                    // Only keys of ASCII digits and characters from 'A' to 'z' in code order are
                    // retried.
                    Pattern tmpNumPat = Pattern.compile("^[A-z0-9]+$");
                    Matcher tmpNumMatch = tmpNumPat.matcher(str);
                    if (tmpNumMatch.find()) {
                        // The retry first probes with the ◆ form of variant 0. Only if that hits
                        // does it re-search with the real type code. If the real-code search
                        // fails, the probe's count stays in dictHitCount.
                        String caseRet = stripSuffix(str, 0);
                        if (caseRet != "") {
                            String tmpKey = convertSearchText(StringUtil.toIndexKey("◆" + caseRet));
                            if (engine.execIndexSearch(tmpKey, false, false)) {
                                dictHitCount = engine.hitCount();
                                if (dictHitCount > 0) {
                                    String tmpKey2 = convertSearchText(StringUtil.toIndexKey(searchTypeCode
                                            + caseRet));
                                    if (engine.execIndexSearch(tmpKey2, false, false)) {
                                        dictHitCount = engine.hitCount();
                                    }
                                } else if (wholeSuffixCut == 1) {
                                    // When variant 0 finds nothing and wholeSuffixCut is exactly
                                    // 1, variant 1 is tried with the same probe-then-search steps.
                                    String caseRet2 = stripSuffix(normalizeText(lastSearchText, false), 1);
                                    if (caseRet2 != "") {
                                        String jpTmp = convertSearchText(StringUtil.toIndexKey("◆" + caseRet2));
                                        if (engine.execIndexSearch(jpTmp, false, false)) {
                                            dictHitCount = engine.hitCount();
                                            if (dictHitCount > 0) {
                                                String tmpKey3 = convertSearchText(StringUtil.toIndexKey(searchTypeCode
                                                        + caseRet2));
                                                if (engine.execIndexSearch(tmpKey3, false, false)) {
                                                    dictHitCount = engine.hitCount();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // ヒット数を保存
                dictHitCounts.put(dictionaryKey, dictHitCount);

                // A skipped search still leaves its raw count in dictHitCounts (stored just
                // above). The count is left out of the total, and dictHitCount is zeroed so the
                // result loop adds nothing.
                if (skipNormalSearch == false) {
                    totalMatchCount += dictHitCount;
                } else {
                    dictHitCount = 0;
                }

                // 結果を配列に格納
                int invalidCount = 0;
                int loopCount = 0;
                // Reads every hit, checking every 500 rows whether the search is still current and
                // stopping if not.
                for (int ridx = 0; ridx < dictHitCount; ridx++) {
                    if (skipNormalSearch == true) {
                        break;
                    }

                    // サスペンドの確認
                    loopCount++;
                    if (loopCount > 500) {
                        if (searchThread != null && searchThread.getId() == threadId)
                            loopCount = 0;
                        else
                            break;
                    }

                    // 項目データ生成
                    LvedEngine.SDicAddress startAddress = new LvedEngine.SDicAddress();
                    LvedEngine.SDicAddress endAddress = new LvedEngine.SDicAddress();

                    // データベース検索の場合
                    if (DictionaryManager.getInstance().getSearchMode() == 2 && sdi != null) {
                        // Non-segment database rows: column 2 (refid) gives the end and parent
                        // block, column 0 (id) the end offset, column 3 the anchor and column 4
                        // the title.
                        SearchEntry entry = new SearchEntry();
                        if (!isSegment) {
                            entry.address = startAddress;
                            entry.endAddress = endAddress;
                            entry.endAddress.m_ParentAddress = new LvedEngine.SDicAddress();
                            entry.endAddress.m_ParentAddress.m_nBlock = sdi.getInt(2);
                            entry.endAddress.m_ParentAddress.m_nOffset = 0;
                            entry.endAddress.m_nBlock = sdi.getInt(2);
                            entry.endAddress.m_nOffset = sdi.getInt(0);
                            entry.anchor = sdi.getString(3);
                            entry.dictName = dictionaryKey;
                            entry.dbType = dictType;
                            entry.title = sdi.getString(4);

                            entry.title = HtmlStyle.format(entry.title.toString());
                        } else {
                            // Segment rows of these types also take the reading from column 5;
                            // type 793 wraps it as "［" + text + "】".
                            if (dictType == 351
                                    || dictType == 751
                                    || dictType == 752
                                    || dictType == 793) {
                                entry.address = startAddress;
                                entry.endAddress = endAddress;
                                entry.endAddress.m_ParentAddress = new LvedEngine.SDicAddress();
                                entry.endAddress.m_ParentAddress.m_nBlock = sdi.getInt(2);
                                entry.endAddress.m_ParentAddress.m_nOffset = 0;
                                entry.endAddress.m_nBlock = sdi.getInt(2);
                                entry.endAddress.m_nOffset = sdi.getInt(0);
                                entry.anchor = sdi.getString(3);
                                entry.dictName = dictionaryKey;
                                entry.dbType = dictType;
                                entry.title = sdi.getString(4);
                                entry.reading = dictType == 793 ? String.format("［%s】", sdi.getString(5)) : sdi.getString(5);
                                entry.title = HtmlStyle.format(entry.title.toString());
                                entry.reading = HtmlStyle.format(entry.reading.toString());
                            }
                        }
                        // Cursor rows are consumed in step with ridx, so exactly dictHitCount rows
                        // are read.
                        result.add(entry);
                        sdi.moveToNext();
                    }
                    // Index検索の場合
                    else if (engine.getSearchResult(ridx, startAddress, endAddress)) {

                        boolean validEntry;

                        // With a half-width or full-width form character, hits from block 15553
                        // offset 1409 on are dropped; without one, hits before block 15553 offset
                        // 1586 are dropped. Block 20000, for example, is kept only for the second
                        // kind of key.
                        if (dictType == 92 && preselectRange) {
                            if (hasEisenUtf8Char
                                    ? endAddress.m_nBlock >= 15553
                                    && (endAddress.m_nBlock != 15553 || endAddress.m_nOffset > 1408)
                                    : endAddress.m_nBlock <= 15553
                                    && (endAddress.m_nBlock != 15553 || endAddress.m_nOffset < 1586)) {
                                validEntry = false;
                            } else {
                                validEntry = true;
                            }
                        }
                        else if (dictType == 253) {
                            // Three fixed addresses are dropped for type 253 and subtracted from
                            // the counts.
                            if (endAddress.m_nBlock == 12688 && endAddress.m_nOffset == 604
                                    || endAddress.m_nBlock == 12705 && endAddress.m_nOffset == 1520
                                    || endAddress.m_nBlock == 82675 && endAddress.m_nOffset == 902) {
                                invalidCount++;
                                validEntry = false;
                            } else {
                                validEntry = true;
                            }
                        }
                        else if (dictType == 3003) {
                            // オフセットを32バイト境界に合わせる
                            int strt = endAddress.m_nOffset % 32;

                            if (strt != 0) {
                                if (endAddress.m_nOffset == 0) {
                                    endAddress.m_nBlock--;
                                    endAddress.m_nOffset = LvedEngine.BLOCK_SIZE;
                                }
                                endAddress.m_nOffset -= strt;
                            }
                            validEntry = true;
                        }
                        else if (dictType == 125) {
                            // With firstRangeOnly only hits before block 168425 offset 1006 are
                            // kept, and the others are subtracted from the counts.
                            if (firstRangeOnly) {
                                if (endAddress.m_nBlock <= 168425
                                        && (endAddress.m_nBlock != 168425 || endAddress.m_nOffset < 1006)) {
                                    validEntry = true;
                                } else {
                                    validEntry = false;
                                }
                                if (validEntry == false) {
                                    invalidCount++;
                                }
                            } else {
                                validEntry = true;
                            }
                        }
                        else if (dictType == 99) {
                            // Hits before block 108260 offset 1610 are dropped without being
                            // subtracted from the counts.
                            if (endAddress.m_nBlock <= 108260
                                    && (endAddress.m_nBlock != 108260 || endAddress.m_nOffset < 1610)) {
                                validEntry = false;
                            } else {
                                // 見出しデータで項目の種類を判定
                                byte[] hw = engine.getHeadword(startAddress.m_nBlock,
                                        startAddress.m_nOffset);
                                if (hw != null && hw.length > 4) {
                                    // When headword bytes 3 and 4 are 0x22 0x79, the entry is kept
                                    // only for a ▽０-prefixed search (kGroupSearch); every other
                                    // entry is kept only for a plain search. A null headword or one
                                    // shorter than five bytes drops the hit and counts it as invalid.
                                    if (hw[3] == 0x22 && hw[4] == 0x79) {
                                        validEntry = kGroupSearch;
                                    } else {
                                        validEntry = !kGroupSearch;
                                    }
                                } else {
                                    validEntry = false;
                                }

                                if (validEntry == false) {
                                    invalidCount++;
                                }
                            }
                        } else {
                            validEntry = true;
                        }

                        if (validEntry) {
                            SearchEntry entry = new SearchEntry();
                            entry.address = startAddress;
                            entry.endAddress = endAddress;
                            entry.dictName = dictionaryKey;
                            entry.dbType = dictType;

                            if (isApri) {
                                entry.address.m_nBlock = 0;
                                entry.address.m_nOffset = 0;
                            }

                            result.add(entry);
                        }

                    } else {
                        // 検索エンジン オブジェクトを再構築
                        engine = null;
                        engine = LvedManager.getInstance().getEngine();

                        // 辞書の再接続
                        DictionaryManager.getInstance()
                                .selectDict(dictionaryKey);
                    }
                }
                if (sdi != null) {
                    sdi.close();
                }

                // 無効になったヒット数の補正
                if (invalidCount > 0) {
                    totalMatchCount -= invalidCount;
                    dictHitCount -= invalidCount;

                    dictHitCounts.put(dictionaryKey, dictHitCount);
                }

                lastResultCount = result.size();

                // Only type 92 with a ▲ key sets preselectRange. The early return skips every
                // later dictionary, the appendix and fallback steps, and the assignment of the
                // total below. lastResultCount is then the filtered list size. The unfiltered
                // count stays in dictHitCounts because this range filter never touches
                // invalidCount.
                if (preselectRange) {
                    return result;
                }

                // 附録
                if (dictType == 301 && DictionaryManager.getInstance().isMultiSearch() == false
                        || dictType == 332 && DictionaryManager.getInstance().isMultiSearch() == false) {
                    Cursor sdi2;
                    int hit2;
                    if (dictHitCount == 0) {
                        sdi2 = queryCursor("GOYOU:" + lastSearchText, null);
                        if (sdi2 == null) {
                            hit2 = 0;
                        } else {
                            sdi2.moveToFirst();
                            hit2 = sdi2.getCount();
                            if (hit2 > 0) {
                                SearchEntry entry = new SearchEntry();
                                LvedEngine.SDicAddress startAddress2 = new LvedEngine.SDicAddress();
                                startAddress2.m_nBlock = sdi2.getInt(0);
                                startAddress2.m_nOffset = sdi2.getInt(1);
                                entry.address = startAddress2;
                                entry.endAddress = entry.address;
                                entry.dictName = dictionaryKey;
                                entry.dbType = dictType;
                                result.add(entry);

                            }
                            sdi2.close();
                        }
                    } else {
                        sdi2 = queryCursor(searchTypeCode + "FUROKU:" + lastSearchText, null);
                        if (sdi2 == null) {
                            hit2 = 0;
                        } else {
                            sdi2.moveToFirst();
                            hit2 = sdi2.getCount();
                            if (hit2 > 0) {
                                do {
                                    SearchEntry entry = new SearchEntry();
                                    LvedEngine.SDicAddress startAddress2 = new LvedEngine.SDicAddress();
                                    startAddress2.m_nBlock = sdi2.getInt(0);
                                    startAddress2.m_nOffset = sdi2.getInt(1);
                                    entry.address = startAddress2;
                                    entry.endAddress = entry.address;
                                    entry.dictName = dictionaryKey;
                                    entry.dbType = dictType;
                                    result.add(entry);
                                } while (sdi2.moveToNext());
                            }
                            sdi2.close();
                        }
                    }
                    dictHitCount = hit2;
                    dictHitCounts.put(dictionaryKey, hit2);
                    totalMatchCount += dictHitCount;
                }

                // 0件の場合、タイトルの完全一致で検索する
                if (dictType == 349 && DictionaryManager.getInstance().isMultiSearch() == false
                        && dictHitCount == 0) {
                    Cursor sdi2 = queryCursor("SELECT f_DataId, f_Title from t_all WHERE f_Title = '"
                            + lastSearchText.replace("'", "''") + "';", null);
                    int hit2;
                    if (sdi2 != null) {
                        sdi2.moveToFirst();
                        hit2 = sdi2.getCount();
                        if (hit2 > 0) {
                            do {
                                SearchEntry entry = new SearchEntry();
                                entry.endAddress = entry.address = LvedManager.dataIdToAddr(sdi2.getInt(0));
                                entry.title = sdi2.getString(1);
                                entry.dictName = dictionaryKey;
                                entry.dbType = dictType;
                                result.add(entry);
                            } while (sdi2.moveToNext());
                        }
                        sdi2.close();
                    } else {
                        hit2 = 0;
                    }
                    dictHitCount = hit2;
                    dictHitCounts.put(dictionaryKey, hit2);
                    totalMatchCount += dictHitCount;
                }

                // 動詞検索
                if (dictType == 314 && verbSearchEnabled
                        && DictionaryManager.getInstance().isMultiSearch() == false) {
                    if (dictHitCount == 0 && DictionaryManager.getInstance().openDatabase(2)) {
                        String tmp = StringUtil.toLookupKey(engineSearchKey.substring(1));
                        Method getGrammarKisoku = null;
                        Object jgd = null;
                        try {
                            Class<?> KisokuClass = ClassLoaderHolder.getClassLoader()
                                    .loadClass("library.main.GetData");

                            getGrammarKisoku = KisokuClass.getMethod("isVerbItem",
                                    new Class[] {
                                        byte[].class
                                    });
                            jgd = KisokuClass.newInstance();

                        } catch (Exception e) {
                            getGrammarKisoku = null;
                        }
                        // Without the library method the results so far are returned at once, so
                        // later dictionaries are not searched.
                        if (getGrammarKisoku == null || jgd == null)
                            return result;

                        int length = tmp.length();
                        int testLength = (length > 14) ? length - 14 : 0;
                        for (int ii = testLength; ii < length && dictHitCount < 1; ii++) {
                            String workKey = tmp.substring(ii);

                            String query = "SELECT OutputKey FROM kisoku WHERE InputKey LIKE ?";

                            Cursor sdf = DictionaryManager
                                    .getInstance()
                                    .query(query, new String[] { "%," + workKey + ",%" }, null,
                                            2);

                            if (sdf != null) {
                                while (!sdf.isAfterLast()) {
                                    // replace swaps every occurrence of the ending in the key, not
                                    // only the final one.
                                    String denshiText = tmp.replace(workKey,
                                            sdf.getString(0));

                                    String ktext = "◆" + StringUtil.toIndexKey(denshiText);

                                    ktext = ktext.replace(" ", "　");
                                    if (engine.execIndexSearch(ktext, false, false)) {
                                        int kdcount = engine.hitCount();
                                        for (int ridx = 0; ridx < kdcount; ridx++) {
                                            // 項目データ生成
                                            LvedEngine.SDicAddress startAddress = new LvedEngine.SDicAddress();
                                            LvedEngine.SDicAddress endAddress = new LvedEngine.SDicAddress();

                                            if (engine.getSearchResult(ridx, startAddress,
                                                    endAddress)) {
                                                SearchEntry entry = new SearchEntry();
                                                entry.address = startAddress;
                                                entry.endAddress = endAddress;
                                                entry.dictName = dictionaryKey;
                                                entry.dbType = dictType;
                                                try {
                                                    Object[] arg = new Object[] {
                                                        engine
                                                                .getBodyData(
                                                                        entry.endAddress.m_nBlock,
                                                                        entry.endAddress.m_nOffset)
                                                    };
                                                    if ((Boolean)getGrammarKisoku.invoke(
                                                            jgd, arg)) {
                                                        dictHitCount++;
                                                        result.add(entry);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                // 検索エンジン オブジェクトを再構築
                                                engine = null;
                                                engine = LvedManager.getInstance()
                                                        .getEngine();

                                                // 辞書の再接続
                                                DictionaryManager.getInstance()
                                                        .selectDict(dictionaryKey);
                                            }
                                        }
                                        dictHitCounts.put(dictionaryKey, dictHitCount);
                                    }
                                    sdf.moveToNext();
                                }
                                sdf.close();
                            }

                        }

                        dictHitCounts.put(dictionaryKey, dictHitCount);
                        totalMatchCount += dictHitCount;
                    }
                    // Type 314 with verb search enabled never reaches the steps below, whether or
                    // not the fallback ran.
                    continue;
                }

                // 活用形からの検索
                if (dictType == 326
                        && DictionaryManager.getInstance().isMultiSearch() == false) {
                    // "●" lists inflected-form matches from the D_English table by key prefix and
                    // moves to the next dictionary; the stored count stays the skipped index
                    // count.
                    if (searchTypeCode.equals("●")) {
                        String tmp = "";
                        if (DictionaryManager.getInstance().openDatabase(2)) {
                            tmp = "SELECT Block, Offset, Midashi FROM D_English WHERE  Keyword LIKE ?";

                            Cursor qry = DictionaryManager.getInstance()
                                    .query(tmp, new String[] { StringUtil.toLookupKey(engineSearchKey.substring(1)) + "%" }, null, 2);
                            if (qry != null) {
                                dictHitCount = qry.getCount();
                                totalMatchCount += dictHitCount;
                                while (!qry.isAfterLast()) {
                                    SearchEntry entry = new SearchEntry();
                                    entry.address = new LvedEngine.SDicAddress();
                                    entry.endAddress = new LvedEngine.SDicAddress();
                                    entry.dictName = dictionaryKey;
                                    entry.dbType = dictType;
                                    entry.endAddress.m_nBlock = qry.getInt(0);
                                    entry.endAddress.m_nOffset = qry.getInt(1);
                                    entry.title = qry.getString(2);
                                    result.add(entry);
                                    qry.moveToNext();
                                }
                                qry.close();
                            }
                        }
                        continue;
                    }
                    // Verb fallback for type 326. It cuts 0 to 10 characters off the end of the
                    // key: cut 0 uses the rule rows with no input key, and any other cut uses the
                    // rows whose input key equals the cut ending. For key "abcde" and cut 2 the
                    // stem is "abc"; a row of type 0 searches the stem alone, and any other row
                    // searches the stem plus its output key. Unlike type 314, every cut is tried,
                    // even after a hit.
                    if (verbSearchEnabled && dictHitCount == 0 && DictionaryManager.getInstance().openDatabase(2)) {
                        String tmp = StringUtil.toLookupKey(engineSearchKey.substring(1));
                        Method getGrammarKisoku = null;
                        Object jgd = null;
                        try {
                            Class<?> KisokuClass = ClassLoaderHolder.getClassLoader()
                                    .loadClass("library.main.GetData");

                            getGrammarKisoku = KisokuClass.getMethod("isVerbItem",
                                    new Class[] {
                                        byte[].class
                                    });
                            jgd = KisokuClass.newInstance();

                        } catch (Exception e) {
                            getGrammarKisoku = null;
                        }
                        if (getGrammarKisoku == null || jgd == null)
                            return result;

                        int length = tmp.length();
                        int maxCut = (length > 10) ? 10 : length;
                        // 末尾を最大10文字まで活用語尾として置き換える
                        for (int cut = 0; cut <= maxCut; cut++) {
                            int stemLength = length - cut;
                            String ending = tmp.substring(stemLength);

                            Cursor sdf;
                            if (cut == 0) {
                                sdf = DictionaryManager.getInstance()
                                        .query("SELECT OutputKey, Type FROM katsuyou WHERE InputKey IS null",
                                                null, null, 2);
                            } else {
                                sdf = DictionaryManager.getInstance()
                                        .query("SELECT OutputKey, Type FROM katsuyou WHERE InputKey == ?",
                                                new String[] { ending }, null, 2);
                            }

                            if (sdf != null) {
                                while (!sdf.isAfterLast()) {
                                    String ktext;
                                    if (sdf.getInt(1) == 0) {
                                        ktext = "◆" + StringUtil.toIndexKey(tmp.substring(0, stemLength));
                                    } else {
                                        ktext = "◆" + StringUtil.toIndexKey(tmp.substring(0, stemLength) + sdf.getString(0));
                                    }

                                    ktext = ktext.replace(" ", "　");
                                    if (engine.execIndexSearch(ktext, false, false)) {
                                        int kdcount = engine.hitCount();
                                        for (int ridx = 0; ridx < kdcount; ridx++) {
                                            // 項目データ生成
                                            LvedEngine.SDicAddress startAddress = new LvedEngine.SDicAddress();
                                            LvedEngine.SDicAddress endAddress = new LvedEngine.SDicAddress();

                                            if (engine.getSearchResult(ridx, startAddress,
                                                    endAddress)) {
                                                SearchEntry entry = new SearchEntry();
                                                entry.address = startAddress;
                                                entry.endAddress = endAddress;
                                                entry.dictName = dictionaryKey;
                                                entry.dbType = dictType;
                                                try {
                                                    Object[] arg = new Object[] {
                                                        engine
                                                                .getBodyData(
                                                                        entry.endAddress.m_nBlock,
                                                                        entry.endAddress.m_nOffset)
                                                    };
                                                    if ((Boolean)getGrammarKisoku.invoke(
                                                            jgd, arg)) {
                                                        dictHitCount++;
                                                        result.add(entry);
                                                    }
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                // 検索エンジン オブジェクトを再構築
                                                engine = null;
                                                engine = LvedManager.getInstance()
                                                        .getEngine();

                                                // 辞書の再接続
                                                DictionaryManager.getInstance()
                                                        .selectType(dictType);
                                            }
                                        }
                                    }
                                    sdf.moveToNext();
                                }
                                sdf.close();
                            }

                        }

                        dictHitCounts.put(dictionaryKey, dictHitCount);
                        totalMatchCount += dictHitCount;
                        continue;
                    }
                }
            }

            // Total over all dictionaries; the early return for type 92 and the returns when the
            // library is missing skip this assignment.
            lastResultCount = totalMatchCount;

            return result;
        }
    }

    /**
     * Handles an error reported when a linked file is opened. For a PDF under the dictionary's
     * folder it empties the dec folder except files starting with "_dec" or with the file name,
     * then opens the viewer activity in the dictionary's package. result[1] is the file name and
     * result[2] the title. Other errors post the SD card dialog, with the full-card message when
     * the text says the card is out of space.
     */
    public void handleSearchResult(String errMsg, String[] result, boolean type) {
        if (errMsg != null) {
            if (errMsg.indexOf(AppInfo.getDirName(result[1]) + "/") != -1) {
                String dec = DictionaryManager.getInstance().getDictionaryPath(true) + "dec/";
                if (result[1].length() > 0 && result[1].indexOf(".pdf") != -1) {
                    try {
                        File filePath = new File(dec);
                        if (filePath.exists()) {
                            File[] fileList = filePath.listFiles();
                            for (int i = 0; i < fileList.length; i++) {
                                File f = fileList[i].getAbsoluteFile();
                                if (!f.getName().startsWith("_dec") && !f.getName().startsWith(result[1])) {
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                }
                            }
                        }
                        String pdfPackage = AppPackageManager.getInstance().getPackageName(DictionaryManager.getInstance().getDictName());
                        Intent il = new Intent();
                        il.setClassName(pdfPackage, pdfPackage + ".MainActivity");
                        il.putExtra("CALL_BROWSER_TO_PDF", true);
                        il.putExtra("FILENAME", dec + result[1]);
                        il.putExtra("TITLE", result[2]);
                        startActivity(il);
                    } catch (Exception ex) {
                        new AlertDialog.Builder(SearchListActivity.this).setTitle("SDカードエラー").setMessage("PDF Readerがインストールされておりません。\r\nデータを参照頂くにはPDF Readerアプリが必要です。\r\nアプリをインストールしてからご参照ください。").setPositiveButton("OK", null).show();
                    }
                }
            } else {
                if (errMsg.indexOf("No space left on device") != -1 || errMsg.indexOf("SDカードの空き容量が不足しています。") != -1) {
                    handler.post(new SdCardFullRunnable(this));
                } else {
                    handler.post(new SdCardErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Runs the two searches of type 346 that use the dictionary's own tables: "◇◇◇" by genre and
     * conditions, "◆◆◆" in example text. It asks for at most 200000 rows and maps each record id
     * to an address. A superseded search returns an empty list, and any failure returns the rows
     * gathered so far.
     */
    public ArrayList<SearchEntry> loadEntries(String query, long id) {
        ArrayList<SearchEntry> results = new ArrayList<SearchEntry>();

        Cursor c = null;
        try {
            pageIndex = 0;
            String[] args = new String[2];
            args[0] = String.valueOf(200000);
            args[1] = String.valueOf(pageIndex * 200000);

            int type = DictionaryManager.getInstance().getDictType();

            if (type == 346) {

                getIntent().setData(AppPackageManager.getInstance().getDataUri(DictionaryManager.getInstance().getDictName()));

                if (searchTypeCode.equals("◇◇◇")) {
                    // Category
                    String bunya = "1";
                    if (bunyaButton.getTag() == null) {
                        bunya = "1";
                    } else {
                        bunya = bunyaButton.getTag().toString();
                    }

                    // Genre A filter
                    String genreARowId = "0";
                    if (genreAButton.getTag() == null) {
                        genreARowId = "0";
                    } else {
                        genreARowId = genreAButton.getTag().toString();
                    }

                    // Genre B filter
                    String genreBRowId = "0";
                    if (genreBButton.getTag() == null) {
                        genreBRowId = "0";
                    } else {
                        genreBRowId = genreBButton.getTag().toString();
                    }

                    String whereStr = "";
                    whereStr = "SELECT f_DataID, f_Title FROM ";
                    // The genre text "1" to "5" picks one of five tables; any other value leaves
                    // the table name off.
                    if (bunya.equals("1")) {
                        whereStr = whereStr + "t_jinmei";
                    } else if (bunya.equals("2")) {
                        whereStr = whereStr + "t_chimei";
                    } else if (bunya.equals("3")) {
                        whereStr = whereStr + "t_sakuhin";
                    } else if (bunya.equals("4")) {
                        whereStr = whereStr + "t_kigo";
                    } else if (bunya.equals("5")) {
                        whereStr = whereStr + "t_kanyoku";
                    }

                    // Genre "5", or both conditions at 0, means no WHERE clause; otherwise each
                    // chosen condition must equal one of its column set, and the two are joined
                    // with AND.
                    if (bunya.equals("5") || ((genreARowId.equals("0") && genreBRowId.equals("0")))) {
                    } else {
                        boolean isNext = false;
                        whereStr = whereStr + " WHERE ";
                        if (!genreARowId.equals("0")) {
                            whereStr = whereStr + String.format("(f_Genre_A_1 == %s OR f_Genre_A_2 == %s OR f_Genre_A_3 == %s OR f_Genre_A_4 == %s OR f_Genre_A_5 == %s)" , genreARowId , genreARowId , genreARowId , genreARowId , genreARowId);
                            isNext = true;
                        }
                        if (!genreBRowId.equals("0")) {
                            if (isNext) {
                                whereStr = whereStr + " AND ";
                            }
                            whereStr = whereStr + String.format("(f_Genre_B_1 == %s OR f_Genre_B_2 == %s OR f_Genre_B_3 == %s OR f_Genre_B_4 == %s OR f_Genre_B_5 == %s OR f_Genre_B_6 == %s OR f_Genre_B_7 == %s)" , genreBRowId , genreBRowId , genreBRowId , genreBRowId , genreBRowId , genreBRowId , genreBRowId);
                        }
                    }

                    // Search DB
                    c = DictionaryManager.getInstance().queryDictionary(whereStr , args , null , 0);

                    if (c == null) {
                    } else {
                        if (searchThread == null || searchThread.getId() != id) {
                        } else {
                            c.moveToFirst();

                            int loopCount = 0;
                            // dictHitCount keeps its previous value when the cursor is null or the
                            // search was superseded, so the log below can show an older count.
                            dictHitCount = c.getCount();

                            if (dictHitCount > 0) {
                                String dicName = DictionaryManager.getInstance().getDictName();
                                int dictType = DictionaryManager.getInstance().getDictType();

                                while (!c.isAfterLast()) {
                                    loopCount += 1;
                                    // Every 500 rows, stop if this search has been superseded
                                    if (loopCount > 500) {
                                        loopCount = 0;
                                        if (searchThread == null || searchThread.getId() != id) {
                                            break;
                                        }
                                    }
                                    // Convert the record ID to a block/offset address
                                    int f_DataID = c.getInt(0);
                                    // Record ids are 32-byte slots counted from 1, and the block
                                    // and offset are both shifted by 2: id 1 gives block 2, offset
                                    // 2.
                                    int pos = (f_DataID - 1) * 32;
                                    int node = (pos / LvedEngine.BLOCK_SIZE) + 2;
                                    int offset = (pos % LvedEngine.BLOCK_SIZE) + 2;
                                    SearchEntry entry = new SearchEntry();
                                    entry.address = new LvedEngine.SDicAddress();
                                    entry.endAddress = new LvedEngine.SDicAddress();
                                    entry.address.m_nBlock = 0;
                                    entry.address.m_nOffset = 0;
                                    entry.endAddress.m_nBlock = node;
                                    entry.endAddress.m_nOffset = offset;
                                    entry.title = c.getString(1);
                                    entry.dictName = dicName;
                                    entry.dbType = dictType;
                                    results.add(entry);

                                    c.moveToNext();
                                }

                                AppLog.debug("ALLSEARCH suckKekkaArray", String.valueOf(results.size()));
                            }
                        }
                    }

                    AppLog.debug("END SQLORIGINALSEARCH", String.valueOf(dictHitCount));
                } else if (searchTypeCode.equals("◆◆◆")) {
                    // Double any quote so the search text stays inside the string literal
                    String escapedQuery = query == null ? null : query.replace("\"", "\"\"");
                    String query_yourei = "SELECT f_DataID, f_Html FROM t_yourei WHERE f_Key_1 LIKE \"%" + escapedQuery + "%\" OR f_Plane LIKE \"%" + escapedQuery + "%\";";

                    c = DictionaryManager.getInstance().queryDictionary(query_yourei , args , null , 0);

                    if (c == null) {
                    } else {
                        if (searchThread == null || searchThread.getId() != id) {
                        } else {
                            if ((c.moveToFirst()) && (c.getCount() > 0)) {
                                int loopCount = 0;
                                String dicName = DictionaryManager.getInstance().getDictName();
                                int dictType = DictionaryManager.getInstance().getDictType();
                                while (!c.isAfterLast()) {
                                    loopCount += 1;
                                    // Every 500 rows, stop if this search has been superseded
                                    if (loopCount > 500) {
                                        loopCount = 0;
                                        if (searchThread == null || searchThread.getId() != id) {
                                            break;
                                        }
                                    }
                                    // Convert the record ID to a block/offset address
                                    int f_DataID = c.getInt(0);
                                    int pos = (f_DataID - 1) * 32;
                                    int node = (pos / LvedEngine.BLOCK_SIZE) + 2;
                                    int offset = (pos % LvedEngine.BLOCK_SIZE) + 2;
                                    SearchEntry entry = new SearchEntry();
                                    entry.address = new LvedEngine.SDicAddress();
                                    entry.endAddress = new LvedEngine.SDicAddress();
                                    entry.address.m_nBlock = 0;
                                    entry.address.m_nOffset = 0;
                                    entry.endAddress.m_nBlock = node;
                                    entry.endAddress.m_nOffset = offset;
                                    entry.title = c.getString(1);
                                    entry.dictName = dicName;
                                    entry.dbType = dictType;
                                    results.add(entry);

                                    c.moveToNext();
                                }

                                AppLog.debug("ALLSEARCH suckKekkaArray", String.valueOf(results.size()));
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            AppLog.error(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return results;
    }

    /**
     * Rebuilds a row's title from the headword at its end address. The row's dictionary is
     * selected first when the current name does not start with the row's dictionary name. Type 322
     * converts its title once, while extra is empty. The listed types keep their titles. A null
     * headword sets the title to null.
     */
    final void resolveEntryText(SearchEntry item) {
        if (!DictionaryManager.getInstance().getDictName().startsWith(item.dictName)) {
            DictionaryManager.getInstance().selectDict(item.dictName);
        }
        int entryType = DictionaryManager.getInstance().getDictType();

        if (entryType == 322) {
            if (item.extra.length() <= 0) {
                item.title = LvedConverterPreview.convertJISString(item.endAddress.m_nBlock, item.endAddress.m_nOffset, item.title.toString());
            }
        } else if (entryType != 3003 && entryType != 10000 && entryType != 334 && entryType != 345 && entryType != 346 && entryType != 349 && entryType != 347 && entryType != 348
                && entryType != 720 && entryType != 351 && entryType != 751 && entryType != 752 && entryType != 750 && entryType != 793 && entryType != 791 && entryType != 792) {
            byte[] headword = this.engine.getHeadword(item.endAddress.m_nBlock, item.endAddress.m_nOffset);
            String title = null;
            if (headword != null) {
                title = converterPreview.convert(headword, this.engine, item.endAddress.m_nBlock, item

                        .endAddress.m_nOffset);

                // Type 92 removes the separator and mark characters below, and one specific gaiji
                // marker, before the general marker rewrite.
                if (entryType == 92) {
                    if (title.indexOf("･") > -1) {
                        title = title.replace("･", "");
                    }
                    if (title.indexOf("‡") > -1) {
                        title = title.replace("‡", "");
                    }
                    if (title.indexOf("°") > -1) {
                        title = title.replace("°", "");
                    }
                    if (title.indexOf("$$LVGAIJILIST:gaijia133.bmp:08:16$$") > -1) {
                        title = title.replace("$$LVGAIJILIST:gaijia133.bmp:08:16$$", "");
                    }

                }

                // Replace each gaiji marker with an img tag and remove the extracted files afterwards
                if (title.indexOf("LVGAIJILIST") > 0) {
                    StringBuffer titleBuffer = new StringBuffer(title);
                    ArrayList<String> deletePaths = new ArrayList<String>();
                    while (titleBuffer.indexOf("LVGAIJILIST") > 0) {
                        int index = titleBuffer.indexOf("$$LVGAIJILIST:");
                        int lastIndex = index + 14;
                        String gaijiName = titleBuffer.substring(lastIndex, lastIndex + 13);
                        String gaijiPath = DictionaryManager.getInstance().getMediaPath(true) + gaijiName;
                        if (!fileExists(gaijiPath)) {
                            Bitmap bmp = BitmapFactory.decodeFile(gaijiPath);
                            saveBitmap(gaijiName, bmp);
                        }
                        titleBuffer = titleBuffer.delete(index, lastIndex);

                        titleBuffer = titleBuffer.insert(index, "<img src =\"");

                        // 11 is the length of `<img src ="` and 13 the file name; the marker tail
                        // is then rewritten as in buildResultText.
                        index = index + 11 + 13;
                        titleBuffer = titleBuffer.delete(index, index + 1);
                        titleBuffer = titleBuffer.delete(index + 2, index + 3);

                        titleBuffer = titleBuffer.delete(index + 4, index + 6);

                        titleBuffer = titleBuffer.insert(index + 4, "\">");

                        deletePaths.add(gaijiPath);
                    }

                    int size = deletePaths.size();
                    for (int i = size; i > 0; i--) {
                        File file = new File(deletePaths.get(i - 1));
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    title = titleBuffer.toString();
                }
            }
            item.title = title;
        }
    }

	// Builds the search SQL for the given text and turns the matching rows into search entries.
	public ArrayList<SearchEntry> searchSymbolEntries(String searchText,long threadId)
	{
		ArrayList<SearchEntry> entries = new ArrayList<SearchEntry>();
		dictHitCount = 0;
		int dbType = DictionaryManager.getInstance().getDictType();

		// Collapse doubled quotes, then escape single quotes for SQL
		while(searchText.indexOf("''") >= 0){
			searchText = searchText.replace("''", "'");
		}
		searchText = searchText.replace("'", "''");

		String extra = "";
		// % and _ get a backslash, and the ESCAPE clause is added to the LIKE conditions below so
		// they match literally.
		if(searchText.indexOf("%") !=-1){
			searchText = searchText.replace("%", "\\%");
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
		Cursor c = null;

		try
		{
			// These flags choose the column list and the row mapping: changeString converts JIS
			// titles, cntKanji formats titles through the library, multiColumn reads extra
			// columns, and countShare passes the search to loadEntries.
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
			// loadEntries.
			if(countShare)
			{
				entries = loadEntries(searchText,threadId);
			}
			else
			{			
				if	(searchTypeCode.equals("▲")){
					if(dbType == 196){
						searchText = StringUtil.normalizeKana(searchText);
					}

					// Type 332 matches any of up to three title variants; the third is used only
					// when it exists.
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
								// The filter condition is added only when the library has a
								// special list for this code and a filter is chosen.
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
							// Without the special list the title is searched as above.
							selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
								" WHERE Title LIKE '%"+ searchText + "%'" + extra;
						}
					}

					// Kana-only input is searched by reading, converted to katakana
					if(dbType==302
						&& searchText.matches("^[\\u3040-\\u30FF]+$")){
						if(!searchText.matches("^[\\u30A0-\\u30FF]+$")){
							String hiragana = "";
							for(int i = 0 ; i < searchText.length() ; i++){
								char hiragana1 = searchText.charAt(i);
								if(	0x3040 <= hiragana1 && 0x30A0 > hiragana1){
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

					while(searchText.lastIndexOf("  ") >= 0){
						searchText = searchText.replace("  ", " ");
					}

					// Spaces become AND between words, so "a b" matches titles holding both a and
					// b, or bodies holding both.
					String tempBody = searchText.replace(" ", "%' AND Title LIKE '%");
					String tempTitle = searchText.replace(" ", "%' AND Body LIKE '%");

					selectStr = selectStr + DictionaryManager.getInstance().getDictName() +
					" WHERE (Title LIKE '%"+ tempBody + "%' OR Body LIKE '%"+ tempTitle + "%'"  + extra + ")";
				}else if("☆☆☆".equals(searchTypeCode)){

					// Words must each appear between colons in Keyword: "a b" becomes '%:a:%' AND
					// Keyword like '%:b:%'.
					if(searchText.indexOf(" ") > -1){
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
						// For type 347, spaces are not split into terms.
						selectStr = "SELECT Title, TitleSub, Block, Offset, Anchor FROM t_yourei WHERE Keyword LIKE '%"+searchText+"%'" + extra + ";";
					}else{
						if(searchText.indexOf(" ") > -1){
							searchText = searchText.replace(" ", "%' AND Keyword like '%");
						}

						if(searchText.indexOf("　") > -1){
							searchText = searchText.replace("　", "%' AND Keyword like '%");
						}

						selectStr = "SELECT Midashi, MidashiJ, Block, Offset FROM D_Example WHERE (Keyword LIKE '%"+searchText+"%'" + extra + ")";
					}
					// getData rows hold title, reading, block and offset in columns 0 to 3; type
					// 347 also keeps the anchor in column 4.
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
							// The library may build the query. "SHARE:" is prefixed to it only
							// when a filter is chosen; otherwise the text itself follows "SHARE:",
							// except for type 705, which keeps the library's result.
							selectStr =  (String)method.invoke(classType.newInstance(), searchText,extraCondition, extra);													
							if(selectStr != null && extraCondition != null){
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
					return entries;
				}

				pageIndex = 0;
				// The limit and offset travel in the columns argument of queryCursor.
				c = queryCursor(selectStr, new String[] { String.valueOf(200000), String.valueOf( pageIndex * 200000) }); 
				Log.d("SearchListActivity", "DlContentProvider **CREATE 2**");

				// 途中でスレッドが違う生存番号に変更されている場合は結果を作らない
				if (c != null && searchThread != null && searchThread.getId() == threadId) {
					c.moveToFirst();
					// dictHitCount holds the total row count. The de-duplication below also tests
					// it against 200.
					dictHitCount = c.getCount();
					if (dictHitCount > 0) {
						String dictName = DictionaryManager.getInstance().getDictName();
						int areaCounter = 0;
						for ( ; !c.isAfterLast(); ) {
							areaCounter++;
							if ( areaCounter > 500 ){
								// Every 500 rows the thread id is checked again, and the loop
								// stops if the search was superseded.
								areaCounter = 0;
								if (searchThread == null || searchThread.getId() != threadId)
									break;
							}

							SearchEntry entry = new SearchEntry();
							entry.address = new SDicAddress();
							entry.endAddress = new SDicAddress();
							entry.address.m_nBlock = 0;
							entry.address.m_nOffset = 0;

							if(getData){
								entry.endAddress.m_nBlock = c.getInt(2);
								entry.endAddress.m_nOffset = c.getInt(3);
								entry.title = c.getString(0) != null ? c.getString(0) : "";
								entry.reading = c.getString(1) != null ? c.getString(1) : "";

								// Type 347 stores a data id in the block column; it is turned into
								// a real block and offset here.
								if(dbType==347)
								{
									int nBlock = entry.endAddress.m_nBlock;
									int nBl = LvedManager.dataIdToAddrBlock(nBlock);
									int no = LvedManager.dataIdToAddrOffset(nBlock);

									entry.endAddress.m_nBlock = nBl;
									entry.endAddress.m_nOffset = no;
									String str = c.getString(4);
									entry.anchor = str;
								}
							}else if(multiColumn){
								// Type 348 rows hold a record id in column 0, turned into an
								// address like loadEntries does; then anchor, title and reading
								// follow.
								if(dbType==348){
									int sPos = (c.getInt(0) - 1) * 32;
									int sBlock = sPos / LvedEngine.BLOCK_SIZE + 2;
									int sOffset = sPos % LvedEngine.BLOCK_SIZE + 2;

									entry.endAddress.m_nBlock = sBlock;
									entry.endAddress.m_nOffset = sOffset;
									entry.anchor = c.getString(1);
									entry.title = c.getString(2);
									entry.reading = c.getString(3);
								}else if(dbType==334){
									// Type 334 shows its two subtitles on a second line:
									// "T<br>［S1｜S2］".
									entry.title = c.getString(0) + "<br>［" + c.getString(1) + "｜" + c.getString(2)+ "］";
									entry.endAddress.m_nBlock = c.getInt(3);
									entry.endAddress.m_nOffset = c.getInt(4);
								}else{
									entry.title = c.getString(0);
									entry.endAddress.m_nBlock = c.getInt(3);
									entry.endAddress.m_nOffset = c.getInt(4);
								}
							}else if(dbType==10000){
								// Type 10000 titles get an image from column 1, except the one
								// title string named in the code; column 2 holds the file name,
								// and the address is a fixed one.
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

										// Only type 334 passes its title through changeString,
										// with mode 300; a library failure keeps the raw title.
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
									int sBlock = sPos / LvedEngine.BLOCK_SIZE + 2;
									int sOffset = sPos % LvedEngine.BLOCK_SIZE + 2;

									entry.endAddress.m_nBlock = sBlock;
									entry.endAddress.m_nOffset = sOffset;
									// Icon and gaiji objects become image tags for PNG files:
									// `<object class="icon" data="x.svg"></object>` becomes `<img
									// src="x_svg_1_1.png">`.
									entry.title = c.getString(0).replace("<object class=\"icon\" data=\"", "<img src=\"").replace("<object class=\"gaiji\" data=\"", "<img src=\"").replace(".svg\"></object>", "_svg_1_1.png\">");							
								}else if(dbType==349){
									int sPos = (c.getInt(1) - 1) * 32;
									int sBlock = sPos / LvedEngine.BLOCK_SIZE + 2;
									int sOffset = sPos % LvedEngine.BLOCK_SIZE + 2;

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
									// Type 347 gaiji objects: `<object data="x.svg"
									// class="gaiji"></object>` becomes `<img src="x_1_1.png">`.
									entry.title = 
										title.replace("<object data=\"", "<img src=\"")
										.replace(".svg\" class=\"gaiji\"></object>", "_1_1.png\">");
								}
								else if(dbType==348 || dbType==720){
									int sPos = (c.getInt(1) - 1) * 32;
									int sBlock = sPos / LvedEngine.BLOCK_SIZE + 2;
									int sOffset = sPos % LvedEngine.BLOCK_SIZE + 2;

									entry.endAddress.m_nBlock = sBlock;
									entry.endAddress.m_nOffset = sOffset;

									entry.title = c.getString(0);
								}
								else if(dbType == 2032)
								{
									// Type 2032 addresses are moved back by 2 bytes; offset 0
									// moves to the previous block at BLOCK_SIZE - 2.
									int _block = c.getInt(1);
									int _offset = c.getInt(2);
									if (_offset==0)
									{
										_block--;
										_offset=(LvedEngine.BLOCK_SIZE-2);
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

							// The aligned layouts use the raw column text, because getView formats
							// and splits it itself.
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
										// Markers are 35 characters long: the 14-character prefix,
										// the 13-character file name and an 8-character tail such
										// as ":08:16$$". Each one is replaced by an image tag for
										// the name.
										int idx = title.indexOf("$$LVGAIJILIST:");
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

							// In the aligned "▲" layouts a list of at most 200 rows drops rows
							// whose end address is already listed; larger lists keep every row.
							if(alignEnabled && searchTypeCode.equals("▲") && (dictHitCount <= 200) && (alignMode == AlignMode.kpAlignLeft || alignMode == AlignMode.kpAlignCenter)){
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
					}
				}
			}
			AppLog.debug("END ALLSEARCH", String.valueOf(dictHitCount));

		}
		catch( Exception  e)
		{
			AppLog.error(e);
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}

		lastResultCount = entries.size();
		return entries;

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			// 手書きパネル表示中はキー操作でパネルを閉じる
			if(handwritingShown)
			{
				closeHandwriting();
				return false;
			}
			
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				hideSoftKeyBord();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if(isSymbolSearch() && searchInput.getText().toString().length() > 0) {
					startSearch();
				}

				hideSoftKeyBord();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if(LvCommonActivity.getGamenId() == 1) {
					if(browserMode)
					{
						LvCommonActivity.addSuicideFlag(2);
					}
					if(suicideRestarted)
					{
						LvCommonActivity.addSuicideFlag(2);
					}
					if(LvCommonActivity.getSuicideFlag() >= 2)
					{
						finish();
					}
					// Unless the configuration value is 11, leaving by back marks browserMode.
					if(Integer.valueOf(LvCommonPropertie.getApuriConf(AppInfo.getPackageName())).intValue() != 11)
					{
						browserMode = true;
					}
					finish();
					overridePendingTransition(R.anim.non, R.anim.to_xdelta);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				String matchesText = matches.get(0);
				// 外部ライブラリで認識結果の文字列を変換する
				try {
					Class<?> clazz = classLoader
							.loadClass("library.main.commonCall");
					Method mKStoZS = clazz.getMethod("changeString",
							new Class[] { String.class, Integer.TYPE });
					Object commonCallObj = null;
					commonCallObj = clazz.newInstance();
					String changedString = (String) mKStoZS.invoke(
							commonCallObj, new Object[] { matchesText, 0 });
					matchesText = changedString;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				searchInput.setText(matchesText);
				if(isSymbolSearch()) {
					startSearch();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == searchInput) {
			searchInput.setFocusable(true);
		}

		else {
			AlertDialog.Builder d = null;


			if (v == searchSettingButton) {
				
				String[] items = new String[searchTypeList.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = searchTypeList.get(i).description;
				}
				String modeName = getSearchTypeName();
				if(modeName.indexOf("\u3000") > -1)
				{
					modeName = modeName.replace("\u3000", "");
				}
				// The current mode name, with ideographic spaces removed, gets one suffix for the
				// names listed and another for the rest.
				String typeName = modeName.equals("用例")||modeName.equals("成句")||modeName.equals("分野")||modeName.equals("慣用句")||modeName.equals("条件")||modeName.equals("部分")||modeName.equals("全文") ? modeName+"検索" : modeName+"一致検索";
				d = new AlertDialog.Builder(this)
						.setTitle("検索モード設定\n現在：" + typeName).setItems(items,
								new SearchTypeDialogListener(this));
			} else if (v == jitenButton) {
				// メインメニュに遷移
				Intent i = new Intent(getApplication(),
						SelectJitenActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setAction(Intent.ACTION_VIEW);
				i.putExtra(AppInfo.getSearchTextKey(), searchInput.getText()
						.toString());
				i.putExtra("from_searchlist", true);
				startActivity(i);
				overridePendingTransition(R.anim.from_xdelta, R.anim.non);
				LvCommonActivity.firstClear = true;

			} else if (v == clearHistoryButton) {
				
				if(!DictionaryManager.getInstance().isMultiSearch())
				{
					d = new AlertDialog.Builder(this);
					d.setMessage(
							"全ての入力履歴を削除します。\n個別に削除する場合は、項目を長押ししてください。");
					d.setPositiveButton(AppInfo.getPositiveButtonText(),
							new ClearHistoryPositiveListener(this));
					d.setNegativeButton(AppInfo.getNegativeButtonText(),
							new ClearHistoryNegativeListener(this));
				}
				else
				{
					// Group mode: item i of the dialog is group id i + 1 with its hit count from
					// the last search, or 0 when that dictionary has none stored.
					String[] headerList = DictionaryManager.getInstance().getGroupDictIds();
					String[] itemList = new String[headerList.length - 1];
					
					// jumpDictIds is rebuilt in the same order as itemList, so dialog index i
					// corresponds to jumpDictIds.get(i).
					jumpDictIds = new ArrayList<String>();
					for(int i = 1; i < headerList.length; i++)
					{
						String name = headerList[i];
						int num = 0;
						if(dictHitCounts.containsKey(name))
							num = dictHitCounts.get(name);
						String description = headerList[i];
						itemList[i - 1] = "" + num + "件の一致\n" + DictionaryManager.getInstance().getDictionary(description).dicName;
						jumpDictIds.add(headerList[i]);
					}
					d = new AlertDialog.Builder(this)
							.setTitle("辞典の頭出し").setItems(itemList,
									new JumpToDictionaryListener(this));
				}
				
			} else if (v == customKeyButton) {

				if(DictionaryManager.getInstance().getDictType() == 346 && searchTypeCode.equals("◇◇◇"))
					return;

				// 64bit端末時は対応していない旨のメッセージを表示し、処理は抜ける。
				if(LvedManager.getInstance().getEngine().checkABI64()){
					AppInfo.showMessageDialog(this, "「楽ひら」手書入力機能について", "「楽ひら」手書き入力は、ご利用の64bit Android端末に対応しておりません。\r\n手書き入力をご利用される場合は、Google提供の「Google手書き入力」アプリをご利用ください。");
					return;
				}
				
				if(!handwritingShown)
				{
					if(searchInput.isFocusableInTouchMode())
					{
		    	        searchInput.setFocusableInTouchMode(false);
					}

					// 自前のキーボードをフレームレイアウトにはめ込む
					FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.searchFrameLayout);
			        
			        // A previous panel is released before a new one is created, so only one panel
			        // is in the frame.
			        if (handwritingView != null) {
			        	handwritingView.release();
			        	handwritingView = null;
			        }

					handwritingView = new HandwritingPanel(this);
					mFrameLayout.addView(handwritingView.createView(searchInput, m_metrics,mFrameLayout.getWidth(),mFrameLayout.getHeight()));
					
			        Animation ani = AnimationUtils.loadAnimation(SearchListActivity.this, R.anim.from_ydelta);
			        View panel = handwritingView.getView();
			        panel.startAnimation(ani);
					
			        // 表示したら編集エリアにフォーカスを設定する
			        searchInput.setFocusableInTouchMode(true);
			        
					// 手書き入力時はヘアラインキーボードは表示しないようにする
					searchInput.hideKeyboard();
					searchInput.m_VisibleCustomkeyboard = true;
					
					handwritingShown = true;
					customKeyButton.setText(getResources().getString(
							R.string.keyboard_btn));
				}
				else
				{
					closeHandwriting();
					
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchInput, 0);
				}

			} else if (v == filterButton) {
				String[] items = new String[specialSearchFilters.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = specialSearchFilters.get(i).description;
				}
				// The first entry is the default, so specialSearchFilters must not be empty.
				String currentFilter = specialSearchFilters.get(0).description;
				for (HistoryEntry t : specialSearchFilters) {
					if (t.key == extraCondition) {
						currentFilter = t.description;
						break;
					}
				}
				d = new AlertDialog.Builder(this)
						.setTitle("絞り込み設定\n現在：" + currentFilter)
						.setItems(items, new FilterDialogListener(this));
			} else if (v == voiceInputButton) {
				// An empty field starts the voice recognizer; with text, the button starts a
				// symbol search.
				if (searchInput.getText().toString().length() == 0) { 
					// 入力が空のときは音声検索を起動する
					try {
						Intent intent = new Intent(
								RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

						intent.putExtra(
								RecognizerIntent.EXTRA_LANGUAGE_MODEL,
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

						intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
								"音声検索を開始します");
						startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException a) {
						Toast.makeText(
								this,
								"Google音声検索がインストールされていません",
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					if(isSymbolSearch())
					{
						startSearch();
					}
				}
			} else if (v == textDeleteIcon) {
				// Clearing the text triggers the text watcher, which shows the history.
				searchInput.setText("");
				resultList.setSelection(0);
				if(DictionaryManager.getInstance().isMultiSearch())
				{
					dictHitCounts.clear();
				}
				focusSearchInput();
			} else if ((v == bunyaButton || v == genreAButton || v == genreBButton) && (genreGroups == null || genreGroups.isEmpty())) {
				// loadSearchTypes got no genre lists from the library (Henkan.getOriginalSearchTypeList): nothing to pick.
			} else if (v == bunyaButton) {

				// The genre dialog lists the names from genreGroups element 0.
				String[] items = new String[genreGroups.get(0).size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ((HistoryEntry) genreGroups.get(0).get(i)).description;
				}
				
				String currentFilter = this.bunyaButton.getText().toString();

				d = new AlertDialog.Builder(this)
						.setTitle("分野検索設定\n現在：" + currentFilter)
						.setItems(items, new GenreDialogListener(this));
			} else if (v == genreAButton) {
				
				String[] items = null;

				int genreId = 0;
				String currentFilter = "";
				if(this.bunyaButton.getTag() != null)
					genreId = (Integer)this.bunyaButton.getTag();
				
				// Condition (1) is list 0 of genreGroups element genreId + 1; the button's tag
				// selects the entry shown as current.
				items = new String[((ArrayList) genreGroups.get(genreId+1).get(0)).size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(0)).get(i)).description;
				}

				int filterId2 = 0;
				if(genreAButton.getTag() != null)
					filterId2 = (Integer)genreAButton.getTag();
				
				currentFilter = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(0)).get(filterId2)).description;
				d = new AlertDialog.Builder(this)
						.setTitle("絞込み条件（1）設定\n現在：" + currentFilter)
						.setItems(items, new GenreAConditionListener(this));

			} else if (v == genreBButton) {

				String[] items = null;
				
				int genreId = 0;
				String currentFilter = "";
				if(this.bunyaButton.getTag() != null)
					genreId = (Integer)this.bunyaButton.getTag();
				
				// Condition (2) is list 1 of the same genreGroups element.
				items = new String[((ArrayList) genreGroups.get(genreId+1).get(1)).size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(1)).get(i)).description;
				}

				int filterId2 = 0;
				if(genreBButton.getTag() != null)
					filterId2 = (Integer)genreBButton.getTag();
				
				currentFilter = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(1)).get(filterId2)).description;
				d = new AlertDialog.Builder(this)
						.setTitle("絞込み条件（2）設定\n現在：" + currentFilter)
						.setItems(items, new GenreBConditionListener(this));
			}
			
			if(d != null)
				d.show();
		}
	}

	// 端末の縦横切り替え
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if(lastOrientation != newConfig.orientation) {
			lastOrientation = newConfig.orientation;
			resultList.scrollBy(0, 0);
			
			this.updateToolbarLayout();
			
			if(handwritingShown)
			{
				closeHandwriting();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDone = false;
		setContentView(R.layout.search_list);

		classLoader = ClassLoaderHolder.getClassLoader();
		application = getApplication();
		appContext = getBaseContext();

		Configuration config = getResources().getConfiguration();
		lastOrientation = config.orientation;
		dialogBuilder = new AlertDialog.Builder(this);
		lastSearchText = "";
		if (StringUtil.isEmpty(searchTypeCode)) {
			searchTypeCode = AppInfo.getDefaultSearchType();
		}

		resultList = (ListView) findViewById(R.id.ListSearchResult);
		resultList.setScrollContainer(false);
		resultList.setOnTouchListener(new ResultListTouchListener(this));
		resultAdapter = new ResultAdapter(this, 0, resultItems);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(this);
		resultList.setOnItemLongClickListener(new ResultItemLongClickListener(this));
		resultList.setOnScrollListener(new ResultListScrollListener(this));

		// スピーチ入力ボタンを作成
		voiceInputButton = (Button) findViewById(R.id.BtnHorzInput);
		voiceInputButton.setOnClickListener(this);
		voiceInputButton.setBackgroundResource(android.R.drawable.ic_btn_speak_now);

		searchSettingButton = (Button) findViewById(R.id.suchsetteibutton);
		searchSettingButton.setOnClickListener(this);
		jitenButton = (Button) findViewById(R.id.selectjitenbutton);
		jitenButton.setOnClickListener(this);
		clearHistoryButton = (Button) findViewById(R.id.input_delette_button);
		clearHistoryButton.setOnClickListener(this);
		customKeyButton = (Button) findViewById(R.id.input_customkey_button);
		customKeyButton.setOnClickListener(this);
		filterButton = (Button) findViewById(R.id.input_refinelist_button);
		filterButton.setOnClickListener(this);
		filterButton.setVisibility(View.GONE);
		debugConvertButton = (Button) findViewById(R.id.debugconvertbutton);
		debugConvertButton.setVisibility(View.GONE);
		debugCreateButton = (Button) findViewById(R.id.debugcreatebutton);
		debugCreateButton.setVisibility(View.GONE);
		debugMeasureButton = (Button) findViewById(R.id.debugmeasurebutton);
		debugMeasureButton.setVisibility(View.GONE);
		if (debugMode){
			searchSettingButton.setVisibility(View.GONE);
			jitenButton.setVisibility(View.GONE);
			clearHistoryButton.setVisibility(View.GONE);
			customKeyButton.setVisibility(View.GONE);
			debugConvertButton.setVisibility(View.VISIBLE);
			debugConvertButton.setOnClickListener(new DebugConvertClickListener(this));
			debugCreateButton.setVisibility(View.VISIBLE);
			debugCreateButton.setOnClickListener(new DebugCreateClickListener(this));
			debugMeasureButton.setVisibility(View.VISIBLE);
			debugMeasureButton.setOnClickListener(new DebugMeasureClickListener(this));
		}
		searchSettingButton.setTextColor(Color.WHITE);
		jitenButton.setTextColor(Color.WHITE);
		clearHistoryButton.setTextColor(Color.WHITE);
		customKeyButton.setTextColor(Color.WHITE);
		filterButton.setTextColor(Color.WHITE);
		debugConvertButton.setTextColor(Color.WHITE);

		segmentContainer = (LinearLayout) findViewById(R.id.KWITLinear);
		segmentContainer.setVisibility(View.GONE);
		toolLayout = (LinearLayout) findViewById(R.id.toolLinear);

		contentLayout = (LinearLayout) findViewById(R.id.searchWordLinear);

		// テキストボックスを作成
		searchInput = (EditInput) findViewById(R.id.EditHorzInput);
		searchInput
				.setDrawingCacheBackgroundColor(getResources().getColor(
						android.R.color.black));
		searchInput.addTextChangedListener(new SearchTextWatcher());
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// テキストエリアのあとにクリアー用の×ボタンを作成する

		buttonOnDrawable = getResources().getDrawable(
				R.drawable.button_on);
		buttonOnDrawable.setBounds(0, 0, buttonOnDrawable
				.getIntrinsicWidth(), buttonOnDrawable.getIntrinsicHeight());

		textDeleteIcon = (ImageView) findViewById(R.id.text_delete_icon);
		textDeleteIcon.setOnClickListener(this);

		statusText = (TextView) findViewById(R.id.such_result_number);
		suicideRestarted = false;

		optionalSearchToggle = (ToggleButton) findViewById(R.id.optional_search_btn);
		optionalSearchToggle.setVisibility(View.GONE);
		Intent intent = getIntent();
		if (intent != null) {
			String suicide = intent.getStringExtra("SuicideFlag");
			if (suicide != null) {
				suicideRestarted = true;
				LvCommonActivity.clearSuicideFlag();
			}
		}

		int dictType = DictionaryManager.getInstance().getDictType();

		if (!DictionaryManager.getInstance().isMultiSearch()) {
			// Type 300 gets a row of four option buttons, with button 1 marked; 346 gets the genre
			// buttons, which exist only for it; 314 and 326 get the verb toggle.
			if (dictType == 300) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						AppInfo.getOptionButtonSize(), AppInfo.getOptionButtonSize());

				params.gravity = Gravity.LEFT;

				kojien6OptionLayout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.search_list_kojien6_option, null);
				Button leftButton = (Button) kojien6OptionLayout
						.findViewById(R.id.kojien6button1);
				Button centerButton = (Button) kojien6OptionLayout
						.findViewById(R.id.kojien6button2);
				Button rightButton = (Button) kojien6OptionLayout
						.findViewById(R.id.kojien6button3);

				Button selectClewButton = (Button) kojien6OptionLayout
						.findViewById(R.id.kojien6button4);

				leftButton.setTextColor(0xFF4466FF);

				centerButton.setOnClickListener(new Kojien6Button2ClickListener(this));
				rightButton.setOnClickListener(new Kojien6Button3ClickListener(this));
				selectClewButton.setOnClickListener(new Kojien6Button4ClickListener(this));

				leftButton.setTextColor(0xFF88CCFF);
				centerButton.setTextColor(Color.WHITE);
				rightButton.setTextColor(Color.WHITE);
				selectClewButton.setTextColor(Color.WHITE);

				toolLayout.addView(kojien6OptionLayout, params);

			} else if (dictType == 346) {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						AppInfo.getOptionButtonSize(), AppInfo.getOptionButtonSize());

				params.gravity = Gravity.TOP;

				kojien7OptionLayout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.search_list_kojien7_option, null);
				bunyaButton = (Button) kojien7OptionLayout
						.findViewById(R.id.kojien7BunyaButton);
				genreAButton = (Button) kojien7OptionLayout
						.findViewById(R.id.kojien7GenreAButton);
				genreBButton = (Button) kojien7OptionLayout
						.findViewById(R.id.kojien7GenreBButton);

				bunyaButton.setOnClickListener(this);
				genreAButton.setOnClickListener(this);
				genreBButton.setOnClickListener(this);

				bunyaButton.setTextColor(Color.WHITE);
				genreAButton.setTextColor(Color.WHITE);
				genreBButton.setTextColor(Color.WHITE);

				kojien7OptionLayout.setVisibility(View.GONE);
				LinearLayout optionsLayout = (LinearLayout) findViewById(R.id.optionLinear);
				optionsLayout.addView(kojien7OptionLayout, params);
			} else if (dictType == 314 || dictType == 326) {
				// 動詞検索/動詞検索　チェック
				optionalSearchToggle.setVisibility(View.VISIBLE);
				optionalSearchToggle.setTextColor(Color.WHITE);
				optionalSearchToggle.setTextOn("動詞検索:あり");
				optionalSearchToggle.setTextOff("動詞検索:なし");
				optionalSearchToggle.setChecked(false);
				optionalSearchToggle
						.setOnCheckedChangeListener(new OptionalSearchCheckedChangeListener(this));
			}
		}

		// Initial subword setting for the current dictionary; getView changes it per row in group
		// mode.
		if (dictType == 74 || dictType == 322 || dictType == 327
				|| dictType == 78 || dictType == 334 || dictType == 712
				|| dictType == 711 || dictType == 713 || dictType == 714)
			subwordEnabled = true;
		else
			subwordEnabled = false;

		alignEnabled = SetupActivity.settings.getProperty(AppInfo.getAlignSettingKey()).equals("1");
		alignMode = AlignMode.kpNon;

		clearSearchText();

		emptyDrawable = getResources().getDrawable(
				R.drawable.null_dummy);

		handler = createHandler();
		updateToolbarLayout();

		// Snapshot restored by onRestart.
		bookmarkState = new BookmarkHistoryActivity.DictionaryState();
		bookmarkState.dictId = DictionaryManager.getInstance().getDictName();
		bookmarkState.dictType = DictionaryManager.getInstance().getDictType();
		bookmarkState.groupName = DictionaryManager.getInstance().getGroupName();
		bookmarkState.groupDictIds = DictionaryManager.getInstance().getGroupDictIds();

		runOnUiThread(new SearchListStartRunnable(this));

	}


	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d("SearchListActivity", "onDismiss");
		if (searchThread != null) {
			searchThread = null;
			lastSearchText = "";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String searchText = searchInput.getText().toString();
		if (searchText.indexOf(" ") > -1) {
			searchText = searchText.replace(" ", "");
		}

		int dictType = DictionaryManager.getInstance().getDictType();

		boolean ignoreKeywd = (dictType == 346) && searchTypeCode.equals(strEBANA);

		if (historyShown || StringUtil.isEmpty(searchText) && !ignoreKeywd) {
			if (!progressDialog.isShowing()) {
				if (position == 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							this);
					dialog
							.setMessage("全ての入力履歴を削除します。\n個別に削除する場合は、項目を長押ししてください。");

					dialog.setPositiveButton(AppInfo.getPositiveButtonText(),
							new ClearHistoryPositiveListener(this));

					dialog.setNegativeButton(AppInfo.getNegativeButtonText(),
							new ClearHistoryNegativeListener(this));
					dialog.show();

				} else if (ignoreKeywd) {
					return;
				} else {
					String title = resultItems.get(position).title.toString();
					int length = title.length();
					// The cursor goes after the title, at most at position 20.
					int selStart = length > 20 ? 20 : length;
					searchInput.setText(title);
					searchInput.setSelection(selStart);
					if (isSymbolSearch())
						startSearch();

					hideSoftKeyBord();
				}
			}
			return;
		}

		progressDialog.show();

		hideSoftKeyBord();

		SearchEntry searchEntry = resultItems.get(position);
		String dName = DictionaryManager.getInstance().getDictName();
		// Opening a row from another dictionary of the group selects that dictionary first.
		if (!searchEntry.dictName.equals(dName))
			DictionaryManager.getInstance().selectDict(searchEntry.dictName);

		if (!StringUtil.isEmpty(lastSearchText)) {
			AutoCompleteHistoryDb aDb = new AutoCompleteHistoryDb(
					getBaseContext(), "AUTOCOMPLETE");
			dName = DictionaryManager.getInstance().getDictName();
			aDb.addHistory(dName, lastSearchText, null, 0);
			aDb.close();
		}


		if (DictionaryManager.getInstance().getDictType() == 10000) {
			File pdfFile = new File(DictionaryManager.getInstance().getDictionaryPath(false));
			if (pdfFile.canWrite()) {
				String pdf = AppPackageManager.getInstance().getPackageName(
						DictionaryManager.getInstance().getDictName());
				Intent intent = new Intent();
				intent.setClassName(pdf, pdf + ".MainActivity");
				intent.putExtra("CALL_BROWSER_TO_PDF", true);
				intent.putExtra("FILENAME", searchEntry.reading.toString());
				String title = searchEntry.title.toString();
                // The pattern is greedy and removes everything up to the last ">  ": `<img
                // src="a.png" />  Name` becomes "Name".
                title = title.replaceAll("<.*>  ", "");
				intent.putExtra("TITLE", title);
				startActivity(intent);
			} else {
				progressDialog.dismiss();
			}
			return;
		}
		boolean launchBrowse = true;

		if (DictionaryManager.getInstance().getDictType() == 301
				&& searchEntry.endAddress.m_nBlock == 6764
				&& searchEntry.endAddress.m_nOffset == 824) {
			getMenuClass(11);
			LvCommonOriginalActivity.m_CallMenuActionID = "AlertDialog506";
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			return;
		}

        if (DictionaryManager.getInstance().getDictType() == 332){
            if (searchEntry.endAddress.m_nBlock == 11669 && searchEntry.endAddress.m_nOffset == 1482) {
                launchBrowse = false;
                Intent intent = new Intent(getApplication(), IndexActivity.class);
                /*
                 * Intentを作成
                 */
                intent.putExtra("PANELITEMLEVEL", 7201);
                intent
                        .setAction("android.intent.action.VIEW");
                intent.putExtra("PREV_ACTIVITY", getGamenId());
                this.startActivity(intent);
            }else if (searchEntry.endAddress.m_nBlock == 11715 && searchEntry.endAddress.m_nOffset == 1030){
                getMenuClass(11);
                LvCommonOriginalActivity.m_CallMenuActionID = "AlertDialog507";
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                return;

            }else if ((searchEntry.endAddress.m_nBlock == 11718 && searchEntry.endAddress.m_nOffset == 1706)
                || (searchEntry.endAddress.m_nBlock == 11720 && searchEntry.endAddress.m_nOffset == 1232)
                || (searchEntry.endAddress.m_nBlock == 11723 && searchEntry.endAddress.m_nOffset == 1456)
                || (searchEntry.endAddress.m_nBlock == 11727 && searchEntry.endAddress.m_nOffset == 548)
                || (searchEntry.endAddress.m_nBlock == 11730 && searchEntry.endAddress.m_nOffset == 1022)
                || (searchEntry.endAddress.m_nBlock == 11733 && searchEntry.endAddress.m_nOffset == 668)){
                launchBrowse = false;
                Intent intent = new Intent(getApplication(), IndexActivity.class);
                /*
                 * Intentを作成
                 */
                int level = 7213;
                // Each fixed address opens its own panel level: 7213 for block 11718, then 7214 to
                // 7218 for the later blocks.
                if (searchEntry.endAddress.m_nBlock == 11720){
                    level = 7214;
                }else if (searchEntry.endAddress.m_nBlock == 11723){
                    level = 7215;
                }else if (searchEntry.endAddress.m_nBlock == 11727){
                    level = 7216;
                }else if (searchEntry.endAddress.m_nBlock == 11730){
                    level = 7217;
                }else if (searchEntry.endAddress.m_nBlock == 11733){
                    level = 7218;
                }
                intent.putExtra("PANELITEMLEVEL", level);
                intent
                        .setAction("android.intent.action.VIEW");
                intent.putExtra("PREV_ACTIVITY", getGamenId());
                this.startActivity(intent);
            }
            if (!launchBrowse) {
                overridePendingTransition(R.anim.from_xdelta,
                        R.anim.end_xdelta_);
            }
        }

		Intent intent = null;
		if (launchBrowse) {
			intent = new Intent(getApplication(), BrowseActivity.class);
			intent.setAction("android.intent.action.VIEW");

			if (DictionaryManager.getInstance().getSearchMode() == 2
					&& DictionaryManager.getInstance().getDictType() == 351) {
				// Type 351 in search mode 2 replaces the parent block with the idsub of its
				// content row.
				int nBlock = searchEntry.endAddress.m_ParentAddress.m_nBlock;
				Cursor c = DictionaryManager.getInstance().query(
						"SELECT idsub FROM content WHERE id = " + nBlock
								+ " LIMIT 1", null, null, 0);
				if (c != null) {
					searchEntry.endAddress.m_ParentAddress.m_nBlock = c.getInt(0);
					c.close();
				}
			}

			SDicAddress pa = searchEntry.endAddress.m_ParentAddress;
			if (pa != null && pa.m_nBlock > 0) {
				intent.putExtra("LvBodyParentBlock", pa.m_nBlock);
				intent.putExtra("LvBodyParentOffset", searchEntry.endAddress.m_ParentAddress.m_nOffset);
			}

			intent.putExtra("LvBodyBlock", searchEntry.endAddress.m_nBlock);
			intent.putExtra("LvBodyOffset", searchEntry.endAddress.m_nOffset);
			intent.putExtra("MainId", searchEntry.endAddress.m_Id);
			intent.putExtra("SubId", searchEntry.endAddress.m_SubId);
			intent.putExtra("LvBodyAnchor", searchEntry.anchor);
			intent.putExtra("HEADWORD", (String) searchEntry.title);
			intent.putExtra("DICTNAME", searchEntry.dictName);
			intent.putExtra(AppInfo.getSearchTextKey(), lastSearchText);

			BrowseActivity.fromSearchList = true;
			this.startActivity(intent);
			overridePendingTransition(R.anim.from_xdelta,
					R.anim.non);

			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		currentMode = "";

		if (DictionaryManager.getInstance().isMultiSearch()) {
			groupDictIds = DictionaryManager.getInstance().getGroupDictIds();
			currentMode = DictionaryManager.getInstance().getGroupName();
		}

		if (handwritingShown)
			closeHandwriting();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		String bkpDict = bookmarkState.dictId;
		String curDict = DictionaryManager.getInstance().getDictName();
		if (!curDict.equals(bkpDict))
			DictionaryManager.getInstance().selectDict(bkpDict);

		DictionaryManager.getInstance().setGroup(bookmarkState.groupName, bookmarkState.groupDictIds);

		if (finishOnRestart) {
			finish();
			return;
		}
		String enterText = searchInput.getText().toString();
		if (!enterText.equals(lastSearchText)) {
			searchInput.setText("");
			clearSearchText();
			refreshResultList();
			statusText.setText("");
			updateAutoComplete();
			GroupDictActivity.groupChanged = false;
			if (!StringUtil.isEmpty(GroupDictActivity.selectedDictId)) {
				DictionaryManager.getInstance().selectDict(
						GroupDictActivity.selectedDictId);
				setTitle(DictionaryManager.getInstance().getDictionaryTitle());
				getWindow().setFeatureDrawable(iconType,
						DictionaryManager.getInstance().getTitleIcon(
								DictionaryManager.getInstance().getDictName()));
			}
			GroupDictActivity.selectedDictId = "";
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		searchTypeCode = savedInstanceState.getString("m_SearchTypeCode");
		if (StringUtil.isEmpty(searchTypeCode)) {
			searchTypeCode = AppInfo.getDefaultSearchType();
		}
	}

    @Override
    protected void onResume() {
        int ori;
        super.onResume();
        LvCommonActivity.setGamenId(1);
        finishOnRestart = false;
        // 「画面の向き」の「縦固定」「横固定」を設定する
        if (LvCommonActivity.getGamenId() != 99) {
            String dicID = DictionaryManager.getInstance().getDictName();
            String tateyoko = "0";
            if (!StringUtil.isEmpty(dicID)) {
                tateyoko = SetupActivity.getSetting(LvApplication.getInstance(), AppInfo.getOrientationKey(), "1");
            }
            // Setting "1" fixes portrait; any other value fixes landscape.
            if (tateyoko.equals("1")) {
                ori = Configuration.ORIENTATION_PORTRAIT;
            } else {
                ori = Configuration.ORIENTATION_LANDSCAPE;
            }
            setFixedOrientation(ori);
        }
        animateItems = SetupActivity.getSetting(LvApplication.getInstance(), AppInfo.getAnimationKey(), "1").equals("1");
        // A saved group name with no group ids is selected as a single dictionary; with ids it
        // restores the group.
        if (!StringUtil.isEmpty(currentMode) && groupDictIds == null) {
            DictionaryManager.getInstance().selectDict(currentMode);
            setTitle(DictionaryManager.getInstance().getDictionaryTitle());
        } else if (!StringUtil.isEmpty(currentMode) && groupDictIds != null) {
            DictionaryManager.getInstance().setGroup(DictionaryManager.getInstance().getGroupName(), groupDictIds);
            setTitle("グループ化辞典：" + currentMode);
            groupDictIds = null;
        } else if (!StringUtil.isEmpty(currentMode)) {
            DictionaryManager.getInstance().setGroup(currentMode, groupDictIds);
            GroupDictActivity.selectedDictId = "";
        }
        currentMode = "";
        // The clear-history button turns into the dictionary jump in group mode, so it is shown
        // only there.
        if (DictionaryManager.getInstance().isMultiSearch()) {
            clearHistoryButton.setVisibility(View.VISIBLE);
            customKeyButton.setVisibility(View.GONE);
        } else {
            clearHistoryButton.setVisibility(View.GONE);
            if (DictionaryManager.getInstance().isRakuhiraAvailable() == false) {
                customKeyButton.setVisibility(View.GONE);
            }
        }
        if (GroupDictActivity.groupChanged) {
            clearSearchText();
            statusText.setText("");
            updateAutoComplete();
            GroupDictActivity.groupChanged = false;
            if (!StringUtil.isEmpty(GroupDictActivity.selectedDictId)) {
                DictionaryManager.getInstance().selectDict(GroupDictActivity.selectedDictId);
                setTitle(DictionaryManager.getInstance().getDictionaryTitle());
                getWindow().setFeatureDrawable(iconType, DictionaryManager.getInstance().getTitleIcon(DictionaryManager.getInstance().getDictName()));
            }
            GroupDictActivity.selectedDictId = "";
        }
        // Must run before the type name is set, because getSearchTypeName reads the map that this
        // call fills.
        loadSearchTypes();
        searchSettingButton.setText(getSearchTypeName());
        updateSegmentButton();
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        if (progressDialog == null) {
            createProgressDialog();
        }
        updateAutoComplete();
        if (!initDone) {
            Intent it = getIntent();
            if (it != null) {
                if (it.getStringExtra(AppInfo.getSearchTextKey()) != null) {
                    StringBuffer explanation = new StringBuffer(it.getStringExtra(AppInfo.getSearchTextKey()));
                    if (explanation.length() > 30) {
                        explanation.delete(30, explanation.length());
                    }
                    searchInput.setText(explanation.toString());
                }
                if (it.getStringExtra("STR_BROWZERTOSEARCH") != null) {
                    StringBuffer explanation = new StringBuffer(it.getStringExtra("STR_BROWZERTOSEARCH"));
                    if (explanation.length() > 30) {
                        explanation.delete(30, explanation.length());
                    }
                    searchInput.setText(explanation.toString());
                }
            }
        }
        updateButtonStates();
        initDone = true;
        if (DictionaryManager.getInstance().getDictType() == 10000) {
            changeBrowserButton();
            m_SearchMenuBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.ic_menu_search_2_);
            m_MapMenuBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.button_map_layerlist);
            m_IndexMenuBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.button_index_layerlist);
            m_BookmarkActBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.button_bookmark_act_layerlist);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (searchTypeCode != null) {
            outState.putString("m_SearchTypeCode", searchTypeCode);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 入力欄にフォーカスがあるとき、一度だけ遅延処理を投げる
        if (hasFocus) {
            if ((searchInput == getCurrentFocus()) && (!focusPosted)) {
                focusPosted = true;
                new Handler().postDelayed(focusRunnable, 10);
            }
        }
    }

    /**
     * Removes the handwriting panel with its closing animation, releases it, and restores the
     * normal keyboard state and button text.
     */
    public void closeHandwriting() {
        if (handwritingShown) {
            Animation animation = AnimationUtils.loadAnimation(SearchListActivity.this,
                    jp.co.dallelor.dic.lvedbrsr.R.anim.to_ydelta);
            handwritingView.getView().startAnimation(animation);
            ((FrameLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.searchFrameLayout)).removeView(handwritingView.getView());
            handwritingView.release();
            handwritingView = null;
            handwritingShown = searchInput.m_VisibleCustomkeyboard = false;
            customKeyButton.setText(getResources().getString(jp.co.dallelor.dic.lvedbrsr.R.string.rakuhira_btn));
        }
    }

    /**
     * Label for the current type code; when the code is null it returns the "null error!" text.
     */
    public String getSearchTypeName() {
        if (searchTypeMap != null && searchTypeCode != null) {
            HistoryEntry name = searchTypeMap.get(searchTypeCode);
            if (name.label != null) {
                return name.label;
            }
        }
        return "null error!" + searchTypeCode;
    }

    /**
     * True for the types that search with SQL and wait for an explicit start. Search mode 2 is
     * never symbol, type 348 is when the forced setting is on, and otherwise the listed codes are.
     */
    public boolean isSymbolSearch() {
        if (DictionaryManager.getInstance().getSearchMode() == 2) {
            return false;
        } else {
            if (AppInfo.isForceSymbolSearch()) {
                if (DictionaryManager.getInstance().getDictType() == 348) {
                    return true;
                }
            }
            if (searchTypeCode.equals("▲")
                    || searchTypeCode.equals("△△△")
                    || searchTypeCode.equals("△▲")
                    || searchTypeCode.equals("△△")
                    || searchTypeCode.equals("★★★")
                    || searchTypeCode.equals("☆☆☆")
                    || searchTypeCode.equals("★★★★")
                    || searchTypeCode.equals("☆☆☆☆")
                    || searchTypeCode.equals("■■")
                    || searchTypeCode.equals("◇◇◇")
                    || searchTypeCode.equals("◆◆◆")
                    || searchTypeCode.equals("SEARCHINIT")) {
                return true;
            }
            return false;
        }
    }

    /**
     * lastOrientation is compared with the portrait constant. Portrait stacks the tools vertically and
     * shows the extra toolbar. Any other value lays them out in a row, makes the button row wrap
     * its content and hides the extra toolbar.
     */
    public void updateToolbarLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        if (lastOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.toolLinear)).setOrientation(LinearLayout.VERTICAL);
            if (kojien6OptionLayout != null) {
                kojien6OptionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            ((LinearLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.toolLinear)).setOrientation(LinearLayout.HORIZONTAL);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (kojien6OptionLayout != null) {
                kojien6OptionLayout.setVisibility(View.GONE);
            }
        }
        ((LinearLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.buttonLinear)).setLayoutParams(params);
    }

    /**
     * Starts a new search thread. Replacing searchThread makes any running search see a stale id
     * and stop. The progress dialog appears only for symbol searches.
     */
    public void startSearch() {
        if (progressDialog == null) {
            createProgressDialog();
        }
        if (isSymbolSearch()) {
            progressDialog.show();
        }
        searchThread = new SearchThread(this);
        searchThread.start();
    }

	/**
	 * Clears lastSearchText so runSearch does not skip the same text as a repeat, then searches
	 * again. Code 346 with "◇◇◇" searches by genre and ignores the text.
	 */
	final void searchAgain() {
		lastSearchText = "";
		if (searchInput.getText().length() > 0
				|| (DictionaryManager.getInstance().getDictType() == 346 && searchTypeCode.equals(strEBANA))) {
			startSearch();
		}
	}

	/** Applies a search type picked in the type dialog or by a ListWidget. */
	final void changeSearchType(String code) {
		searchTypeCode = code;
		searchSettingButton.setText(getSearchTypeName());
		updateSegmentButton();
		updateButtonStates();
		if (searchInput.getText().length() > 0) {
			if (isSymbolSearch()) {
				clearSearchText();
			} else {
				searchAgain();
			}
		}
	}

	/** Sets a genre button's text and tag (an Integer index into its list). */
	static void setGenre(Button button, HistoryEntry entry, int index) {
		button.setText(entry.description);
		button.setTag(index);
	}

	static class SearchThread extends Thread {
		private final SearchListActivity activity;

		SearchThread(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Symbol searches run the SQL search, every other type the index search.
			activity.runSearch(!activity.isSymbolSearch());
		}
	}

	static class SearchResultHandler extends Handler {
		private final SearchListActivity activity;

		SearchResultHandler(SearchListActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			SearchListActivity a = activity;
			if (msg.what == 0 || msg.what == 1) {
				// The adapter is built over resultItems, so its contents are replaced in place.
				a.resultItems.clear();
				a.resultItems.addAll((ArrayList<SearchEntry>) msg.obj);
				historyShown = false;
				a.refreshResultList();
				a.resultList.setSelection(0);
				a.statusText.setText(a.lastResultCount > 0 ? a.lastResultCount + countSuffix : noResultMessage);
			} else if (msg.what == 2) {
				a.clearSearchText();
				a.statusText.setText(noResultMessage);
			}
			// 3: nothing new; a newer search delivers, if any.
			if (a.progressDialog != null && a.progressDialog.isShowing()) {
				a.progressDialog.dismiss();
			}
		}
	}

	static class SearchTypeListener implements ListWidget.OnSearchTypeChangeListener {
		private final SearchListActivity activity;

		SearchTypeListener(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSearchTypeChanged(String code) {
			activity.changeSearchType(code);
		}
	}

	/** Base of the dialog listeners below: each acts on the activity that built the dialog. */
	abstract static class ActivityDialogListener implements DialogInterface.OnClickListener {
		final SearchListActivity activity;

		ActivityDialogListener(SearchListActivity activity) {
			this.activity = activity;
		}
	}

	/** The search-mode dialog: items are searchTypeList's descriptions. */
	static class SearchTypeDialogListener extends ActivityDialogListener {
		SearchTypeDialogListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.changeSearchType(searchTypeList.get(which).key);
		}
	}

	/** Deletes the whole input history. */
	static class ClearHistoryPositiveListener extends ActivityDialogListener {
		ClearHistoryPositiveListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AutoCompleteHistoryDb db = new AutoCompleteHistoryDb(activity.getBaseContext(), "AUTOCOMPLETE");
			db.deleteAll();
			db.close();
			activity.resultItems.clear();
			historyShown = false;
			activity.updateAutoComplete();
		}
	}

	/** Keeps the input history. */
	static class ClearHistoryNegativeListener extends ActivityDialogListener {
		ClearHistoryNegativeListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** "辞典の頭出し": scrolls to the first row of the picked dictionary. */
	static class JumpToDictionaryListener extends ActivityDialogListener {
		JumpToDictionaryListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Scrolls to the first row from the picked dictionary; if there is none the list does
			// not move.
			String dictId = activity.jumpDictIds.get(which);
			for (int i = 0; i < activity.resultItems.size(); i++) {
				if (dictId.equals(activity.resultItems.get(i).dictName)) {
					activity.resultList.setSelection(i);
					break;
				}
			}
		}
	}

	/** "絞り込み設定": the special-search filter. */
	static class FilterDialogListener extends ActivityDialogListener {
		FilterDialogListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			HistoryEntry entry = specialSearchFilters.get(which);
			extraCondition = entry.key;
			activity.filterButton.setText(entry.label);
			activity.searchAgain();
		}
	}

	/** "分野検索設定": picks a genre and resets both conditions to the genre's first entries. */
	static class GenreDialogListener extends ActivityDialogListener {
		GenreDialogListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The picked genre selects genreGroups element which + 1, and both condition buttons
			// return to its first entries.
			setGenre(activity.bunyaButton, (HistoryEntry) genreGroups.get(0).get(which), which);
			ArrayList conditions = genreGroups.get(which + 1);
			setGenre(activity.genreAButton, (HistoryEntry) ((ArrayList) conditions.get(0)).get(0), 0);
			setGenre(activity.genreBButton, (HistoryEntry) ((ArrayList) conditions.get(1)).get(0), 0);
			activity.searchAgain();
		}
	}

	/** "絞込み条件（1）". */
	static class GenreAConditionListener extends ActivityDialogListener {
		GenreAConditionListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.pickCondition(activity.genreAButton, 0, which);
		}
	}

	/** "絞込み条件（2）". */
	static class GenreBConditionListener extends ActivityDialogListener {
		GenreBConditionListener(SearchListActivity activity) {
			super(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.pickCondition(activity.genreBButton, 1, which);
		}
	}

	/** Sets condition list {@code list} of the current genre to entry {@code which}. */
	final void pickCondition(Button button, int list, int which) {
		// Tag null or 0 means genre 0, whose condition lists sit at genreGroups element 1.
		int genreId = bunyaButton.getTag() == null ? 0 : (Integer) bunyaButton.getTag();
		setGenre(button, (HistoryEntry) ((ArrayList) genreGroups.get(genreId + 1).get(list)).get(which), which);
		searchAgain();
	}

	static class ReloadRunnable implements Runnable {
		private final SearchListActivity activity;

		ReloadRunnable(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The window has focus now, so the keyboard can be shown.
			activity.focusSearchInput();
		}
	}

	static class SearchListStartRunnable implements Runnable {
		private final SearchListActivity activity;

		SearchListStartRunnable(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The field takes focus, so onWindowFocusChanged posts focusRunnable.
			activity.searchInput.requestFocus();
		}
	}

	static class SegmentCheckListener implements RadioGroup.OnCheckedChangeListener {
		private final SearchListActivity activity;

		SegmentCheckListener(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any button other than rb_left means centre alignment.
			alignMode = (checkedId == R.id.rb_left) ? AlignMode.kpAlignLeft : AlignMode.kpAlignCenter;
			// Centre alignment uses another row layout, so the adapter is rebuilt.
			activity.refreshResultList();
			activity.searchAgain();
		}
	}

	static class TagImageGetter implements Html.ImageGetter {
		private final int resultStyle;

		TagImageGetter(int resultStyle) {
			this.resultStyle = resultStyle;
		}

		@Override
		public Drawable getDrawable(String source) {
			// Images are looked up in the folder formatHtml set in imageDir, then among the gaiji
			// images saved in the app's own files.
			File file = new File(imageDir + source);
			// Images are looked up in imageDir first, then in the app's own files, where
			// saveBitmap stores gaiji images.
			if (!file.exists()) {
				file = new File(application.getFilesDir(), source);
			}
			Drawable drawable = file.exists() ? Drawable.createFromPath(file.getPath()) : null;
			// A missing or unreadable image falls back to emptyDrawable; a drawable is sized to
			// its own width and height.
			if (drawable == null) {
				drawable = emptyDrawable;
			}
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	}

	/** Shows the SD card dialog; a full card adds its message. */
	static class SdCardErrorRunnable implements Runnable {
		private final SearchListActivity activity;
		private final String message;

		SdCardErrorRunnable(SearchListActivity activity) {
			this(activity, null);
		}

		SdCardErrorRunnable(SearchListActivity activity, String message) {
			this.activity = activity;
			this.message = message;
		}

		@Override
		public void run() {
			// The plain constructor leaves the message null, so the dialog shows only the title.
			new AlertDialog.Builder(activity).setTitle("SDカードエラー")
					.setMessage(message).setPositiveButton("OK", null).show();
		}
	}

	static class SdCardFullRunnable extends SdCardErrorRunnable {
		SdCardFullRunnable(SearchListActivity activity) {
			super(activity, "SDカードの空き容量が不足しています。");
		}
	}

	/** Touching or scrolling the list puts the keyboard away. */
	static class ResultListTouchListener implements View.OnTouchListener {
		private final SearchListActivity activity;

		ResultListTouchListener(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activity.hideSoftKeyBord();
			}
			return false;
		}
	}

	static class ResultListScrollListener implements AbsListView.OnScrollListener {
		private final SearchListActivity activity;

		ResultListScrollListener(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll movement, not the idle state, puts the keyboard away.
			if (scrollState != SCROLL_STATE_IDLE) {
				activity.hideSoftKeyBord();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/** Long-pressing a history row deletes that word. */
	static class ResultItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final SearchListActivity activity;

		ResultItemLongClickListener(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The delete-all header at row 0 and result rows cannot be long-pressed away.
			if (!historyShown || position == 0) {
				return false;
			}
			SearchEntry entry = activity.resultItems.remove(position);
			AutoCompleteHistoryDb db = new AutoCompleteHistoryDb(activity.getBaseContext(), "AUTOCOMPLETE");
			db.delete(entry.title.toString());
			db.close();
			// When only the header is left, the list is cleared and the history rebuilt, which
			// leaves it empty if nothing is saved.
			if (activity.resultItems.size() <= 1) {
				activity.resultItems.clear();
				activity.updateAutoComplete();
			} else {
				activity.resultAdapter.notifyDataSetChanged();
			}
			return true;
		}
	}

	/** The 314/326 verb-search toggle. */
	static class OptionalSearchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private final SearchListActivity activity;

		OptionalSearchCheckedChangeListener(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The toggle's state is read in updateButtonStates, which sets verbSearchEnabled
			// before the search runs again.
			activity.updateButtonStates();
			activity.searchAgain();
		}
	}

	/** Marks the pressed code-300 option button, as onCreate marks button 1, and searches again. */
	final void markKojien6Button(int pressedId) {
		int[] ids = {R.id.kojien6button1, R.id.kojien6button2, R.id.kojien6button3, R.id.kojien6button4};
		for (int id : ids) {
			((Button) kojien6OptionLayout.findViewById(id)).setTextColor(id == pressedId ? 0xFF88CCFF : Color.WHITE);
		}
		searchAgain();
	}

	/** The code-300 option buttons 2 to 4: the pressed button is marked. */
	static class Kojien6ButtonClickListener implements View.OnClickListener {
		private final SearchListActivity activity;

		Kojien6ButtonClickListener(SearchListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.markKojien6Button(v.getId());
		}
	}

	static class Kojien6Button2ClickListener extends Kojien6ButtonClickListener {
		Kojien6Button2ClickListener(SearchListActivity activity) {
			super(activity);
		}
	}

	static class Kojien6Button3ClickListener extends Kojien6ButtonClickListener {
		Kojien6Button3ClickListener(SearchListActivity activity) {
			super(activity);
		}
	}

	static class Kojien6Button4ClickListener extends Kojien6ButtonClickListener {
		Kojien6Button4ClickListener(SearchListActivity activity) {
			super(activity);
		}
	}

	/** Debug buttons: attached only when debugMode is set, which it never is. */
	static class DebugConvertClickListener implements View.OnClickListener {
		DebugConvertClickListener(SearchListActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	static class DebugCreateClickListener extends DebugConvertClickListener {
		DebugCreateClickListener(SearchListActivity activity) {
			super(activity);
		}
	}

	static class DebugMeasureClickListener extends DebugConvertClickListener {
		DebugMeasureClickListener(SearchListActivity activity) {
			super(activity);
		}
	}
}
