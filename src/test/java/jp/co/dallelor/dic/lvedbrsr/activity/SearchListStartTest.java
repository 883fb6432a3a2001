/*
 * Checks the launcher start: the sample dictionary's title, the default prefix type label, and the
 * six search types the type dialog lists, in order, read from the dialog's adapter.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchListStartTest {

	@Test
	public void launcherOpensSampleDictionaryWithLibrarySearchTypes() {
		Screen screen = Screen.launch();
		assertEquals("ラテン語小辞典", screen.activity.getTitle().toString());
		// The button label is the short type name, with a full-width space between its two
		// characters.
		assertEquals("前　方", screen.typeButton());

		screen.activity.searchSettingButton.performClick();
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		ArrayList<String> items = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i).toString());
		}
		assertEquals("[前方一致検索, 後方一致検索, 完全一致検索, 用例検索, 部分一致検索, 全文検索]", items.toString());
	}
}
