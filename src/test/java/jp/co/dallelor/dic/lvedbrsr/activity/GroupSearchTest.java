/*
 * Tests searching several dictionaries at once. Group mode is entered by setting
 * SearchListActivity's static currentMode and groupDictIds before launch, and it is cleared after
 * each test. The tests check merged rows with per-dictionary icon colours and the three offered
 * search types. They also check the jump dialog's per-dictionary hit counts from the clear-history
 * button, and that the group survives leaving and returning. A dictionary is skipped when its
 * library lacks the current search type.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;
import jp.co.dallelor.dic.sample.SampleInstaller;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 9: searching a group of dictionaries at once. */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest {

	@After
	public void leaveGroup() {
		// These static fields outlive the activity; without this reset, later tests would start in
		// group mode.
		SearchListActivity.currentMode = "";
		SearchListActivity.groupDictIds = null;
	}

	/** A caller enters group mode the way DictionaryManager's convention has it: index 0 names the group. */
	static Screen launchGroup(String... ids) {
		// The whole array is stored, including the name; "group" then appears in the title as
		// "グループ化辞典：group".
		SearchListActivity.currentMode = ids[0];
		SearchListActivity.groupDictIds = ids;
		return Screen.launch();
	}

	/** Writes a dictionary folder (for the given files' dictionary code) and lets DictionaryManager find it. */
	static File installDict(String id, int code, File copyFrom) throws IOException {
		File dir = SampleInstaller.dictionaryDir(id);
		dir.mkdirs();
		// Copies only regular files at the top level of copyFrom; null copies nothing. Files.copy
		// throws if the target exists, so each id is installed once per test.
		for (File f : copyFrom == null ? new File[0] : copyFrom.listFiles(File::isFile)) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
		try (FileWriter w = new FileWriter(new File(dir, SampleInstaller.PROPERTIES_FILE))) {
			w.write("title=" + id + "\ncode=" + code + "\nkind=1\n");
		}
		// Rescans after the properties file is written so the new dictionary is known before a
		// group is launched.
		DictionaryManager.getInstance().init(RuntimeEnvironment.getApplication());
		return dir;
	}

	/** Opens the jump dialog from the clear-history button and returns it with its items. */
	private static AlertDialog jumpDialog(Screen screen, ArrayList<String> items) {
		View button = screen.activity.findViewById(R.id.input_delette_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		AlertDialog jump = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Items are appended to the caller's list, so repeated calls build one running record.
		for (int i = 0; i < jump.getListView().getAdapter().getCount(); i++) {
			items.add(jump.getListView().getAdapter().getItem(i).toString());
		}
		return jump;
	}

	private static int color(Object drawable) {
		// Compares fill colours, assuming each icon is a GradientDrawable.
		return ((GradientDrawable) drawable).getColor().getDefaultColor();
	}

	@Test
	public void sharedPrefixListsBothDictionariesWithIconsJumpsAndSurvivesLeaving() {
		Screen screen = launchGroup("group", "KQLATINO", "KQLATIN2").type("am");
		assertEquals("グループ化辞典：group", screen.activity.getTitle().toString());
		// Nine rows: the first six come from KQLATINO and the last three from KQLATIN2, matching
		// the i < 6 split below.
		assertEquals("[amārus, ambulō, amīcitia, amīcus, amō, amor, amābilis, ambitiō, amīca]", screen.rows().toString());
		assertEquals("9件", screen.status());
		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		for (int i = 0; i < 9; i++) {
			ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.search_result_ico);
			String dict = i < 6 ? "KQLATINO" : "KQLATIN2";
			assertEquals(color(DictionaryManager.getInstance().getListIcon(dict)), color(icon.getDrawable()));
		}

		// Only the three standard types are offered.
		screen.activity.searchSettingButton.performClick();
		ListView types = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(3, types.getAdapter().getCount());
		ShadowAlertDialog.getLatestDialog().dismiss();

		// The clear-history button jumps to a dictionary's first row.
		ArrayList<String> items = new ArrayList<>();
		AlertDialog jump = jumpDialog(screen, items);
		assertEquals("辞典の頭出し", shadowOf(jump).getTitle().toString());
		assertEquals("[6件の一致\nラテン語小辞典, 3件の一致\nラテン語小辞典 補遺]", items.toString());
		shadowOf(jump).clickOnItem(1);
		// Item 1 is KQLATIN2, whose first row comes after KQLATINO's six, so row 6 is selected.
		assertEquals(6, list.getSelectedItemPosition());

		// Opening a row and coming back keeps the group.
		screen.tapRow(7);
		// Pausing, stopping, restarting and resuming stands in for returning from the opened row.
		screen.controller.pause().stop().restart().resume();
		screen.settle();
		assertEquals("グループ化辞典：group", screen.activity.getTitle().toString());
		assertTrue(DictionaryManager.getInstance().isMultiSearch());
		// "amb" matches ambulō in the first dictionary and ambitiō in the second.
		assertEquals("[ambulō, ambitiō]", screen.type("amb").rows().toString());
	}

	@Test
	public void countsFollowEachSearchAndAreDroppedWithTheInput() {
		Screen screen = launchGroup("group", "KQLATINO", "KQLATIN2").type("cur");
		ArrayList<String> items = new ArrayList<>();
		jumpDialog(screen, items).dismiss();
		screen.type("ambi");
		jumpDialog(screen, items).dismiss();
		screen.type("");
		jumpDialog(screen, items);
		// Counts follow each search: "cur" gives 1/0, "ambi" gives 0/1, and empty input resets
		// both to 0.
		assertEquals("[1件の一致\nラテン語小辞典, 0件の一致\nラテン語小辞典 補遺, "
				+ "0件の一致\nラテン語小辞典, 1件の一致\nラテン語小辞典 補遺, "
				+ "0件の一致\nラテン語小辞典, 0件の一致\nラテン語小辞典 補遺]", items.toString());
	}

	@Test
	public void aDictionaryIsSkippedForASearchTypeItsLibraryLacks() throws IOException {
		// Code 99 reads "▽０▼０" as a prefix search, so this dictionary would count a hit for that
		// type, but the library's search types (Henkan.getSuchMode) do not list it.
		installDict("KQLAT99", 99, SampleInstaller.dictionaryDir(SampleInstaller.KQLATIN2));
		// The copied data answers "am" like KQLATIN2, giving 3 hits; its title is the id because
		// the properties use title=id.
		Screen screen = launchGroup("g", "KQLATINO", "KQLAT99").type("am");
		ArrayList<String> items = new ArrayList<>();
		jumpDialog(screen, items).dismiss();
		assertEquals("[6件の一致\nラテン語小辞典, 3件の一致\nKQLAT99]", items.toString());

		// The half-width form that normalize turns into "▽０▼０"; since no dictionary's library
		// offers it, nothing is searched and no counts are kept.
		SearchListActivity.searchTypeCode = "▽0▼0";
		screen.type("amb");
		assertEquals("検索結果が見つかりませんでした", screen.status());
		assertTrue(screen.activity.dictHitCounts.isEmpty());
	}
}
