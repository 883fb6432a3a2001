package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.common.EditInput;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonPropertie;
import jp.co.dallelor.dic.lvedbrsr.engine.LvedManager;
import jp.co.dallelor.dic.lvedbrsr.hwr.HandwritingPanel;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

public class SearchListActivity extends LvCommonActivity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener {

	static Drawable defaultIcon = null;

	static HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
	
	static String dictName = "";
	
	public static boolean browserMode = false;

	public static boolean flagS = true;
	
	private boolean keyboardShown = false;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down is acted on here. Key-up and other actions fall through to the default
		// dispatch at the end.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			// 手書きパネル表示中はキー操作でパネルを閉じる
			if(keyboardShown)
			{
				// Any key-down while the handwriting panel is shown only closes the panel. super
				// is not called, so the key goes no further.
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
					if(handwritingOpen)
					{
						LvCommonActivity.addSuicideFlag(2);
					}
					if(LvCommonActivity.getSuicideFlag() >= 2)
					{
						finish();
					}
					// Integer.valueOf throws NumberFormatException if the stored config value is
					// not a decimal integer.
					if(Integer.valueOf(LvCommonPropertie.getApuriConf(AppInfo.getApuriConfKey())).intValue() != 11)
					{
						browserMode = true;
					}
					finish();
					// This is called right after finish() so it sets the exit animation. Returning
					// true consumes Back, so the default Back handling does not run on top of it.
					overridePendingTransition(R.anim.non, R.anim.to_xdelta);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	static ArrayList<HistoryEntry> historyList2;
	static ArrayList<HistoryEntry> autoCompleteTypes;
	public static String searchTypeCode = null;
	public static String extraCondition = null;
	public static String currentMode = "";
	static ArrayList<ArrayList> genreGroups;
	static boolean flagP = false;
	public static boolean flagQ = false;

	private static Method reflectMethod;

	private static Class<?> engineClass = null;

	private static boolean alignEnabled = false;

	private static ClassLoader classLoader = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the one passed to startActivityForResult for voice search in onClick.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				// Only the first recognition candidate is used; RecognizerIntent orders results by
				// confidence.
				String matchesText = matches.get(0);
				// 外部ライブラリで認識結果の文字列を変換する
				try {
					// Any exception here, including a failed class load or lookup, leaves
					// matchesText as the raw recognized text.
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

	private Button jitenButton;
	private Button clearHistoryButton;
	private Button handwritingButton;

	Button keywordView;
	Button filterButton;
	EditInput searchInput;
	ListView resultList;

	Button bunyaButton;
	Button filterButton2;
	Button filterCond2Button;
	private Button clearButton;
	private ImageView clearButton2;
	
	private HandwritingPanel handwritingView = null;
	private boolean handwritingOpen = false;
	
	/** 直前の画面の向き */
	private int lastOffset;

	@Override
	public void onClick(View v) {
		if (v == searchInput) {
			searchInput.setFocusable(true);
		}

		else {
			AlertDialog.Builder d = null;


			if (v == keywordView) {
				
				String[] items = new String[historyList2.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = historyList2.get(i).description;
				}
				String modeName = getSearchTypeName();
				if(modeName.indexOf("\u3000") > -1)
				{
					modeName = modeName.replace("\u3000", "");
				}
				String typeName = modeName.equals("用例")||modeName.equals("成句")||modeName.equals("分野")||modeName.equals("慣用句")||modeName.equals("条件")||modeName.equals("部分")||modeName.equals("全文") ? modeName+"検索" : modeName+"一致検索";
				d = new AlertDialog.Builder(this)
						.setTitle("検索モード設定\n現在：" + typeName).setItems(items,
								new FLCS(this));
			} else if (v == jitenButton) {
				// メインメニュに遷移
				Intent i = new Intent(getApplication(),
						SelectJitenActivity.class);
				// CLEAR_TOP brings an existing SelectJitenActivity to the front and removes the
				// activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setAction(Intent.ACTION_VIEW);
				i.putExtra(AppInfo.getSearchWordExtraKey(), searchInput.getText()
						.toString());
				i.putExtra("from_searchlist", true);
				startActivity(i);
				overridePendingTransition(R.anim.from_xdelta, R.anim.non);
				LvCommonActivity.firstClear = true;

			} else if (v == clearHistoryButton) {
				
				if(!DictionaryManager.getInstance().isCrossSearch())
				{
					d = new AlertDialog.Builder(this);
					d.setMessage(
							"全ての入力履歴を削除します。\n個別に削除する場合は、項目を長押ししてください。");
					d.setPositiveButton(AppInfo.getPositiveLabel(),
							new FLCP(this));
					d.setNegativeButton(AppInfo.getNegativeLabel(),
							new FLCN(this));
				}
				else
				{
					String[] headerList = DictionaryManager.getInstance().getDictionaryIds();
					// Entry 0 of the id list is skipped, so the dialog has one item fewer than
					// ids. The list must hold at least one id, or the array size is negative.
					String[] itemList = new String[headerList.length - 1];
					
					// historyList is rebuilt in the same order as itemList, so dialog index i
					// corresponds to historyList.get(i).
					historyList = new ArrayList<String>();
					for(int i = 1; i < headerList.length; i++)
					{
						String name = headerList[i];
						int num = 0;
						// Dictionaries with no recorded count show 0.
						if(historyCounts.containsKey(name))
							num = historyCounts.get(name);
						String description = headerList[i];
						itemList[i - 1] = "" + num + "件の一致\n" + DictionaryManager.getInstance().getDictionary(description).dicName;
						historyList.add(headerList[i]);
					}
					d = new AlertDialog.Builder(this)
							.setTitle("辞典の頭出し").setItems(itemList,
									new FLCHP(this));
				}
				
			} else if (v == handwritingButton) {

				if(DictionaryManager.getInstance().getCurrentDictionaryId() == 346 && searchTypeCode.equals("◇◇◇"))
					return;

				// 64bit端末時は対応していない旨のメッセージを表示し、処理は抜ける。
				if(LvedManager.getInstance().getEngine().checkABI64()){
					AppInfo.showMessageDialog(this, "「楽ひら」手書入力機能について", "「楽ひら」手書き入力は、ご利用の64bit Android端末に対応しておりません。\r\n手書き入力をご利用される場合は、Google提供の「Google手書き入力」アプリをご利用ください。");
					return;
				}
				
				// The same button toggles the panel: it opens when hidden and closes when shown.
				if(!keyboardShown)
				{
					if(searchInput.isFocusableInTouchMode())
					{
		    	        searchInput.setFocusableInTouchMode(false);
					}

					// 自前のキーボードをフレームレイアウトにはめ込む
					FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.searchFrameLayout);
			        
			        // Any earlier panel is released first, so at most one panel is held.
			        if (handwritingView != null) {
			        	handwritingView.release();
			        	handwritingView = null;
			        }

					handwritingView = new HandwritingPanel(this);
					// The panel is sized from the frame's current width and height.
					mFrameLayout.addView(handwritingView.createView(searchInput, m_metrics,mFrameLayout.getWidth(),mFrameLayout.getHeight()));
					
			        Animation ani = AnimationUtils.loadAnimation(SearchListActivity.this, R.anim.from_ydelta);
			        View panel = handwritingView.getView();
			        panel.startAnimation(ani);
					
			        // 表示したら編集エリアにフォーカスを設定する
			        searchInput.setFocusableInTouchMode(true);
			        
					// 手書き入力時はヘアラインキーボードは表示しないようにする
					searchInput.hideKeyboard();
					searchInput.m_VisibleCustomkeyboard = true;
					
					keyboardShown = true;
					handwritingButton.setText(getResources().getString(
							R.string.keyboard_btn));
				}
				else
				{
					closeHandwriting();
					
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchInput, 0);
				}

			} else if (v == filterButton) {
				String[] items = new String[autoCompleteTypes.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = autoCompleteTypes.get(i).description;
				}
				// The first entry is the default, so autoCompleteTypes must not be empty.
				String currentFilter = autoCompleteTypes.get(0).description;
				for (HistoryEntry t : autoCompleteTypes) {
					if (t.key == extraCondition) {
						currentFilter = t.description;
						break;
					}
				}
				d = new AlertDialog.Builder(this)
						.setTitle("絞り込み設定\n現在：" + currentFilter)
						.setItems(items, new FLCAC(this));
			} else if (v == clearButton) {
				// This button does two jobs: empty input starts voice search, otherwise it runs a
				// search.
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
			} else if (v == clearButton2) {
				searchInput.setText("");
				resultList.setSelection(0);
				// Per-dictionary counts are reset only in cross search, where they are shown.
				if(DictionaryManager.getInstance().isCrossSearch())
				{
					historyCounts.clear();
				}
				focusSearchInput();
			} else if (v == bunyaButton) {

				// genreGroups index 0 holds the genre list. Index genreId+1 holds that genre's
				// condition lists, at 0 for condition 1 and at 1 for condition 2.
				String[] items = new String[genreGroups.get(0).size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ((HistoryEntry) genreGroups.get(0).get(i)).description;
				}
				
				String currentFilter = this.bunyaButton.getText().toString();

				d = new AlertDialog.Builder(this)
						.setTitle("分野検索設定\n現在：" + currentFilter)
						.setItems(items, new FLCBC(this));
			} else if (v == filterButton2) {
				
				String[] items = null;

				int genreId = 0;
				String currentFilter = "";
				// A button with no tag counts as index 0.
				if(this.bunyaButton.getTag() != null)
					genreId = (Integer)this.bunyaButton.getTag();
				
				items = new String[((ArrayList) genreGroups.get(genreId+1).get(0)).size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(0)).get(i)).description;
				}

				int filterId2 = 0;
				if(filterButton2.getTag() != null)
					filterId2 = (Integer)filterButton2.getTag();
				
				currentFilter = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(0)).get(filterId2)).description;
				d = new AlertDialog.Builder(this)
						.setTitle("絞込み条件（1）設定\n現在：" + currentFilter)
						.setItems(items, new FLCBF(this));

			} else if (v == filterCond2Button) {

				String[] items = null;
				
				int genreId = 0;
				String currentFilter = "";
				if(this.bunyaButton.getTag() != null)
					genreId = (Integer)this.bunyaButton.getTag();
				
				items = new String[((ArrayList) genreGroups.get(genreId+1).get(1)).size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(1)).get(i)).description;
				}

				int filterId2 = 0;
				if(filterCond2Button.getTag() != null)
					filterId2 = (Integer)filterCond2Button.getTag();
				
				currentFilter = ((HistoryEntry) ((ArrayList) genreGroups.get(genreId+1).get(1)).get(filterId2)).description;
				d = new AlertDialog.Builder(this)
						.setTitle("絞込み条件（2）設定\n現在：" + currentFilter)
						.setItems(items, new FLCBFC2(this));
			}
			
			// Branches that navigate or toggle the panel leave d null, so no dialog is shown.
			if(d != null)
				d.show();
		}
	}

	HashMap<String, Integer> historyCounts = new HashMap<String, Integer>();
	ArrayList<String> historyList;

	/**
	 * This is a non-static inner class, so each instance needs an enclosing activity.
	 */
	public class HistoryEntry {
		public String key;
		public String label;
		public String description;
	}

	// 端末の縦横切り替え
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Work is done only when the orientation actually changes, not on other configuration
		// changes.
		if(lastOffset != newConfig.orientation) {
			lastOffset = newConfig.orientation;
			resultList.scrollBy(0, 0);
			
			this.updateToolbarLayout();
			
			if(keyboardShown)
			{
				// The open panel was built with the old frame width and height, so it is closed
				// here.
				closeHandwriting();
			}
		}
	}
}
