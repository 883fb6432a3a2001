/*
 * Holds shared constants and static state for the dictionary app: match-mode ids, HTML fragments
 * and format strings for building entry pages, the dictionary's package and id names, and storage
 * paths. getRootPath and getRresocePath are derived on each call from jitenId, which is null until
 * setJitenId runs, so calling them earlier puts "null" in the path. OriginalFunction.setActivity
 * fills sdkVer and m_Activity.
 */
package library.main;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/**
 * 定数の定義
 */

public class LvTeisuuTeigi {

  public static final int zenpouId = 0; // 前方一致で引くときのID
  public static final int kouhouId = 1; // 後方一致で引くときのID
  public static final int kanzenId = 2; // 完全一致で引くときのID
  public static final int bubunId = 3; // 部分一致で引くときのID
  public static int dipx = 0;
  public static int dipy = 0;

  // htmlで使うタグとか
  public static final String TAG_FONT_KEYWORD_STRONG = "<span class=\"allSearch\">";
  /**
   * Format string whose first field prints as 8 hex digits and second as 4, so
   * String.format(IMG_ADD_BOOKMARK, 26, 2) links to LVED_addBM0000001a:0002; IMG_DELETE_BOOKMARK
   * takes the same two values.
   */
  public static final String IMG_ADD_BOOKMARK = "<a href=\"LVED_addBM%08x:%04x\"><img src=\"bm-plus.png\" class=\"img11Sizebm\" border=\"0\"></a>";
  public static final String IMG_DELETE_BOOKMARK = "<a href=\"LVED_deleteBM%08x:%04x\"><img src=\"bm-check.png\" class=\"img11Sizebm\" border=\"0\"></a>";
  /**
   * %s takes an image base name, because the format itself appends .png.
   */
  public static final String IMG_TAG = "<img src=\"%s.png\" class=\"img13Size\" hspace=\"2\" vspace=\"2\" border=\"0\">";
  /**
   * Ends inside the sh('ex argument. Appending String.format(TAG_EXAMPLE2, 31) closes it as
   * sh('ex1f'), while TAG_EXAMPLE2_1 closes it after an id that was appended as text.
   * TAG_EXAMPLE1_1 followed by TAG_EXAMPLE1_2 spells the same string.
   */
  public static final String TAG_EXAMPLE1 = "<br>\r<img src=\"exam.png\" class=\"ex_img\" onClick=\"javascript:sh('ex";
  public static final String TAG_EXAMPLE1_1 = "<br>\r<img src=\"exam.png\" ";
  public static final String TAG_EXAMPLE1_2 = "class=\"ex_img\" onClick=\"javascript:sh('ex";
  /**
   * Ends after display:, so a value such as TAG_EXAMPLE2_H must follow. Formatting it with the
   * same number as the image, e.g. 31 giving id ex1f, matches the div to its sh call.
   * TAG_EXAMPLE1_H_1, an id and TAG_EXAMPLE1_H_2 build the same text piece by piece.
   */
  public static final String TAG_EXAMPLE1_H = "<div class=\"contents\" id=\"ex%x\" style=\"display:";
  public static final String TAG_EXAMPLE1_HB = "<div class=\"contents\" style=\"display:block\">";
  public static final String TAG_EXAMPLE1_H_1 = "<div class=\"contents\" id=\"ex";
  public static final String TAG_EXAMPLE1_H_1_IN_SEIKU = "<div class=\"contents_inseiku\" id=\"ex";
  public static final String TAG_EXAMPLE1_H_2 = "\" style=\"display:";
  public static final String TAG_EXAMPLE2 = "%x')\">\r";
  public static final String TAG_EXAMPLE2_1 = "')\">\r";
  public static final String TAG_EXAMPLE2_H = "none\">\r";
  public static final String TAG_EXAMPLE_F = "</div>\r";
  public static final String TAG_HR_1 = "<div class=\"hr_div\"></div>";
  public static final String TAG_HR_2 = "<div class=\"hr_div2\"></div>";
  public static final String TAG_HR_3 = "<div class=\"hr_div3\"></div>";
  public static final String TAG_HR_4 = "<div class=\"hr_div4\"></div>";
  public static final String TAG_MIDASHI_F = "</div>\r";
  public static final String TAG_MIDASHI_H = "<div class=\"midashi\">";
  public static final String TAG_SMALLCAPITAL_E = "</span>";
  public static final String TAG_SMALLCAPITAL_S = "<span class=\"smallcap\">";
  public static final String TAG_SMALLCAPITAL_S_MIDASHI = "<span class=\"smallcapmidashi\">";
  /**
   * TAG_SOUND_F_1, a class attribute and TAG_SOUND_F_2 rebuild this image with another class, but
   * without the closing </a>, which must then be added separately.
   */
  public static final String TAG_SOUND_F = "<img src=\"sound.png\" class=\"img15Size\" align=\"absbottom\" border=\"0\"></a>";
  public static final String TAG_SOUND_F_1 = "<img src=\"sound.png\" ";
  public static final String TAG_SOUND_F_2 = " align=\"absbottom\" border=\"0\">";
  /**
   * Opens a link whose href starts with lved.sond; the rest of the href goes between this and
   * TAG_SOUND_M, which closes the attribute and the tag.
   */
  public static final String TAG_SOUND_H = "  <a href=\"lved.sond";
  public static final String TAG_SOUND_M = "\">";
  public static final String TAG_eMidashi_Japanese = "<span class=\"eMidashi_Japanese\">";
  public static final String TAG_kakomi = "<div class=\"kakomi\">";
  public static final String TAG_scaleImage = "\" class=\"scaleImage\">";

  // *************** 引きデータ変更のときは設定する項目 カスタムするときはここを差し替え
  // Start******************

  public static String kaizoudo = "";

  /**
   * getContextOfDownloader appends a dictionary id to this prefix to form a package name.
   */
  public static final String PACK = ("jp.co.dallelor.dic."); // パッケージ名の接頭辞
  public static final String PACK_BRSR = ("lvedbrsr");
  /**
   * Null until setJitenId is called; getRootPath reads it on every call.
   */
  private static String jitenId; // 辞書のIDを格納する変数

  public static final String JITEN_PACK = ("KQLATINO"); // 辞書のパック名
  public static final String JITEN_PACK_MOB = ("KQLATINO"); // 辞書のパック名
  public static final String JITEN_ID = ("KQLATINO"); // 辞書ID
  public static final String JITEN_ID_MOB = ("KQLATINO"); // 辞書ID

  // *************** 引きデータ変更のときは設定する項目 カスタムするときはここを差し替え
  // End********************

  public static String getRootPath() {
    File pth = Environment.getExternalStorageDirectory();
    // Adding a File to a String uses its path, so with storage at /sdcard and id ABC the result
    // ends in /.ABC, a dot-prefixed folder named for the dictionary.
    String RootPath = pth + "/DalleLor/." + LvTeisuuTeigi.getJitenId();

    return RootPath;
  }

  public static String getRresocePath() {
    // The trailing slash lets callers append a file name directly.
    String RrpPath = LvTeisuuTeigi.getRootPath() + "/resource/";

    return RrpPath;
  }

  public static String getJitenId() {
    return jitenId;
  }

  public static void setJitenId(String id) {
    jitenId = id;
  }

  /**
   * 辞書DBに繋がらないようにする強制フラグ
   */
  public static final boolean m_bAppPass = false;

  // 辞典ごとの名称(m_jitenNameMap用)
  public static HashMap<String, String> jitenNameMap = new HashMap<String, String>();

  // SDKのバージョン
  public static int sdkVer = 7;
  /**
   * Null until OriginalFunction.setActivity stores the activity.
   */
  public static Activity m_Activity = null;


  public static final String	MOBIROO_PACKNAME = "com.mobiroo.n.dallelor.KQLATINO";

  // 外字コード
  public static final int[] GAIJI_ARRAY = {41249, 41250, 41251, 41252, 41253, 41254, 41255, 41256, 41257, 41258,
      41259, 41260, 41261, 41262, 41263, 41264, 41265, 41266, 41267, 41268, 41269, 41270, 41271, 41272, 41273,
      41274, 41275, 41276, 41277, 41278, 41279, 41280, 41281, 41282, 41283, 41284, 41285, 41286, 41287, 41288,
      41289, 41290, 41291, 41292, 41293, 41294, 41295, 41296, 41297, 41298, 41299, 41300, 41301, 41302, 45345,
      45346, 45347, 45348, 45349, 45350, 45351, 45352, 45353, 45354, 45355, 45356, 45357, 45358, 45359, 45360,
      45361, 45362, 45363, 45364, 45365, 45366, 45367, 45368, 45369, 45370, 45371, 45372, 45373, 45374, 45375,
      45376, 45377, 45378, 45379, 45380, 45381, 45382, 45383, 45384, 45385, 45386, 45387, 45388, 45389, 45390,
      45391, 45392, 45393, 45394, 45395, 45396, 45397, 45398, 45399, 45400, 45401, 45402, 45403, 45404, 45405,
      45406, 45407, 45408, 45409, 45410, 45411, 45412, 45413, 45414, 45415, 45416, 45417, 45418, 45419, 45420,
      45421, 45422, 45423, 45424, 45425, 45426, 45427, 45428, 45429, 45430, 45431, 45432, 45433, 45434, 45435};

  public static final int[][] USE_HTMLPAGE_ADDRESS_ARRAY = {{9644, 1350}, {9438, 1758}, {4561, 1248}, {19718, 446},
      {22908, 2020}, {18379, 1906}, {10329, 254}, {10530, 66}, {24258, 6}, {25399, 1226}, {23571, 984},
      {6511, 796}, {13903, 1366}, {20594, 864}, {5519, 708}, {13326, 624}, {10494, 806}, {2815, 1200},
      {7890, 1262}, {7988, 480}, {6767, 1332}, {25922, 878}, {24713, 482}, {9748, 144}, {17457, 1314},
      {23290, 576}, {568, 1890}};

}
