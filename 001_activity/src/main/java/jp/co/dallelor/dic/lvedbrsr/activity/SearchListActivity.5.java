package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedConverterPreview;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.log.AppLog;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.manager.AppPackageManager;

public class SearchListActivity extends LvCommonActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        DialogInterface.OnDismissListener {
    Button bunyaButton;

    Button filterCond2Button;
    Button filterButton2;

    private LvedEngine engine = LvedManager.getInstance().getEngine();
    private Thread searchThread = null;

    private Handler handler = null;

    private LvedConverterPreview converterPreview = new LvedConverterPreview();
    static Drawable defaultIcon = null;
    private int firstOffset;
    private static Class<?> engineClass = null;
    private static int pageIndex = 0;
    public static String searchTypeCode = null;
    public static boolean animateItems = true;
    static String lastSearchText = null;

    /**
     * Sorts entries by title using plain String order.
     */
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
        public int compare(Object obj1, Object obj2) {
            return ((SearchEntry) obj1).title.toString().compareTo(((SearchEntry) obj2).title.toString());
        }

    }

    public void handleSearchResult(String errMsg, String[] result, boolean type) {
        if (errMsg != null) {
            // An error naming the dictionary directory is treated as a PDF to open externally;
            // result must hold at least three elements. Errors for anything else are reported as
            // SD card problems.
            if (errMsg.indexOf(AppInfo.getDirName(result[1]) + "/") != -1) {
                String dec = DictionaryManager.getInstance().getDataDir(true) + "dec/";
                if (result[1].length() > 0 && result[1].indexOf(".pdf") != -1) {
                    try {
                        File filePath = new File(dec);
                        if (filePath.exists()) {
                            File[] fileList = filePath.listFiles();
                            for (int i = 0; i < fileList.length; i++) {
                                File f = fileList[i].getAbsoluteFile();
                                // Clears the extraction directory except files starting with
                                // "_dec" or with the file about to be opened.
                                if (!f.getName().startsWith("_dec") && !f.getName().startsWith(result[1])) {
                                    if (f.exists()) {
                                        f.delete();
                                    }
                                }
                            }
                        }
                        String PKGNAMEPDFMAIN = AppPackageManager.getInstance().getPackageNameFor(DictionaryManager.getInstance().getDictName());
                        Intent il = new Intent();
                        il.setClassName(PKGNAMEPDFMAIN, PKGNAMEPDFMAIN + ".MainActivity");
                        il.putExtra("CALL_BROWSER_TO_PDF", true);
                        il.putExtra("FILENAME", dec + result[1]);
                        il.putExtra("TITLE", result[2]);
                        startActivity(il);
                    } catch (Exception ex) {
                        new AlertDialog.Builder(SearchListActivity.this).setTitle("SDカードエラー").setMessage("PDF Readerがインストールされておりません。\r\nデータを参照頂くにはPDF Readerアプリが必要です。\r\nアプリをインストールしてからご参照ください。").setPositiveButton("OK", null).show();
                    }
                }
            } else {
                // A full card is detected from the message text, in English or Japanese.
                if (errMsg.indexOf("No space left on device") != -1 || errMsg.indexOf("SDカードの空き容量が不足しています。") != -1) {
                    // The runnables go through handler, so they run on the handler's thread.
                    handler.post(new SdCardFullRunnable(this));
                } else {
                    handler.post(new SdCardErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Builds the result list for the current dictionary. Only dictionary type 346 is queried; any
     * other type returns an empty list. The list is never null, and any exception is logged and
     * ends the search with the entries collected so far.
     */
    public ArrayList<SearchEntry> loadEntries(String query, long id) {
        ArrayList<SearchEntry> suckKekkaArray = new ArrayList<SearchEntry>();

        try {
            Cursor c = null;
            // pageIndex is reset on every load, so args always ask for the first 200000 rows
            // (offset 0).
            pageIndex = 0;
            String[] args = new String[2];
            args[0] = String.valueOf(200000);
            args[1] = String.valueOf(pageIndex * 200000);

            int type = DictionaryManager.getInstance().getDictType();

            if (type == 346) {

                getIntent().setData(AppPackageManager.getInstance().getDataUri(DictionaryManager.getInstance().getDictName()));

                // A null searchTypeCode throws here, and the outer catch turns that into an empty
                // result.
                if (searchTypeCode.equals("◇◇◇")) {
                    // Category
                    String bunya = "1";
                    // A button without a tag means nothing was chosen: category 1, and "0" for
                    // each genre filter.
                    if (bunyaButton.getTag() == null) {
                        bunya = "1";
                    } else {
                        bunya = bunyaButton.getTag().toString();
                    }

                    // Genre A filter
                    String filtetButton2RowID = "0";
                    if (filterButton2.getTag() == null) {
                        filtetButton2RowID = "0";
                    } else {
                        filtetButton2RowID = filterButton2.getTag().toString();
                    }

                    // Genre B filter
                    String filterCond2RowId = "0";
                    if (filterCond2Button.getTag() == null) {
                        filterCond2RowId = "0";
                    } else {
                        filterCond2RowId = filterCond2Button.getTag().toString();
                    }

                    String whereStr = "";
                    whereStr = "SELECT f_DataID, f_Title FROM ";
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

                    // Category 5 never gets a WHERE clause. Other categories get one only when at
                    // least one genre filter is set, joined with AND when both are set.
                    if (bunya.equals("5") || ((filtetButton2RowID.equals("0") && filterCond2RowId.equals("0")))) {
                    } else {
                        boolean isNext = false;
                        whereStr = whereStr + " WHERE ";
                        if (!filtetButton2RowID.equals("0")) {
                            // A row matches when any of its five genre A columns equals the chosen
                            // ID.
                            whereStr = whereStr + String.format("(f_Genre_A_1 == %s OR f_Genre_A_2 == %s OR f_Genre_A_3 == %s OR f_Genre_A_4 == %s OR f_Genre_A_5 == %s)" , filtetButton2RowID , filtetButton2RowID , filtetButton2RowID , filtetButton2RowID , filtetButton2RowID);
                            isNext = true;
                        }
                        if (!filterCond2RowId.equals("0")) {
                            if (isNext) {
                                whereStr = whereStr + " AND ";
                            }
                            whereStr = whereStr + String.format("(f_Genre_B_1 == %s OR f_Genre_B_2 == %s OR f_Genre_B_3 == %s OR f_Genre_B_4 == %s OR f_Genre_B_5 == %s OR f_Genre_B_6 == %s OR f_Genre_B_7 == %s)" , filterCond2RowId , filterCond2RowId , filterCond2RowId , filterCond2RowId , filterCond2RowId , filterCond2RowId , filterCond2RowId);
                        }
                    }

                    // Search DB
                    c = DictionaryManager.getInstance().rawQuery(whereStr , args , null , 0);

                    if (c == null) {
                    } else {
                        // Rows are read only while id still belongs to the current searchThread;
                        // otherwise the result stays empty.
                        if (searchThread == null || searchThread.getId() != id) {
                        } else {
                            c.moveToFirst();

                            int loopCount = 0;
                            // firstOffset keeps its previous value when the cursor is null or the
                            // search was superseded, so the log below can show an older count.
                            firstOffset = c.getCount();

                            if (firstOffset > 0) {
                                String dicName = DictionaryManager.getInstance().getDictName();
                                int engine = DictionaryManager.getInstance().getDictType();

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
                                    // Each record takes 32 bytes and a block holds 2048 / 32 = 64
                                    // records, with block and offset both counted from 2. For
                                    // example, f_DataID 70 gives pos 2208, block 3 and offset 162,
                                    // and f_DataID 1 gives block 2, offset 2.
                                    int pos = (f_DataID - 1) * 32;
                                    int node = (pos / 2048) + 2;
                                    int offset = (pos % 2048) + 2;
                                    SearchEntry entry = new SearchEntry();
                                    entry.address = new LvedEngine.SDicAddress();
                                    entry.endAddress = new LvedEngine.SDicAddress();
                                    // Only endAddress carries the location; resolveEntryText reads
                                    // endAddress and never address.
                                    entry.address.m_nBlock = 0;
                                    entry.address.m_nOffset = 0;
                                    entry.endAddress.m_nBlock = node;
                                    entry.endAddress.m_nOffset = offset;
                                    entry.title = c.getString(1);
                                    entry.dictName = dicName;
                                    entry.dbType = engine;
                                    suckKekkaArray.add(entry);

                                    c.moveToNext();
                                }

                                AppLog.debug("ALLSEARCH suckKekkaArray", String.valueOf(suckKekkaArray.size()));

                                c.close();
                            }
                        }
                    }

                    AppLog.debug("END SQLORIGINALSEARCH", String.valueOf(firstOffset));
                } else if (searchTypeCode.equals("◆◆◆")) {
                    // Double any quote so the search text stays inside the string literal
                    String escapedQuery = query == null ? null : query.replace("\"", "\"\"");
                    String query_yourei = "SELECT f_DataID, f_Html FROM t_yourei WHERE f_Key_1 LIKE \"%" + escapedQuery + "%\" OR f_Plane LIKE \"%" + escapedQuery + "%\";";

                    c = DictionaryManager.getInstance().rawQuery(query_yourei , args , null , 0);

                    if (c == null) {
                    } else {
                        if (searchThread == null || searchThread.getId() != id) {
                        } else {
                            // moveToFirst returns false on an empty cursor, which skips the loop.
                            if ((c.moveToFirst()) && (c.getCount() > 0)) {
                                int loopCount = 0;
                                String dicName = DictionaryManager.getInstance().getDictName();
                                int engine = DictionaryManager.getInstance().getDictType();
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
                                    int node = (pos / 2048) + 2;
                                    int offset = (pos % 2048) + 2;
                                    SearchEntry entry = new SearchEntry();
                                    entry.address = new LvedEngine.SDicAddress();
                                    entry.endAddress = new LvedEngine.SDicAddress();
                                    entry.address.m_nBlock = 0;
                                    entry.address.m_nOffset = 0;
                                    entry.endAddress.m_nBlock = node;
                                    entry.endAddress.m_nOffset = offset;
                                    // Here the title holds the f_Html column, not a plain title.
                                    entry.title = c.getString(1);
                                    entry.dictName = dicName;
                                    entry.dbType = engine;
                                    suckKekkaArray.add(entry);

                                    c.moveToNext();
                                }

                                AppLog.debug("ALLSEARCH suckKekkaArray", String.valueOf(suckKekkaArray.size()));

                                c.close();
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            AppLog.error(e);
        }

        return suckKekkaArray;
    }

    /**
     * Replaces item.title with displayable text for the entry's dictionary, switching the selected
     * dictionary first if needed.
     */
    final void resolveEntryText(SearchEntry item) {
        int entryType = DictionaryManager.getInstance().getDictType();

        if (!DictionaryManager.getInstance().getDictName().startsWith(item.dictName)) {
            DictionaryManager.getInstance().selectDict(item.dictName);
        }

        if (entryType == 322) {
            // For type 322 the stored title is converted only when extra is empty.
            if (item.extra.length() <= 0) {
                item.title = LvedConverterPreview.convertJISString(item.endAddress.m_nBlock, item.endAddress.m_nOffset, item.title.toString());
            }
        } else if (entryType != 3003 && entryType != 10000 && entryType != 334 && entryType != 345 && entryType != 346 && entryType != 349 && entryType != 347 && entryType != 348
                && entryType != 720 && entryType != 351 && entryType != 751 && entryType != 752 && entryType != 750 && entryType != 793 && entryType != 791 && entryType != 792) {
            byte[] headword = this.engine.getHeadword(item.endAddress.m_nBlock, item.endAddress.m_nOffset);
            String title = null;
            // When no headword is found, item.title ends up null.
            if (headword != null) {
                title = converterPreview.convert(headword, this.engine, item.endAddress.m_nBlock, item

                        .endAddress.m_nOffset);

                // Type 92 strips these display marks and one specific gaiji marker before any
                // general gaiji handling.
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
                        // The offsets below assume a marker laid out as a 14-character
                        // "$$LVGAIJILIST:" prefix, a 13-character file name, then ":dd:dd$$". For
                        // example, "$$LVGAIJILIST:gaijia133.bmp:08:16$$" becomes <img src
                        // ="gaijia133.bmp0816">.
                        int index = titleBuffer.indexOf("$$LVGAIJILIST:");
                        int lastIndex = index + 14;
                        String gaijiName = titleBuffer.substring(lastIndex, lastIndex + 13);
                        String gaijiPath = DictionaryManager.getInstance().getGaijiDir(true) + gaijiName;
                        // Each bitmap is decoded and cached before its file is removed below.
                        if (!isIconCached(gaijiPath)) {
                            Bitmap bmp = BitmapFactory.decodeFile(gaijiPath);
                            cacheIcon(gaijiName, bmp);
                        }
                        titleBuffer = titleBuffer.delete(index, lastIndex);

                        titleBuffer = titleBuffer.insert(index, "<img src =\"");

                        // The 11 is the length of the inserted <img src =" and the 13 is the
                        // length of the name, so index now points at the colon after the name.
                        index = index + 11 + 13;
                        titleBuffer = titleBuffer.delete(index, index + 1);
                        titleBuffer = titleBuffer.delete(index + 2, index + 3);

                        titleBuffer = titleBuffer.delete(index + 4, index + 6);

                        titleBuffer = titleBuffer.insert(index + 4, "\">");

                        deletePaths.add(gaijiPath);
                    }

                    // Files are deleted only after every marker is rewritten, because each bitmap
                    // was already decoded and cached above.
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

}
