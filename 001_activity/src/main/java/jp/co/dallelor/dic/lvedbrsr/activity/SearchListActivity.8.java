package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonOriginalActivity;
import jp.co.dallelor.dic.lvedbrsr.db.AutoCompleteHistoryDb;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine.SDicAddress;
import jp.co.dallelor.dic.lvedbrsr.manager.AppPackageManager;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;
import jp.co.dallelor.dic.lvedbrsr.util.StringUtil;

public class SearchListActivity extends LvCommonActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener {
	/**
	 * One row of the history or auto-complete list; key holds the value for that row.
	 */
	public class HistoryEntry {
		public String label;
		public String description;
		public String key;
	}

	/**
	 * Orders entries by title string in String.compareTo order; reading is not considered. The
	 * text fields default to "" so toString() never meets null; anchor defaults to null.
	 */
	public static class SearchEntry implements Comparator {
		public SDicAddress address;
		public SDicAddress endAddress;
		public CharSequence title = "";
		public CharSequence reading = "";
		public String extra = "";
		public String anchor = null;
		public String dictName = "";
		public int dbType = 0;
		public String description = "";
		public int count = 0;

		@Override
		public int compare(Object obj1, Object obj2) {
			return ((SearchEntry) obj1).title.toString().compareTo(
					((SearchEntry) obj2).title.toString());
		}
	}

	/**
	 * These statics are shared by all instances and survive activity recreation within the
	 * process.
	 */
	private static Method reflectMethod;
	static String lastSearchText;
	public static String[] groupDictIds;
	static ArrayList<HistoryEntry> autoCompleteTypes;
	static ArrayList<HistoryEntry> historyEntries;
	static ArrayList<ArrayList> genreGroups;
	private static Application application;
	static Drawable defaultIcon = null;
	static HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
	static String dictName = "";
	private static Class<?> engineClass = null;
	public static String searchTypeCode = null;
	public static String currentMode = "";
	static boolean showingHistory = false;
	public static boolean finishOnRestart = false;
	public static boolean browserMode = false;
	public static boolean animateItems = true;
	private static boolean alignEnabled = false;
	static Drawable emptyDrawable = null;
	private static Context appContext = null;
	static ClassLoader classLoader = null;
	public static AlignMode alignMode = AlignMode.kpNon;
	private static boolean highlightEnabled = false;

	static final String strEBANA = "\u25C7\u25C7\u25C7"; // ◇◇◇

	private Button debugMeasureButton;
	ListView resultList;
	TextView statusText;
	private Button voiceInputButton;
	Button searchSettingButton;
	private Button clearHistoryButton;
	private Button jitenButton;
	private Button customKeyButton;
	Button filterButton;
	private LinearLayout contentLayout;
	EditInput searchInput;
	private ImageView textDeleteIcon;
	private LinearLayout toolLayout;
	private LinearLayout kwitLayout;
	AlertDialog.Builder dialogBuilder;
	ProgressDialog progressDialog;
	private LinearLayout kojien6OptionLayout;
	private LinearLayout kojien7OptionLayout;
	Button bunyaButton;
	Button genreAButton;
	Button genreBButton;
	private ToggleButton optionalSearchToggle;
	private int orientation;
	private Drawable buttonOnDrawable;
	private Button debugConvertButton;
	private Button debugCreateButton;
	private Thread searchThread = null;
	private Handler handler = null;
	private boolean initDone = false;
	private boolean suicideRestarted = false;
	private boolean keyboardShown = false;
	ArrayList<SearchEntry> resultItems = new ArrayList<SearchEntry>();
	ResultAdapter resultAdapter = null;
	private boolean debugMode = false;
	private BookmarkHistoryActivity.DictionaryState bookmarkState = null;

	enum ResultStyle {
		none, type1, type2, type3
	};

	public enum AlignMode {
		kpNon, kpAlignLeft, kpAlignCenter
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
		orientation = config.orientation;
		dialogBuilder = new AlertDialog.Builder(this);
		lastSearchText = "";
		// searchTypeCode is static and outlives this instance. It is defaulted only when empty.
		if (StringUtil.isEmpty(searchTypeCode)) {
			searchTypeCode = AppInfo.getDefaultSearchTypeCode();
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

		kwitLayout = (LinearLayout) findViewById(R.id.KWITLinear);
		kwitLayout.setVisibility(View.GONE);
		toolLayout = (LinearLayout) findViewById(R.id.toolLinear);

		contentLayout = (LinearLayout) findViewById(R.id.searchWordLinear);

		// テキストボックスを作成
		searchInput = (EditInput) findViewById(R.id.EditHorzInput);
		searchInput
				.setDrawingCacheBackgroundColor(getResources().getColor(
						android.R.color.black));
		searchInput.addTextChangedListener(new SearchTextWatcher());
		// Searches on the IME action key and keeps the keyboard from switching to full-screen
		// extract mode.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH
				| EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// テキストエリアのあとにクリアー用の×ボタンを作成する

		buttonOnDrawable = getResources().getDrawable(
				R.drawable.button_on);
		// Bounds must be set before the drawable is drawn outside a view, or it has zero size.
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

		// Dictionary-specific option controls are added only outside group mode.
		if (!DictionaryManager.getInstance().isGroupMode()) {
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

		// Assigned for every dictType because the flag is static and would otherwise keep the
		// previous dictionary's value.
		if (dictType == 74 || dictType == 322 || dictType == 327
				|| dictType == 78 || dictType == 334 || dictType == 712
				|| dictType == 711 || dictType == 713 || dictType == 714)
			highlightEnabled = true;
		else
			highlightEnabled = false;

		// Only the value "1" enables alignment. The mode always restarts at kpNon.
		alignEnabled = SetupActivity.settings.getProperty(AppInfo.getAlignSettingKey()).equals("1");
		alignMode = AlignMode.kpNon;

		clearSearchText();

		emptyDrawable = getResources().getDrawable(
				R.drawable.null_dummy);

		handler = createHandler();
		updateToolbarLayout();

		// Snapshot of the dictionary and group at creation, used by onRestart to restore them.
		bookmarkState = new BookmarkHistoryActivity.DictionaryState();
		bookmarkState.dictId = DictionaryManager.getInstance().getCurrentDictId();
		bookmarkState.dictType = DictionaryManager.getInstance().getDictType();
		bookmarkState.groupName = DictionaryManager.getInstance().getGroupName();
		bookmarkState.groupDictIds = DictionaryManager.getInstance().getGroupDictIds();

		// onCreate runs on the UI thread, so the runnable executes immediately, after every field
		// above has been set.
		runOnUiThread(new SearchListStartRunnable(this));

	}


	/**
	 * Drops the search thread reference and clears lastSearchText, so a later comparison against
	 * the input text sees a change.
	 */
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
		// Only ASCII spaces are stripped, so input made only of such spaces counts as empty. Other
		// whitespace stays in the text.
		if (searchText.indexOf(" ") > -1) {
			searchText = searchText.replace(" ", "");
		}

		int dictType = DictionaryManager.getInstance().getDictType();

		// ignoreKeywd is true only for dictType 346 with the strEBANA search type. Then an empty
		// input does not count as history mode, and in history mode only row 0 reacts.
		boolean ignoreKeywd = (dictType == 346) && searchTypeCode.equals(strEBANA);

		// && binds tighter than ||, so this reads as showingHistory || (empty input &&
		// !ignoreKeywd). In that state the rows are history entries rather than dictionary hits,
		// and nothing below opens an entry.
		if (showingHistory || StringUtil.isEmpty(searchText) && !ignoreKeywd) {
			// Taps are ignored while the progress dialog is up.
			if (!progressDialog.isShowing()) {
				// Row 0 of the history list clears all history after confirmation. Single entries
				// are removed by long press.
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
					// Caps the cursor at 20 characters. For example, a 35-character title puts it
					// at 20 and an 8-character title at 8.
					int selStart = length > 20 ? 20 : length;
					searchInput.setText(title);
					searchInput.setSelection(selStart);
					// Only symbol search starts right away. For other types the tap just fills the
					// input.
					if (isSymbolSearch())
						startSearch();

					hideSoftKeyBord();
				}
			}
			return;
		}

		// Shown before the dictionary switch and history write. Paths that start another activity
		// without dismissing it rely on onPause to close it.
		progressDialog.show();

		hideSoftKeyBord();

		SearchEntry searchEntry = resultItems.get(position);
		String dName = DictionaryManager.getInstance().getCurrentDictId();
		// Switches to the entry's own dictionary in a mixed list. Every later
		// getDictType/getCurrentDictId call then refers to that dictionary, so this must stay
		// first.
		if (!searchEntry.dictName.equals(dName))
			DictionaryManager.getInstance().selectDict(searchEntry.dictName);

		// History is written only when a search text was recorded. An empty lastSearchText skips
		// the write.
		if (!StringUtil.isEmpty(lastSearchText)) {
			AutoCompleteHistoryDb aDb = new AutoCompleteHistoryDb(
					getBaseContext(), "AUTOCOMPLETE");
			// Re-read after selectDict so the history row is stored under the entry's dictionary,
			// not the one shown before the tap.
			dName = DictionaryManager.getInstance().getCurrentDictId();
			aDb.addHistory(dName, lastSearchText, null, 0);
			aDb.close();
		}


		// Type 10000 hands the entry to <package>.MainActivity of the dictionary's package. If the
		// file is not writable, the tap only returns.
		if (DictionaryManager.getInstance().getDictType() == 10000) {
			File pdfFile = new File(DictionaryManager.getInstance().getDictPath(false));
			if (pdfFile.canWrite()) {
				String pdf = AppPackageManager.getInstance().getPackageName(
						DictionaryManager.getInstance().getCurrentDictId());
				Intent intent = new Intent();
				intent.setClassName(pdf, pdf + ".MainActivity");
				intent.putExtra("CALL_BROWSER_TO_PDF", true);
				intent.putExtra("FILENAME", searchEntry.reading.toString());
				String title = searchEntry.title.toString();
                // The greedy regex removes everything from the first '<' to the last '>' followed
                // by two spaces. For example, "<a><b>  Title" becomes "Title".
                title = title.replaceAll("<.*>  ", "");
				intent.putExtra("TITLE", title);
				startActivity(intent);
			}
			return;
		}
		boolean launchBrowse = true;

		// These exact end addresses open a menu dialog instead of a body page and return early.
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
                // Maps the matched block to a panel level: 11718 keeps 7213, then 11720→7214,
                // 11723→7215, 11727→7216, 11730→7217 and 11733→7218.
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
            // Runs only after an IndexActivity start. The dialog branch has already returned.
            if (!launchBrowse) {
                overridePendingTransition(R.anim.from_xdelta,
                        R.anim.end_xdelta_);
            }
        }

		Intent intent = null;
		if (launchBrowse) {
			intent = new Intent(getApplication(), BrowseActivity.class);
			intent.setAction("android.intent.action.VIEW");

			// For this dbType/dictType pair the parent block is replaced by content.idsub before
			// building the intent. The new value is written back into the list entry itself.
			if (DictionaryManager.getInstance().getDbType() == 2
					&& DictionaryManager.getInstance().getDictType() == 351) {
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
			// Parent extras are sent only for a parent with a positive block. Otherwise
			// BrowseActivity receives none.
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
			intent.putExtra(AppInfo.getSearchWordKey(), lastSearchText);

			// Set before startActivity so it is already true when BrowseActivity starts.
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
		// progressDialog is not created in onCreate, so it may still be null here.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		currentMode = "";

		// Records the active group in statics before leaving. currentMode stays "" outside group
		// mode.
		if (DictionaryManager.getInstance().isGroupMode()) {
			groupDictIds = DictionaryManager.getInstance().getGroupDictIds();
			currentMode = DictionaryManager.getInstance().getGroupName();
		}

		if (keyboardShown)
			closeHandwriting();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the dictionary and group captured in onCreate, since screens opened from here
		// may switch them. This is done before the finish check, so it also happens when
		// finishing.
		String bkpDict = bookmarkState.dictId;
		String curDict = DictionaryManager.getInstance().getCurrentDictId();
		if (!curDict.equals(bkpDict))
			DictionaryManager.getInstance().selectDict(bkpDict);

		DictionaryManager.getInstance().setGroup(bookmarkState.groupName, bookmarkState.groupDictIds);

		if (finishOnRestart) {
			finish();
			return;
		}
		String enterText = searchInput.getText().toString();
		// If the input no longer matches the last searched text, the screen is reset and a
		// dictionary chosen in GroupDictActivity is applied.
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
				setTitle(DictionaryManager.getInstance().getDictTitle());
				getWindow().setFeatureDrawable(iconType,
						DictionaryManager.getInstance().getDictIcon(
								DictionaryManager.getInstance().getCurrentDictId()));
			}
			// Cleared so that choice is applied only once.
			GroupDictActivity.selectedDictId = "";
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// A missing saved value falls back to the default, as in onCreate.
		searchTypeCode = savedInstanceState.getString("m_SearchTypeCode");
		if (StringUtil.isEmpty(searchTypeCode)) {
			searchTypeCode = AppInfo.getDefaultSearchTypeCode();
		}
	}

}
