/*
 * Builds a list of dictionary names from DictionaryManager and keeps the fetched list, so a tapped
 * position maps back to its dicId. On a tap it clears the group, selects that dictionary and
 * writes the static fields on SearchListActivity. It then starts that screen with CLEAR_TOP and
 * closes this menu.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

/**
 * メインメニュー: インストールされた辞書の一覧。選んだ辞書で検索画面を開き、受け取った検索語を渡す。
 */
public class SelectJitenActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Held from onCreate so that onItemClick can index the same list that the adapter shows.
	 */
	private ArrayList<DictionaryManager.DictionaryInfo> dictionaries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("辞典の選択");
		dictionaries = DictionaryManager.getInstance().getDictionaries();
		ArrayList<String> names = new ArrayList<String>();
		for (DictionaryManager.DictionaryInfo info : dictionaries) {
			names.add(info.dicName);
		}
		ListView list = new ListView(this);
		// Names are added in the same order as dictionaries, so list row i is dictionaries.get(i).
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A dictionary picked here is searched on its own, outside any group.
		DictionaryManager.getInstance().setGroup("", null);
		DictionaryManager.getInstance().selectDict(dictionaries.get(position).dicId);
		// The search screen's onResume applies these; without them it restores the group it left.
		SearchListActivity.currentMode = dictionaries.get(position).dicId;
		SearchListActivity.groupDictIds = null;

		Intent intent = new Intent(getApplication(), SearchListActivity.class);
		// CLEAR_TOP removes any activities above an existing SearchListActivity in the task
		// instead of stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The search word is forwarded only when this menu was launched with one; a null extra is
		// not copied.
		String word = getIntent().getStringExtra(AppInfo.getSearchTextKey());
		if (word != null) {
			intent.putExtra(AppInfo.getSearchTextKey(), word);
		}
		startActivity(intent);
		// Finishing takes this menu off the back stack, so Back from the search screen does not
		// return here.
		finish();
	}
}
