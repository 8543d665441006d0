package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * ProgramTrailer, opened by the unit's programTrailer push: ids that differ are refused, the same
 * id twice goes to the unit as command 28, its result is shown and the wizard closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTrailerTest {

	@Test
	public void programTrailerSendsTheConfirmedIdAndClosesOnItsResult() throws Exception {
		Host host = DriverUnit.start();
		try {
			MainActivity main = host.main.get();
			host.ivmm.push("127.0.0.1", 8291, "/it/programTrailer", "{}");
			// The push is handled off the test thread, so the test pumps until an activity has
			// been started before it asks the host for the wizard.
			assertTrue(host.pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
			WizardDriver wizard = new WizardDriver(host.nextWizard());
			assertEquals(main.getString(R.string.trailer_program_title), wizard.title());
			assertEquals(main.getString(R.string.program), wizard.next.getText().toString());

			// Ids that differ: refused on the page, nothing sent
			wizard.type(R.id.wizard_text_field, "TR9");
			wizard.type(R.id.wizard_text_field_2, "TR8");
			wizard.next();
			assertEquals("Trailer IDs not match", text(wizard, R.id.wizard_text_field_3_desc));
			assertFalse(wizard.activity.isFinishing());
			// A second passing with no /iv/cmd arriving is how the test shows that nothing was
			// sent.
			assertNull(host.ivmm.await("/iv/cmd", 1000));

			// Only the second field is retyped; the first still holds TR9, so both now match.
			wizard.type(R.id.wizard_text_field_2, "TR9");
			wizard.next();
			assertEquals("{\"cmd\":28,\"data\":\"TR9\",\"replyToHost\":\"127.0.0.1\",\"replyToPort\":8291}", host.ivmm.await("/iv/cmd", 10000).body);
			assertNotNull(host.ivmm.awaitPush("/it/cmdResult", 10000));
			assertTrue(host.pumpUntil(() -> text(wizard, R.id.wizard_text_field_3_desc).equals("Success"), 10000));
			assertEquals(main.getString(R.string.mainmenu), wizard.next.getText().toString());

			// It closes a few seconds later
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgramTrailer.CLOSE_TIMEOUT));
			assertTrue(wizard.activity.isFinishing());
		} finally {
			host.stop();
		}
	}

	private static String text(WizardDriver wizard, int id) {
		return ((TextView) wizard.page().getView().findViewById(id)).getText().toString();
	}
}
