/*
 * A TextView that switches between its layout-defined look and a one-line, ellipsized look used
 * for the left and right columns of the KWIT list. The constructor records the gravity, ellipsize
 * and max-lines values that come from XML, so setKwit(false) can put them back.
 */
package jp.co.dallelor.dic.lvedbrsr.original;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 一覧の見出しの文字。中央揃え（KWIT: 検索語を中央に置く三段組）のときは一行に収め、
 * 左の欄は右寄せで頭を、右の欄は左寄せで末尾を省略して、検索語に接する側が見えるようにする。
 */
public class LvCustomTextView extends TextView {

	/**
	 * Read right after super(context, attrs) applies the attributes, so these fields hold the XML
	 * values that the non-KWIT branch restores.
	 */
	private final int defaultGravity;
	private final TextUtils.TruncateAt defaultEllipsize;
	private final int defaultMaxLines;

	public LvCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultGravity = getGravity();
		defaultEllipsize = getEllipsize();
		defaultMaxLines = getMaxLines();
	}

	/** KWIT の左の欄（検索語の前の文字）にする、または戻す */
	public void setLeftTextViewKWIT(boolean kwit) {
		setKwit(kwit, Gravity.RIGHT | Gravity.CENTER_VERTICAL, TextUtils.TruncateAt.START);
	}

	/** KWIT の右の欄（検索語の後の文字）にする、または戻す */
	public void setRightTextViewKWIT(boolean kwit) {
		setKwit(kwit, Gravity.LEFT | Gravity.CENTER_VERTICAL, TextUtils.TruncateAt.END);
	}

	private void setKwit(boolean kwit, int gravity, TextUtils.TruncateAt truncate) {
		if (kwit) {
			setGravity(gravity);
			// One line is needed for the ellipsis to trim the text start or end instead of
			// wrapping it.
			setMaxLines(1);
			setEllipsize(truncate);
		} else {
			setGravity(defaultGravity);
			setMaxLines(defaultMaxLines);
			setEllipsize(defaultEllipsize);
		}
	}
}
