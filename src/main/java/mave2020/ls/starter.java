/*
 * Runs as an Android service that holds process-wide state for a Bluetooth Low Energy link and
 * relays BleManager2 events to the blue and menu modules. onCreate builds the shared processBA
 * once per process, runs the main module's process-global initializer by reflection, registers the
 * event subs and raises service_create, which sets up the manager, both timers and the string
 * table. A found device that matches the remembered name (and id, once associated) stops the scan
 * and is connected. The connected handler waits one second, then the timInd poll retries enabling
 * indications up to five times. Outgoing text goes through writedata, either once or repeated by
 * the timTx timer, and other modules read the static fields and reach blue and menu through
 * mostCurrent.
 */
package mave2020.ls;

import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

/**
 * Android service whose static fields and handlers make up the shared Bluetooth state; the
 * instance itself only drives creation, start and the event context.
 */
public class starter extends  android.app.Service{
	/**
	 * Receiver that starts this service through the starter helper, passing along whatever
	 * broadcast woke it.
	 */
	public static class starter_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (starter) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, starter.class);
			// Without a received intent, no b4a_internal_intent extra is added and the service is
			// started with a bare intent.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, true, BA.class);
		}

	}
    /**
     * Latest created instance; the static handlers reach the _blue and _menu module references
     * through it.
     */
    static starter mostCurrent;
	/**
	 * Process-wide event context, created once and reused if the service is created again within
	 * the same process.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return starter.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // This guard keeps a re-created service from rebuilding processBA, rerunning the global
        // initializer or reloading the subs, which would reset all shared state.
        if (processBA == null) {
		processBA = new BA(this, null, null, "mave2020.ls", "mave2020.ls.starter");
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "SHELL", false);
		}
        try {
// Calls the main module's static initializeProcessGlobals by reflection; any failure is rethrown
// unchecked, so service creation fails instead of continuing with uninitialized globals.
Class.forName(BA.applicationContext.getPackageName()+".main").getMethod("initializeProcessGlobals").invoke(null, null);
        } catch (Exception e) {
			throw new RuntimeException(e);
		}
        // Fills processBA.htSubs, the name-to-method table handleStart searches for service_start.
        processBA.loadHtSubs(this.getClass());
        ServiceHelper.init();
        }
        // Each created instance gets a fresh ServiceHelper and becomes processBA's service, even
        // when processBA was reused.
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "mave2020.ls.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        // Runs any start requests the helper queued while waiting for layouts.
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The older start callback delegates with zero flags and start id.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// The helper decides from its own state whether to run the start Runnable. When it returns
    	// false, the start is queued as a wait-for-layout runnable that raises service_create
    	// again before handling the intent.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
;    	else {
    		ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
    			public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    // Removes the queued entry once its start work is done.
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
    	}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Not sticky: if the process is killed, Android does not restart the service unless new
		// start requests are pending.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
      super.onTaskRemoved(rootIntent);
      // Only the service_taskremoved event is raised; the service keeps running.
      processBA.raiseEvent(null, "service_taskremoved");
        
    }
    /**
     * Raises service_start only if such a sub was registered. If that sub takes a parameter, the
     * intent is first wrapped by handleStartIntent; if it takes none, it is raised without
     * arguments.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (starter) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Only logs; no service_destroy event is raised, so that sub never runs from here.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }

	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * BLE manager whose events arrive in the _manager_* handlers, matching the "manager" prefix passed
 * to Initialize.
 */
public static anywheresoftware.b4a.objects.BleManager2 _manager = null;
public static String _currentstatetext = "";
/**
 * Raw adapter state from the last state change, stored even when it matches none of the three
 * known constants.
 */
public static int _currentstate = 0;
public static boolean _bton = false;
/**
 * Gates every write in _writedata; set on connect and cleared on disconnect, on the fifth failed
 * indication attempt, or when enabling indications throws.
 */
public static boolean _connected = false;
/**
 * Chooses the matching rule in _manager_devicefound: with it set, both name and id must match.
 */
public static boolean _associated = false;
public static boolean _found = false;
public static String _connectedname = "";
/**
 * Service ids reported by the last connection; _readdata requests a read for each of them.
 */
public static anywheresoftware.b4a.objects.collections.List _connectedservices = null;
/**
 * Routes incoming data and disconnects: "BLUE", compared ignoring case, goes to the blue module,
 * and any other value, including empty, goes to menu.
 */
public static String _act = "";
public static String _idc = "";
public static String _memname = "";
public static String _memid = "";
public static anywheresoftware.b4a.objects.collections.Map _mymap = null;
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _ph = null;
public static uk.co.martinpearman.b4a.androidresources.AndroidResources _androidresourcesall = null;
public static anywheresoftware.b4a.objects.collections.Map _resourcestrings = null;
public static int _alarm_cnt = 0;
/**
 * Result of the most recent characteristic write, true only for GATT_SUCCESS.
 */
public static boolean _flagwritecomplete = false;
public static anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
public static anywheresoftware.b4a.objects.Timer _timtx = null;
/**
 * Number of sends made in the current repetition, reset to 0 when a repetition starts or stops.
 */
public static int _indicetx = 0;
public static anywheresoftware.b4a.agraham.byteconverter.ByteConverter _con = null;
/**
 * Text resent by each timTx tick; replacing it mid-repetition changes what later ticks send.
 */
public static String _msgtx = "";
public static boolean _falarm = false;
public static anywheresoftware.b4a.objects.Accessibility.Accessibility2 _access = null;
public static anywheresoftware.b4a.objects.CSBuilder _cs = null;
public static float _ratio = 0f;
public static float _htext = 0f;
public static String _compver = "";
public static anywheresoftware.b4a.objects.Timer _timind = null;
/**
 * Failed indication attempts so far in the current timInd poll.
 */
public static int _cntind = 0;
public static boolean _flagind = false;
public static boolean _fexit = false;
/**
 * Set when enabling indications throws; never cleared by the code here.
 */
public static boolean _fexcpbscan = false;
public mave2020.ls.main _main = null;
public mave2020.ls.blue _blue = null;
public mave2020.ls.menu _menu = null;
/**
 * Returns true for every error without inspecting it.
 */
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _error,String _stacktrace) throws Exception{
 
  
  return true;
}
public static String  _disconnect() throws Exception{
 
_manager.Disconnect();
return "";
}
/**
 * Each connected event builds a fresh resumable with no parent and starts it at state 0, so the
 * one-second wait does not block the caller.
 */
public static void  _manager_connected(anywheresoftware.b4a.objects.collections.List _services) throws Exception{
ResumableSub_Manager_Connected rsub = new ResumableSub_Manager_Connected(null,_services);
rsub.resume(processBA, null);
}
public static class ResumableSub_Manager_Connected extends BA.ResumableSub {
public ResumableSub_Manager_Connected(mave2020.ls.starter parent,anywheresoftware.b4a.objects.collections.List _services) {
this.parent = parent;
this._services = _services;
}
mave2020.ls.starter parent;
anywheresoftware.b4a.objects.collections.List _services;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // State machine: state 0 runs up to the Sleep and returns, Sleep later calls resume again with
    // state 2, and state -1 ends the sub.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.LogImpl("01245186","Connected",0);
// The link is marked connected before indications are enabled, so writes are already let through
// during the one-second wait.
_connected = anywheresoftware.b4a.keywords.Common.True;
_connectedservices = _services;
// Sleep schedules this same object to resume after 1000 ms; the return that follows yields control
// back to the caller.
anywheresoftware.b4a.keywords.Common.Sleep(processBA,this,1000);
this.state = 2;
return;
case 2:
// resumed after the one second sleep: start polling the indication
this.state = -1;
anywheresoftware.b4a.keywords.Common.LogImpl("01245195","Send Indication",0);
_cntind = 0;
_flagind = anywheresoftware.b4a.keywords.Common.False;
// timInd was created with a 1000 ms interval, so the first indication attempt comes about one
// second after this, two seconds after the connection.
_timind.setEnabled(anywheresoftware.b4a.keywords.Common.True);
break;

            }
        }
    }
}
/**
 * Forwards the device id and data map to blue's DataAvailable when _act is "BLUE", otherwise to
 * menu's DataAv.
 */
public static String  _manager_dataavailable(String _deviceid,anywheresoftware.b4a.objects.collections.Map _data) throws Exception{
 
if (_act.equalsIgnoreCase("BLUE")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._blue.getObject(),"DataAvailable",_deviceid,_data);
 }else {
anywheresoftware.b4a.keywords.Common.CallSubNew3(processBA,mostCurrent._menu.getObject(),"DataAv",_deviceid,_data);
 };
return "";
}
/**
 * Matching is exact and case-sensitive. Associated: a device named "A" with id X connects only if
 * _memname is "A" and _memid is X. Not associated: the name alone is enough, and the found id is
 * stored in _memid. Non-matching devices are ignored and the scan keeps going. On a match, blue's
 * scan timer and the scan are stopped before connecting.
 */
public static String  _manager_devicefound(String _name,String _id,anywheresoftware.b4a.objects.collections.Map _advertisingdata,double _rssi) throws Exception{
 
if (_associated) { 
if (_name.compareTo(_memname)==0 && _id.compareTo(_memid)==0) { 
mostCurrent._blue._timscan.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_manager.StopScan();
_connectedname = _name;
_manager.Connect(_id);
 };
 }else {
if (_name.compareTo(_memname)==0) { 
mostCurrent._blue._timscan.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_manager.StopScan();
_connectedname = _name;
_manager.Connect(_id);
_memid = _id;
 };
 };
return "";
}
public static String  _manager_disconnected() throws Exception{
 
// Stops blue's scan timer and marks the link down before notifying, so the receiving screen sees
// the updated state.
anywheresoftware.b4a.keywords.Common.LogImpl("01179649","Disconnected "+_act,0);
mostCurrent._blue._timscan.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_connected = anywheresoftware.b4a.keywords.Common.False;
// Advanced mode on menu and blue's accepted code are cleared on every disconnect, whichever screen
// is active, so FDISOK opens the menu only after a CODEOK on the same link.
mostCurrent._menu._fadvanced = anywheresoftware.b4a.keywords.Common.False;
mostCurrent._blue._fcodeok = anywheresoftware.b4a.keywords.Common.False;
// Blue is notified directly; menu gets BackToBlue through CallSubDelayed, which queues the call
// instead of running it immediately.
if (_act.equalsIgnoreCase("BLUE")) { 
anywheresoftware.b4a.keywords.Common.LogImpl("01179658","BLUE State Changed",0);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._blue.getObject(),"StateChanged");
 }else {
anywheresoftware.b4a.keywords.Common.LogImpl("01179661","MENU BackToBlue",0);
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,mostCurrent._menu.getObject(),"BackToBlue");
 };
return "";
}
public static String  _manager_statechanged(int _state) throws Exception{
 
anywheresoftware.b4a.keywords.Common.LogImpl("0983041","Manager_StateChanged",0);
// switchObjectToInt gives the position of the matching constant: powered off maps to 0, powered on
// to 1 and unsupported to 2. Any other value matches no case, so the text and _bton stay
// unchanged, though the state is still stored and blue is still notified.
switch (BA.switchObjectToInt(_state,_manager.STATE_POWERED_OFF,_manager.STATE_POWERED_ON,_manager.STATE_UNSUPPORTED)) {
case 0:
_currentstatetext = BA.ObjectToString(_resourcestrings.Get("powered_off"));
// Long-duration toast asking the user to switch Bluetooth on.
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_resourcestrings.Get("toastmessagebluetoothenable")),anywheresoftware.b4a.keywords.Common.True);
_bton = anywheresoftware.b4a.keywords.Common.False;
 break;
case 1:
_currentstatetext = BA.ObjectToString(_resourcestrings.Get("powered_on"));
_bton = anywheresoftware.b4a.keywords.Common.True;
 break;
case 2:
_currentstatetext = BA.ObjectToString(_resourcestrings.Get("unsupported"));
_bton = anywheresoftware.b4a.keywords.Common.False;
 break;
}
;
_currentstate = _state;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._blue.getObject(),"StateChanged");
return "";
}
/**
 * The characteristic argument is not examined; only the result code matters.
 */
public static String  _manager_writecomplete(String _characteristic,int _resultcode) throws Exception{
 
// Every completion overwrites the flag, so it reflects only the last write.
if (_resultcode==android.bluetooth.BluetoothGatt.GATT_SUCCESS) { 
_flagwritecomplete = anywheresoftware.b4a.keywords.Common.True;
 }else {
_flagwritecomplete = anywheresoftware.b4a.keywords.Common.False;
 };
return "";
}
/**
 * Resets every static to its default and allocates fresh objects; service_create and the handlers
 * dereference these, so they must not run before this.
 */
public static String  _process_globals() throws Exception{
_manager = new anywheresoftware.b4a.objects.BleManager2();
_currentstatetext = "";
_currentstate = 0;
_bton = false;
_connected = false;
_associated = false;
_found = false;
_connectedname = "";
_connectedservices = new anywheresoftware.b4a.objects.collections.List();
_act = "";
_idc = "";
_memname = "";
_memid = "";
_mymap = new anywheresoftware.b4a.objects.collections.Map();
_ph = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_androidresourcesall = new uk.co.martinpearman.b4a.androidresources.AndroidResources();
_resourcestrings = new anywheresoftware.b4a.objects.collections.Map();
_alarm_cnt = 0;
_flagwritecomplete = false;
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
_timtx = new anywheresoftware.b4a.objects.Timer();
_indicetx = 0;
_con = new anywheresoftware.b4a.agraham.byteconverter.ByteConverter();
_msgtx = "";
_falarm = false;
_access = new anywheresoftware.b4a.objects.Accessibility.Accessibility2();
_cs = new anywheresoftware.b4a.objects.CSBuilder();
_ratio = 0f;
_htext = 0f;
_compver = "";
_timind = new anywheresoftware.b4a.objects.Timer();
_cntind = 0;
_flagind = false;
_fexit = false;
_fexcpbscan = false;
return "";
}
/**
 * Requests a read for each stored service id, indices 0 to size-1. An empty list gives a limit of
 * -1, so nothing is read.
 */
public static String  _readdata() throws Exception{
int _i = 0;
String _id = "";
{
final int limit2 = _connectedservices.getSize()-1;
_i = 0;
for (;_i <= limit2 ;_i++ ) {
_id = BA.ObjectToString(_connectedservices.Get(_i));
_manager.ReadData(_id);
 }
};
return "";
}
/**
 * Without fine-location permission it shows an asynchronous warning and does not scan; the
 * permission is only checked here, not requested.
 */
public static String  _scan() throws Exception{
 
if (_rp.Check("android.permission.ACCESS_FINE_LOCATION")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("0655363","No location permission.",0);
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(_resourcestrings.Get("localization_error")),BA.ObjectToCharSequence(_resourcestrings.Get("title_warning")),processBA);
 }else {
// scan without a service filter
_manager.Scan(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.List(), anywheresoftware.b4a.keywords.Common.Null));
 };
return "";
}
public static String  _service_create() throws Exception{
// Keeps the device awake while the process runs.
_ph.KeepAlive(processBA,anywheresoftware.b4a.keywords.Common.True);
// Must precede any scan or connect; "manager" is the prefix that ties the manager's events to the
// _manager_* subs.
_manager.Initialize(processBA,"manager");
_act = "";
// Placeholder name and id used for matching until other code replaces them; with _associated false
// only the name matters.
_memname = "Example Leveling System";
_memid = "DE:AD:BE:AF:BE:AF";
_idc = "1970010100000000";
_compver = "19700101_000000_00_0";
_alarm_cnt = 0;
// Indication poll set to 1000 ms but left disabled until a connection starts it.
_timind.Initialize(processBA,"timInd",1000);
_timind.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_resourcestrings.Initialize();
_resourcestrings.Put("society","Example Corp");
_resourcestrings.Put("street","1 Example Street");
_resourcestrings.Put("city","00000 Example City");
_resourcestrings.Put("phone","Phone: (+000) 0000 000000");
_resourcestrings.Put("email","email: info@company.example");
_resourcestrings.Put("appcode","AppIdCode:");
_resourcestrings.Put("about","About");
_resourcestrings.Put("app_title","Example 2020 Leveling System Settings");
_resourcestrings.Put("Label1","Bluetooth State:");
_resourcestrings.Put("Label2","System Status");
_resourcestrings.Put("Label3","Tip: Before Connect be sure the motor is off.");
_resourcestrings.Put("btnAssoc","Associate");
_resourcestrings.Put("btnScanConn","Connect");
_resourcestrings.Put("btnDisconnect","Disconnect");
_resourcestrings.Put("unknown","UNKNOWN");
_resourcestrings.Put("powered_off","POWERED OFF");
_resourcestrings.Put("powered_on","POWERED ON");
_resourcestrings.Put("unsupported","UNSUPPORTED");
_resourcestrings.Put("no_association","No Leveling System associated with current device. Press Associate To run the association procedure.");
_resourcestrings.Put("title_association","Association");
_resourcestrings.Put("toastmessagebluetoothenable","Please enable Bluetooth Adapter.");
_resourcestrings.Put("toastmessageerrorwrite","Error Writing Data to");
_resourcestrings.Put("toastmessagesystemdisconnected","System disconnected.");
_resourcestrings.Put("yes_conf","Yes");
_resourcestrings.Put("no_conf","No");
_resourcestrings.Put("title_switch_off","Switch Off");
_resourcestrings.Put("switch_off_msg","Do you really want to switch off the system?");
_resourcestrings.Put("title_adv_mode","Advanced Mode");
_resourcestrings.Put("advanced_mode_on_msg","Do you really want to access the advanced mode?");
_resourcestrings.Put("basic_mode_on_msg","Do you really want to return to basic mode?");
_resourcestrings.Put("advanced_mode_not_possible_msg","Advanced mode not possible. Exit from current operation.");
_resourcestrings.Put("exit_advanced_mode_msg","Please exit from Advanced Mode.");
_resourcestrings.Put("motor_on_msg","System can't operate safely: wait motor stops.");
_resourcestrings.Put("back_title","Back");
_resourcestrings.Put("back_msg","Do you really want to go back?");
_resourcestrings.Put("back_conf","Back");
_resourcestrings.Put("cancel_conf","Cancel");
_resourcestrings.Put("title_warning","Warning");
_resourcestrings.Put("man_lev_war_msg","Warning to Level in Manual Mode.");
_resourcestrings.Put("aut_lev_war_msg","Warning to Level in Automatic Mode.");
_resourcestrings.Put("no_s_mem_war_msg","Warning no side stored for function S. Please run the S calibration.");
_resourcestrings.Put("no_s_exe_war_msg","Warning function S can't be executed. Please close the jacks.");
_resourcestrings.Put("title_alarm","Alarm");
_resourcestrings.Put("handbrake_off_msg","Handbrake off. Please pull it.");
_resourcestrings.Put("battery_low_msg","Low battery. Please recharge.");
_resourcestrings.Put("timeout_motor_msg","Timeout motor. Please stop it.");
_resourcestrings.Put("timeout_fc_msg","Timeout or jack height limit reached. Please stop the operation.");
_resourcestrings.Put("timeout_press_msg","Timeout pressure switch. Please check it.");
_resourcestrings.Put("timeout_motor_key_msg","Key inserted. Jacks in closure.");
_resourcestrings.Put("no_sys_found_msg","No Leveling System found. Try connecting again.");
_resourcestrings.Put("connected","Connected:");
_resourcestrings.Put("disconnected","Disconnected");
_resourcestrings.Put("Label3_assoc","Association in progress...");
_resourcestrings.Put("dev_disc_msg","Device Disconnected");
_resourcestrings.Put("ass_proc_ok_msg","Association Procedure Completed.");
_resourcestrings.Put("ass_proc_nok_msg","Association Procedure NOT Completed.");
_resourcestrings.Put("man_to_associate_msg","Please make sure that the manual mode is deactivated (hand symbol - LED off) before you start the pairing. When the LED is on, press the &#34;MAN&#34; button To turn it off. Then hold down the &#34;MAN&#34; button Until all the red LEDs start flashing. Then Select &#34;Continue&#34; to start the ascociation.");
_resourcestrings.Put("continue_conf","Continue");
_resourcestrings.Put("ass_with_msg","Associating with");
_resourcestrings.Put("cont_ass_with_msg",". Continue with association?");
_resourcestrings.Put("exit_msg","Do you really want to exit?");
_resourcestrings.Put("title_exit","Exit");
_resourcestrings.Put("exit_conf","Exit");
_resourcestrings.Put("long_press_ass_msg","Press for a longer period to associate device.");
_resourcestrings.Put("bluetooth_enable_msg","Bluetooth Adapter Disabled. Please Enable.");
_resourcestrings.Put("assoc_not_possible_msg","Association not possible. Check the panel.");
_resourcestrings.Put("communication_not_msg","Communication not established. Try again or switch off the panel.");
_resourcestrings.Put("dev_no_ble_msg","Bluetooth Low Energy functionality not supported by the current device. Please try with another device.");
_resourcestrings.Put("localization_error","No allowed location permission.");
_resourcestrings.Put("ok","OK");
_resourcestrings.Put("msg_off","The system is turned off.");
_resourcestrings.Put("msg_try_connect_again","Try to connect again");
// localized application strings override the defaults above
_resourcestrings = _androidresourcesall.GetApplicationStrings(_resourcestrings);
// Read after the override step, so the unknown-state text uses the localized string when one
// exists.
_currentstatetext = BA.ObjectToString(_resourcestrings.Get("unknown"));
// Repetition timer set to 2000 ms between resends, disabled until _writetxrepetition starts it.
_timtx.Initialize(processBA,"timTx",2000);
_timtx.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// The user's font scale, kept for text sizing elsewhere.
_ratio = _access.GetUserFontScale();
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
/**
 * The start intent is accepted and ignored.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _service_taskremoved() throws Exception{
return "";
}
public static String  _stopscan() throws Exception{
_manager.StopScan();
return "";
}
/**
 * Stops the repetition and clears its state. It disconnects only when five sends went out:
 * stopping after two sends leaves the link up, while the sixth tick of an unanswered repetition
 * arrives with the counter at 5 and drops the link.
 */
public static String  _stoptxrepetition() throws Exception{
_timtx.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// give up on the connection after five unanswered repetitions
if (_indicetx>=5) { 
_manager.Disconnect();
 };
_indicetx = 0;
_msgtx = "";
return "";
}
/**
 * SetIndication's boolean result decides the outcome. Success stops the poll, stops blue's scan
 * timer if it is running and notifies blue. A failure with the counter at 0 to 3 just increments
 * it, so the fifth failed attempt, seen with the counter at 4, stops the poll, marks the link down
 * and notifies blue.
 */
public static String  _timind_tick() throws Exception{
try { _flagind = _manager.SetIndication("0bd51666-e7cb-469b-8e4d-2742f1ba77cc","e7add780-b042-4876-aae1-112855353cc1",anywheresoftware.b4a.keywords.Common.True);
if (_flagind) { 
_timind.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_cntind = 0;
if (mostCurrent._blue._timscan.getEnabled()) { 
mostCurrent._blue._timscan.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 };
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._blue.getObject(),"StateChanged");
 }else {
if (_cntind>=4) { 
_timind.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_connected = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,mostCurrent._blue.getObject(),"StateChanged");
 }else {
_cntind = _cntind+1;
 };
 };
// Logged after both outcomes; skipped when the call throws.
anywheresoftware.b4a.keywords.Common.LogImpl("01835029","cntInd: "+BA.NumberToString(_cntind)+" flagInd: "+BA.ObjectToString(_flagind),0);
 } 
       catch (Exception e11) {
			// A thrown exception ends the poll at once, without retries, marks the link down and
			// flags _fexcpbscan; unlike the failure path, blue is not notified here.
			processBA.setLastException(e11);
_timind.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_connected = anywheresoftware.b4a.keywords.Common.False;
_fexcpbscan = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(_resourcestrings.Get("msg_try_connect_again")),anywheresoftware.b4a.keywords.Common.True);
anywheresoftware.b4a.keywords.Common.LogImpl("01835036","Exception Indication: "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);
 };
return "";
}
/**
 * Trace from _writetxrepetition: the immediate tick sends with the counter at 0, giving 1; ticks
 * every 2 s send at 1 through 4, giving 5. The next tick sees 5 and stops the repetition, which
 * disconnects.
 */
public static String  _timtx_tick() throws Exception{
if (_indicetx<5) { 
anywheresoftware.b4a.keywords.Common.LogImpl("01572866","BTX: "+_msgtx,0);
_writedata(_con.StringToBytes(_msgtx,"UTF8"));
_indicetx = _indicetx+1;
 }else {
_stoptxrepetition();
 };
anywheresoftware.b4a.keywords.Common.LogImpl("01572872","indiceTX: "+BA.NumberToString(_indicetx),0);
return "";
}
/**
 * Single send with no repetition; it also overwrites _msgtx, so an active repetition resends this
 * text from its next tick onward.
 */
public static String  _writebox(String _textbox) throws Exception{
_msgtx = _textbox;
anywheresoftware.b4a.keywords.Common.LogImpl("01376258","BTXW: "+_msgtx,0);
// The text is converted to bytes as UTF-8 before writing.
_writedata(_con.StringToBytes(_msgtx,"UTF8"));
return "";
}
/**
 * While not connected the buffer is dropped silently. A write that throws is logged and shown as a
 * toast naming the connected device, and is not retried.
 */
public static String  _writedata(byte[] _buffer) throws Exception{
if (_connected) { 
try { _manager.WriteData("0bd51666-e7cb-469b-8e4d-2742f1ba77cc","e7add780-b042-4876-aae1-112855353cc1",_buffer);
 } 
       catch (Exception e4) {
			processBA.setLastException(e4);
anywheresoftware.b4a.keywords.Common.LogImpl("0786440","Exception Write: "+anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage(),0);
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence(BA.ObjectToString(_resourcestrings.Get("toastmessageerrorwrite"))+" "+_connectedname+"."),anywheresoftware.b4a.keywords.Common.True);
 };
 };
return "";
}
/**
 * Order matters: the counter and text are set before the immediate tick, so the first send happens
 * now instead of 2 s later and counts as send 1.
 */
public static String  _writetxrepetition(String _textbox) throws Exception{
_timtx.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_indicetx = 0;
_msgtx = _textbox;
_timtx_tick();
return "";
}
}
