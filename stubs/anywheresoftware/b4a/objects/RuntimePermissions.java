/* Stand-in for the runtime's permissions library: Android's runtime permissions. */
package anywheresoftware.b4a.objects;

import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

/**
 * Lacks the runtime's PERMISSION_ constants, so callers pass full permission names.
 */
public class RuntimePermissions {
	public boolean Check(String permission) {
		return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * A granted permission raises activity_permissionresult(permission, true) on ba on the next message;
	 * else the activity asks Android, whose answer reaches its onRequestPermissionsResult.
	 */
	public void CheckAndRequest(BA ba, String permission) {
		if (Check(permission))
			ba.raiseEventFromUI(null, "activity_permissionresult", permission, true);
		else
			ba.findActivity().requestPermissions(new String[] { permission }, 1);
	}
}
