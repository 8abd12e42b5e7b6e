/*
 * Robolectric tests of the connection screen, blue. Each test starts from StartApp.launch, which
 * resets the app as a new process, and optionally writes a pairing file first or switches
 * Bluetooth on. The tests then check labels, button states and colours, dialogs, the location
 * permission request and the number of active scans. Time passes only through idle, so the
 * milliseconds given mark when a timer must have fired or still be running.
 */
package mave2020.ls;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static mave2020.ls.StartApp.answer;
import static mave2020.ls.StartApp.bluetooth;
import static mave2020.ls.StartApp.dialog;
import static mave2020.ls.StartApp.idle;
import static mave2020.ls.StartApp.launch;
import static mave2020.ls.StartApp.message;
import static mave2020.ls.StartApp.pair;
import static mave2020.ls.StartApp.press;
import static mave2020.ls.StartApp.scans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The connection screen (blue) as the app starts, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {
	/**
	 * The warning shown when the adapter is off; offOrMissingAdapterOnlyWarns expects it in its
	 * first pass.
	 */
	static final String DISABLED = "Bluetooth Adapter Disabled. Please Enable.";
	/**
	 * The warning shown when Bluetooth LE is unsupported; offOrMissingAdapterOnlyWarns expects it
	 * in its second pass.
	 */
	static final String NO_BLE = "Bluetooth Low Energy functionality not supported";
	/**
	 * The pairing file that pair writes and that confirming a new association deletes.
	 */
	final File pairing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MMFile.txt");

	/**
	 * Reads the text from the label's underlying Android view.
	 */
	static String text(LabelWrapper label) {
		return label.getObject().getText().toString();
	}

	/**
	 * Without a pairing file and with Bluetooth off, the screen holds a wake lock and asks to
	 * associate. Associate is enabled in white; Connect is disabled in grey, 128 on each channel.
	 */
	@Test
	@Config(fontScale = 1.5f)
	public void startWithoutPairingShowsTheScreenAndAsksToAssociate() {
		blue screen = launch().get();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Example 2020 Leveling System Settings", screen.getTitle().toString());
		assertEquals("Bluetooth State:", text(screen._label1));
		assertEquals("POWERED OFF", text(screen._lblstate));
		assertEquals("Disconnected", text(screen._lbldevicestatus));
		// 18 sp in the layout, divided by the font scale
		assertEquals(12, screen._label1.getTextSize(), 0.01);
		assertEquals("Association", shadowOf(dialog()).getTitle().toString());
		assertTrue(message().startsWith("No Leveling System associated"));
		assertTrue(screen._btnassoc.getObject().isEnabled());
		assertEquals(Color.WHITE, screen._btnassoc.getObject().getCurrentTextColor());
		assertFalse(screen._btnscanconn.getObject().isEnabled());
		assertEquals(Color.rgb(128, 128, 128), screen._btnscanconn.getObject().getCurrentTextColor());
	}

	/**
	 * With a pairing file, starter loads the address and code and Connect is enabled. Launch alone
	 * only requests fine location; granting it starts exactly one scan, shows the progress bar,
	 * hides label3 and enables the scan timer.
	 */
	@Test
	public void startWithPairingScansOnceLocationIsGranted() throws Exception {
		pair("11:22:33:44:55:66", "<1234567890123400>");
		bluetooth(true);
		blue screen = launch().get();
		assertEquals("11:22:33:44:55:66", starter._memid);
		assertEquals("<1234567890123400>", starter._idc);
		assertTrue(starter._associated);
		assertTrue(screen._btnscanconn.getObject().isEnabled());
		assertEquals("android.permission.ACCESS_FINE_LOCATION",
				shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		answer(screen, true);
		assertTrue(screen._pbscan.getVisible());
		assertFalse(screen._label3.getVisible());
		assertEquals(1, scans());
		assertTrue(blue._timscan.getEnabled());
	}

	@Test
	public void aboutShowsTheCompanyAndTheVersion() {
		blue screen = launch().get();
		// Formatted in the default time zone in the same way as starter._compver, so the
		// expectation holds in any zone.
		String compver = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(1596240000000L)) + "_1_2";
		assertEquals(compver, starter._compver);
		screen._imageview1.getObject().performClick();
		assertEquals("About", shadowOf(dialog()).getTitle().toString());
		assertTrue(message().startsWith("Example Corp\n1 Example Street"));
		assertTrue(message().endsWith("\n\nAppIdCode: " + compver));
		assertEquals("OK", dialog().getButton(BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialog().getButton(BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.GONE, dialog().getButton(BUTTON_NEGATIVE).getVisibility());
		assertNotNull(((ImageView) dialog().findViewById(android.R.id.icon)).getDrawable());
	}

	/**
	 * The texts are overwritten by hand, and a pause followed by a resume must restore them once
	 * the queued events have run.
	 */
	@Test
	public void resumeSetsTheTextsAgain() {
		ActivityController<blue> controller = launch();
		blue screen = controller.get();
		screen._label1.setText("x");
		screen._lblstate.setText("x");
		controller.pause().resume();
		idle(10);
		assertEquals("Bluetooth State:", text(screen._label1));
		assertEquals("POWERED OFF", text(screen._lblstate));
	}

	@Test
	public void backAsksBeforeExiting() {
		blue screen = launch().get();
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, 24)));
		// The press is queued 100 ms ahead, so it runs whether the exit question appears inside
		// onKeyDown or after it returns. Neutral keeps the screen; positive later finishes it.
		BA.handler.postDelayed(() -> dialog().getButton(BUTTON_NEUTRAL).performClick(), 100);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertEquals("Do you really want to exit?", message());
		assertFalse(screen.isFinishing());
		BA.handler.postDelayed(() -> dialog().getButton(BUTTON_POSITIVE).performClick(), 100);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bluetoothStateChangesShow() {
		blue screen = launch().get();
		sendState(BluetoothAdapter.STATE_ON);
		assertEquals("POWERED ON", text(screen._lblstate));
		sendState(BluetoothAdapter.STATE_OFF);
		assertEquals("POWERED OFF", text(screen._lblstate));
		assertEquals("Please enable Bluetooth Adapter.", ShadowToast.getTextOfLatestToast());
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals("UNSUPPORTED", text(launch().get()._lblstate));
	}

	/**
	 * Broadcasts an adapter state change as the system does, then idles so the screen's receiver
	 * runs before the label is read.
	 */
	static void sendState(int state) {
		RuntimeEnvironment.getApplication()
				.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		idle(10);
	}

	/**
	 * With Bluetooth on, a short click only explains that association needs a long press.
	 */
	@Test
	public void associateClickOnlyExplains() {
		bluetooth(true);
		blue screen = launch().get();
		screen._btnassoc.getObject().performClick();
		assertEquals("Warning", shadowOf(dialog()).getTitle().toString());
		assertEquals("Press for a longer period to associate device.", message());
	}

	@Test
	public void offOrMissingAdapterOnlyWarns() {
		blue screen = launch().get();
		// The first pass runs with the adapter off. The second runs on a relaunch with LE
		// unsupported. In both, each of the three actions only warns and no location permission is
		// requested.
		for (String expected : new String[] { DISABLED, NO_BLE }) {
			screen._btnassoc.getObject().performClick();
			assertTrue(message().startsWith(expected));
			screen._btnassoc.getObject().performLongClick();
			assertTrue(message().startsWith(expected));
			screen._btnscanconn.getObject().performClick();
			assertTrue(message().startsWith(expected));
			assertNull(shadowOf(screen).getLastRequestedPermission());
			ShadowBluetoothAdapter.setIsBluetoothSupported(false);
			screen = launch().get();
		}
	}

	/**
	 * The pairing file is written after launch, so confirming and granting location must delete
	 * it. The confirmation also replaces the stored code, clears the association flag, disables
	 * Associate and starts one scan.
	 */
	@Test
	public void associateLongClickStartsANewAssociation() throws Exception {
		bluetooth(true);
		blue screen = launch().get();
		pair("11:22:33:44:55:66", "<1234567890123400>");
		screen._btnassoc.getObject().performLongClick();
		assertEquals("Association", shadowOf(dialog()).getTitle().toString());
		press(BUTTON_POSITIVE);
		answer(screen, true);
		assertFalse(pairing.exists());
		// The new code has the same form as the stored one: fourteen digits followed by 00, inside
		// angle brackets.
		assertTrue(starter._idc.matches("<\\d{14}00>"));
		assertEquals("Association in progress...", text(screen._label3));
		assertEquals(1, scans());
		assertFalse(starter._associated);
		assertFalse(screen._btnassoc.getObject().isEnabled());
		// The association scan ends after 5 s without a panel and reports that none was found.
		idle(5000);
		assertEquals("No Leveling System found. Try connecting again.", message());
		// the 5 s association timeout does not carry over to a later Connect
		screen._btnscanconn.getObject().performClick();
		idle(14000);
		assertTrue(blue._timscan.getEnabled());
	}

	@Test
	public void connectScans() {
		bluetooth(true);
		blue screen = launch().get();
		screen._btnscanconn.getObject().performClick();
		answer(screen, true);
		assertFalse(screen._btnassoc.getObject().isEnabled());
		assertFalse(screen._btnscanconn.getObject().isEnabled());
		assertTrue(screen._pbscan.getVisible());
		assertEquals(1, scans());
		// The timer is still enabled at 14 s; scanTimesOut in LinkTest shows the Connect scan
		// ending by 15 s.
		idle(14000);
		assertTrue(blue._timscan.getEnabled());
	}

	/**
	 * A denied answer after launch, a cancelled association, and denied answers for both
	 * association and Connect leave the pairing file, code and flag unchanged. launch already
	 * consumed the starter start, so a null next service means none was started since, and no scan
	 * is running.
	 */
	@Test
	public void cancelOrDeniedLocationChangesNothing() throws Exception {
		pair("11:22:33:44:55:66", "<1234567890123400>");
		bluetooth(true);
		blue screen = launch().get();
		answer(screen, false);
		assertFalse(screen._pbscan.getVisible());
		screen._btnassoc.getObject().performLongClick();
		press(BUTTON_NEGATIVE);
		screen._btnassoc.getObject().performLongClick();
		press(BUTTON_POSITIVE);
		answer(screen, false);
		screen._btnscanconn.getObject().performClick();
		answer(screen, false);
		assertTrue(pairing.exists());
		assertEquals("<1234567890123400>", starter._idc);
		assertTrue(starter._associated);
		assertNull(shadowOf(screen).getNextStartedService());
		assertEquals(0, scans());
	}
}
