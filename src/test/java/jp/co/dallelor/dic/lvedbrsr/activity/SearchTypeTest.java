/*
 * Tests changing the search type. Picking a type relabels the button and searches the field again.
 * The type survives recreation and also a lost static, through the saved state. Partial match is
 * then checked with left and centre alignment. A provider subclass records each query's filter
 * argument, so the test can see which filter each alignment sends.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dallelor.dic.lvedbrsr.AppInfo;
import jp.co.dallelor.dic.lvedbrsr.R;
import jp.co.dallelor.dic.sample.SampleDictProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTypeTest {

	/** The sample dictionary's provider, noting the filter each query is given. */
	public static class FilterNotingProvider extends SampleDictProvider {
		/**
		 * The list is static, so the provider instance Robolectric creates and the test share it.
		 * The test clears it before use.
		 */
		static final ArrayList<String> filters = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String filter) {
			filters.add(filter);
			return super.query(uri, projection, selection, args, filter);
		}
	}

	@Test
	public void pickedTypeRelabelsAndSearchesTheFieldAgain() {
		Screen screen = Screen.launch();
		// After a pick, the dialog title names the current type, and the refine button stays
		// hidden for suffix match.
		assertEquals("後　方", screen.pickType("後方一致検索").typeButton());
		screen.activity.searchSettingButton.performClick();
		assertEquals("検索モード設定\n現在：後方一致検索", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("[amīcus, Graecus, medicus, pūblicus, rūsticus]", screen.type("cus").rows().toString());
		assertEquals(View.GONE, screen.activity.findViewById(R.id.input_refinelist_button).getVisibility());

		// A ListWidget's pick does the same, and the text in the field is searched with the new type.
		new SearchListActivity.SearchTypeListener(screen.activity).onSearchTypeChanged("□");
		screen.settle();
		assertEquals("前　方", screen.typeButton());
		assertEquals("[]", screen.rows().toString());
	}

	@Test
	public void recreatedScreenKeepsTheType() {
		Screen screen = Screen.launch();
		screen.pickType("後方一致検索");
		// recreate keeps the static type code. The null assignment below then acts like a fresh
		// process, so only the Bundle can bring the type back.
		screen.controller.recreate();
		assertEquals("後　方", screen.controller.get().searchSettingButton.getText().toString());

		// A new process has lost the static: the saved state brings the type back.
		Bundle saved = new Bundle();
		screen.controller.saveInstanceState(saved);
		SearchListActivity.searchTypeCode = null;
		SearchListActivity again = Robolectric.buildActivity(SearchListActivity.class).setup(saved).get();
		assertEquals("後　方", again.searchSettingButton.getText().toString());
	}

	/** The three columns of a centred row. */
	private static String columns(ListView list, int position) {
		// Joins a row's three headword views with '|': the text before the match, the match
		// itself, and the text after it.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.TextHeadword)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.TextHeadword2)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.TextHeadword3)).getText();
	}

	@Test
	public void partialSearchAlignsLeftOrCentre() {
		FilterNotingProvider.filters.clear();
		// Registers the recording provider under the sample dictionary's authority, in place of
		// the plain provider, for this test.
		Robolectric.buildContentProvider(FilterNotingProvider.class).create("jp.co.dallelor.dic.KQLATINO.KQLATINO");
		SetupActivity.settings.setProperty(AppInfo.getAlignSettingKey(), "1");
		Screen screen = Screen.launch();
		screen.pickType("部分一致検索");
		View segments = screen.activity.findViewById(R.id.KWITLinear);
		assertEquals(View.VISIBLE, segments.getVisibility());
		screen.type("ic").enter();

		ListView list = (ListView) screen.activity.findViewById(R.id.ListSearchResult);
		ArrayList<String> red = new ArrayList<>();
		// Collects the text under each foreground-colour span in every row. Five rows each
		// highlight exactly "ic".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Spanned text = (Spanned) ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TextHeadword)).getText();
			for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
				red.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
			}
		}
		assertEquals(5, red.size());
		assertTrue(red.stream().allMatch("ic"::equals));
		// Left alignment sends filter PKL. Checking the centre radio button queries again, this
		// time with PKC.
		assertEquals("PKL", FilterNotingProvider.filters.get(FilterNotingProvider.filters.size() - 1));

		((RadioGroup) segments.findViewById(R.id.kwitradio)).check(R.id.rb_center);
		screen.settle();
		assertEquals("PKC", FilterNotingProvider.filters.get(FilterNotingProvider.filters.size() - 1));
		// Row 2 splits publicus around "ic" into three columns.
		assertEquals("publ|ic|us", columns(list, 2));
		// A keyword that the title lacks puts the whole title after the centre.
		screen.type("").type("ic ").enter();
		assertEquals("||publicus", columns(list, 2));

		// Leaving partial match hides the alignment row and resets alignMode to kpNon.
		screen.pickType("後方一致検索");
		assertEquals(View.GONE, segments.getVisibility());
		assertEquals(SearchListActivity.AlignMode.kpNon, SearchListActivity.alignMode);
	}
}
