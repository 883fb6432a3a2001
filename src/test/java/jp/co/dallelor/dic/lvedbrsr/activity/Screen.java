/*
 * Test driver for SearchListActivity. launch clears two static fields, then builds and sets up the
 * activity under Robolectric. Each action (typing, Enter, picking a type, tapping a row) ends with
 * settle, so callers read the screen only after any background search and its posted result have
 * finished. Reading goes through the list adapter and the status view, so it reflects what the
 * adapter renders.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.dallelor.dic.lvedbrsr.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the search screen as a user would, and reads what it shows. */
public final class Screen {

	public final ActivityController<SearchListActivity> controller;
	public final SearchListActivity activity;

	private Screen(ActivityController<SearchListActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the screen through the launcher intent. */
	public static Screen launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return launch(intent);
	}

	public static Screen launch(Intent intent) {
		// These statics outlive an activity. Clearing them makes every launch start with the
		// default search type and with the history not yet shown.
		SearchListActivity.searchTypeCode = null;
		SearchListActivity.historyShown = false;
		Screen screen = new Screen(Robolectric.buildActivity(SearchListActivity.class, intent).setup());
		screen.settle();
		return screen;
	}

	/** Types the text into the search field, replacing what it held. */
	public Screen type(String text) {
		// setText replaces the whole text and fires the field's text watchers, which is how typing
		// starts a search.
		activity.searchInput.setText(text);
		return settle();
	}

	public Screen enter() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		return settle();
	}

	/** Waits for a running search and lets the main looper deliver its result. */
	public Screen settle() {
		// Polls up to 200 times, 25 ms apart, so about five seconds. The looper is idled twice,
		// with a check after each, so work posted during the first idle also runs before
		// returning. After the limit it returns without failing.
		try {
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!searching()) {
					shadowOf(Looper.getMainLooper()).idle();
					if (!searching()) {
						return this;
					}
				}
				Thread.sleep(25);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	private boolean searching() {
		try {
			// The search thread field is private, so reflection reads it. A null value means no
			// search has started.
			Field field = SearchListActivity.class.getDeclaredField("searchThread");
			field.setAccessible(true);
			Thread thread = (Thread) field.get(activity);
			return thread != null && thread.isAlive();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public String status() {
		return ((TextView) activity.findViewById(R.id.such_result_number)).getText().toString();
	}

	public String typeButton() {
		return activity.searchSettingButton.getText().toString();
	}

	/** The rows' headword texts, as the list shows them. */
	public ArrayList<String> rows() {
		ListView list = (ListView) activity.findViewById(R.id.ListSearchResult);
		ArrayList<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, and only the
			// TextHeadword text is kept.
			TextView headword = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextHeadword);
			rows.add(headword.getText().toString());
		}
		return rows;
	}

	/** Picks a search type in the type dialog by its name there (e.g. "後方一致検索"). */
	public Screen pickType(String name) {
		// Clicking the type button opens the type dialog. Every item whose text equals name is
		// clicked, so an unknown name clicks nothing and changes no type.
		activity.searchSettingButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			if (name.equals(dialog.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		return settle();
	}

	public Screen tapRow(int position) {
		ListView list = (ListView) activity.findViewById(R.id.ListSearchResult);
		// The click goes through the list's item listener with a null view and the position as its
		// id.
		list.performItemClick(null, position, position);
		return settle();
	}
}
