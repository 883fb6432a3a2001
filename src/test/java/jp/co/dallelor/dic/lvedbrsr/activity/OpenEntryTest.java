package jp.co.dallelor.dic.lvedbrsr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.co.dallelor.dic.lvedbrsr.engine.LvedEngine.SDicAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5: a tapped result opens BrowseActivity on the entry body, and the search word goes into the history. */
@RunWith(RobolectricTestRunner.class)
public class OpenEntryTest {

	@Test
	public void tappedResultShowsEntryBodyAndSearchWordJoinsHistory() {
		Screen screen = Screen.launch().type("am");
		SDicAddress amor = screen.activity.resultItems.get(screen.rows().indexOf("amor")).endAddress;
		screen.tapRow(screen.rows().indexOf("amō"));
		Intent intent = shadowOf(screen.activity).getNextStartedActivity();
		screen.controller.pause().stop();

		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
		assertEquals("amō", browse.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) browse.findViewById(android.R.id.content)).getChildAt(0);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The package's template, filled with the default scheme (black on white) and font size 16.
		assertTrue(html, html.contains("body { background-color: #ffffff; color: #000000;"));
		assertTrue(html, html.contains("font-size: 16.0px; line-height: 23.0px;"));
		assertTrue(html, html.contains(".midashi { font-size: 22.4px;"));
		assertFalse(html, html.contains("LVED") || html.contains("FONTSIZE"));
		// Heading in half-width letters, indented meaning, link to amor's body, macrons as text.
		assertTrue(html, html.contains("<div class=\"midashi\">amō</div>\r<div class=\"contents_body\">"));
		assertTrue(html, html.contains("<div style=\"margin-left:1em;\">【動】愛する、好む"));
		assertTrue(html, html.contains(String.format("→<a href=\"lved.addr%08x:%04x\" class=\"lLink\">amor",
				amor.m_nBlock, amor.m_nOffset)));
		assertTrue(html, html.contains("Amō tē."));
		assertFalse(html, html.contains("<img"));

		screen.controller.restart().start().resume();
		assertEquals("[［入力履歴の削除］, am]", screen.type("").rows().toString());
	}
}
