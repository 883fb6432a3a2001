/*
 * Tests controls that appear only for certain dictionary codes, and the SD-card error dialogs.
 * Code 346 dictionaries get db0 tables served through a registered SampleDictProvider and are
 * checked for example search and genre dialogs. Codes 300 and 314 run on empty dictionaries to
 * check the four marked buttons and the verb toggle. handleSearchResult is fed error texts to
 * check which dialog appears.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static jp.co.dallelor.dic.lvedbrsr.activity.DatabaseDictionaryTest.dictionary;
import static jp.co.dallelor.dic.lvedbrsr.activity.DatabaseDictionaryTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.sample.SampleDictProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The controls of particular dictionary codes (346, 300, 314/326) and the SD-card error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryOptionsTest {

	@After
	public void forgetGenres() {
		// genreGroups is static and shared by every screen, as the last genre check shows, so it
		// is cleared to keep lists from leaking into other tests.
		SearchListActivity.genreGroups = null;
	}

	/** A code-346 dictionary whose package provider serves the given tables. */
	private static Screen open346(String... db0) throws IOException {
		dictionary("T346", 346, 1, db0);
		// Registers the provider under "package.id", the form SampleApp also uses for its sample
		// dictionaries.
		Robolectric.buildContentProvider(SampleDictProvider.class).create("jp.co.dallelor.dic.T346.T346");
		return open("T346");
	}

	/**
	 * Clicks the button, takes the newest AlertDialog and selects the item at the given index; the
	 * dialog is returned so its title can be checked.
	 */
	private static AlertDialog pick(Button button, int item) {
		button.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(item);
		return dialog;
	}

	@Test
	public void exampleSearchFindsExamplesInTheDictionaryTable() throws IOException {
		Screen screen = open346("CREATE TABLE t_yourei(f_DataID, f_Html, f_Key_1, f_Plane)",
				"INSERT INTO t_yourei VALUES(70, '<b>花見</b>に行く', 'はなみにいく', '花見に行く')",
				"INSERT INTO t_yourei VALUES(71, '月見', 'つきみ', '月見')");
		SearchListActivity.searchTypeCode = "◆◆◆";
		screen.type("花見").enter();
		// Only row 70 matches "花見"; "月見" is left out.
		assertEquals("[花見に行く]", screen.rows().toString());
		// Record 70 lies at block 3, offset 162 of the book data.
		assertEquals(162, shadowOf(screen.tapRow(0).activity).getNextStartedActivity().getIntExtra("LvBodyOffset", 0));
	}

	@Test
	public void genreDialogsSetTagAndTextAndSearchTheGenreTable() throws IOException {
		Screen screen = open346("CREATE TABLE t_chimei(f_DataID, f_Title, f_Genre_A_1, f_Genre_A_2, f_Genre_A_3, f_Genre_A_4, f_Genre_A_5)",
				"INSERT INTO t_chimei VALUES(1, '京都', 0, 1, 0, 0, 0)", "INSERT INTO t_chimei VALUES(2, '奈良', 0, 0, 0, 0, 2)");
		SearchListActivity a = screen.activity;
		SearchListActivity.searchTypeCode = "◇◇◇";
		// This library has no Henkan.getOriginalSearchTypeList: the buttons have nothing to offer.
		assertTrue(SearchListActivity.genreGroups.isEmpty());
		for (Button button : new Button[] {a.bunyaButton, a.genreAButton, a.genreBButton}) {
			button.performClick();
		}
		// With an empty genreGroups, none of the three clicks opens a dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());

		// The lists as loadSearchTypes builds them from the library's genre list.
		ArrayList<ArrayList> groups = new ArrayList<>();
		// Index 0 holds the field list; indices 1–3 hold, for each field, two condition lists for
		// genre A and genre B, each starting with a "全" entry.
		groups.add(entries(a, "分野", "人名", "地名"));
		for (int i = 0; i < 3; i++) {
			ArrayList<ArrayList> conditions = new ArrayList<>();
			conditions.add(entries(a, "全" + i, "古都", "県都"));
			conditions.add(entries(a, "全" + i, "山"));
			groups.add(conditions);
		}
		SearchListActivity.genreGroups = groups;

		// Field 2 (地名) selects groups[3], so both genre buttons show its first entry "全2" with tag
		// 0, and with no condition both rows are listed.
		pick(a.bunyaButton, 2);
		screen.settle();
		assertEquals("地名 2", a.bunyaButton.getText() + " " + a.bunyaButton.getTag());
		assertEquals("全2 0 全2 0", a.genreAButton.getText() + " " + a.genreAButton.getTag() + " "
				+ a.genreBButton.getText() + " " + a.genreBButton.getTag());
		assertEquals("[京都, 奈良]", screen.rows().toString());

		// Item 1 of the first condition list is "古都", so the tag becomes 1; the title names the
		// previous choice "全2", and only 京都 remains.
		AlertDialog dialog = pick(a.genreAButton, 1);
		assertEquals("絞込み条件（1）設定\n現在：全2", shadowOf(dialog).getTitle().toString());
		screen.settle();
		assertEquals("古都 1", a.genreAButton.getText() + " " + a.genreAButton.getTag());
		assertEquals("[京都]", screen.rows().toString());

		// A second screen starts on the first entries of the lists already built.
		a = open("T346").activity;
		// The new screen resets every button to index 0 of the same static lists: 分野, and 全0 for
		// both genre buttons.
		assertEquals("分野 0 全0 0 全0 0", a.bunyaButton.getText() + " " + a.bunyaButton.getTag() + " "
				+ a.genreAButton.getText() + " " + a.genreAButton.getTag() + " "
				+ a.genreBButton.getText() + " " + a.genreBButton.getTag());
	}

	private static ArrayList<SearchListActivity.HistoryEntry> entries(SearchListActivity a, String... names) {
		ArrayList<SearchListActivity.HistoryEntry> list = new ArrayList<>();
		for (String name : names) {
			// HistoryEntry is an inner class, so it needs an activity instance; key stays empty,
			// and label and description are both the name.
			SearchListActivity.HistoryEntry entry = a.new HistoryEntry();
			entry.key = "";
			entry.label = entry.description = name;
			list.add(entry);
		}
		return list;
	}

	@Test
	public void kojien6ButtonIsMarkedAndSearchesAgain() throws IOException {
		dictionary("T300", 300, 1);
		Screen screen = open("T300").type("さく");
		// Cleared so the non-empty status checked below can only come from the search that the
		// click starts.
		screen.activity.statusText.setText("");
		screen.activity.findViewById(R.id.kojien6button3).performClick();
		screen.settle();
		int[] ids = {R.id.kojien6button1, R.id.kojien6button2, R.id.kojien6button3, R.id.kojien6button4};
		for (int id : ids) {
			int color = ((Button) screen.activity.findViewById(id)).getCurrentTextColor();
			// Only the clicked button gets the 0xFF88CCFF text colour; the other three are white.
			assertEquals(id == R.id.kojien6button3 ? 0xFF88CCFF : Color.WHITE, color);
		}
		assertFalse(screen.status().isEmpty());
	}

	@Test
	public void verbToggleEnablesVerbSearchForPrefixSearchAndSearchesAgain() throws IOException {
		dictionary("T314", 314, 1);
		Screen screen = open("T314").type("さく");
		ToggleButton toggle = (ToggleButton) screen.activity.findViewById(R.id.optional_search_btn);
		screen.activity.statusText.setText("");
		toggle.performClick();
		screen.settle();
		assertTrue(screen.activity.verbSearchEnabled);
		assertFalse(screen.status().isEmpty());
		// Only prefix search "□" follows the toggle; other types turn the verb search off.
		screen.activity.changeSearchType("▲");
		assertFalse(screen.activity.verbSearchEnabled);
		// Besides turning verb search off, the toggle can no longer be clicked.
		assertFalse(toggle.isClickable());
	}

	@Test
	public void sdCardErrorsShowTheirDialogs() {
		Screen screen = Screen.launch();
		// The same file array is used for both errors; only the message text differs.
		String[] file = {"", "a.dat", ""};
		// A message containing ENOSPC leads to the no-space dialog; idle() runs queued main-thread
		// work before the dialog is read.
		screen.activity.handleSearchResult("write failed: ENOSPC (No space left on device)", file, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SDカードの空き容量が不足しています。", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		screen.activity.handleSearchResult("read failed: EIO (I/O error)", file, false);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog error = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		assertEquals("SDカードエラー", error.getTitle().toString());
		// An EIO message shows the "SDカードエラー" title with an empty message.
		assertEquals("", error.getMessage().toString());
	}
}
