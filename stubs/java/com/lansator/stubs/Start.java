package com.lansator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansator.connect.MainActivity;
import com.lansator.connect.service.IService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;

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
		File state = new File(System.getProperty("start.state", "stubs/ivmm/state.properties"));

		// the device's own setting that makes the app talk to 127.0.0.1, removed at the end if
		// this run wrote it, so later test runs on this machine don't see it
		File devConfig = new File("/sdcard/Download/devconfig.txt");
		boolean hadDevConfig = devConfig.exists();
		devConfig.getParentFile().mkdirs();
		Files.write(devConfig.toPath(), "6\n".getBytes("UTF-8"));

		IvmmStub ivmm = new IvmmStub();
		ivmm.load(state, new File("stubs/ivmm/roster.properties"));
		FormsServiceStub forms = new FormsServiceStub(new File("stubs/forms"));
		RouterStub router = new RouterStub();
		ivmm.start();
		forms.start();
		router.start();
		Robolectric.setupContentProvider(SettingsProviderStub.class, "com.lansator.inthincprovider");

		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		ServiceController<IService> service = null;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int startId = 0;
		long end = Instant.now().toEpochMilli() + seconds * 1000L;
		while (Instant.now().toEpochMilli() < end) {
			// the system's part: run the services the app starts
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(IService.class.getName())) {
					if (service == null) {
						service = Robolectric.buildService(IService.class, intent).create();
					}
					service.get().onStartCommand(intent, 0, ++startId);
				} else {
					System.out.println("Start: nothing here serves " + intent);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}

		View decor = activity.get().getWindow().getDecorView();
		System.out.println("Main screen:");
		print(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");

		activity.pause().stop().destroy();
		if (service != null) {
			service.destroy();
		}
		ivmm.stop();
		forms.stop();
		router.stop();
		if (!hadDevConfig) {
			devConfig.delete();
		}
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
