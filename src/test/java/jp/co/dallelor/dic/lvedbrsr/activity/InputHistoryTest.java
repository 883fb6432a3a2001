/*
 * Tests the input history that the search screen lists when the field is empty. A real
 * AutoCompleteHistoryDb named AUTOCOMPLETE is used both to seed an entry and to read back what is
 * stored. Opening a result row adds the typed word to the history. An empty field then lists a
 * delete-all row followed by the words, each word row carrying a timestamp. Helpers tap,
 * long-press and answer the delete-all dialog. The After method resets the static mode and group
 * ids so that one test's group mode does not carry into the next.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.activity.SearchListActivity.SearchEntry;
import jp.co.dallelor.dic.lvedbrsr.db.AutoCompleteHistoryDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 6: the input history listed when the field is empty; tap, long-press, delete all. */
@RunWith(RobolectricTestRunner.class)
public class InputHistoryTest {

	/**
	 * The word is longer than the 20-character cursor cap that is checked when it is tapped back
	 * into the field.
	 */
	private static final String LONG = "abcdefghijklmnopqrstuvwxy"; // 25 letters

	@After
	public void reset() {
		SearchListActivity.currentMode = "";
		SearchListActivity.groupDictIds = null;
	}

	/**
	 * Reads history titles straight from the database, joined by single spaces, so a test can
	 * compare what is stored with what the list shows. An empty store gives "".
	 */
	private static String stored(Screen screen) {
		StringBuilder sb = new StringBuilder();
		for (SearchEntry e : new AutoCompleteHistoryDb(screen.activity, "AUTOCOMPLETE").getAll()) {
			sb.append(e.title).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Searches for the text, then taps the row whose headword equals the given text. That row must
	 * be among the results for the tap to reach it.
	 */
	private static Screen open(Screen screen, String search, String row) {
		return screen.type(search).tapRow(screen.rows().indexOf(row));
	}

	private static void longPress(Screen screen, int position) {
		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		// The ListView offers no public long-press trigger, so the listener is fetched and called
		// directly with a null view and the position used as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private static void answerDeleteAll(Screen screen, int button) {
		// Row 0 of the history list is the delete-all entry. Tapping it raises a confirmation
		// dialog, whose message is checked before the given button is pressed.
		screen.tapRow(0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("全ての入力履歴を削除します。"));
		dialog.getButton(button).performClick();
		screen.settle();
	}

	@Test
	public void emptyFieldListsHistoryToReuseAndDelete() {
		// The seeded word has an early timestamp, so it lists after the two words added by opening
		// rows.
		new AutoCompleteHistoryDb(RuntimeEnvironment.getApplication(), "AUTOCOMPLETE")
				.addHistory("KQLATINO", LONG, "2000-01-01-00-00-00-000", 0);
		Screen screen = open(open(Screen.launch(), "am", "amō"), "ur", "urbs");

		// Rows list the newest first: ur was opened last, am before it, and the seeded word is the
		// oldest.
		assertEquals("[［入力履歴の削除］, ur, am, " + LONG + "]", screen.type("").rows().toString());
		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		// The delete-all row hides the time strip. Word rows show a time of four digits followed
		// by six hyphen-separated number groups.
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.resule_time_liner).getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.resule_time_liner).getVisibility());
		assertTrue(((TextView) row.findViewById(R.id.resule_time)).getText().toString().matches("\\d{4}(-\\d+){6}"));

		screen.tapRow(3); // 前方: the word fills the field, cursor at most 20 in (typing then searches)
		assertEquals(LONG, screen.activity.searchInput.getText().toString());
		assertEquals(20, screen.activity.searchInput.getSelectionStart());

		screen.pickType("部分一致検索").type("").tapRow(2); // ▲: typing does not search, a tapped word does
		assertEquals("am", screen.activity.searchInput.getText().toString());
		assertEquals(2, screen.activity.searchInput.getSelectionStart());
		assertTrue(screen.rows().toString(), screen.rows().contains("amō"));

		screen.type("");
		// A long-press on position 1 removes ur, the newest word, from both the list and the
		// database.
		longPress(screen, 1);
		assertEquals("[［入力履歴の削除］, am, " + LONG + "]", screen.rows().toString());
		assertEquals("am " + LONG, stored(screen));

		// Cancelling leaves the list and the store unchanged. Confirming empties both, and the
		// list then shows no delete-all row either.
		answerDeleteAll(screen, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[［入力履歴の削除］, am, " + LONG + "]", screen.rows().toString());
		answerDeleteAll(screen, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[]", screen.rows().toString());
		assertEquals("", stored(screen));
	}

	@Test
	public void groupListsEachWordOnceAndLongPressDeletesItFromEveryDictionary() {
		// Group mode has two member dictionaries. "am" is opened in each of them, so the history
		// store holds it twice.
		SearchListActivity.currentMode = "group";
		SearchListActivity.groupDictIds = new String[] {"group", "KQLATINO", "KQLATIN2"};
		Screen screen = open(open(Screen.launch(), "am", "amō"), "am", "amābilis"); // "am" in both dictionaries
		open(screen, "ur", "urbs");

		// The group history lists each word once, and deleting it by long-press removes every
		// stored copy, leaving only ur.
		assertEquals("[［入力履歴の削除］, ur, am]", screen.type("").rows().toString());
		longPress(screen, 2);
		assertEquals("[［入力履歴の削除］, ur]", screen.rows().toString());
		assertEquals("ur", stored(screen));
	}
}
