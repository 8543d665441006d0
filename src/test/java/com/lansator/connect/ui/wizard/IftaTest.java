/*
 * Tests the IFTA button from the main screen. The button starts labelled public access; clicking
 * it opens a wizard titled with the change to private, and answering yes posts isOnRoad false to
 * the unit's setOnRoad command. The button label turns to private access only after the main
 * screen follows the unit, polled for up to 10000 ms.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ifta run from the main screen's IFTA button to the unit's setOnRoad command and back.
 */
@RunWith(RobolectricTestRunner.class)
public class IftaTest {
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void iftaButtonSwitchesToPrivateUseAndTheMainScreenFollowsTheUnit() throws Exception {
		host = DriverUnit.start();
		MainActivity main = host.main.get();
		Button ifta = (Button) main.findViewById(R.id.button_ifta);
		// The starting label is public access, so the click below is the switch to private.
		assertEquals(main.getString(R.string.publicaccess), ifta.getText().toString());

		ifta.performClick();
		WizardDriver w = new WizardDriver(host.nextWizard());
		assertEquals(main.getString(R.string.changetoprivate), w.title());
		w.pick(main.getString(R.string.yes));
		// The body holds only isOnRoad; false stands for private use.
		assertEquals("{\"isOnRoad\":false}", DriverUnit.submit(host, w, "/iv/setOnRoad", 1).body);

		assertTrue(host.pumpUntil(() -> main.getString(R.string.privateaccess).equals(ifta.getText().toString()), 10000));
	}
}
