/*
 * Keeps database headwords as raw HTML and supplies images for that HTML through HtmlStyleOptions.
 * getDrawable looks up each image first in the image folder and then in the dictionary's folder,
 * and scales it to the text size. The three setters must be called before Html rendering asks for
 * a drawable.
 */
package jp.co.dallelor.dic.lvedbrsr.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.File;

import jp.co.dallelor.dic.lvedbrsr.manager.PathManager;

/**
 * データベースの辞書の見出し（HTML の断片）を表示用の文字列にする
 */
public class HtmlStyle {

	/**
	 * 見出しは HTML のまま文字列で持つ：一覧は formatHtml が HtmlStyleOptions（画像）を付けて一度だけ描き、
	 * 項目を開くときは見出しを String として BrowseActivity に渡す。
	 */
	public static CharSequence format(String html) {
		// Returned unchanged; the HTML is parsed later, by the caller that supplies an image
		// getter.
		return html;
	}

	/**
	 * 見出しの中の画像（外字など）を辞書のフォルダから読む。画像の高さは文字の大きさ（styleMode、dp）に合わせる。
	 */
	public static class HtmlStyleOptions implements Html.ImageGetter {
		/** 辞書 ID。画像フォルダに無い画像はこの辞書のフォルダから探す */
		private String basePath;
		/** 画像のフォルダ（末尾 '/'） */
		private String imagePath;
		private int styleMode;

		public void setBasePath(String path) {
			basePath = path;
		}

		public void setImagePath(String path) {
			imagePath = path;
		}

		public void setStyleMode(int mode) {
			styleMode = mode;
		}

		@Override
		public Drawable getDrawable(String source) {
			File file = new File(imagePath, source);
			// The fallback applies only when the first path is not a regular file and a dictionary
			// id has been set.
			if (!file.isFile() && basePath != null) {
				file = new File(PathManager.getInstance().getPath(PathManager.PathType.CURRENT, basePath, false), source);
			}
			// createFromPath returns null for a file it cannot decode, and that null is passed on
			// to the caller.
			Drawable d = Drawable.createFromPath(file.getPath());
			if (d == null) {
				return null;
			}
			// Height is the dp size times the screen density; with styleMode 20 and density 2.0 it
			// is 40 px. Width keeps the aspect ratio, so a 30×15 image becomes 30*40/15 = 80 px
			// wide, with integer truncation. An image with zero intrinsic height is drawn square.
			int height = Math.round(styleMode * Resources.getSystem().getDisplayMetrics().density);
			int width = d.getIntrinsicHeight() > 0 ? d.getIntrinsicWidth() * height / d.getIntrinsicHeight() : height;
			d.setBounds(0, 0, width, height);
			return d;
		}
	}
}
