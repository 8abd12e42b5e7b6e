/*
 * An Android activity tied to the B4A runtime. onCreate makes one shared process BA per process
 * and a new activity BA per instance, then raises activity_create. onResume and onPause switch the
 * paused flag that gates calls into this module. mostCurrent points the static handlers at the
 * live instance. _backtoblue leaves for blue, and _dataav receives what starter forwards while
 * this screen is the target.
 */
package mave2020.ls;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import java.lang.ref.WeakReference;

/**
 * The control screen that blue opens once the panel accepts the phone. While it runs, starter
 * routes the panel's data and a disconnect here.
 */
public class menu extends Activity {
	/**
	 * The instance the static handlers act on. It is set on create and resume, and cleared only
	 * when that same instance pauses.
	 */
	public static menu mostCurrent;
	/**
	 * True only for the first create in a process. It is passed to activity_create and then
	 * cleared.
	 */
	static boolean isFirst = true;
	public static BA processBA;
	BA activityBA;
	BALayout layout;
	ActivityWrapper _activity;
/**
 * Reset to false by _process_globals; the link tests also expect a panel disconnect to clear it.
 */
public static boolean _fadvanced = false;
public anywheresoftware.b4a.keywords.Common __c = null;
public main _main = null;
public starter _starter = null;
public blue _blue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// Made once per process and reused when the screen is recreated. loadHtSubs registers this
		// class so raiseEvent can reach its handlers.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "mave2020.ls", "mave2020.ls.menu");
			processBA.loadHtSubs(this.getClass());
		}
		// Paused until resumed: CallSub reaches this module only while the screen runs.
		processBA.setActivityPaused(true);
		layout = new BALayout(this);
		setContentView(layout);
		activityBA = new BA(this, layout, processBA, "mave2020.ls", "mave2020.ls.menu");
		// Held weakly, so the shared process BA does not keep a finished screen alive.
		processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
		_activity = new ActivityWrapper(activityBA, "activity");
		// The process globals must exist before activity_create is raised, because that handler
		// writes to starter.
		main.initializeProcessGlobals();
		BA.LogInfo("** Activity (menu) Create, isFirst = " + isFirst + " **");
		processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mostCurrent = this;
		processBA.setActivityPaused(false);
		BA.LogInfo("** Activity (menu) Resume **");
		processBA.raiseEvent(_activity, "activity_resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// A late pause from an instance that a newer one has replaced is ignored. Without this
		// check it would mark the new screen paused and clear mostCurrent.
		if (this != mostCurrent)
			return;
		BA.LogInfo("** Activity (menu) Pause, UserClosed = " + isFinishing() + " **");
		// isFinishing tells the handler whether the screen is closing for good or only being
		// paused.
		processBA.raiseEvent2(_activity, true, "activity_pause", false, isFinishing());
		processBA.setActivityPaused(true);
		mostCurrent = null;
	}

	public static Class<?> getObject() {
		return menu.class;
	}
public static String  _activity_create(boolean _firsttime) throws Exception{
// starter routes the panel's data and a disconnect by _act
mostCurrent._starter._act = "MENU";
return "";
}
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
public static String  _activity_resume() throws Exception{
return "";
}
public static String  _backtoblue() throws Exception{
// Blue is started first and this screen is finished after it, so blue becomes the visible screen.
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._blue.getObject());
mostCurrent._activity.Finish();
return "";
}
public static String  _dataav(String _serviceid,Map _data) throws Exception{
// No command of this screen is known: what arrives is logged as text.
BA.IterableList _keys = _data.Keys();
// Every map value is cast to a byte array and decoded as UTF-8. The protocol test finds an
// indication carrying MON logged as "DataAv: MON\r\n".
for (int _i = 0; _i < _keys.getSize(); _i++) {
byte[] _value = (byte[]) _data.Get(_keys.Get(_i));
anywheresoftware.b4a.keywords.Common.LogImpl("0menu","DataAv: "+anywheresoftware.b4a.keywords.Common.BytesToString(_value,0,_value.length,"UTF8"),0);
}
return "";
}
public static String  _process_globals() throws Exception{
_fadvanced = false;
return "";
}
}
