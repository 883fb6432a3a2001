package jp.co.dallelor.dic.lvedbrsr.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonPropertie;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;
import jp.co.dallelor.dic.lvedbrsr.util.HtmlStyle;
import jp.co.dallelor.dic.lvedbrsr.util.StringUtil;

public class SearchListActivity extends LvCommonActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

    static String lastSearchText;

    public class HistoryEntry {
        public String key;

        public String label;

        public String description;
    }

    private static Method reflectMethod;

    static ArrayList<HistoryEntry> autoCompleteTypes;

    /**
     * Orders entries by title text using String.compareTo, which compares UTF-16 code units. Both
     * arguments must be SearchEntry objects.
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
        public int compare(Object obj1, Object obj2) {
            SearchEntry data1 = (SearchEntry)obj1;
            SearchEntry data2 = (SearchEntry)obj2;
            return data1.title.toString().compareTo(data2.title.toString());
        }
    }

    static Drawable defaultIcon = null;

    static HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();

    static String dictName = "";

    private static Class<?> engineClass = null;

    /**
     * Several branches call equals on this, so it must be set before a search reaches them. Values
     * compared here include □, ■, ◆, ▲, △△△, ●, and the ☆nn★ forms.
     */
    public static String searchTypeCode = null;

    private static Context appContext = null;

    private static int cachedHitCount = 0;

    /**
     * Despite its name, this holds the hit count of the dictionary being processed. It is reset to
     * 0 only once before the loop, so a dictionary that runs no query starts from the previous
     * dictionary's value.
     */
    private int firstOffset;

    private LvedEngine engine = LvedManager.getInstance().getEngine();

    private Thread searchThread = null;

    int lastResultCount = 0;

    /**
     * Hit count per dictionary key from the last search.
     */
    HashMap<String, Integer> historyCounts = new HashMap<String, Integer>();

    /**
     * Enables the grammar-based fallbacks for types 314 and 326.
     */
    boolean hwrEnabled = false;

    /**
     * Runs one search across the current dictionary, or across every dictionary after index 0 when
     * multi-search is on. It returns the entries found and records per-dictionary hit counts in
     * historyCounts. The engine lock serializes callers against the engine object current at
     * entry. threadId is compared with searchThread so a superseded call stops early and returns a
     * partial list.
     */
    public ArrayList<SearchEntry> searchEntries(String searchKey, long threadId) {
        synchronized (engine) {
            ArrayList<SearchEntry> result = new ArrayList<SearchEntry>();

            // A run of exactly eleven ▲ collapses into one. Every such run in the key is replaced.
            if (searchKey.indexOf("▲▲▲▲▲▲▲▲▲▲▲") > -1) {
                searchKey = searchKey.replace("▲▲▲▲▲▲▲▲▲▲▲", "▲");
            }

            int historyTypeNo = DictionaryManager.getInstance()
                    .getTypeNo();
            String dictionaryKey = DictionaryManager.getInstance().getDictionaryKey();

            // Type 1000 keeps the key exactly as typed. Every other type normalizes it first.
            if (historyTypeNo != 1000) {
                searchKey = normalizeKey(searchKey, false);
            }

            // The prefix test is on the first character, but every ◇ in the key becomes ▲, not
            // only the leading one.
            if (searchKey.startsWith("◇")) {
                searchKey = searchKey.replace("◇", "▲");
            }

            // Counts are rebuilt on each call. A dictionary skipped below gets no entry.
            historyCounts.clear();

            String dictionaryNames[] = DictionaryManager.getInstance()
                    .getDictionaryKeys();

            // Multi-search starts at index 1, so entry 0 of the key list is never searched here.
            // Single search runs the loop once on the already selected dictionary and never reads
            // dictionaryNames. A multi-search list with one or no keys runs no iteration and
            // returns an empty list.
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

            firstOffset = 0;
            boolean skipNormalSearch;
            // 各辞書に対する処理
            for (int i = startIndex; i < endIndex; i++) {
                // Cancellation check. A newer search replaces searchThread, so a stale call stops
                // before touching the next dictionary and returns what it has so far.
                if (searchThread == null || searchThread.getId() != threadId) {
                    break;
                }
                skipNormalSearch = false;
                // 複数辞書を検索する場合
                if (DictionaryManager.getInstance().isMultiSearch()) {
                    // 対象辞書に切り替え
                    DictionaryManager.getInstance()
                            .selectDictionary(dictionaryNames[i]);
                    // The type and key must be read again after switching, because every branch
                    // below depends on them.
                    historyTypeNo = DictionaryManager.getInstance().getTypeNo();
                    dictionaryKey = DictionaryManager.getInstance().getDictionaryKey();

                    DictionaryManager.getInstance()
                            .selectType(historyTypeNo);
                }

                // Read again for each dictionary; used below to blank the start address of index
                // hits.
                boolean isApri = LvCommonPropertie.getApuriConf(AppInfo.getContext()).equals("1");

                // 指定された辞書タブにあるか確認
                if (isTabAvailable() == false) {
                    // Dictionaries outside the selected tab add nothing and get no count.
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
                if (historyTypeNo == 92) {
                    // Type 92 drops the marker for the engine key. The half-width/full-width check
                    // also skips the first character of what remains, so that check needs at least
                    // two characters after the marker.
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
                                && historyTypeNo == 314) {
                            // In single search, a ○ key for type 314 skips the normal search. The
                            // Ñ/ñ rewrite applies only to other keys.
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
                                && historyTypeNo == 326) {
                            // A ● search type for 326 is served by the conjugation table lookup
                            // further down instead of the index.
                            if (searchKey.startsWith("○") || searchTypeCode.equals("●")) {
                                skipNormalSearch = true;
                            }
                        }
                        else if (historyTypeNo == 314) {
                            // Multi-search reaches this branch for type 314 and always rewrites
                            // Ñ/ñ, whatever the prefix.
                            if (engineSearchKey.indexOf("Ñ") >= 0) {
                                engineSearchKey = engineSearchKey.replace("Ñ", "？Ｎ？");
                            }
                            if (engineSearchKey.indexOf("ñ") >= 0) {
                                engineSearchKey = engineSearchKey.replace("ñ", "？Ｎ？");
                            }
                        }
                        else if (historyTypeNo == 322) {
                            // The character next to the □/■ marker decides the rewrite. For any
                            // other type code strFirst stays empty, and indexOf("") returns 0, so
                            // no rewrite happens.
                            String strFirst = "";
                            if (searchTypeCode.equals("□")) {
                                strFirst = searchKey.substring(1, 2);
                            } else if (searchTypeCode.equals("■")) {
                                strFirst = searchKey.substring(searchKey.length() - 1,
                                        searchKey.length());
                            }
                            // If the checked character is itself &, ＆, % or ％, the key is searched
                            // literally. Otherwise every one of those symbols is spelled out in
                            // full-width letters.
                            if (("&＆%％").indexOf(strFirst) < 0) {
                                engineSearchKey = searchKey.replace("%", "ｐｅｒｃｅｎｔ");
                                engineSearchKey = engineSearchKey.replace("％", "ｐｅｒｃｅｎｔ");
                                engineSearchKey = engineSearchKey.replace("&", "ａｎｄ");
                                engineSearchKey = engineSearchKey.replace("＆", "ａｎｄ");
                            }
                        }
                        else if (historyTypeNo == 303) {
                            // An exact (■) search for type 303 gets a trailing full-width space
                            // added.
                            if (searchKey.startsWith("■")) {
                                engineSearchKey = searchKey + "　";
                            }
                        }
                        else if (historyTypeNo == 302) {
                            // 数字を含む検索はヒットしないようにする
                            if (searchKey.matches(".*[\\u0030-\\u0039].*")
                                    || searchKey.matches(".*[\\uFF10-\\uFF19].*")) {
                                engineSearchKey = searchKey + "数字での検索はヒットしないように余分な文字列を追加します";
                            }
                        }
                        else if (historyTypeNo == 125) {
                            if (searchKey.startsWith("□")) {
                                engineSearchKey = searchKey.replaceFirst("□", "▽０▼０");
                            } else if (searchKey.startsWith("▽０▼１")) {
                                engineSearchKey = searchKey.replaceFirst("▽０▼１", "□");
                                // Only the ▽０▼１ form restricts results by address; the □ form
                                // searches the full range.
                                firstRangeOnly = true;
                            }
                        }
                        else if (historyTypeNo == 99) {
                            if (searchKey.startsWith("▽０")) {
                                if (searchKey.startsWith("▽０▼０")) {
                                    engineSearchKey = searchKey.replaceFirst("▽０▼０", "□");
                                } else if (searchKey.startsWith("▽０▼１")) {
                                    engineSearchKey = searchKey.replaceFirst("▽０▼１", "■");
                                } else if (searchKey.startsWith("▽０▼２")) {
                                    engineSearchKey = searchKey.replaceFirst("▽０▼２", "◆");
                                }
                                // kGroupSearch is set for any ▽０ prefix, even when none of the
                                // three forms matched and the key is left unchanged.
                                kGroupSearch = true;
                            }
                        }
                    } else {
                        // For BRITANNICA dictionaries, a key starting with ▲▲▲ loses every ▲▲
                        // pair. For example ▲▲▲abc becomes ▲abc.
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
                        if (historyTypeNo == 351) {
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
                                // The mode 0 to 4 picked from the ☆nn★ code indexes this list. For
                                // example ☆01★ becomes the condition "type==8" and ☆05★ becomes
                                // "type==11".
                                String[] fdTypes = new String[] {
                                        "==8", "==7", "==10", "==9", "==11"
                                };
                                // The query text loses half- and full-width spaces, is normalized
                                // and lowercased, then gets a space between every character for a
                                // per-character phrase MATCH. For example "ab c" becomes "abc" and
                                // then "a b c". It reads lastSearchText, not the marker-adjusted
                                // key.
                                String searchText = StringUtil.normalize(
                                        lastSearchText.replaceAll("[ 　]", "")).toLowerCase()
                                        .replaceAll("(.)", " $1").replaceFirst(" ", "");
                                String whereItem = fdTypes[mode];
                                String q = "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE advance MATCH '\"" + searchText + "\"' AND type" + whereItem;
                                sdi = DictionaryManager.getInstance()
                                        .query(q, null, null, 0);
                                if (sdi == null) {
                                    continue;
                                }
                                firstOffset = sdi.getCount();
                            }
                            // isSegment is set for type 351 even when no ☆nn★ code matched and no
                            // query ran. In that case sdi stays null and the database result loop
                            // adds nothing.
                            isSegment = true;
                        } else if (historyTypeNo == 751
                                || historyTypeNo == 752) {
                            if (searchTypeCode.equals("☆01★")) {
                                String searchText = StringUtil.normalize(
                                        lastSearchText.replaceAll("[ 　]", "")).toLowerCase()
                                        .replaceAll("(.)", " $1").replaceFirst(" ", "");
                                String q;
                                // 752 selects titlesub and 751 selects subtext as the reading
                                // column. Neither adds a type condition.
                                if (historyTypeNo == 752) {
                                    q = "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE advanced MATCH '\"";
                                } else {
                                    q = "SELECT id, type, refid, anchor, title, subtext FROM list INNER JOIN search ON list.id = search.docid WHERE advanced MATCH '\"";
                                }
                                q += searchText + "\"'";
                                sdi = DictionaryManager.getInstance().query(q, null, null, 0);
                                if (sdi == null) {
                                    continue;
                                }
                                firstOffset = sdi.getCount();
                            }
                            isSegment = true;

                        } else if (historyTypeNo == 793) {
                            if (searchTypeCode.equals("☆01★")) {
                                String searchText = StringUtil.normalize(
                                        lastSearchText.replaceAll("[ 　]", "")).toLowerCase()
                                        .replaceAll("(.)", " $1").replaceFirst(" ", "");
                                // Type 793 searches the advanced3 column and keeps only rows of
                                // type 3.
                                String q = "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE advanced3 MATCH '\"" + searchText + "\"' AND type == 3";
                                sdi = DictionaryManager.getInstance()
                                        .query(q, null, null, 0);
                                if (sdi == null) {
                                    continue;
                                }
                                firstOffset = sdi.getCount();
                            }
                            isSegment = true;
                        }
                    }

                    // 各条件に対応したクエリを生成
                    else {
                        String[] tables = new String[] {
                                "forward", "back", "forward", "part", "fts"
                        };
                        // searchText is normalized before lowercasing, while likeString is
                        // lowercased before normalizing. The two can differ if normalize changes
                        // case.
                        String searchText = StringUtil.normalize(lastSearchText.replaceAll("[ 　]", ""))
                                .toLowerCase();
                        String likeString = StringUtil.normalize(lastSearchText.replaceAll("[ 　]", "")
                                .toLowerCase());
                        // In the filter column, ∥ works as the delimiter around terms. Mode 0
                        // needs the text right after a ∥, mode 1 right before one, and mode 2 on
                        // both sides. Mode 3 matches anywhere, and mode 4 adds no LIKE filter at
                        // all.
                        if (mode == 0) {
                            likeString = "%∥" + likeString + "%";
                        } else if (mode == 1) {
                            // Suffix search (■) reverses the text and prefix-matches it against
                            // the back column. For example "tion" is queried as "noit*".
                            searchText = new StringBuilder(searchText).reverse().toString();
                            likeString = "%" + likeString + "∥" + "%";
                        } else if (mode == 2) {
                            likeString = "%∥" + likeString + "∥" + "%";
                        } else if (mode >= 3) {
                            searchText = searchText.replaceAll("(.)", " $1").replaceFirst(" ", "");
                            if (mode == 3) {
                                likeString = "%" + likeString + "%";
                            } else if (mode == 4) {
                                likeString = "";
                            }
                        }
                        // QUERY生成
                        String q = "";

                        if (historyTypeNo == 752) {
                            isSegment = true;
                            q += "SELECT id, type, refid, anchor, title, titlesub FROM list INNER JOIN search ON list.id = search.docid WHERE ";
                        } else {
                            q += "SELECT id, type, refid, anchor, title FROM list INNER JOIN search ON list.id = search.docid WHERE ";
                        }
                        // For type 752 the titlesub column is selected and isSegment is set, so
                        // the reading is filled in the result loop.
                        q += tables[mode] + " MATCH '\"" + searchText;
                        // Only prefix (□) and suffix (■) searches get the FTS prefix wildcard.
                        if (mode <= 1) {
                            q += "*";
                        }
                        q += "\"'";
                        if (!StringUtil.isEmpty(likeString)) {
                            q += " AND filter LIKE \"" + likeString + "\"";
                        }
                        // QUERY実行
                        sdi = DictionaryManager.getInstance().query(q, null, null, 0);
                        if (sdi == null) {
                            continue;
                        }
                        firstOffset = sdi.getCount();
                    }
                } else {
                    // The return value is ignored; the hit count is read regardless.
                    String searcheKey = convertSearchText(engineSearchKey);

                    engine.execIndexSearch(searcheKey, false, false);

                    // ヒット数取得
                    firstOffset = engine.hitCount();

                }

                // 0件の場合、大文字小文字を変えて再検索する
                if (firstOffset == 0 && (searchTypeCode.equals("□") || searchTypeCode.equals("■") || searchTypeCode.equals("◆"))
                        && (historyTypeNo == 161
                        || historyTypeNo == 182
                        || historyTypeNo == 709
                        || historyTypeNo == 325
                        || historyTypeNo == 321
                        || historyTypeNo == 324
                        || historyTypeNo == 92
                        || historyTypeNo == 125
                        || historyTypeNo == 343)
                ) {
                    String str = normalizeKey(lastSearchText, false);
                    // A-z also spans the six ASCII punctuation characters between Z and a, so keys
                    // made of those pass too. Only keys of letters, digits and those characters
                    // get a case-variant retry.
                    Pattern tmpNumPat = Pattern.compile("^[A-z0-9]+$");
                    Matcher tmpNumMatch = tmpNumPat.matcher(str);
                    if (tmpNumMatch.find()) {
                        // The retry first probes with the ◆ form of variant 0. Only if that hits
                        // does it re-search with the real type code. If the real-code search
                        // fails, the probe's count stays in firstOffset.
                        String caseRet = getCaseVariant(str, 0);
                        if (caseRet != "") {
                            String tmpKey = convertSearchText(StringUtil.toIndexKey("◆" + caseRet));
                            if (engine.execIndexSearch(tmpKey, false, false)) {
                                firstOffset = engine.hitCount();
                                if (firstOffset > 0) {
                                    String tmpKey2 = convertSearchText(StringUtil.toIndexKey(searchTypeCode
                                            + caseRet));
                                    if (engine.execIndexSearch(tmpKey2, false, false)) {
                                        firstOffset = engine.hitCount();
                                    }
                                } else if (cachedHitCount == 1) {
                                    // When variant 0 finds nothing and cachedHitCount is exactly
                                    // 1, variant 1 is tried with the same probe-then-search steps.
                                    String caseRet2 = getCaseVariant(normalizeKey(lastSearchText, false), 1);
                                    if (caseRet2 != "") {
                                        String jpTmp = convertSearchText(StringUtil.toIndexKey("◆" + caseRet2));
                                        if (engine.execIndexSearch(jpTmp, false, false)) {
                                            firstOffset = engine.hitCount();
                                            if (firstOffset > 0) {
                                                String tmpKey3 = convertSearchText(StringUtil.toIndexKey(searchTypeCode
                                                        + caseRet2));
                                                if (engine.execIndexSearch(tmpKey3, false, false)) {
                                                    firstOffset = engine.hitCount();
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
                historyCounts.put(dictionaryKey, firstOffset);

                // A skipped search still leaves its raw count in historyCounts (stored just
                // above). The count is left out of the total, and firstOffset is zeroed so the
                // result loop adds nothing.
                if (skipNormalSearch == false) {
                    totalMatchCount += firstOffset;
                } else {
                    firstOffset = 0;
                }

                // 結果を配列に格納
                int invalidCount = 0;
                int loopCount = 0;
                for (int ridx = 0; ridx < firstOffset; ridx++) {
                    if (skipNormalSearch == true) {
                        break;
                    }

                    // サスペンドの確認
                    loopCount++;
                    // The thread check is repeated every 500 rows, so a superseded search stops
                    // mid-dictionary instead of reading every hit.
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
                        SearchEntry entry = new SearchEntry();
                        if (!isSegment) {
                            entry.address = startAddress;
                            entry.endAddress = endAddress;
                            entry.endAddress.m_ParentAddress = new LvedEngine.SDicAddress();
                            // Columns follow the SELECT order: 0 id, 2 refid, 3 anchor, 4 title, 5
                            // titlesub or subtext. Block and parent block both take refid. The
                            // offset takes the row id, so for database hits m_nOffset is a row id,
                            // not a byte offset. The start address stays blank.
                            entry.endAddress.m_ParentAddress.m_nBlock = sdi.getInt(2);
                            entry.endAddress.m_ParentAddress.m_nOffset = 0;
                            entry.endAddress.m_nBlock = sdi.getInt(2);
                            entry.endAddress.m_nOffset = sdi.getInt(0);
                            entry.anchor = sdi.getString(3);
                            entry.dictName = dictionaryKey;
                            entry.dbType = historyTypeNo;
                            entry.title = sdi.getString(4);

                            entry.title = HtmlStyle.format(entry.title.toString());
                        } else {
                            if (historyTypeNo == 351
                                    || historyTypeNo == 751
                                    || historyTypeNo == 752
                                    || historyTypeNo == 793) {
                                entry.address = startAddress;
                                entry.endAddress = endAddress;
                                entry.endAddress.m_ParentAddress = new LvedEngine.SDicAddress();
                                entry.endAddress.m_ParentAddress.m_nBlock = sdi.getInt(2);
                                entry.endAddress.m_ParentAddress.m_nOffset = 0;
                                entry.endAddress.m_nBlock = sdi.getInt(2);
                                entry.endAddress.m_nOffset = sdi.getInt(0);
                                entry.anchor = sdi.getString(3);
                                entry.dictName = dictionaryKey;
                                entry.dbType = historyTypeNo;
                                entry.title = sdi.getString(4);
                                // Type 793 wraps its reading as ［reading】. The other segment types
                                // use column 5 as it is.
                                entry.reading = historyTypeNo == 793 ? String.format("［%s】", sdi.getString(5)) : sdi.getString(5);
                                entry.title = HtmlStyle.format(entry.title.toString());
                                entry.reading = HtmlStyle.format(entry.reading.toString());
                            }
                        }
                        // Cursor rows are consumed in step with ridx, so exactly firstOffset rows
                        // are read.
                        result.add(entry);
                        sdi.moveToNext();
                    }
                    // Index検索の場合
                    else if (engine.getSearchResult(ridx, startAddress, endAddress)) {

                        boolean validEntry;

                        if (historyTypeNo == 92 && preselectRange) {
                            // The range filter for type 92 compares (block, offset) pairs in
                            // address order. With a half-width/full-width form in the key, only
                            // hits at or before 15553:1408 survive. Otherwise only hits at or
                            // after 15553:1586 survive. Dropped hits are not added to
                            // invalidCount.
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
                        else if (historyTypeNo == 253) {
                            // These three fixed addresses are always dropped for type 253 and
                            // subtracted from its counts.
                            if (endAddress.m_nBlock == 12688 && endAddress.m_nOffset == 604
                                    || endAddress.m_nBlock == 12705 && endAddress.m_nOffset == 1520
                                    || endAddress.m_nBlock == 82675 && endAddress.m_nOffset == 902) {
                                invalidCount++;
                                validEntry = false;
                            } else {
                                validEntry = true;
                            }
                        }
                        else if (historyTypeNo == 3003) {
                            // オフセットを32バイト境界に合わせる
                            int strt = endAddress.m_nOffset % 32;

                            // Rounds the offset down to a multiple of 32. For example an offset of
                            // 100 becomes 96, and 64 stays 64.
                            if (strt != 0) {
                                if (endAddress.m_nOffset == 0) {
                                    endAddress.m_nBlock--;
                                    endAddress.m_nOffset = 2048;
                                }
                                endAddress.m_nOffset -= strt;
                            }
                            validEntry = true;
                        }
                        else if (historyTypeNo == 125) {
                            // For a ▽０▼１ search, only hits before 168425:1006 are kept. The rest
                            // are counted as invalid.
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
                        else if (historyTypeNo == 99) {
                            // Hits before 108260:1610 are dropped without being counted in
                            // invalidCount, so the reported counts still include them. Later hits
                            // are split by the headword bytes below.
                            if (endAddress.m_nBlock <= 108260
                                    && (endAddress.m_nBlock != 108260 || endAddress.m_nOffset < 1610)) {
                                validEntry = false;
                            } else {
                                // 見出しデータで項目の種類を判定
                                byte[] hw = engine.getHeadword(startAddress.m_nBlock,
                                        startAddress.m_nOffset);
                                if (hw != null && hw.length > 0) {
                                    // When headword bytes 3 and 4 are 0x22 0x79, the entry is kept
                                    // only for a ▽０-prefixed search (kGroupSearch); every other
                                    // entry is kept only for a plain search. An empty or null
                                    // headword drops the hit and counts it as invalid.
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
                            entry.dbType = historyTypeNo;

                            // When the app config flag is "1", index hits keep only their end
                            // address. The start address is zeroed.
                            if (isApri) {
                                entry.address.m_nBlock = 0;
                                entry.address.m_nOffset = 0;
                            }

                            result.add(entry);
                        }

                    } else {
                        // 検索エンジン オブジェクトを再構築
                        engine = null;
                        // The hit whose result could not be read is skipped, not retried. It is
                        // not counted as invalid, so the counts can exceed the entries added.
                        engine = LvedManager.getInstance().getEngine();

                        // 辞書の再接続
                        DictionaryManager.getInstance()
                                .selectDictionary(dictionaryKey);
                    }
                }

                // 無効になったヒット数の補正
                if (invalidCount > 0) {
                    // The total and the per-dictionary count are both reduced by the dropped hits,
                    // so the stored counts match the entries added for types 125, 253 and 99.
                    totalMatchCount -= invalidCount;
                    firstOffset -= invalidCount;

                    historyCounts.put(dictionaryKey, firstOffset);
                }

                // This is overwritten by the cross-dictionary total at the end unless one of the
                // early returns is taken.
                lastResultCount = result.size();

                // Only type 92 with a ▲ key sets preselectRange. The early return skips every
                // later dictionary, the appendix and fallback steps, and the assignment of the
                // total below. lastResultCount is then the filtered list size. The unfiltered
                // count stays in historyCounts because this range filter never touches
                // invalidCount.
                if (preselectRange) {
                    return result;
                }

                // 附録
                if (historyTypeNo == 301 && DictionaryManager.getInstance().isMultiSearch() == false
                        || historyTypeNo == 332 && DictionaryManager.getInstance().isMultiSearch() == false) {
                    Cursor sdi2;
                    int hit2;
                    if (firstOffset == 0) {
                        // With no index hits, only the first row of the GOYOU lookup is used.
                        // Otherwise all FUROKU rows prefixed with the type code are added.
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
                                // Start and end address share one object here, so changing one
                                // changes the other.
                                entry.endAddress = entry.address;
                                entry.dictName = dictionaryKey;
                                entry.dbType = historyTypeNo;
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
                                    entry.dbType = historyTypeNo;
                                    result.add(entry);
                                } while (sdi2.moveToNext());
                            }
                            sdi2.close();
                        }
                    }
                    // The appendix count replaces the stored per-dictionary count but is added on
                    // top of the total already counted.
                    firstOffset = hit2;
                    historyCounts.put(dictionaryKey, hit2);
                    totalMatchCount += firstOffset;
                }

                // 0件の場合、タイトルの完全一致で検索する
                if (historyTypeNo == 349 && DictionaryManager.getInstance().isMultiSearch() == false
                        && firstOffset == 0) {
                    // Single quotes are doubled to fit the SQL literal. For example it's becomes
                    // 'it''s'.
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
                                entry.dbType = historyTypeNo;
                                result.add(entry);
                            } while (sdi2.moveToNext());
                        }
                        sdi2.close();
                    } else {
                        hit2 = 0;
                    }
                    firstOffset = hit2;
                    historyCounts.put(dictionaryKey, hit2);
                    totalMatchCount += firstOffset;
                }

                // 手書き認識
                if (historyTypeNo == 314 && hwrEnabled
                        && DictionaryManager.getInstance().isMultiSearch() == false) {
                    // This grammar fallback runs only when the index found nothing and database 2
                    // opens.
                    if (firstOffset == 0 && DictionaryManager.getInstance().openDatabase(2)) {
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
                        // If the grammar class cannot be loaded, the method returns at once. Later
                        // dictionaries are skipped, and lastResultCount keeps the list size set
                        // above.
                        if (getGrammarKisoku == null || jgd == null)
                            return result;

                        int length = tmp.length();
                        // Tries the last 14 characters at most, longest suffix first. For example
                        // a 20-character key tests suffixes starting at index 6 up to 19. It stops
                        // once one suffix yields a hit.
                        int testLength = (length > 14) ? length - 14 : 0;
                        for (int ii = testLength; ii < length && firstOffset < 1; ii++) {
                            String workKey = tmp.substring(ii);

                            // InputKey holds comma-separated forms, so the suffix is matched only
                            // as a whole item between commas.
                            String query = "SELECT OutputKey FROM kisoku WHERE InputKey LIKE \"%,"
                                    + workKey + ",%\"";

                            Cursor sdf = DictionaryManager
                                    .getInstance()
                                    .query(query, null, null,
                                            2);

                            if (sdf != null) {
                                while (!sdf.isAfterLast()) {
                                    // replace swaps every occurrence of the suffix in the key, not
                                    // only the trailing one.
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
                                                entry.dbType = historyTypeNo;
                                                try {
                                                    Object[] arg = new Object[] {
                                                        engine
                                                                .getBodyData(
                                                                        entry.endAddress.m_nBlock,
                                                                        entry.endAddress.m_nOffset)
                                                    };
                                                    // Only hits whose body passes isVerbItem are kept. A
                                                    // failed call drops that hit silently.
                                                    if ((Boolean)getGrammarKisoku.invoke(
                                                            jgd, arg)) {
                                                        firstOffset++;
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
                                                        .selectDictionary(dictionaryKey);
                                            }
                                        }
                                        historyCounts.put(dictionaryKey, firstOffset);
                                        totalMatchCount += firstOffset;
                                    }
                                    sdf.moveToNext();
                                }
                            }

                        }

                        historyCounts.put(dictionaryKey, firstOffset);
                        totalMatchCount += firstOffset;
                    }
                    // Type 314 with handwriting enabled never reaches the steps below, whether or
                    // not the fallback ran.
                    continue;
                }

                // 活用形からの検索
                if (historyTypeNo == 326
                        && DictionaryManager.getInstance().isMultiSearch() == false) {
                    // ● searches the D_English keyword table by prefix instead of the index and
                    // then moves to the next dictionary. The start address stays blank.
                    if (searchTypeCode.equals("●")) {
                        String tmp = "";
                        if (DictionaryManager.getInstance().openDatabase(2)) {
                            tmp = "SELECT Block, Offset, Midashi FROM D_English WHERE  Keyword LIKE \"";
                            tmp += StringUtil.toLookupKey(engineSearchKey.substring(1));
                            tmp += "%\"";

                            Cursor qry = DictionaryManager.getInstance()
                                    .query(tmp, null, null, 2);
                            if (qry != null) {
                                firstOffset = qry.getCount();
                                totalMatchCount += firstOffset;
                                while (!qry.isAfterLast()) {
                                    SearchEntry entry = new SearchEntry();
                                    entry.address = new LvedEngine.SDicAddress();
                                    entry.endAddress = new LvedEngine.SDicAddress();
                                    entry.dictName = dictionaryKey;
                                    entry.dbType = historyTypeNo;
                                    entry.endAddress.m_nBlock = qry.getInt(0);
                                    entry.endAddress.m_nOffset = qry.getInt(1);
                                    entry.title = qry.getString(2);
                                    result.add(entry);
                                    qry.moveToNext();
                                }
                            }
                        }
                        continue;
                    }
                    if (hwrEnabled && firstOffset == 0 && DictionaryManager.getInstance().openDatabase(2)) {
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
                        // From 0 up to 10 trailing characters are treated as a conjugation ending.
                        // For example "running" with cut 3 gives stem "runn" and ending "ing".
                        int maxCut = (length > 10) ? 10 : length;
                        // 末尾を最大10文字まで活用語尾として置き換える
                        for (int cut = 0; cut <= maxCut; cut++) {
                            int stemLength = length - cut;
                            String ending = tmp.substring(stemLength);

                            Cursor sdf;
                            // cut 0 keeps the whole word and uses the rows whose InputKey is null.
                            if (cut == 0) {
                                sdf = DictionaryManager.getInstance()
                                        .query("SELECT OutputKey, Type FROM katsuyou WHERE InputKey IS null",
                                                null, null, 2);
                            } else {
                                sdf = DictionaryManager.getInstance()
                                        .query("SELECT OutputKey, Type FROM katsuyou WHERE InputKey == \"" + ending
                                                + "\"", null, null, 2);
                            }

                            if (sdf != null) {
                                while (!sdf.isAfterLast()) {
                                    String ktext;
                                    // Type 0 searches the stem alone; other types append OutputKey
                                    // to the stem. Unlike type 314, every cut is tried even after
                                    // a hit.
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
                                                entry.dbType = historyTypeNo;
                                                try {
                                                    Object[] arg = new Object[] {
                                                        engine
                                                                .getBodyData(
                                                                        entry.endAddress.m_nBlock,
                                                                        entry.endAddress.m_nOffset)
                                                    };
                                                    if ((Boolean)getGrammarKisoku.invoke(
                                                            jgd, arg)) {
                                                        firstOffset++;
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
                                                        .selectType(historyTypeNo);
                                            }
                                        }
                                    }
                                    sdf.moveToNext();
                                }
                            }

                        }

                        historyCounts.put(dictionaryKey, firstOffset);
                        totalMatchCount += firstOffset;
                        continue;
                    }
                }
            }

            // The value becomes the summed hit count of all dictionaries, which can differ from
            // the number of entries returned.
            lastResultCount = totalMatchCount;

            return result;
        }
    }

}
