/*
 * Tests the line-based command exchange between panel and phone. The panel's commands arrive
 * through Panel.send, and the phone's replies are read from Panel.received. The field gives each
 * test a fresh Panel, so the adapter is on and the scan result exists before any launch. Most
 * tests start from pairedAndAsked, where the phone has already sent BLE, and then follow the
 * pairing, association, refusal and control-screen paths.
 */
package mave2020.ls;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static mave2020.ls.ConnectionScreenTest.text;
import static mave2020.ls.StartApp.idle;
import static mave2020.ls.StartApp.launch;
import static mave2020.ls.StartApp.message;
import static mave2020.ls.StartApp.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The panel's commands as blue answers them, and the control screen (menu). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	final Panel panel = new Panel();
	final File pairing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MMFile.txt");

	/** Connected and paired, the phone has sent BLE. */
	ActivityController<blue> pairedAndAsked() throws Exception {
		ActivityController<blue> screen = panel.connectPaired();
		idle(2000);
		assertEquals("BLE\n", panel.last());
		return screen;
	}

	@Test
	public void commandsAreFramedByLineFeeds() throws Exception {
		// None of the first three indications draws PAIR. Only BLEOK split over two indications
		// and ended by CR LF does, so a command is assembled across indications.
		pairedAndAsked();
		panel.send("HELLO\r\n");
		panel.send("\nBLEOK\r\n");
		panel.send("BLEOK\n");
		assertEquals("BLE\n", panel.last());
		panel.send("BLE");
		panel.send("OK\r\n");
		assertEquals("PAIR\n", panel.last());
	}

	@Test
	public void pairingOpensTheControlScreen() throws Exception {
		// BLEOK draws PAIR, the stored code follows within 200 ms, CODEOK draws FDIS, and FDISOK
		// starts menu and finishes blue.
		blue screen = pairedAndAsked().get();
		panel.send("BLEOK\r\n");
		assertEquals("PAIR\n", panel.last());
		idle(200);
		assertEquals(Panel.CODE, panel.last());
		panel.send("CODEOK\r\n");
		assertEquals("FDIS\n", panel.last());
		panel.send("FDISOK\r\n");
		assertEquals(menu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pairingRefusalsRetryThenGiveUp() throws Exception {
		blue screen = pairedAndAsked().get();
		// a code accepted on an earlier link does not count on the next one
		panel.send("CODEOK\r\n");
		// QUIT drops the link. Connect and a new accept bring it back, and BLE is sent again
		// within 5 s.
		panel.send("QUIT\r\n");
		screen._btnscanconn.getObject().performClick();
		idle(10);
		panel.accept();
		idle(5000);
		assertEquals("BLE\n", panel.last());
		// Without a CODEOK on this link, FDISOK opens nothing and draws no reply for 4 s.
		panel.send("FDISOK\r\n");
		int sent = panel.received.size();
		idle(4000);
		assertEquals(sent, panel.received.size());
		assertFalse(screen.isFinishing());
		// Four CODENOK in a row each restart the exchange with BLE. The fifth drops the link and
		// shows the give-up message.
		for (int i = 0; i < 4; i++) {
			panel.received.clear();
			panel.send("CODENOK\r\n");
			assertEquals("BLE\n", panel.last());
		}
		panel.send("CODENOK\r\n");
		assertFalse(starter._connected);
		assertEquals("Communication not established. Try again or switch off the panel.", message());
	}

	@Test
	public void associationCompletesAndIsRemembered() throws Exception {
		// After yes, ASS from the panel draws the generated code, and ASSOK ends the link and
		// stores the pairing. A new launch reads it back unchanged.
		panel.connectNew();
		press(BUTTON_POSITIVE);
		panel.send("ASS\r\n");
		assertEquals(starter._idc, panel.last());
		String code = starter._idc;
		panel.send("ASSOK\r\n");
		idle(200);
		assertFalse(starter._connected);
		assertTrue(starter._associated);
		assertEquals("Association Procedure Completed.", message());
		launch();
		assertEquals(Panel.ID, starter._memid);
		assertEquals(code, starter._idc);
		assertTrue(starter._associated);
	}

	@Test
	public void associationRefusals() throws Exception {
		// ASSNOK draws QUIT and leaves no pairing file; on a second association, ASSNA draws FDIS
		// and drops the link.
		panel.connectNew();
		press(BUTTON_POSITIVE);
		panel.send("ASSNOK\r\n");
		idle(200);
		assertEquals("QUIT\n", panel.last());
		assertEquals("Association Procedure NOT Completed.", message());
		assertFalse(starter._associated);
		assertFalse(pairing.exists());
		panel.connectNew();
		press(BUTTON_POSITIVE);
		panel.send("ASSNA\r\n");
		assertEquals("FDIS\n", panel.last());
		assertEquals("Association not possible. Check the panel.", message());
		assertFalse(starter._connected);
	}

	@Test
	public void monAndQuitDropTheLink() throws Exception {
		// QUIT ends the link with no further writes for 4 s; on a fresh pairing, MON shows the
		// motor warning and also drops it.
		pairedAndAsked();
		panel.send("QUIT\r\n");
		int sent = panel.received.size();
		idle(4000);
		assertEquals(sent, panel.received.size());
		assertFalse(starter._connected);
		pairedAndAsked();
		panel.send("MON\r\n");
		assertEquals("System can't operate safely: wait motor stops.", message());
		assertFalse(starter._connected);
	}

	@Test
	public void controlScreenGetsTheDataAndReturnsOnDisconnect() throws Exception {
		ActivityController<blue> screen = pairedAndAsked();
		panel.send("BLEOK\r\n");
		panel.send("CODEOK\r\n");
		panel.send("FDISOK\r\n");
		Intent open = shadowOf(screen.get()).getNextStartedActivity();
		// blue is paused and stopped as Android does when another screen opens over it, before
		// menu is built from the intent blue sent.
		screen.pause().stop();
		menu control = Robolectric.buildActivity(menu.class, open).setup().get();
		// With menu running, MON is only logged by its _dataav and the link stays up. A disconnect
		// then finishes menu and starts blue again.
		panel.send("MON\r\n");
		assertTrue(starter._connected);
		assertTrue(ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.equals("DataAv: MON\r\n")));
		shadowOf(panel.gatt()).notifyDisconnection(Panel.ID);
		idle(10);
		assertTrue(control.isFinishing());
		blue back = Robolectric.buildActivity(blue.class, shadowOf(control).getNextStartedActivity()).setup().get();
		idle(100);
		assertEquals("Disconnected", text(back._lbldevicestatus));
	}
}
