/*
 * Tests GetData's conversion of JIS-coded entry data into HTML, and of headwords into display
 * text. It also covers filling the template fetched from the dictionary package. setUp installs a
 * package and a provider under the authority GetData queries, and it sets the dictionary ID with
 * the current block 0x10 and offset 0x20. It also sets a colour scheme, a font size and a manager
 * that supplies one Unicode character. Each test then feeds word sequences built by jis() and
 * checks fragments of the output.
 */
package library.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GetData: the conversion rules of an entry body / head word, and the template from the dictionary package. */
@RunWith(RobolectricTestRunner.class)
public class GetDataTest {

	/** Dictionary package's provider, as GetData queries it: selection "GETASSETS", args {name}, blob in column 0. */
	public static class AssetProvider extends ContentProvider {
		/**
		 * Placeholder names that getTamplateHtml replaces; with all of them replaced, the result
		 * is the semicolon list checked in templateColoursAndFontSize.
		 */
		static final String TEMPLATE = "LVEDbody-bgcolorLVEDMIDASI;LVEDbody-bgcolorLVED;LVEDbody-colorLVED;YOUREICOLOR;"
				+ "YOUREIBACKGROUNDCOLOR;LINKCOLOR;BOLDCOLR;FONTSIZE12;FONTSIZE;LVEDLVEDLineHeightLVED";
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String sel, String[] args, String s) {
			MatrixCursor c = new MatrixCursor(new String[] { "data" });
			// Only this asset name yields a row; any other name gives an empty cursor, which
			// getDownloaderAssetBytes turns into null.
			if ("GETASSETS".equals(sel) && "TemplateHead1.html".equals(args[0])) {
				c.addRow(new Object[] { TEMPLATE.getBytes(StandardCharsets.UTF_8) });
			}
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** LibraryMethodManager as GetData looks it up: only getUniCodeStr(int, boolean). */
	public static class Manager {
		public String getUniCodeStr(int c, boolean half) {
			// Every other code gets null, so GetData falls back to an image, such as b141_3.png.
			return c == 0xA125 && half ? "\u014d" : null; // ō; everything else has no Unicode
		}
	}

	/** Start sequence ESC $ B, then each value as one 2-byte word. */
	static byte[] jis(int... w) {
		// Three escape bytes, then two big-endian bytes per value: 0x2422 becomes 0x24 0x22 at
		// indexes 3 and 4.
		byte[] b = new byte[3 + w.length * 2];
		b[0] = 0x1b; b[1] = 0x24; b[2] = 0x42;
		for (int i = 0; i < w.length; i++) {
			b[3 + i * 2] = (byte) (w[i] >> 8);
			b[4 + i * 2] = (byte) w[i];
		}
		return b;
	}

	private final Context ctx = RuntimeEnvironment.getApplication();
	private GetData gd;

	@Before
	public void setUp() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "jp.co.dallelor.dic.KQLATINO";
		shadowOf(ctx.getPackageManager()).installPackage(pi);
		// The authority is the package name plus the dictionary ID, matching the package installed
		// above.
		Robolectric.buildContentProvider(AssetProvider.class).create("jp.co.dallelor.dic.KQLATINO.KQLATINO");
		gd = new GetData();
		// 0x10 and 0x20 are the current block and offset, which appear in anchors and in sound
		// links as 00000010 and 0020.
		gd.setJitenIdByTeisuuteigi("KQLATINO", 0x10, 0x20);
		// Scheme "0" and font size "20"; the template test maps these to the first colour set and
		// to 24.0, 20.0 and 27.0.
		gd.setPreferenceData(new String[] { "0", "20" });
		gd.setLibraryMethodManager(new Manager());
	}

	private String convert(int... w) {
		return gd.convertByteToString(jis(w), 0x10, 0x20, false, null, null, null, ctx);
	}

	@Test
	public void entryBody_headingIndentHalfWidthLinkAndGaiji() {
		// The next page starts at block 100, so the link to block 123 leaves the page and becomes
		// an lved.addr link.
		gd.setNextPageAddress(100, 0);
		String s = convert(0x1F09, 0x0001, // indent style 1: anchor only, no div
				0x1F41, 0x0100, 0x1F04, 0x2361, 0x236D, 0xA125, 0x1F05, 0x1F0A, // heading: half-width "am" + gaiji ō
				0x1F09, 0x0002, 0xB141, 0x2422, // style 2, level marker B141 (no Unicode -> image), "あ"
				0x1F09, 0x0002, 0x2424, // style 2, no marker: previous level + 1
				0x1F09, 0x0005, 0x1F04, 0x2341, 0x1F05, // style 5
				0x1F42, 0x2361, 0x1F62, 0x0000, 0x0123, 0x0045); // link to BCD block 123, offset 45
		// The anchor is the current address: block 0x10 as eight hex digits, then offset 0x20 as
		// four.
		assertTrue(s, s.contains("<a name=\"000000100020\"></a>\r<div class=\"midashi\">am\u014d</div>\r<div class=\"contents_body\">\r"));
		assertTrue(s, s.contains("<div style=\"text-indent:-1em;margin-left:2em;\"><img src=\"b141_3.png\" style=\"height:1em;vertical-align:bottom;padding-bottom:0.2em;\">あ"));
		assertTrue(s, s.contains("</div><div style=\"margin-left:3em;\">い"));
		assertTrue(s, s.contains("</div><div style=\"margin-left:1em;\">A"));
		// The BCD operands 0123 and 0045 are read as decimal 123 and 45 and are written in hex as
		// 0000007b and 002d.
		assertTrue(s, s.contains("<a href=\"lved.addr0000007b:002d\" class=\"lLink\">ａ<a name=\"0001jumpUrl0000007b002d\"></a>\r"));
		assertTrue(s, s.endsWith("</div><br>"));
	}

	@Test
	public void pageLocalLinks() {
		// Block 123 falls between 0x10 and 200, so it stays on this page; block 250 lies past 200.
		gd.setNextPageAddress(200, 0); // block 123 lies between this page (0x10) and the next
		String s = convert(0x1F42, 0x2361, 0x1F62, 0x0000, 0x0123, 0x0045, 0x1F42, 0x2362, 0x1F62, 0x0000, 0x0250, 0x0000);
		assertTrue(s, s.contains("href=\"0001pageLink0000007b:002d\""));
		assertTrue(s, s.contains("href=\"lved.addr000000fa:0000\"")); // block 250 is past the next page
		gd = new GetData();
		gd.setJitenIdByTeisuuteigi("KQLATINO", 0x10, 0x20);
		// A link into the current block counts as page-local only if its offset is strictly
		// between 0x20 and 0x40: BCD 48 (0x30) qualifies, while 64 (0x40) does not.
		gd.setNextPageAddress(0x10, 0x40); // same block: offset strictly inside (0x20, 0x40)
		s = convert(0x1F42, 0x2361, 0x1F62, 0x0000, 0x0016, 0x0048, 0x1F42, 0x2361, 0x1F62, 0x0000, 0x0016, 0x0064);
		assertTrue(s, s.contains("href=\"0001pageLink00000010:0030\""));
		assertTrue(s, s.contains("href=\"lved.addr00000010:0040\""));
	}

	@Test
	public void soundSupSubBoldItalicCodes() {
		String s = convert(0x2422, 0x1F4A, 0x0000, 0, 0, 0, 0, 0, 0, 0x2424, 0x1F6A, // sound: operand hidden, text off till 1F6A
				0x1F0E, 0x2332, 0x1F0F, 0x1F0E, 0x217E, 0x1F0F, 0x1F06, 0x2333, 0x1F07,
				0x1F12, 0x2422, 0x1F13, 0x1FE0, 0x0000, 0x2422, 0x1FE1, 0x1FE0, 0x0001, 0x2424, 0x1FE1);
		// The sound link carries the current address 00000010:0020 and the operand value 2.
		assertTrue(s, s.contains("あ  <a href=\"lved.sond00000010:0020:00000002\"><img src=\"sound.png\" class=\"img12Size\" align=\"absbottom\" border=\"0\"></a><sup>"));
		assertFalse(s, s.contains("い<sup>"));
		assertTrue(s, s.contains("<sup>２</sup><sup style=\"font-size:50%;\">"));
		assertTrue(s, s.contains("<sub>３</sub><span class=\"bold\">あ</span>"));
		assertTrue(s, s.contains("<span style=\"color:#992200;\">あ</span><span style=\"font-family:serif;font-style:italic;\">い</span>"));
		gd = new GetData();
		gd.setPreferenceData(new String[] { "1", "20" }); // dark scheme: bold in the light colour, gaiji images in colour 1
		s = convert(0x1FE0, 0x0000, 0x2422, 0x1FE1, 0xB141);
		// Under the dark scheme the same bold span uses #ff9977 instead of #992200, and gaiji
		// images take the _1 suffix instead of _3.
		assertTrue(s, s.contains("<span style=\"color:#ff9977;\">あ</span><img src=\"b141_1.png\""));
	}

	@Test
	public void checkDataHalfway() {
		// Of the three sequences, only the style-1 indent one is reported false.
		assertFalse(gd.checkDataHalfway(jis(0x1F09, 0x0001), 0, 0));
		assertTrue(gd.checkDataHalfway(jis(0x1F09, 0x0002), 0, 0));
		assertTrue(gd.checkDataHalfway(jis(0x2422, 0x0001), 0, 0));
	}

	@Test
	public void modifyHeadWord() {
		// "．．．" becomes one "…"; two dots stay; the heading label gaiji are dropped; sup/sub and half-width apply
		assertEquals("am…あ", gd.modifyHeadWord(jis(0x1F04, 0x2361, 0x236D, 0x1F05, 0x2125, 0x2125, 0x2125, 0x2422), 35));
		assertEquals("．．あ", gd.modifyHeadWord(jis(0x2125, 0x2125, 0x2422), 35));
		assertEquals("\u014dあ<sup>2</sup><sub>ｂ</sub>", gd.modifyHeadWord(
				jis(0xB174, 0xA125, 0x2422, 0xB175, 0x1F0E, 0x1F04, 0x2332, 0x1F05, 0x1F0F, 0x1F06, 0x2362, 0x1F07), 35));
	}

	@Test
	public void templateColoursAndFontSize() {
		// Fields follow the placeholder order; the last three numbers come from font size 20.
		assertEquals("#7d392a;#ffffff;#000000;#000000;#FFFFCC;#646fff;#992200;24.0;20.0;27.0", gd.getTamplateHtml(ctx));
		gd.setPreferenceData(new String[] { "1", "10" });
		assertEquals("#7d392a;#000000;#ffffff;#F0F0F0;#000000;#00a2ff;#ff9977;12.0;10.0;17.0", gd.getTamplateHtml(ctx));
		// With scheme 1 still set, the converted output starts with the dark template's colours.
		assertTrue(convert(0x2422).startsWith("#7d392a;#000000;#ffffff;"));
	}

	@Test
	public void downloaderAssetBytes() throws Exception {
		assertEquals("jp.co.dallelor.dic.KQLATINO", OriginalFunction.getContextOfDownloader(ctx, "KQLATINO").getPackageName());
		assertEquals(AssetProvider.TEMPLATE, new String(GetData.getDownloaderAssetBytes(ctx, "TemplateHead1.html"), StandardCharsets.UTF_8));
		assertNull(GetData.getDownloaderAssetBytes(ctx, "none.html"));
		// The dictionary ID is static state, so it is set back to KQLATINO for the tests that
		// follow.
		LvTeisuuTeigi.setJitenId("NOPACKAGE"); // no such dictionary package installed
		assertNull(GetData.getDownloaderAssetBytes(ctx, "TemplateHead1.html"));
		LvTeisuuTeigi.setJitenId("KQLATINO");
	}

	@Test
	public void rgbHex() {
		// Each pair of hex digits becomes one value: 99 is 153, 22 is 34 and 00 is 0.
		assertArrayEquals(new int[] { 153, 34, 0 }, gd.toRGB("992200"));
		// Each value is written as two uppercase hex digits, so 10 becomes "0A".
		assertEquals("0A0BFF", gd.toHexString(10, 11, 255));
		assertEquals("992200", gd.toHexString(gd.toRGB("992200")));
	}
}
