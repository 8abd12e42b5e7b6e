/* Stand-in for the runtime's phone library: only its wake state, a wake lock. */
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.PowerManager;

import anywheresoftware.b4a.BA;

public class Phone {
	/**
	 * Unlike the runtime's wake state, this one has no ReleaseKeepAlive or PartialLock.
	 */
	public static class PhoneWakeState {
		private static PowerManager.WakeLock wakeLock;

		/** Keeps the phone awake, with the screen bright or dim, until the process ends. */
		@SuppressWarnings("deprecation")
		public void KeepAlive(BA ba, boolean brightScreen) {
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			PowerManager power = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = power.newWakeLock(
					brightScreen ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK,
					"B4A:KeepAlive");
			wakeLock.acquire();
		}
	}
}
