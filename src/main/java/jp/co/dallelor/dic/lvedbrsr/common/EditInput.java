package jp.co.dallelor.dic.lvedbrsr.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 検索語の入力欄。独自のキーボード（手書きパネル）を出している間はソフトキーボードを出さない。
 */
public class EditInput extends EditText {

	/** 独自のキーボードを表示中 */
	public boolean m_VisibleCustomkeyboard = false;

	public EditInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		// A touch makes the field show the soft keyboard; it is hidden again while the custom
		// keyboard is up.
		if (m_VisibleCustomkeyboard) {
			hideKeyboard();
		}
		return ret;
	}
}
