/*
 * Runs the device's side around the app in Robolectric. The constructor writes devconfig 6, starts
 * the three HTTP servers and the settings provider, and then launches MainActivity. pumpUntil
 * repeats one round until the condition holds or time runs out: it hands queued service starts to
 * one IService, idles the main looper 50 ms, closes a finished wizard, then sleeps 50 ms. stop
 * ends everything and deletes the devconfig only if this host created it.
 */
package com.lansator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the tablet itself, run inside Robolectric: it writes the device setting that points
 * the app at 127.0.0.1 (devconfig 6), starts the stand-ins, registers the settings app's provider,
 * launches MainActivity and then does the system's part while time passes: it runs the main looper,
 * delivers the service starts the app makes and opens the activities it starts.
 */
public class Host {
	public final IvmmStub ivmm = new IvmmStub();
	public final FormsServiceStub forms = new FormsServiceStub(new File("stubs/forms"));
	public final RouterStub router = new RouterStub();
	public ActivityController<MainActivity> main;
	private ServiceController<IService> mService;
	private ActivityController<WizardActivity> mWizard;
	private int mStartId;
	private boolean mMainPaused;
	private final File mDevConfig = new File("/sdcard/Download/devconfig.txt");
	private final boolean mHadDevConfig = mDevConfig.exists();

	/**
	 * Starts the stand-ins with the unit's state from the given file and launches MainActivity.
	 */
	public Host(String stateFile) throws IOException {
		mDevConfig.getParentFile().mkdirs();
		Files.write(mDevConfig.toPath(), "6\n".getBytes("UTF-8"));
		ivmm.load(new File(stateFile), new File("stubs/ivmm/roster.properties"));
		ivmm.start();
		forms.start();
		router.start();
		Robolectric.setupContentProvider(SettingsProviderStub.class, "com.lansator.inthincprovider");
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Lets time pass until MainActivity is connected to the unit and shows the truck's network; at
	 * most millis. Tells whether it got there.
	 */
	public boolean connected(long millis) {
		TextView truck = (TextView) main.get().findViewById(R.id.tv_truckno);
		UIData ui = ReflectionHelpers.getField(main.get(), "mUIData");
		return pumpUntil(() -> ui.isConnected && "local".equals(truck.getText().toString()), millis);
	}

	/**
	 * Lets time pass until MainActivity is connected (it shows the truck's network) and holds the
	 * carrier's settings, which the service reads once the unit has pushed its state; at most
	 * millis. Tells whether it got there.
	 */
	public boolean ready(long millis) throws IOException {
		TextView truck = (TextView) main.get().findViewById(R.id.tv_truckno);
		UIData ui = ReflectionHelpers.getField(main.get(), "mUIData");
		int hosSetting = Integer.parseInt(IvmmStub.properties(SettingsProviderStub.file).getProperty("10029"));
		return pumpUntil(() -> ui.isConnected && "local".equals(truck.getText().toString()) && ui.hossetting == hosSetting, millis);
	}

	/**
	 * Lets the given time pass.
	 */
	public void pump(long millis) {
		pumpUntil(() -> false, millis);
	}

	/**
	 * Lets time pass until the condition holds, at most millis; tells whether it held.
	 */
	public boolean pumpUntil(BooleanSupplier condition, long millis) {
		long end = Instant.now().toEpochMilli() + millis;
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (true) {
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(IService.class.getName())) {
					if (mService == null) {
						mService = Robolectric.buildService(IService.class, intent).create();
					}
					mService.get().onStartCommand(intent, 0, ++mStartId);
				} else {
					// Only starts aimed at IService are delivered; a start of any other service is
					// printed and dropped, where Android would create and run the service the
					// intent names.
					System.out.println("Host: nothing here serves " + intent);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (mWizard != null && mWizard.get().isFinishing()) {
				// the wizard closed: MainActivity comes back to the front
				mWizard.pause();
				shadowOf(Looper.getMainLooper()).idle();
				main.resume();
				mMainPaused = false;
				mWizard.stop().destroy();
				mWizard = null;
			}
			if (condition.getAsBoolean()) {
				return true;
			}
			if (Instant.now().toEpochMilli() >= end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Opens the WizardActivity that the app started last, pausing MainActivity the first time as
	 * the system would, and delivers its service start; null if none was started. Once it
	 * finishes, pumping closes it and resumes MainActivity.
	 */
	public ActivityController<WizardActivity> nextWizard() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		if (!mMainPaused) {
			main.pause();
			mMainPaused = true;
			// as on a device, what its onPause sent (the unsubscribe) reaches the service before the
			// next start (the subscribe); the other way round the unit stops pushing 5 s later
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A WizardActivity is built from whatever intent was started last, whichever component it
		// names, where Android would start the activity the intent names.
		ActivityController<WizardActivity> wizard = Robolectric.buildActivity(WizardActivity.class, intent).create().start().postCreate(null).resume();
		// the service start it made in onResume comes before the replies to what its pages send
		pump(0);
		mWizard = wizard.visible().topActivityResumed(true);
		return mWizard;
	}

	/**
	 * Stops the app's service and activity and the stand-ins, and takes the device setting away
	 * if this host wrote it, so that later runs on this machine don't see it. The tablet goes off:
	 * work that the service left scheduled (an unsubscribe 5 s on) is dropped, else it would reach
	 * the next test's stand-ins.
	 */
	public void stop() {
		try {
			// what is still queued for the app reaches it while its service runs
			pump(0);
			main.pause().stop().destroy();
			if (mService != null) {
				ExecutorService pool = ReflectionHelpers.getField(mService.get(), "mThreadPool");
				mService.destroy();
				if (pool != null) {
					pool.shutdownNow();
				}
			}
		} finally {
			ivmm.stop();
			forms.stop();
			router.stop();
			if (!mHadDevConfig) {
				mDevConfig.delete();
			}
		}
	}
}
