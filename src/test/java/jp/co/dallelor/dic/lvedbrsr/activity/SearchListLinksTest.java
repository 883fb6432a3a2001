/*
 * Tests how the search screen hands off to other screens and reacts to settings. The cases covered
 * are the dictionary picker, the orientation, animation and alignment settings, a dictionary
 * chosen on the group screen, a browser-type dictionary whose row passes a PDF to another package,
 * and the index and menu screens. Started intents are captured with getNextStartedActivity and fed
 * into newly built activities, so each hand-off is followed end to end. Group state is undone
 * after every test through GroupSearchTest.leaveGroup.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.sample.SampleDictProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 10: the screens and settings the search screen works with. */
@RunWith(RobolectricTestRunner.class)
public class SearchListLinksTest {

	@After
	public void leaveGroup() {
		new GroupSearchTest().leaveGroup();
	}

	/**
	 * Picks a type by its position in the type dialog rather than by its name. Position 4 is
	 * partial match in the order that SearchListStartTest checks.
	 */
	private static void pickType(Screen screen, int item) {
		screen.activity.searchSettingButton.performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
		screen.settle();
	}

	@Test
	public void dictionaryButtonListsDictionariesAndOpensThePickedOneWithTheWord() {
		// Picked from group mode, the dictionary is then searched on its own.
		Screen screen = GroupSearchTest.launchGroup("group", "KQLATINO", "KQLATIN2").type("amb");
		// The dictionary button starts the picker, which lists only the two member dictionaries
		// and not the group entry.
		screen.activity.jitenButton.performClick();
		Intent menu = shadowOf(screen.activity).getNextStartedActivity();
		screen.controller.pause().stop();
		SelectJitenActivity select = Robolectric.buildActivity(SelectJitenActivity.class, menu).setup().get();
		ListView list = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("ラテン語小辞典 補遺", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// The old screen is destroyed before the picked one starts, as leaving it would do.
		screen.controller.destroy();

		Screen next = Screen.launch(shadowOf(select).getNextStartedActivity());
		assertEquals("ラテン語小辞典 補遺", next.activity.getTitle().toString());
		assertEquals("amb", next.activity.searchInput.getText().toString());
		assertEquals("[ambitiō]", next.rows().toString());

		// A 45-character search text passed in an intent is cut to its first 30 characters in the
		// field.
		Intent longWord = new Intent().putExtra(AppInfo.getSearchTextKey(), "abcdefghij".repeat(4) + "klmno");
		assertEquals("abcdefghij".repeat(3), Screen.launch(longWord).activity.searchInput.getText().toString());
	}

	@Test
	public void settingsLockLandscapeStopRowAnimationAndOfferAlignment() {
		// Orientation 2 locks the screen to landscape, and animation 0 leaves rows without an
		// animation. Align 1 shows the alignment row once partial match is picked.
		SetupActivity.settings.setProperty(AppInfo.getOrientationKey(), "2");
		SetupActivity.settings.setProperty(AppInfo.getAnimationKey(), "0");
		SetupActivity.settings.setProperty(AppInfo.getAlignSettingKey(), "1");
		Screen screen = Screen.launch().type("am");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.activity.getRequestedOrientation());
		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		assertNull(list.getAdapter().getView(0, null, list).getAnimation());

		pickType(screen, 4);
		assertEquals("部　分", screen.typeButton());
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.KWITLinear).getVisibility());
	}

	@Test
	public void groupScreenPickSwitchesTheDictionaryOnReturn() {
		Screen screen = Screen.launch().type("am");
		screen.controller.pause().stop();
		// These statics stand for a choice made on the group screen. On restart the activity
		// switches to KQLATIN2, changes its title and clears the status.
		GroupDictActivity.groupChanged = true;
		GroupDictActivity.selectedDictId = "KQLATIN2";
		screen.controller.restart().resume();
		screen.settle();
		assertEquals("ラテン語小辞典 補遺", screen.activity.getTitle().toString());
		assertEquals("", screen.status());
		assertEquals("[ambitiō]", screen.type("amb").rows().toString());
	}

	@Test
	public void browserDictionaryGetsBrowserButtonsAndHandsTheRowsPdfToItsPackage() throws Exception {
		// Installs a dictionary whose table's Offset column names a PDF file. Its content provider
		// is then registered under the matching authority and the dictionary is selected.
		File dir = GroupSearchTest.installDict("KQPDF", 10000, null);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "db0.db"), null);
		db.execSQL("CREATE TABLE KQPDF (Title TEXT, Block TEXT, Offset TEXT)");
		db.execSQL("INSERT INTO KQPDF VALUES ('Roma', 'roma.png', 'roma.pdf')");
		db.close();
		Robolectric.buildContentProvider(SampleDictProvider.class).create("jp.co.dallelor.dic.KQPDF.KQPDF");
		DictionaryManager.getInstance().selectDict("KQPDF");

		Screen screen = Screen.launch();
		View[] buttons = {screen.activity.m_SearchMenuBtn, screen.activity.m_MapMenuBtn,
				screen.activity.m_IndexMenuBtn, screen.activity.m_BookmarkActBtn};
		int[] backgrounds = {R.drawable.ic_menu_search_2_, R.drawable.button_map_layerlist,
				R.drawable.button_index_layerlist, R.drawable.button_bookmark_act_layerlist};
		// A browser dictionary swaps in four buttons, and each is checked for its background
		// resource and its label.
		for (int i = 0; i < 4; i++) {
			assertEquals(backgrounds[i], shadowOf(buttons[i].getBackground()).getCreatedFromResId());
			assertEquals(new String[] {"検索", "地図", "索引", "ブックマーク"}[i], ((Button) buttons[i]).getText().toString());
		}

		pickType(screen, 4);
		// Enter runs the partial search, and tapping Roma starts the package's main activity with
		// the PDF flag, the file name and the title.
		screen.type("Ro").enter().tapRow(0);
		Intent pdf = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals("jp.co.dallelor.dic.KQPDF.MainActivity", pdf.getComponent().getClassName());
		assertEquals("jp.co.dallelor.dic.KQPDF", pdf.getComponent().getPackageName());
		assertTrue(pdf.getBooleanExtra("CALL_BROWSER_TO_PDF", false));
		assertEquals("roma.pdf", pdf.getStringExtra("FILENAME"));
		assertEquals("Roma", pdf.getStringExtra("TITLE"));

		// Back from the reader, a folder that can't be written to opens nothing and leaves the list usable.
		screen.controller.pause().resume();
		// The files are deleted first and the folder last, because File.delete fails on a
		// directory that is not empty.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		screen.tapRow(0);
		assertNull(shadowOf(screen.activity).getNextStartedActivity());
		assertFalse(screen.activity.progressDialog.isShowing());
	}

	@Test
	public void indexAndMenuScreensOpenWithTheValuesGiven() {
		// The index screen is only built with these extras, to show that it starts with them.
		// Nothing about it is asserted.
		Intent index = new Intent().putExtra("PANELITEMLEVEL", 7201).putExtra("PREV_ACTIVITY", 1);
		Robolectric.buildActivity(IndexActivity.class, index).setup();

		Screen screen = Screen.launch();
		// Menu code 11 starts SelectJitenActivity, which is then built from the captured intent.
		screen.activity.getMenuClass(11);
		Intent menu = shadowOf(screen.activity).getNextStartedActivity();
		assertEquals(SelectJitenActivity.class.getName(), menu.getComponent().getClassName());
		Robolectric.buildActivity(SelectJitenActivity.class, menu).setup();
	}
}
