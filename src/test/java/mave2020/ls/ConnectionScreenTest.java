package mave2020.ls;

import static mave2020.ls.StartApp.launch;
import static mave2020.ls.StartApp.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.objects.LabelWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** The connection screen (blue) as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {
	static String text(LabelWrapper label) {
		return label.getObject().getText().toString();
	}

	@Test
	@Config(fontScale = 1.5f)
	public void startShowsTheConnectionScreen() {
		blue screen = launch();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Example 2020 Leveling System Settings", screen.getTitle().toString());
		assertEquals("Bluetooth State:", text(screen._label1));
		assertEquals("POWERED OFF", text(screen._lblstate));
		assertEquals("Disconnected", text(screen._lbldevicestatus));
		// 18 sp in the layout, divided by the font scale
		assertEquals(12, screen._label1.getTextSize(), 0.01);
		assertTrue(message().startsWith("No Leveling System associated"));
		assertTrue(screen._btnassoc.getObject().isEnabled());
		assertFalse(screen._btnscanconn.getObject().isEnabled());
	}
}
