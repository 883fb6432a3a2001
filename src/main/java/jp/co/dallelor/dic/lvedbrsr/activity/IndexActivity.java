/*
 * Shows only an empty FrameLayout. Its code reads no extra from the starting Intent, so every
 * panel level opens the same blank screen.
 */
package jp.co.dallelor.dic.lvedbrsr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * 索引の画面。PANELITEMLEVEL（索引の階層）と PREV_ACTIVITY（呼び出し元の画面 ID）を受け取る。
 * 索引のデータはこのアプリに無いので、開くだけで何も表示しない。
 */
public class IndexActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}
}
