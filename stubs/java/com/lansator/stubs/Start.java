/*
 * Runs the app against the servers for start.seconds, then prints each visible non-empty text view
 * with its id and saves the main window as target/start.png.
 */
package com.lansator.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: the stand-ins on 127.0.0.1 and the app in its Robolectric host, pointed at them by
 * devconfig 6. Run by mvn -B -ntp test -Dtest=Start, with -Dstart.seconds (20) and -Dstart.state
 * (stubs/ivmm/state.properties).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class Start {
	@Test
	public void start() throws Exception {
		int seconds = Integer.getInteger("start.seconds", 20);
		Host host = new Host(System.getProperty("start.state", "stubs/ivmm/state.properties"));
		host.pump(seconds * 1000L);

		View decor = host.main.get().getWindow().getDecorView();
		System.out.println("Main screen:");
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");

		host.stop();
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			System.out.printf("  %s: %s%n", id, ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
