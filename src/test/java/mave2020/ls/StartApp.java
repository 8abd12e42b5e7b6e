/*
 * Shared helpers that reset the app's static state to imitate a new process, advance the main
 * looper's clock, write the pairing file, switch the adapter, answer the location request and read
 * the latest dialog. launch must run first, since the other helpers act on the screen and dialogs
 * it creates. The start test only prints what the connection screen shows.
 */
package mave2020.ls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import anywheresoftware.b4a.BA;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as Android does from the launcher and prints what the connection screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/** Launches blue in a new process, creates the starter service it asks for and lets the first layout run. */
	static ActivityController<blue> launch() {
		// Every static field that would survive between tests in the same JVM is reset, so each
		// launch sees isFirst set and runs the process globals again.
		blue.processBA = null;
		blue.mostCurrent = null;
		blue.isFirst = true;
		blue.afterFirstLayout = false;
		starter.processBA = null;
		starter.mostCurrent = null;
		menu.processBA = null;
		menu.isFirst = true;
		main.processGlobalsRun = false;
		// the old process's timers and posted events end with it
		BA.handler.removeCallbacksAndMessages(null);
		BA.handler = new android.os.Handler(Looper.getMainLooper());
		ActivityController<blue> screen = Robolectric.buildActivity(blue.class).setup();
		// blue requests the starter service during setup. That recorded start is used to create
		// the service and deliver its first start command.
		Robolectric.buildService(starter.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Gives the first layout and the service start events 500 ms of looper time.
		idle(500);
		return screen;
	}

	static void idle(long milliseconds) {
		// Advances the paused looper's clock and runs everything that falls due, so delayed posts
		// and timers fire in order within the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	/** The pairing file an earlier association left. */
	static void pair(String id, String code) throws IOException {
		try (FileWriter w = new FileWriter(RuntimeEnvironment.getApplication().getFilesDir() + "/MMFile.txt")) {
			// Writes codeMAC and codeIDC lines into MMFile.txt; the code is stored exactly as
			// given.
			w.write("codeMAC=" + id + "\ncodeIDC=" + code + "\n");
		}
	}

	static void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	static int scans() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().size();
	}

	/** The user's answer to the fine location request, as Android hands it to the screen. */
	static void answer(blue screen, boolean grant) {
		if (grant)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		screen.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		idle(10);
	}

	/** Presses a button that the open dialog shows. */
	static void press(int button) {
		// Fails if the button is hidden, so a test cannot press a button the dialog does not
		// offer.
		assertEquals(View.VISIBLE, dialog().getButton(button).getVisibility());
		dialog().getButton(button).performClick();
		idle(10);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		// String.valueOf turns a missing message into the text null instead of throwing.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	@Test
	public void start() {
		blue screen = launch().get();
		System.out.println("Title: " + screen.getTitle());
		// Prints each view's resource name and text, and adds the enabled state only for clickable
		// views.
		for (View v : new View[] { screen._label1.getObject(), screen._lblstate.getObject(),
				screen._label2.getObject(), screen._lbldevicestatus.getObject(), screen._btnassoc.getObject(),
				screen._btnscanconn.getObject(), screen._label3.getObject() })
			System.out.println(screen.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText()
					+ (v.isClickable() ? (v.isEnabled() ? " (enabled)" : " (disabled)") : ""));
		if (dialog() != null && dialog().isShowing())
			System.out.println("Dialog: " + shadowOf(dialog()).getTitle() + ": " + message());
	}
}
