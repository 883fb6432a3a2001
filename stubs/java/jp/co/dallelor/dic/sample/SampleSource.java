// STAND-IN (stubs/): the readable source of the two sample dictionaries that the publisher's
// dictionary packages would ship already built. SampleInstaller builds them into dictionary folders.
package jp.co.dallelor.dic.sample;

/**
 * サンプル辞書の原稿。
 * 1 行が 1 項目：見出し語 | 品詞 | 意味 | 参照先の見出し語 [| 用例（ラテン語） | 用例の訳]
 * 長音記号付きの母音（ā ē ī ō ū）は外字として収録される（GAIJI の表）。
 */
final class SampleSource {

	/** 外字表：外字コード（16 進）と文字。どちらの辞書も同じ表を使う。 */
	static final String GAIJI = """
			A121 ā
			A122 ē
			A123 ī
			A124 ō
			A125 ū
			""";

	/** KQLATINO：ラテン語小辞典（ラテン語－日本語） */
	static final String KQLATINO = """
			amō       | 動 | 愛する、好む     | amor      | Amō tē.                              | 私はあなたを愛している。
			amor      | 名 | 愛、愛情         | amō       | Omnia vincit amor.                   | 愛はすべてに打ち勝つ。
			amīcus    | 名 | 友人、味方       | amīcitia  | Amīcus certus in rē incertā cernitur. | 確かな友は不確かな時に見分けられる。
			amīcitia  | 名 | 友情             | amīcus
			amārus    | 形 | 苦い、つらい     | dulcis
			ambulō    | 動 | 歩く、散歩する   | currō     | Solvitur ambulandō.                  | 歩けば解決する。
			currō     | 動 | 走る、急ぐ       | ambulō
			dulcis    | 形 | 甘い、快い       | amārus
			pūblicus  | 形 | 公の、公共の     | cīvis
			cīvis     | 名 | 市民             | pūblicus
			rūsticus  | 形 | 田舎の、素朴な   | urbs
			urbs      | 名 | 都市、都         | rūsticus
			Graecus   | 形 | ギリシアの       | lingua
			lingua    | 名 | 舌、言語         | Graecus
			medicus   | 名 | 医者             | vīta
			vīta      | 名 | 生命、人生       | medicus   | Ars longa, vīta brevis.              | 技芸は長く、人生は短い。
			""";

	/** KQLATIN2：ラテン語小辞典 補遺（見出しの前方が KQLATINO と重なる） */
	static final String KQLATIN2 = """
			amābilis  | 形 | 愛すべき、好ましい | amīca
			amīca     | 名 | 女友達             | amābilis
			ambitiō   | 名 | 野心、選挙運動     | urbānus
			medicīna  | 名 | 医術、薬           | ambitiō
			urbānus   | 形 | 都会の、洗練された | ambitiō
			""";

	/** 辞書パッケージのアセット TemplateHead1.html（GetData.getTamplateHtml が色と文字サイズを埋める） */
	static final String TEMPLATE_HEAD1 = """
			<!DOCTYPE html>
			<html>
			<head>
			<meta charset="UTF-8">
			<meta name="viewport" content="width=device-width, initial-scale=1">
			<style type="text/css">
			@font-face { font-family: "ipamp"; src: url("ipamp.ttf"); }
			body { background-color: LVEDbody-bgcolorLVED; color: LVEDbody-colorLVED; font-family: "ipamp", serif;
			       font-size: LVEDLVEDFontLVEDpx; line-height: LVEDLVEDLineHeightLVEDpx; margin: LVEDLVEDMarginLVED; }
			a { color: LINKCOLOR; }
			.midashi { font-size: FONTSIZE14px; font-weight: bold; border-bottom: 2px solid LVEDbody-bgcolorLVEDMIDASI;
			           padding: midasimgpaddingpx; margin-bottom: midasimgmargingpx; }
			.midashi_normal { font-weight: normal; }
			.contents_body { font-size: FONTSIZEpx; }
			.contents, .contents_inseiku { color: YOUREICOLOR; background-color: YOUREIBACKGROUNDCOLOR; font-size: FONTSIZE11px; }
			.bold, .link_bold { color: BOLDCOLR; font-weight: bold; }
			.smallcap, .smallcapmidashi { font-variant: small-caps; }
			.allSearch { font-weight: bold; }
			.img11Sizebm, .img12Size, .img13Size, .img15Size { height: FONTSIZE12px; }
			.hr_div, .hr_div2, .hr_div3, .hr_div4 { border-top: 1px solid LVEDbody-colorLVED; margin: 4px 0; }
			</style>
			</head>
			<body>
			""";

	private SampleSource() {
	}
}
