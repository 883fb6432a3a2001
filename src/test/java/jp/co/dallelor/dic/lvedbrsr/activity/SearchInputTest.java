/*
 * Tests the search screen's input controls: the clear icon, the voice button that doubles as a
 * search button, the handwriting panel that depends on the 64-bit ABI list, the tool layout on
 * rotation, the Enter, Menu and Back keys, and when the soft keyboard is shown or hidden. The
 * tests change process-wide state: the dictionary group, Build.SUPPORTED_64_BIT_ABIS, browserMode
 * and the suicide flag. The After method puts each of these back. Keyboard visibility and button
 * icons are read through Robolectric shadows.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.lvedbrsr.common.LvCommonActivity;
import jp.co.dallelor.dic.lvedbrsr.manager.DictionaryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchInputTest {

	/**
	 * The real ABI list is kept when the test object is built, so restore can put it back after a
	 * test overwrites the static field.
	 */
	private final String[] abis = Build.SUPPORTED_64_BIT_ABIS;

	@After
	public void restore() {
		DictionaryManager.getInstance().setGroup(null, null);
		ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", abis);
		SearchListActivity.browserMode = false;
		LvCommonActivity.clearSuicideFlag();
	}

	private static InputMethodManager keyboard() {
		return (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private static boolean keyboardUp() {
		return shadowOf(keyboard()).isSoftInputVisible();
	}

	/**
	 * Returns the resource id that a view's background drawable was created from, which tells the
	 * speak icon apart from the search icon.
	 */
	private static int icon(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void clearIconEmptiesFieldListAndGroupCountsAndOpensKeyboard() {
		// A group of two dictionaries produces per-dictionary hit counts after a search, and the
		// clear icon must empty these too.
		DictionaryManager.getInstance().setGroup("G", new String[] {"G", "KQLATINO", "KQLATIN2"});
		Screen screen = Screen.launch().type("am");
		assertFalse(screen.activity.dictHitCounts.isEmpty());
		assertFalse(screen.rows().isEmpty());
		// The keyboard is hidden first, so finding it up afterwards shows that the clear icon
		// opened it.
		screen.activity.hideSoftKeyBord();
		assertFalse(keyboardUp());

		screen.activity.findViewById(R.id.text_delete_icon).performClick();
		screen.settle();
		assertEquals("", screen.activity.searchInput.getText().toString());
		assertEquals("[]", screen.rows().toString());
		assertTrue(screen.activity.dictHitCounts.isEmpty());
		assertTrue(screen.activity.searchInput.isFocused());
		assertTrue(keyboardUp());
	}

	@Test
	public void voiceButtonListensWhenEmptyAndSearchesWhenFilled() {
		Screen screen = Screen.launch();
		// Partial match is picked because it does not search as you type, which lets the button's
		// search role be told apart from typing.
		screen.pickType("部分一致検索");
		View button = screen.activity.findViewById(R.id.BtnHorzInput);
		// With an empty field the button shows the speak icon, and a click starts speech
		// recognition with request code 0.
		assertEquals(android.R.drawable.ic_btn_speak_now, icon(button));
		button.performClick();
		ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		assertEquals(0, started.requestCode);

		// The recogniser answers; without library.main.commonCall its first result goes in as it is.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("ic", "ick")));
		shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK, heard);
		screen.settle();
		assertEquals("ic", screen.activity.searchInput.getText().toString());
		// "ic" is searched at once, giving five rows, and the filled field switches the button to
		// the search icon.
		assertEquals(5, screen.rows().size());
		assertEquals(android.R.drawable.ic_menu_search, icon(button));

		// ▲ does not search as you type; the button does.
		assertEquals(5, screen.type("ul").rows().size());
		button.performClick();
		assertEquals(2, screen.settle().rows().size());

		screen.type("");
		assertEquals(android.R.drawable.ic_btn_speak_now, icon(button));
		// With checkActivities on, starting an intent that no activity handles fails, so the click
		// shows a toast instead of starting a recogniser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button.performClick();
		assertEquals("Google音声検索がインストールされていません", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void handwritingPanelOpensOnlyOn32BitAndClosesOnButtonKeyOrPause() {
		// A 64-bit ABI makes the button show an explanatory dialog and add no panel. The frame's
		// child count tells whether a panel is attached.
		ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[] {"arm64-v8a"});
		Screen screen = Screen.launch();
		Button button = (Button) screen.activity.findViewById(R.id.input_customkey_button);
		ViewGroup frame = (ViewGroup) screen.activity.findViewById(R.id.searchFrameLayout);
		int children = frame.getChildCount();
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals("「楽ひら」手書入力機能について", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(children, frame.getChildCount());

		// With an empty 64-bit ABI list, a click adds the panel as one more child and switches the
		// label. A second click removes the panel and restores the label.
		ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
		button.performClick();
		assertEquals(children + 1, frame.getChildCount());
		assertEquals("キーボード", button.getText().toString());
		button.performClick();
		assertEquals(children, frame.getChildCount());
		assertEquals("楽ひら", button.getText().toString());

		// A key event, or pausing the activity, also closes an open panel and restores the label.
		button.performClick();
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(children, frame.getChildCount());
		button.performClick();
		screen.controller.pause();
		assertEquals(children, frame.getChildCount());
		assertEquals("楽ひら", button.getText().toString());
	}

	@Test
	public void rotatingRestacksToolsAndClosesHandwriting() {
		// The ABI list is emptied so the handwriting panel can be opened before rotating.
		ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
		Screen screen = Screen.launch();
		LinearLayout tools = (LinearLayout) screen.activity.findViewById(R.id.toolLinear);
		View buttons = screen.activity.findViewById(R.id.buttonLinear);
		ViewGroup frame = (ViewGroup) screen.activity.findViewById(R.id.searchFrameLayout);
		int children = frame.getChildCount();
		assertEquals(LinearLayout.VERTICAL, tools.getOrientation());
		screen.activity.findViewById(R.id.input_customkey_button).performClick();

		// Landscape lays the tools out horizontally with wrap-content buttons and drops the open
		// panel. Returning to portrait restores the vertical stack and full-width buttons.
		RuntimeEnvironment.setQualifiers("+land");
		screen.controller.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, tools.getOrientation());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, buttons.getLayoutParams().width);
		assertEquals(children, frame.getChildCount());

		RuntimeEnvironment.setQualifiers("+port");
		screen.controller.configurationChange();
		assertEquals(LinearLayout.VERTICAL, tools.getOrientation());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, buttons.getLayoutParams().width);
	}

	@Test
	public void enterAndMenuHideKeyboardBackLeaves() {
		Screen screen = Screen.launch().type("am");
		// The keyboard is shown by hand before each key, so that its hiding can be observed.
		keyboard().showSoftInput(screen.activity.searchInput, 0);
		screen.enter();
		assertFalse(keyboardUp());

		keyboard().showSoftInput(screen.activity.searchInput, 0);
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(keyboardUp());

		// Back is consumed, finishes the activity and sets the to_xdelta exit animation.
		assertTrue(screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(screen.activity.isFinishing());
		assertEquals(R.anim.to_xdelta, shadowOf(screen.activity).getPendingTransitionExitAnimationResourceId());
		// The app's apuri_conf is not 11: Back sets browserMode, so the next screen's Back raises the suicide flag.
		assertTrue(SearchListActivity.browserMode);
		// A fresh screen launched while browserMode is set raises suicide flag 2 on Back and
		// finishes as well.
		Screen next = Screen.launch();
		next.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, LvCommonActivity.getSuicideFlag());
		assertTrue(next.activity.isFinishing());
	}

	@Test
	public void fieldFocusShowsKeyboardListTouchAndScrollHideIt() {
		Screen screen = Screen.launch();
		// SearchListStartRunnable gives the field focus; window focus then posts ReloadRunnable.
		assertTrue(screen.activity.searchInput.isFocused());
		// Robolectric's activity does not report its window's focus by itself.
		shadowOf(screen.activity).setCurrentFocus(screen.activity.getWindow().getDecorView().findFocus());
		screen.controller.windowFocusChanged(true);
		// The keyboard is not up right after window focus arrives. It appears only after the
		// posted reload runs, which takes 10 ms of looper time.
		assertFalse(keyboardUp());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(keyboardUp());

		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		// A touch-down on the list hides the keyboard.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(keyboardUp());

		keyboard().showSoftInput(screen.activity.searchInput, 0);
		// The scroll listener is read from the ListView's private field. Starting a touch scroll
		// hides the keyboard again.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertFalse(keyboardUp());
	}
}
