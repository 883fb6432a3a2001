package jp.co.dallelor.dic.lvedbrsr;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import jp.co.dallelor.dic.lvedbrsr.activity.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (the README's start command): the launcher activity on the sample dictionary,
 * then types each word of -Dtype=a,b,... Prints what the screen shows after each step and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		Screen screen = Screen.launch();
		print(screen, "start");
		for (String word : System.getProperty("type", "").split(",")) {
			if (!word.isEmpty()) {
				print(screen.type(word), "typed \"" + word + "\"");
			}
		}
		View root = screen.activity.getWindow().getDecorView();
		for (int pass = 0; pass < 2; pass++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			// Lets the rows' fade-in animation finish before the screen is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png.getAbsolutePath());
	}

	private static void print(Screen screen, String step) {
		System.out.println("== " + step);
		System.out.println("title:       " + screen.activity.getTitle());
		System.out.println("type button: " + screen.typeButton());
		System.out.println("status:      " + screen.status());
		for (String row : screen.rows()) {
			System.out.println("  | " + row.replace("\n", " / "));
		}
	}
}
