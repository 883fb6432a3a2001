package jp.co.dallelor.dic.lvedbrsr.activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.LvApplication;
import jp.co.dallelor.dic.lvedbrsr.common.EditInput;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.debug.AppLog;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedConverterPreview;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.hwr.HandwritingPanel;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.original.LvCustomTextView;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;
import jp.co.dallelor.dic.lvedbrsr.util.StringUtil;

// 検索画面
public class SearchListActivity extends LvCommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    private static Method reflectMethod;
    static String lastSearchText;
    public static String[] groupDictIds;
    static ArrayList<HistoryEntry> historyList2;
    static ArrayList<HistoryEntry> autoCompleteTypes;
    private static Application application;
    static Drawable defaultIcon = null;
    static HashMap<String, Drawable> iconCache = new HashMap<>();
    static String dictName = "";
    private static Class<?> reflectClass = null;
    public static String searchTypeCode = null;
    public static String currentMode = "";
    static boolean historyMode = false;
    public static boolean resumeFlag = false;
    public static boolean browserMode = false;
    public static boolean animateItems = true;
    private static boolean typesLoaded = false;
    private static HashMap<String, HistoryEntry> searchTypeMap = new HashMap<>();
    private static ClassLoader classLoader = null;
    static ResultStyle listType = ResultStyle.none;
    public static AlignMode alignMode = AlignMode.kpNon;
    private static boolean highlightEnabled = false;
    ListView resultList;
    TextView statusText;
    private Button clearButton;
    Button keywordView;
    private Button clearHistoryButton;
    private Button rakuhiraButton;
    EditInput searchInput;
    ProgressDialog progressDialog;
    private LinearLayout extraToolbar;
    private int lastOffset;
    private HandwritingPanel handwritingView = null;
    private Thread searchThread = null;
    private boolean initDone = false;
    private boolean keyboardShown = false;
    ArrayList<SearchEntry> resultItems = new ArrayList<>();
    HashMap<String, Integer> historyCounts = new HashMap<>();
    private boolean focusPosted = false;
    /**
     * focusPosted is never cleared in this class, so this runnable is posted at most once per
     * activity instance.
     */
    private final Runnable focusRunnable = new ReloadRunnable(this);

    @Override
    protected void onResume() {
        int ori;
        super.onResume();
        LvCommonActivity.setGamenId(1);
        resumeFlag = false;
        // 「画面の向き」の「縦固定」「横固定」を設定する
        if (LvCommonActivity.getGamenId() != 99) {
            String dicID = DictionaryManager.getInstance().getCurrentDictionaryId();
            String tateyoko = "0";
            if (!StringUtil.isEmpty(dicID)) {
                tateyoko = SetupActivity.getSetting(LvApplication.getInstance(), AppInfo.getOrientationKey(), "1");
            }
            if (tateyoko.equals("1")) {
                ori = Configuration.ORIENTATION_PORTRAIT;
            } else {
                ori = Configuration.ORIENTATION_LANDSCAPE;
            }
            setFixedOrientation(ori);
        }
        // The animation is on unless the stored setting is something other than "1".
        animateItems = SetupActivity.getSetting(LvApplication.getInstance(), AppInfo.getAnimationKey(), "1").equals("1");
        // A non-empty currentMode selects a single dictionary when groupDictIds is null, and a
        // group otherwise. groupDictIds is then cleared so the group is not applied again on the
        // next resume.
        if (!StringUtil.isEmpty(currentMode) && groupDictIds == null) {
            DictionaryManager.getInstance().selectDictionary(currentMode);
            setTitle(DictionaryManager.getInstance().getDictionaryTitle());
        } else if (!StringUtil.isEmpty(currentMode) && groupDictIds != null) {
            DictionaryManager.getInstance().setGroup(DictionaryManager.getInstance().getGroupName(), groupDictIds);
            setTitle("グループ化辞典：" + currentMode);
            groupDictIds = null;
        } else if (!StringUtil.isEmpty(currentMode)) {
            DictionaryManager.getInstance().setGroup(currentMode, groupDictIds);
            GroupDictActivity.selectedDictionary = "";
        }
        // Cleared so that a pending selection is applied by only one resume.
        currentMode = "";
        if (DictionaryManager.getInstance().isGroupMode()) {
            clearHistoryButton.setVisibility(View.VISIBLE);
            rakuhiraButton.setVisibility(View.GONE);
        } else {
            clearHistoryButton.setVisibility(View.GONE);
            if (DictionaryManager.getInstance().isRakuhiraAvailable() == false) {
                rakuhiraButton.setVisibility(View.GONE);
            }
        }
        // A changed group resets the input, the status and the completions. The dictionary picked
        // in the group screen, if there is one, then becomes current. The pick is cleared in both
        // cases.
        if (GroupDictActivity.groupChanged) {
            clearSearchText();
            statusText.setText("");
            updateAutoComplete();
            GroupDictActivity.groupChanged = false;
            if (!StringUtil.isEmpty(GroupDictActivity.selectedDictionary)) {
                DictionaryManager.getInstance().selectDictionary(GroupDictActivity.selectedDictionary);
                setTitle(DictionaryManager.getInstance().getDictionaryTitle());
                getWindow().setFeatureDrawable(iconType, DictionaryManager.getInstance().getTitleIcon(DictionaryManager.getInstance().getCurrentDictionaryId()));
            }
            GroupDictActivity.selectedDictionary = "";
        }
        loadSearchTypes();
        keywordView.setText(getSearchTypeName());
        updateSegmentButton();
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        if (progressDialog == null) {
            createProgressDialog();
        }
        updateAutoComplete();
        // Intent text is applied only on the first resume and is cut to 30 characters; for
        // example, 45 characters keep the first 30. If both extras are present, the browser text
        // wins because it is set last.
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
        // For dictionary code 10000 the toolbar switches to browser buttons and different
        // backgrounds.
        if (DictionaryManager.getInstance().getDictionaryCode() == 10000) {
            changeBrowserButton();
            m_SearchMenuBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.ic_menu_search_2_);
            m_MapMenuBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.button_map_layerlist);
            m_IndexMenuBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.button_index_layerlist);
            m_BookmarkActBtn.setBackgroundResource(jp.co.dallelor.dic.lvedbrsr.R.drawable.button_bookmark_act_layerlist);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The search type is saved only once one has been chosen.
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
            // Runs only when the search field holds focus, and the 10 ms delay lets the window
            // finish gaining focus first.
            if ((searchInput == getCurrentFocus()) && (!focusPosted)) {
                focusPosted = true;
                new Handler().postDelayed(focusRunnable, 10);
            }
        }
    }

    /**
     * Does nothing unless the handwriting panel is showing. The panel view is animated, removed
     * from the frame and released, and then both visibility flags are cleared together.
     */
    public void closeHandwriting() {
        if (keyboardShown) {
            Animation animation = AnimationUtils.loadAnimation(SearchListActivity.this,
                    jp.co.dallelor.dic.lvedbrsr.R.anim.to_ydelta);
            handwritingView.getView().startAnimation(animation);
            ((FrameLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.searchFrameLayout)).removeView(handwritingView.getView());
            handwritingView.release();
            handwritingView = null;
            keyboardShown = searchInput.m_VisibleCustomkeyboard = false;
            rakuhiraButton.setText(getResources().getString(jp.co.dallelor.dic.lvedbrsr.R.string.rakuhira_btn));
        }
    }

    /**
     * Returns "null error!" followed by the code when no name can be found; for example, a null
     * code gives "null error!null".
     */
    public String getSearchTypeName() {
        if (searchTypeMap != null && searchTypeCode != null) {
            HistoryEntry name = searchTypeMap.get(searchTypeCode);
            if (name.name != null) {
                return name.name;
            }
        }
        return "null error!" + searchTypeCode;
    }

    /**
     * Dictionary type 2 never uses symbol search. Otherwise a forced setting makes code 348 a
     * symbol search, and after that only the listed type codes are. Past the type 2 check,
     * searchTypeCode must be non-null.
     */
    public boolean isSymbolSearch() {
        if (DictionaryManager.getInstance().getDictionaryType() == 2) {
            return false;
        } else {
            if (AppInfo.isForceSymbolSearch()) {
                if (DictionaryManager.getInstance().getDictionaryCode() == 348) {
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
     * lastOffset is compared with the portrait constant. Portrait stacks the tools vertically and
     * shows the extra toolbar. Any other value lays them out in a row, makes the button row wrap
     * its content and hides the extra toolbar.
     */
    public void updateToolbarLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        if (lastOffset == Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.toolLinear)).setOrientation(LinearLayout.VERTICAL);
            if (extraToolbar != null) {
                extraToolbar.setVisibility(View.VISIBLE);
            }
        } else {
            ((LinearLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.toolLinear)).setOrientation(LinearLayout.HORIZONTAL);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (extraToolbar != null) {
                extraToolbar.setVisibility(View.GONE);
            }
        }
        ((LinearLayout) findViewById(jp.co.dallelor.dic.lvedbrsr.R.id.buttonLinear)).setLayoutParams(params);
    }

    /**
     * The progress dialog is shown only for symbol searches. Every call starts a new thread and
     * replaces the stored reference.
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

    public enum SearchMode {
        none, type1, type2
    }

    enum ResultStyle {
        none, type1, type2, type3
    }

    public enum AlignMode {
        kpNon, kpAlignLeft, kpAlignCenter
    }

    /**
     * Orders entries by the natural, case-sensitive order of their title strings.
     */
    public static class SearchEntry implements Comparator {
        public LvedEngine.SDicAddress address;
        public LvedEngine.SDicAddress endAddress;
        public CharSequence title = "";
        public CharSequence reading = "";
        public String extra = "";
        public String anchor = null;
        public String dictName = "";
        public int dbType = 0;
        public String description = "";
        public int count = 0;

        @Override
        public int compare(Object object1, Object object2) {
            return (((SearchEntry) object1).title.toString()).compareTo(((SearchEntry) object2).title.toString());
        }
    }

    static class ResultAdapter extends ArrayAdapter<SearchEntry> {
        private LayoutInflater inflater;
        private SearchListActivity activity;
        /**
         * One builder is shared by every row, so it is emptied before each use.
         */
        private SpannableStringBuilder spannable = new SpannableStringBuilder();
        private String keyword = "";
        private ForegroundColorSpan highlightSpan;
        /**
         * Holds the text before the match, the match itself and the text after it, for the
         * three-column layout.
         */
        private String[] kwitParts = new String[3];

        /**
         * Holds the start index and the length of the keyword match; both are -1 when the keyword
         * is empty.
         */
        private int[] highlightRange = new int[2];

        public ResultAdapter(Context context, int textViewResourceId, List<SearchEntry> objects) {
            super(context, textViewResourceId, objects);
            SearchListActivity a = (SearchListActivity) context;
            inflater = a.getLayoutInflater();
            activity = a;
            highlightSpan = new ForegroundColorSpan(Color.RED);
        }

        /**
         * The keyword is already lowercase (see setKeyword), so both sides compare in lowercase.
         * For example, "Apple Pie" with "pie" gives start 6 and length 3. A keyword not found
         * gives start -1, which the caller treats as no highlight.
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
         * gives "Apple ", "Pie" and "". With an empty keyword the parts are left untouched.
         */
        private void splitAroundKeyword(CharSequence text, int width) {
            String str = text.toString().toLowerCase();
            int len = keyword.length();
            if (len > 0) {
                int offset = str.indexOf(keyword);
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

        public void setKeyword(String s) {
            // Stored in lowercase so it matches the lowercased row text.
            keyword = s.toLowerCase();
        }

        @Override
        public int getCount() {
            // The count is read from the activity's resultItems and not from the adapter's own
            // storage. getItem positions are only valid while both hold the same entries.
            int count = activity.resultItems.size();
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemHolder holder;
            int letterType = DictionaryManager.getInstance().getDictionaryCode();

            // A recycled view keeps the layout it was first inflated with. The holder fields that
            // belong only to the other layout stay null.
            if (convertView == null) {
                if (historyMode == false && alignMode == AlignMode.kpAlignCenter) {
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
            SearchEntry entry = getItem(position);
            try {
                // In group mode, drawing a row switches the global current dictionary to the
                // entry's own dictionary when its db type differs. letterType is then refreshed,
                // so the checks below test the entry's dictionary and not the one active before.
                if (DictionaryManager.getInstance().isGroupMode()) {
                    if (historyMode == false && entry.dbType > 0) {
                        if (entry.dbType != letterType) {
                            DictionaryManager.getInstance().selectDictionary(entry.dictName);
                            letterType = DictionaryManager.getInstance().getDictionaryCode();
                            classLoader = ClassLoaderHolder.getClassLoader();
                        }
                    }
                    // highlightEnabled is static and shared by every row. It is only reassigned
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
                            highlightEnabled = true;
                            break;

                        default:
                            highlightEnabled = false;
                            break;
                    }
                }
                // The time row is hidden by default and shown only in history mode, for every row
                // after the first.
                holder.timeLayout.setVisibility(View.GONE);
                if (historyMode == true) {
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
                    boolean supressReading = false;
                    // Titles are only built or styled when the alignment is not left-aligned and
                    // is either not centered or the title is empty.
                    if ((alignMode != AlignMode.kpAlignLeft)
                            && ((alignMode != AlignMode.kpAlignCenter) || (entry.title == null) || (entry.title.length() <= 0))) {
                        // A start block of 0 with an end block above 0 marks an entry whose text
                        // comes from the end address. Otherwise a missing title is built once from
                        // the address range and cached in the entry.
                        if ((entry.address.m_nBlock == 0) &&
                                (entry.endAddress.m_nBlock > 0)) {
                            if ((entry.title.length() > 0) &&
                                    (searchTypeCode.equals("★★★★") ||
                                            searchTypeCode.equals("☆☆☆☆"))) {
                                highlightEnabled = true;
                                supressReading = true;
                            } else if (!searchTypeCode.equals("●")) {
                                if ((letterType == 301) ||
                                        (letterType == 332)) {
                                    if (entry.title.length() <= 0) {
                                        activity.applyEntryStyle(entry);
                                    }
                                } else if ((letterType == 351) ||
                                        (letterType == 751) || (letterType == 752) || (letterType == 793)) {
                                    highlightEnabled = entry.reading.length() > 0;
                                } else {
                                    activity.applyEntryStyle(entry);
                                }
                            }
                        } else {
                            if (entry.title.length() == 0) {
                                entry.title = activity.buildResultText(entry.address, entry.endAddress);
                            }
                        }
                    }
                    if (((letterType == 348) &&
                            (searchTypeCode.equals("■■"))) ||
                            (highlightEnabled && (alignMode == AlignMode.kpNon) &&
                                    (searchTypeCode.equals("■■") == false))) {
                        holder.subwordView.setVisibility(View.VISIBLE);
                        holder.subwordView.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                        if ((letterType == 322) || (letterType == 326) ||
                                (letterType == 334) || (letterType == 712) || (letterType == 711) ||
                                (letterType == 713) || (letterType == 714) || (letterType == 348) || (letterType == 351) || (letterType == 751)) {
                            ((LinearLayout.LayoutParams) holder.subwordView.getLayoutParams()).weight = 1;
                            int subwordFontSizeHc = 20;
                            holder.subwordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, subwordFontSizeHc);
                        } else {
                            ((LinearLayout.LayoutParams) holder.subwordView.getLayoutParams()).weight = 2;
                            holder.subwordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        }
                        // With the reading suppressed, the title and the reading are converted
                        // from the end address position. highlightEnabled is reset afterwards so
                        // the next row does not inherit it.
                        if (supressReading) {
                            holder.headwordView.setLeftTextViewKWIT(false);
                            if (letterType == 347) {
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
                            highlightEnabled = false;
                        } else {
                            holder.subwordView.setText(describeEntry(entry));
                        }
                        if (letterType == 348) {
                            holder.headwordView.setText(formatHtml(entry.title.toString(), entry.dictName, 0));
                            supressReading = true;
                        }
                    } else {
                        if (holder.subwordView != null) {
                            holder.subwordView.setVisibility(View.GONE);
                        }
                    }
                    // Left alignment paints the keyword match red inside the formatted title. The
                    // span is skipped when the keyword was not found or is empty.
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
                        // The first column takes one third of the list width; for example, a 900
                        // px list gives 300.
                        int sefont = parent.getWidth() / 3;
                        ((LinearLayout.LayoutParams) holder.headwordView.getLayoutParams()).width = sefont;
                        splitAroundKeyword(formatHtml(entry.title.toString(), entry.dictName, 0), sefont);
                        holder.headwordView.setText(kwitParts[0]);
                        holder.headword2View.setText(kwitParts[1]);
                        holder.headword3View.setText(kwitParts[2]);
                        holder.headword2View.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                        holder.headword3View.setTypeface(DictionaryManager.getInstance().getTypeface(0));
                    } else {
                        if (supressReading == false) {
                            holder.headwordView.setLeftTextViewKWIT(false);
                            holder.headwordView.setText(formatHtml(entry.title.toString(), entry.dictName, 0));
                        }
                    }

                    // For dictionary code 347 the headword uses typeface 1 when the end address
                    // maps to a data id below 1217050, and typeface 0 otherwise. When the reading
                    // is suppressed, the subword takes the other typeface.
                    if (letterType == 347) {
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
                    holder.iconView.setImageDrawable(DictionaryManager.getInstance().getListIcon(entry.dictName));
                }
            } catch (Exception e) {
                AppLog.error(e);
            }
            // The animation runs on every bind, including recycled views, for 700 ms each.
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

    public class HistoryEntry {
        public String code;
        public String name;
        public String detail;
    }

    /**
     * Empty text resets the screen. Non-empty text starts a search only when the search is not a
     * symbol search and the text actually changed, so symbol searches are not started by typing.
     */
    public class SearchTextWatcher implements TextWatcher {
        String lastText = "";

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtil.isEmpty(s.toString())) {
                clearSearchText();
                updateAutoComplete();
                statusText.setText("");
                clearButton.setBackgroundResource(android.R.drawable.ic_btn_speak_now);
                // This only drops the reference; a running search thread is not interrupted here.
                searchThread = null;
                resultList.setSelection(0);
                if (DictionaryManager.getInstance().isGroupMode()) {
                    historyCounts.clear();
                }
            } else {
                if (isSymbolSearch() == false) {
                    if (lastText.equals(searchInput.getText().toString()) == false) {
                        startSearch();
                    }
                }
                clearButton.setBackgroundResource(android.R.drawable.ic_menu_search);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text from before the edit, so afterTextChanged can tell whether it really
            // changed.
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

}
