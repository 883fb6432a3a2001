/*
 * Stand-in for the app's handwriting input panel ("楽ひら"). The real panel sits on a handwriting
 * recogniser library that these machines do not have. This one is a plain panel: a pad that draws
 * the strokes written on it. Nothing is recognised, so no text comes from them.
 */
package jp.co.dallelor.dic.lvedbrsr.hwr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dallelor.dic.lvedbrsr.common.EditInput;

public class HandwritingPanel {

	private final Context context;
	private View view;

	public HandwritingPanel(Context context) {
		this.context = context;
	}

	/**
	 * 手書きパネルを作る。パネルは枠（width × height）の下半分に置く。
	 *
	 * @param input 認識した文字を入れる入力欄（ここでは認識しないので使わない）
	 */
	public View createView(EditInput input, DisplayMetrics metrics, int width, int height) {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));

		TextView caption = new TextView(context);
		caption.setTextColor(Color.WHITE);
		caption.setText("手書き認識エンジンがありません");
		panel.addView(caption);

		panel.addView(new StrokePad(context, metrics.density), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		int panelHeight = height > 0 ? height / 2 : Math.round(200 * metrics.density);
		panel.setLayoutParams(new FrameLayout.LayoutParams(
				width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, panelHeight, Gravity.BOTTOM));
		view = panel;
		return view;
	}

	public View getView() {
		return view;
	}

	public void release() {
		view = null;
	}

	/** 書いた線を描くだけの面 */
	private static class StrokePad extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		StrokePad(Context context, float density) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4 * density);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}
	}
}
