/*
 * Tests the Bluetooth LE link that starter runs: scanning, connecting, enabling the indication,
 * repeated and single writes, reads, and disconnects. Each test combines launch, the location
 * answer and a Panel whose accept completes the connection. Waits are driven by idle on the main
 * looper, so the milliseconds mark where starter's timers must or must not have acted. The
 * broadcast receiver that starts starter and the uncaught-error path are covered at the end.
 */
package mave2020.ls;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static mave2020.ls.ConnectionScreenTest.text;
import static mave2020.ls.StartApp.answer;
import static mave2020.ls.StartApp.idle;
import static mave2020.ls.StartApp.launch;
import static mave2020.ls.StartApp.message;
import static mave2020.ls.StartApp.pair;
import static mave2020.ls.StartApp.press;
import static mave2020.ls.StartApp.scans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth LE link that starter drives, with the panel played by Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	/**
	 * Without location, _scan shows a dialog and starts nothing. Once location is granted, the
	 * scan runs with an empty filter list, so every advertising device is reported.
	 */
	@Test
	public void scanNeedsLocationAndUsesNoFilter() throws Exception {
		launch();
		starter._scan();
		idle(10);
		assertEquals("No allowed location permission.", message());
		assertEquals(0, scans());
		answer(blue.mostCurrent, true);
		starter._scan();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().get(0)
				.scanFilters().isEmpty());
	}

	/**
	 * Without a pairing, Connect reaches the panel with the expected name and records its address,
	 * while the differently named device is never connected. The scan has ended by the time
	 * acceptance completes.
	 */
	@Test
	public void deviceFoundConnectsOnlyTheRememberedPanel() throws Exception {
		Panel other = new Panel("Other", "12:34:56:78:9A:BC", Panel.SERVICE, PROPERTY_INDICATE);
		Panel panel = new Panel(Panel.NAME, "11:22:33:44:55:66", Panel.SERVICE, PROPERTY_INDICATE);
		panel.connectNew();
		assertEquals("11:22:33:44:55:66", starter._memid);
		assertNull(other.gatt());
		assertEquals(0, scans());
		// associated: the name alone is not enough
		pair(Panel.ID, Panel.CODE);
		launch();
		answer(blue.mostCurrent, true);
		// The remembered panel gets one connection attempt. The scan and its timer still run
		// because this panel has not accepted the link.
		assertEquals(1, shadowOf(panel.device).getBluetoothGatts().size());
		assertEquals(1, scans());
		assertTrue(blue._timscan.getEnabled());
	}

	/**
	 * After accept, starter marks the link and lists the discovered service at once. The screen's
	 * status changes only within the following 2 s.
	 */
	@Test
	public void connectedPanelGetsItsIndicationAsked() throws Exception {
		Panel panel = new Panel();
		pair(Panel.ID, Panel.CODE);
		blue screen = launch().get();
		answer(screen, true);
		panel.accept();
		assertTrue(starter._connected);
		assertEquals(Collections.singletonList(Panel.SERVICE.toString()), starter._connectedservices.getObject());
		assertEquals("Disconnected", text(screen._lbldevicestatus));
		idle(2000);
		assertEquals("Connected: Example Leveling System", text(screen._lbldevicestatus));
	}

	/**
	 * With indications refused, the link is still up 5.5 s after accept and is gone within the
	 * next second.
	 */
	@Test
	public void indicationFailuresDropTheLink() throws Exception {
		Panel refusing = new Panel();
		blue screen = launch().get();
		screen._btnscanconn.getObject().performClick();
		answer(screen, true);
		refusing.accept();
		shadowOf(refusing.gatt()).disallowCharacteristicNotification(refusing.characteristic);
		idle(5500);
		assertTrue(starter._connected);
		idle(1000);
		assertFalse(starter._connected);
		assertEquals("Disconnected", text(screen._lbldevicestatus));
	}

	/**
	 * A panel offering an unexpected service UUID cannot have its indication enabled. starter
	 * drops the link, sets _fexcpbscan and shows a toast.
	 */
	@Test
	public void indicationErrorDropsTheLink() throws Exception {
		Panel wrongService = new Panel(Panel.NAME, Panel.ID, UUID.randomUUID(), PROPERTY_INDICATE);
		wrongService.connectNew();
		assertFalse(starter._connected);
		assertTrue(starter._fexcpbscan);
		assertEquals("Try to connect again", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Without a pairing, the connected phone asks to associate: yes sends ASS and no drops the
	 * link. If a disconnect happens while the question is open, answering it shows Device
	 * Disconnected.
	 */
	@Test
	public void connectionAsksToAssociateOrStartsPairing() throws Exception {
		Panel panel = new Panel();
		panel.connectNew();
		assertEquals("Associating with Example Leveling System. Continue with association?", message());
		press(BUTTON_POSITIVE);
		assertEquals("ASS\n", panel.last());
		panel.connectNew();
		press(BUTTON_NEGATIVE);
		assertFalse(starter._connected);
		panel.connectNew();
		shadowOf(panel.gatt()).notifyDisconnection(Panel.ID);
		press(BUTTON_POSITIVE);
		assertEquals("Device Disconnected", message());
		Panel paired = new Panel();
		paired.connectPaired();
		// connectPaired already waited 2 s after accept, so BLE goes out about 4 s after the panel
		// accepted and not before 3.9 s.
		idle(1900);
		assertTrue(paired.received.isEmpty());
		idle(100);
		assertEquals("BLE\n", paired.last());
	}

	/**
	 * _writetxrepetition sends once at once and repeats until five copies have gone within 8 s.
	 * About 2 s later the link is dropped, and a _writebox after that sends nothing.
	 */
	@Test
	public void writesRepeatFiveTimesThenDisconnect() throws Exception {
		Panel panel = new Panel();
		panel.connectNew();
		starter._writetxrepetition("X\n");
		assertEquals(1, panel.received.size());
		idle(8000);
		assertEquals(Collections.nCopies(5, "X\n"), panel.received);
		assertTrue(starter._connected);
		idle(2000);
		assertFalse(starter._connected);
		starter._writebox("Y\n");
		assertEquals(5, panel.received.size());
	}

	/**
	 * Stopping after two copies ends the repetition but keeps the link, and _writebox adds exactly
	 * one write. A write callback with a nonzero status then clears _flagwritecomplete.
	 */
	@Test
	public void stopKeepsTheLinkAndWriteBoxSendsOnce() throws Exception {
		Panel panel = new Panel();
		panel.connectNew();
		starter._writetxrepetition("X\n");
		idle(2000);
		starter._stoptxrepetition();
		starter._writebox("Y\n");
		idle(10000);
		assertEquals(Arrays.asList("X\n", "X\n", "Y\n"), panel.received);
		assertTrue(starter._connected);
		assertTrue(starter._flagwritecomplete);
		panel.phone.onCharacteristicWrite(panel.gatt(), panel.characteristic, 133);
		idle(10);
		assertFalse(starter._flagwritecomplete);
	}

	@Test
	public void writeErrorIsShown() throws Exception {
		// The characteristic lacks the write property, so _writebox fails and starter shows the
		// error toast.
		new Panel(Panel.NAME, Panel.ID, Panel.SERVICE, PROPERTY_INDICATE).connectNew();
		starter._writebox("X\n");
		assertEquals("Error Writing Data to Example Leveling System.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A read answered with MON goes through the same command handling as an indication and shows
	 * the motor warning.
	 */
	@Test
	public void readDataArrivesAsDataAvailable() throws Exception {
		Panel panel = new Panel();
		panel.connectNew();
		starter._readdata();
		panel.characteristic.setValue("MON\r\n");
		shadowOf(panel.gatt()).readIncomingCharacteristic(panel.characteristic);
		idle(10);
		assertEquals("System can't operate safely: wait motor stops.", message());
	}

	/**
	 * A panel disconnect clears menu._fadvanced, stops the scan timer, resets the status text and
	 * re-enables both buttons.
	 */
	@Test
	public void panelDisconnectRefreshesTheScreen() throws Exception {
		Panel panel = new Panel();
		blue screen = panel.connectPaired().get();
		menu._fadvanced = true;
		shadowOf(panel.gatt()).notifyDisconnection(Panel.ID);
		idle(10);
		assertFalse(starter._connected);
		assertFalse(menu._fadvanced);
		assertFalse(blue._timscan.getEnabled());
		assertEquals("Disconnected", text(screen._lbldevicestatus));
		assertTrue(screen._btnassoc.getObject().isEnabled());
		assertTrue(screen._btnscanconn.getObject().isEnabled());
	}

	/**
	 * No Panel is built, so the scan finds nothing. By 15 s the scan has stopped, the progress bar
	 * is hidden and label3 is shown again.
	 */
	@Test
	public void scanTimesOut() throws Exception {
		StartApp.bluetooth(true);
		blue screen = launch().get();
		screen._btnscanconn.getObject().performClick();
		answer(screen, true);
		idle(15000);
		assertEquals(0, scans());
		assertFalse(screen._pbscan.getVisible());
		assertTrue(screen._label3.getVisible());
		assertEquals("No Leveling System found. Try connecting again.", message());
	}

	@Test
	public void receiverStartsTheStarterWithTheIntent() throws Exception {
		// starter_BR must start starter and pass the received intent inside the
		// b4a_internal_intent extra.
		new starter.starter_BR().onReceive(RuntimeEnvironment.getApplication(), new Intent("wake"));
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(starter.class.getName(), start.getComponent().getClassName());
		assertEquals("wake", ((Intent) start.getParcelableExtra("b4a_internal_intent")).getAction());
	}

	@Test
	public void uncaughtErrorsReachApplicationErrorThenTheDefault() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] seen = { null };
		// A recording handler is installed before launch. Whatever handler launch leaves in place
		// must pass the error on to it, and the original handler is restored so later tests are
		// unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> seen[0] = error);
		try {
			launch();
			RuntimeException error = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
			assertEquals(error, seen[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
