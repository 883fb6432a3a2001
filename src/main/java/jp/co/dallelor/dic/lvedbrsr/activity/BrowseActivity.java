/*
 * Reads the body address, headword and dictionary name from the starting Intent and shows the
 * entry in a WebView. If the Intent names a dictionary other than the selected one, the screen
 * first switches to it. convertBody loads the converter classes by reflection through
 * ClassLoaderHolder. It gives them the activity, the dictionary, the LibraryMethodManager, the
 * colour and font settings and the next-page address, and then returns the HTML. The WebView's
 * base URL is the dictionary folder, so relative paths in that HTML resolve there.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.dallelor.dic.lvedbrsr.log.AppLog;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedConverterPreview;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.lvedbrsr.manager.LibraryMethodManager;
import jp.co.dallelor.dic.lvedbrsr.util.ClassLoaderHolder;
import library.Interface.GetDataInterface;

/**
 * 本文の画面: 検索結果の項目の本文を辞書のライブラリ（library.main.GetData）で HTML にして表示する。
 * タイトルは見出し語。
 */
public class BrowseActivity extends Activity {

	/** 検索画面から開かれた */
	public static boolean fromSearchList = false;

	/** 本文の先頭の JIS 開始コード（ESC $ B）の長さ */
	private static final int JIS_START_LENGTH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra reads as block 0, offset 0.
		int block = intent.getIntExtra("LvBodyBlock", 0);
		int offset = intent.getIntExtra("LvBodyOffset", 0);
		String headword = intent.getStringExtra("HEADWORD");
		String dictName = intent.getStringExtra("DICTNAME");

		// The switch happens only when a name is given and differs from the current one. The
		// engine reads below use whichever dictionary is selected after this step.
		if (dictName != null && dictName.length() > 0
				&& !dictName.equals(DictionaryManager.getInstance().getDictName())) {
			DictionaryManager.getInstance().selectDict(dictName);
		}
		// The heading at the body's address names the entry, also for rows whose title is an
		// example (☆☆☆☆) or still in JIS form.
		LvedEngine engine = LvedManager.getInstance().getEngine();
		byte[] heading = engine.getHeadword(block, offset);
		if (heading != null) {
			headword = new LvedConverterPreview().convert(heading, engine, block, offset);
		}
		if (headword != null) {
			setTitle(headword);
		}

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadDataWithBaseURL("file://" + DictionaryManager.getInstance().getDictionaryPath(false),
				convertBody(block, offset), "text/html", "UTF-8", null);
	}

	/**
	 * (block, offset) の本文を HTML（テンプレートの頭を含む）にする。できなければ ""。
	 */
	String convertBody(int block, int offset) {
		try {
			byte[] body = LvedManager.getInstance().getEngine().getBodyData(block, offset);
			// No body at that address gives an empty page.
			if (body == null) {
				return "";
			}

			ClassLoader loader = ClassLoaderHolder.getClassLoader();
			Class<?> functionClass = loader.loadClass("library.main.OriginalFunction");
			functionClass.getMethod("setActivity", Activity.class).invoke(functionClass.newInstance(), this);

			Class<?> getDataClass = loader.loadClass("library.main.GetData");
			Object getData = getDataClass.newInstance();
			GetDataInterface converter = (GetDataInterface) getData;
			converter.setJitenIdByTeisuuteigi(DictionaryManager.getInstance().getDictName(), block, offset);
			getDataClass.getMethod("setLibraryMethodManager", Object.class)
					.invoke(getData, LibraryMethodManager.getInstance());
			// [0]: colours (0 = black text on white), [1]: font size
			getDataClass.getMethod("setPreferenceData", String[].class).invoke(getData, (Object) new String[] {
					SetupActivity.getSetting(this, "colortype", "0"), SetupActivity.getSetting(this, "fontsize", "16") });
			// The page ends where this body ends: links into it stay on the page.
			int end = offset + body.length - JIS_START_LENGTH;
			// For a block size of 2048, block 10, offset 2000 and a 103-byte body give end 2100,
			// so the next page starts at block 11, offset 52.
			getDataClass.getMethod("setNextPageAddress", int.class, int.class)
					.invoke(getData, block + end / LvedEngine.BLOCK_SIZE, end % LvedEngine.BLOCK_SIZE);

			return converter.convertByteToString(body, block, offset, false, null, null, null, this);
		} catch (Exception e) {
			AppLog.error(e);
			return "";
		}
	}
}
