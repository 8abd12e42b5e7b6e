/*
 * Runs a Bluetooth Low Energy screen where the user creates an association code, scans for and
 * connects to a device, and then exchanges line-based text commands with it until the device
 * accepts the code. At that point it opens the menu activity and closes itself. UI events and data
 * from the starter module arrive through static subs. The slow subs are resumable state machines
 * that stop at Wait For or Sleep and carry on when the event or delay arrives. They all share
 * static process-wide state (two timers, a receive buffer, a retry counter and two flags) plus
 * fields of starter, and StateChanged rebuilds labels, progress bar and button enablement from
 * that state after each change. The association is kept in MMFile.txt in internal storage: it is
 * read on the first create and written again when the device answers ASSOK.
 */
package mave2020.ls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.ProgressBarWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Activity bridging Android lifecycle callbacks to the B4A event subs below; the static subs reach
 * the views only through mostCurrent, so they work only while an instance is current.
 */
public class blue extends Activity implements B4AActivity{
	/**
	 * The instance that owns the views; onCreate and onResume set it, and onPause clears it unless
	 * dontPause is set, so static subs that run while it is null have no views to update.
	 */
	public static blue mostCurrent;
	/**
	 * False until WaitForLayout has seen a measured layout; each onCreate resets it so every new
	 * instance waits for its own first layout.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only until the first activity_create of the process has been raised, and passed to it
	 * as FirstTime; later instances in the same process see false.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Built by the first onCreate of the process and reused by later instances, so its event table
	 * and device scale are set only once.
	 */
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = true;
	public static final boolean includeTitle = true;
    /**
     * Weak reference to an instance that paused without finishing; the next onCreate finishes it
     * if it is still alive and is not the new instance.
     */
    public static WeakReference<Activity> previousOne;
    public static boolean dontPause;
    /**
     * Cached answer to whether activity_keypress exists; null means it has not been looked up yet,
     * and the lookup happens on the first key press.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	/**
	 * Fires every 2000 ms once initialized; StateChanged enables it when the device is connected
	 * and associated, and both its own tick and the BLEOK reply disable it again, so BLE is sent
	 * once per enable.
	 */
	public static Timer _timses = null;
/**
 * Scan timeout; it is initialized at 15000 ms, an association scan shortens it to 5000 ms, and
 * ASSOK and a Scan/Connect click set 15000 ms again.
 */
public static Timer _timscan = null;
/**
 * Counts CODENOK replies; the fifth one gives up the session, and a Scan/Connect click, a scan
 * timeout and that fifth failure all reset it to 0.
 */
public static int _indicecode = 0;
/**
 * Receive buffer that holds text from DataAvailable until a line feed completes a command.
 */
public static String _stblue = "";
/**
 * Set only while a complete command has been cut from the buffer and is about to be dispatched;
 * DataAvailable clears it before the dispatch.
 */
public static boolean _fparblueon = false;
/**
 * Set by CODEOK; a later FDISOK opens the menu only when this is true.
 */
public static boolean _fcodeok = false;
/**
 * Reused for reflection on the scan progress bar in Activity_Create, first wrapping the bar and
 * then its indeterminate drawable.
 */
public static JavaObject _jo = null;
public Common __c = null;
public ButtonWrapper _btnassoc = null;
public ButtonWrapper _btnscanconn = null;
public ButtonWrapper _btndisconnect = null;
public LabelWrapper _lbldevicestatus = null;
public LabelWrapper _lblstate = null;
public LabelWrapper _label1 = null;
public LabelWrapper _label2 = null;
public LabelWrapper _label3 = null;
public ProgressBarWrapper _pbscan = null;
public ImageViewWrapper _imageview1 = null;
/**
 * Module references through which the code reads and writes starter's state and starts the menu
 * activity.
 */
public main _main = null;
public starter _starter = null;
public menu _menu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// A later create in a live process skips the setup and instead finishes the earlier
		// instance recorded in previousOne, so two instances never stay alive together.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "mave2020.ls", "mave2020.ls.blue");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (blue).");
				p.finish();
			}
		}
        // The activity counts as paused from here until afterFirstLayout clears it after
        // Activity_Create has been raised.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        if (fullScreen)
        	getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        			android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        // Drops the old instance's activity BA link; afterFirstLayout installs the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The first layout poll is posted here only when startFromActivity returns true; wl is
        // also handed to that call.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the root layout has a non-zero width, then fixes its layout params to
	 * the measured size and runs afterFirstLayout once; it returns without acting if that already
	 * happened or if no instance is current.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			if (afterFirstLayout)
				return;
			if (mostCurrent == null)
				return;
            
			if (mostCurrent.layout.getWidth() == 0) {
				BA.handler.postDelayed(this, 5);
				return;
			}
			// Fixing the params to the measured pixels keeps the layout size constant for the
			// views that LoadLayout places in Activity_Create.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
            
		}
	}
	/**
	 * Runs once per instance after the first measure: it creates the activity BA tied to the
	 * layout, sets up the globals, raises activity_create and then activity_resume, and refreshes
	 * the options menu.
	 */
	private void afterFirstLayout() {
        // A newer instance may have become current during the 5 ms polls; in that case this older
        // one does nothing.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "mave2020.ls", "mave2020.ls.blue");
        
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // View ids start again from 0 for the views of the new layout.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "mave2020.ls.blue", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals are set up through main before this module's own globals are created.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (blue) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// Activity_Create can leave this instance no longer current; then the resume event is not
		// raised from here.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (blue) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu exists only from API 11, so it is called by reflection, and that
        // rebuilds the menu with any items added during Activity_Create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Items are only collected here; they reach the screen when onCreateOptionsMenu builds the
     * menu.
     */
    public void addMenuItem(B4AMenuItem item) {
    	if (menuItems == null)
    		menuItems = new ArrayList<B4AMenuItem>();
    	menuItems.add(item);
    }
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled only when an activity_actionbarhomeclick sub
            // exists to receive the click.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		} 
        // A hook that returns true takes over the menu, and the collected items are not added.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;		
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);			
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				try {
                    if (bmi.addToBar) {
				        // It is called by reflection because the method exists only from API 11.
				        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // The event name is lower-cased with BA.cul, so a click raises "<name>_click" whatever
            // case the item was registered with.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
    // Only the action bar home item raises an event here; every other item is passed on to the
    // platform.
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The event is raised only if the sub exists, so a screen without the sub pays no event
       // cost.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(MenuItem item) {
			// The item title is passed as the event sender.
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return blue.class;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		// The lookup is cached on the first key press and not repeated.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			// On API 18 and later the back key is always consumed and its event is raised on a
			// later handler pass; other keys raise it at once and fall through to the platform
			// only when runDirectly returns false.
			if (keyCode == KeyCodes.KEYCODE_BACK &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				if (new HandleKeyDelayed().runDirectly(keyCode))
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Raises activity_keypress either now or later from the handler, and turns the sub's answer
	 * into consumed or not consumed.
	 */
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null or true result consumes the key; false for the back key finishes the
			// activity, and false for any other key lets the platform handle it. Activity_KeyPress
			// below returns false only after the exit dialog is confirmed.
			if (res == null || res == true) {
                return true;
			}
            else if (keyCode == KeyCodes.KEYCODE_BACK) {
				finish();
				return true;
			}
            return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			// As with key down, a null or true result from activity_keyup consumes the key.
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the one that started
		// the activity.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 
	public void onPause() {
		super.onPause();
        // Only the current instance that has finished its layout setup handles pause; an older
        // instance or one still waiting for layout returns at once.
        if (_activity == null || this != mostCurrent)
            return;
		// Open dialogs are dismissed before activity_pause is raised.
		Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (blue) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (blue) Pause event (activity is not paused). **");
		if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        // With dontPause set, activity_pause is still raised but the activity stays marked running
        // and mostCurrent is kept.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // An instance that pauses without finishing is remembered so the next onCreate can finish
        // it.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
		// A destroyed instance must not be finished again by a later onCreate.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// activity_resume is raised on a later handler pass, after onResume has returned.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			// The message is dropped if another instance has become current or this one has paused
			// since it was posted.
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (blue) Resume **");
		    if (mostCurrent != null)
		        processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
		// The result goes to BA's own listeners; the hook receives only the two codes and not the
		// data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
	/**
	 * Raises the globals sub, which creates fresh view wrappers for this instance.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

public void onRequestPermissionsResult(int requestCode,
	String permissions[], int[] grantResults) {
	// grantResults[i] answers permissions[i], so the two arrays are read pairwise by index.
	for (int i = 0;i < permissions.length;i++) {
		Object[] o;
		// Each permission raises its own event, so one request with several permissions resumes a
		// waiting sub once per permission.
		if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
			o = new Object[] {permissions[i], true};
		else
			o = new Object[] {permissions[i], false};
        processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
            
	}
        
}

/**
 * Finds main by reflection on the package name: for package mave2020.ls it looks up
 * mave2020.ls.main. Any failure, such as a missing class or method, is rethrown as a
 * RuntimeException.
 */
public static void initializeProcessGlobals() {
    
    try {
                Class<?> pc = Class.forName(BA.applicationContext.getPackageName() + ".main");
                pc.getMethod("initializeProcessGlobals").invoke(null, null);
            
    } catch (Exception e) {
                throw new RuntimeException(e);
    }
    
}
/**
 * Starts the create sequence as a resumable sub, so it can wait for the permission answer without
 * blocking the UI thread.
 */
public static void _activity_create(boolean _firsttime) throws Exception{
ResumableSub_Activity_Create rsub = new ResumableSub_Activity_Create(null,_firsttime);
rsub.resume(processBA, null);
}
/**
 * Each case is one step. resume loops from case to case by state, and returns either at -1 or
 * after arming Wait For, leaving state on the case that reads result when the event comes back.
 * parent is passed as null; parent.mostCurrent still works because Java resolves a static field
 * through the declared type.
 */
public static class ResumableSub_Activity_Create extends BA.ResumableSub {
public ResumableSub_Activity_Create(mave2020.ls.blue parent,boolean _firsttime) {
this.parent = parent;
this._firsttime = _firsttime;
}
mave2020.ls.blue parent;
boolean _firsttime;
String _permission = "";
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// Loads layout "1" into the current instance; the view fields must be bound by this load before
// any text is set on them.
parent.mostCurrent._activity.LoadLayout("1",mostCurrent.activityBA);
parent.mostCurrent._starter._act = "BLUE";
parent.mostCurrent._activity.setTitle(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("app_title")));
parent.mostCurrent._label1.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("Label1")));
// Each size from the layout is divided by starter's _ratio: a label at 18 with _ratio 1.5 becomes
// 12, and with _ratio 1 it stays 18.
parent.mostCurrent._label1.setTextSize((float)(parent.mostCurrent._label1.getTextSize()/(double)parent.mostCurrent._starter._ratio));
// The scaled size of Label1 is kept in starter, and dialog text is later built one size larger,
// (int)(_htext+1).
parent.mostCurrent._starter._htext = parent.mostCurrent._label1.getTextSize();
parent.mostCurrent._label2.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("Label2")));
parent.mostCurrent._label2.setTextSize((float)(parent.mostCurrent._label2.getTextSize()/(double)parent.mostCurrent._starter._ratio));
parent.mostCurrent._label3.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("Label3")));
parent.mostCurrent._label3.setTextSize((float)(parent.mostCurrent._label3.getTextSize()/(double)parent.mostCurrent._starter._ratio));
parent.mostCurrent._btnassoc.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("btnAssoc")));
parent.mostCurrent._btnassoc.setTextSize((float)(parent.mostCurrent._btnassoc.getTextSize()/(double)parent.mostCurrent._starter._ratio));
parent.mostCurrent._btnscanconn.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("btnScanConn")));
parent.mostCurrent._btnscanconn.setTextSize((float)(parent.mostCurrent._btnscanconn.getTextSize()/(double)parent.mostCurrent._starter._ratio));
parent.mostCurrent._lblstate.setTextSize((float)(parent.mostCurrent._lblstate.getTextSize()/(double)parent.mostCurrent._starter._ratio));
parent.mostCurrent._lbldevicestatus.setTextSize((float)(parent.mostCurrent._lbldevicestatus.getTextSize()/(double)parent.mostCurrent._starter._ratio));
// tint the indeterminate drawable of the scan progress bar red
_jo = AbsObjectWrapper.ConvertToWrapper(new JavaObject(),parent.mostCurrent._pbscan.getObject());
_jo = AbsObjectWrapper.ConvertToWrapper(new JavaObject(),_jo.RunMethod("getIndeterminateDrawable",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
_jo.RunMethod("setColorFilter",new Object[]{anywheresoftware.b4a.keywords.Common.Colors.Red,"SRC_IN"});
// The scan progress bar is enabled here; its visibility is set separately by the scan and state
// subs.
parent.mostCurrent._pbscan.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 1:
// Creates after the first one skip all the setup and go straight to state 20, so they never rescan
// or reread the association file.
this.state = 20;
if (_firsttime) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
anywheresoftware.b4a.keywords.Common.LogImpl("02031645","Associated: "+BA.ObjectToString(parent.mostCurrent._starter._associated),0);
parent.mostCurrent._starter._mymap.Initialize();
// The timers are process-wide and are initialized only on the first create; their ticks raise
// timSes_Tick and timScan_Tick, and both start disabled.
_timses.Initialize(processBA,"timSes",2000);
_timscan.Initialize(processBA,"timScan",15000);
_timses.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_timscan.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_indicecode = 0;
// Both buttons stay disabled until the association file check below decides which one to offer.
_disablebtnassociate();
_disablebtnscanconn();
if (true) break;

case 4:
this.state = 19;
// With no MMFile.txt the device counts as not associated, only Associate is offered and no scan
// starts; with the file present its stored codes are loaded instead.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"MMFile.txt")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 19;
// The dialog is not waited for, so the sub goes on at once to set the flags and buttons behind it.
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("no_association"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_association"))).PopAll().getObject()),processBA);
parent.mostCurrent._starter._associated = anywheresoftware.b4a.keywords.Common.False;
_enablebtnassociate();
_disablebtnscanconn();
 if (true) break;

case 8:
this.state = 9;
// The stored map replaces the empty one created above; its codeMAC and codeIDC entries become
// starter's _memid and _idc.
parent.mostCurrent._starter._mymap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"MMFile.txt");
parent.mostCurrent._starter._memid = BA.ObjectToString(parent.mostCurrent._starter._mymap.Get("codeMAC"));
parent.mostCurrent._starter._idc = BA.ObjectToString(parent.mostCurrent._starter._mymap.Get("codeIDC"));
parent.mostCurrent._starter._associated = anywheresoftware.b4a.keywords.Common.True;
_disablebtnassociate();
_enablebtnscanconn();
 if (true) break;

case 9:
this.state = 18;
// An automatic scan starts only when an association was loaded, no link is up yet and starter's
// _bton is true; otherwise the sub goes on to the final state.
if (parent.mostCurrent._starter._connected==anywheresoftware.b4a.keywords.Common.False && parent.mostCurrent._starter._bton==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
// A fine location permission is needed before scanning; the sub waits here for the
// activity_permissionresult event.
parent.mostCurrent._starter._rp.CheckAndRequest(processBA,"android.permission.ACCESS_FINE_LOCATION");
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 21;
return;
case 21:
this.state = 12;
// result carries the permission name and the grant flag, in that order, as raised by
// onRequestPermissionsResult.
_permission = (String) result[0];
_result = (Boolean) result[1];
if (true) break;

case 12:
this.state = 17;
// A denied permission goes to state 14, which returns without running the final state, so VerComp
// and StateChanged are skipped.
if (_result==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 14;
}if (true) break;

case 14:
// permission denied: the sub ends here
this.state = 17;
return;

case 17:
this.state = 18;
_disablebtnassociate();
_disablebtnscanconn();
parent.mostCurrent._label3.setVisible(anywheresoftware.b4a.keywords.Common.False);
// During the scan the progress bar replaces Label3 and both buttons are disabled, so the user
// cannot start a second scan.
parent.mostCurrent._pbscan.setVisible(anywheresoftware.b4a.keywords.Common.True);
parent.mostCurrent._starter._falarm = anywheresoftware.b4a.keywords.Common.False;
_fparblueon = anywheresoftware.b4a.keywords.Common.False;
// The receive buffer and the command flag are cleared before a new link can deliver data.
_stblue = "";
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Scan");
// The scan times out after the 15000 ms set at initialization, unless a connection has stopped it
// first.
_timscan.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 18:
this.state = 19;
 if (true) break;

case 19:
this.state = 20;
 if (true) break;

case 20:
this.state = -1;
// Reached by every create except one stopped by a denied permission; it computes the version
// string, then refreshes the labels and buttons.
_vercomp();
_statechanged();
if (true) break;

            }
        }
    }
}
public static void  _activity_permissionresult(String _permission,boolean _result) throws Exception{
// consumed through Wait For in the resumable subs
}
/**
 * Msgbox2 blocks until the dialog is answered; confirming finishes the activity and returns false,
 * and any other answer consumes the key.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==KeyCodes.KEYCODE_BACK) {
int _res = anywheresoftware.b4a.keywords.Common.Msgbox2(BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("exit_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("title_exit"))).PopAll().getObject()),BA.ObjectToString(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("exit_conf"))).PopAll()),BA.ObjectToString(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("continue_conf"))).PopAll()),"",(Bitmap)(anywheresoftware.b4a.keywords.Common.Null),mostCurrent.activityBA);
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) {
mostCurrent._activity.Finish();
return false;
}
return true;
}
// Returning true for every key other than back makes onKeyDown treat them all as handled.
return true;
}
/**
 * Nothing is saved on pause; the shared state lives in static fields and in starter.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
return "";
}
/**
 * Texts are set again from _resourcestrings on every resume so that strings changed while paused
 * are shown, then StateChanged re-derives the rest of the screen.
 */
public static String  _activity_resume() throws Exception{
mostCurrent._activity.setTitle(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("app_title")));
mostCurrent._label1.setText(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("Label1")));
mostCurrent._label2.setText(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("Label2")));
mostCurrent._label3.setText(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("Label3")));
mostCurrent._btnassoc.setText(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("btnAssoc")));
mostCurrent._btnscanconn.setText(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("btnScanConn")));
_statechanged();
return "";
}
public static String  _btnassoc_click() throws Exception{
// switchObjectToInt gives the index of the first value equal to the current state (0 off, 1 on, 2
// unsupported) or -1; for -1 nothing is shown.
switch (BA.switchObjectToInt(mostCurrent._starter._currentstate,mostCurrent._starter._manager.STATE_POWERED_OFF,mostCurrent._starter._manager.STATE_POWERED_ON,mostCurrent._starter._manager.STATE_UNSUPPORTED)) {
case 0: {
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("bluetooth_enable_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 break; }
case 1: {
// With Bluetooth on, a short click only shows a hint; the association itself starts from a long
// click.
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("long_press_ass_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 break; }
case 2: {
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("dev_no_ble_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 break; }
}
;
return "";
}
/**
 * Starts the association flow as a resumable sub, because it waits for a confirm dialog and then
 * for a permission answer.
 */
public static void  _btnassoc_longclick() throws Exception{
ResumableSub_btnAssoc_LongClick rsub = new ResumableSub_btnAssoc_LongClick(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_btnAssoc_LongClick extends BA.ResumableSub {
public ResumableSub_btnAssoc_LongClick(mave2020.ls.blue parent) {
this.parent = parent;
}
mave2020.ls.blue parent;
int _res = 0;
String _permission = "";
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 22;
// The same state mapping as the short click: 0 shows the enable message, 1 starts the flow, 2
// reports no BLE, and -1 goes straight to the end.
switch (BA.switchObjectToInt(parent.mostCurrent._starter._currentstate,parent.mostCurrent._starter._manager.STATE_POWERED_OFF,parent.mostCurrent._starter._manager.STATE_POWERED_ON,parent.mostCurrent._starter._manager.STATE_UNSUPPORTED)) {
case 0: {
this.state = 3;
;
 if (true) break;
}
case 1: {
this.state = 5;
;
 if (true) break;
}
case 2: {
this.state = 21;
;
 if (true) break;
}
}
if (true) break;

case 3:
this.state = 22;
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("bluetooth_enable_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 if (true) break;

case 5:
this.state = 6;
// The confirm dialog is asynchronous; Wait For msgbox_result parks the sub until it is answered,
// and result[0] then holds the DialogResponse.
anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("man_to_associate_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_association"))).PopAll().getObject()),BA.ObjectToString(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("continue_conf"))).PopAll()),"",BA.ObjectToString(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("cancel_conf"))).PopAll()),AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),anywheresoftware.b4a.keywords.Common.Null),processBA,anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", processBA, this, null);
this.state = 23;
return;
case 23:
this.state = 6;
_res = (Integer) result[0];
if (true) break;

case 6:
this.state = 19;
// Any answer other than positive, including cancel or dismissing the dialog, ends the sub without
// changes.
if (_res==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
this.state = 8;
}if (true) break;

case 8:
this.state = 9;
parent.mostCurrent._starter._rp.CheckAndRequest(processBA,"android.permission.ACCESS_FINE_LOCATION");
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 24;
return;
case 24:
this.state = 9;
_permission = (String) result[0];
_result = (Boolean) result[1];
if (true) break;

case 9:
this.state = 14;
// As in Activity_Create, a denied permission returns from state 11, so nothing below runs.
if (_result==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 11;
}if (true) break;

case 11:
// permission denied: the sub ends here
this.state = 14;
return;

case 14:
this.state = 15;
if (true) break;

case 15:
this.state = 18;
// The stored association is deleted before the new code is made, so a failed attempt leaves no
// association behind.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"MMFile.txt")) { 
this.state = 17;
}if (true) break;

case 17:
this.state = 18;
anywheresoftware.b4a.keywords.Common.File.Delete(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"MMFile.txt");
 if (true) break;

case 18:
this.state = 19;
parent.mostCurrent._label3.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("Label3_assoc")));
// These are global DateTime formats and stay in force for later DateTime calls elsewhere.
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyyMMdd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HHmmss");
// new association code built from random digits
parent.mostCurrent._starter._idc = "<"+_randomdigits(14)+"00>";
// The code has 18 characters, for example "<1234567890123400>": an opening angle bracket, 14
// random digits, a fixed 00 and a closing bracket.
anywheresoftware.b4a.keywords.Common.LogImpl("02752560",parent.mostCurrent._starter._idc,0);
parent.mostCurrent._starter._falarm = anywheresoftware.b4a.keywords.Common.False;
_fparblueon = anywheresoftware.b4a.keywords.Common.False;
_stblue = "";
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Scan");
// Association scans time out after 5 s. Connect sets 15 s again for its scans, as ASSOK does.
_timscan.setInterval(5000);
_timscan.setEnabled(anywheresoftware.b4a.keywords.Common.True);
// The device stays marked not associated until ASSOK; when the scan connects, StateChanged sees
// this and asks the user to confirm the association.
parent.mostCurrent._starter._associated = anywheresoftware.b4a.keywords.Common.False;
_statechanged();
 if (true) break;

case 19:
this.state = 22;
 if (true) break;

case 21:
this.state = 22;
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("dev_no_ble_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 if (true) break;

case 22:
this.state = -1;
if (true) break;

            }
        }
    }
}
public static void  _msgbox_result(int _result) throws Exception{
// consumed through Wait For in the resumable subs
}
/**
 * Builds count decimal digits: nextInt(10) returns 0 to 9 and adding it to '0' gives the digit
 * character, so a draw of 4 appends '4'. A count of 0 returns an empty string.
 */
private static String _randomdigits(int count) {
SecureRandom rnd = new SecureRandom();
StringBuilder sb = new StringBuilder(count);
for (int i = 0; i < count; i++) {
sb.append((char) ('0' + rnd.nextInt(10)));
}
return sb.toString();
}
/**
 * Returns at once and changes nothing.
 */
public static String  _btndisconnect_click() throws Exception{
return "";
}
/**
 * Starts a scan-and-connect attempt as a resumable sub, since it may wait for the permission
 * answer.
 */
public static void  _btnscanconn_click() throws Exception{
ResumableSub_btnScanConn_Click rsub = new ResumableSub_btnScanConn_Click(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_btnScanConn_Click extends BA.ResumableSub {
public ResumableSub_btnScanConn_Click(mave2020.ls.blue parent) {
this.parent = parent;
}
mave2020.ls.blue parent;
String _permission = "";
boolean _result = false;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 14;
// The same state mapping as the association button: 0 shows the enable message, 1 scans, 2 reports
// no BLE.
switch (BA.switchObjectToInt(parent.mostCurrent._starter._currentstate,parent.mostCurrent._starter._manager.STATE_POWERED_OFF,parent.mostCurrent._starter._manager.STATE_POWERED_ON,parent.mostCurrent._starter._manager.STATE_UNSUPPORTED)) {
case 0: {
this.state = 3;
;
 if (true) break;
}
case 1: {
this.state = 5;
;
 if (true) break;
}
case 2: {
this.state = 13;
;
 if (true) break;
}
}
if (true) break;

case 3:
this.state = 14;
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("bluetooth_enable_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 if (true) break;

case 5:
this.state = 6;
parent.mostCurrent._starter._rp.CheckAndRequest(processBA,"android.permission.ACCESS_FINE_LOCATION");
anywheresoftware.b4a.keywords.Common.WaitFor("activity_permissionresult", processBA, this, null);
this.state = 15;
return;
case 15:
this.state = 6;
_permission = (String) result[0];
_result = (Boolean) result[1];
if (true) break;

case 6:
this.state = 11;
if (_result==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 8;
}if (true) break;

case 8:
// permission denied: the sub ends here
this.state = 11;
return;

case 11:
this.state = 14;
_disablebtnassociate();
_disablebtnscanconn();
parent.mostCurrent._label3.setVisible(anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._pbscan.setVisible(anywheresoftware.b4a.keywords.Common.True);
parent.mostCurrent._starter._falarm = anywheresoftware.b4a.keywords.Common.False;
// A new scan starts a new session, so the CODENOK count begins again from 0.
_indicecode = 0;
_fparblueon = anywheresoftware.b4a.keywords.Common.False;
_stblue = "";
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Scan");
// The timeout goes back to 15000 ms, which an earlier association scan may have shortened to 5000
// ms.
_timscan.setInterval(15000);
_timscan.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 13:
this.state = 14;
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("dev_no_ble_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 if (true) break;

case 14:
this.state = -1;
if (true) break;

            }
        }
    }
}
/**
 * Receives a map of ids to byte arrays from starter and processes every entry in a resumable sub,
 * which can pause in a 200 ms Sleep while handling a command.
 */
public static void  _dataavailable(String _servicerif,Map _data) throws Exception{
ResumableSub_DataAvailable rsub = new ResumableSub_DataAvailable(null,_servicerif,_data);
rsub.resume(processBA, null);
}
/**
 * Walks the map's keys by index (state 48 tests the index, state 49 steps it) and runs the steps
 * from state 3 for each key, with the command dispatch in between.
 */
public static class ResumableSub_DataAvailable extends BA.ResumableSub {
public ResumableSub_DataAvailable(mave2020.ls.blue parent,String _servicerif,Map _data) {
this.parent = parent;
this._servicerif = _servicerif;
this._data = _data;
}
mave2020.ls.blue parent;
String _servicerif;
Map _data;
String _id = "";
byte[] _value = null;
int _ind = 0;
String _scmd = "";
BA.IterableList group1;
int index1;
int groupLen1;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
if (true) break;

case 1:
this.state = 47;
// The key list and its size are taken once, before the loop; index1 and groupLen1 are fields so
// the loop position survives a Sleep.
group1 = _data.Keys();
index1 = 0;
groupLen1 = group1.getSize();
this.state = 48;
if (true) break;

case 48:
this.state = 47;
if (index1 < groupLen1) {
this.state = 3;
_id = BA.ObjectToString(group1.Get(index1));}
if (true) break;

case 49:
this.state = 48;
index1++;
if (true) break;

case 3:
this.state = 4;
// The value for each key is taken as a byte array and decoded as UTF8 before it is appended to the
// buffer.
_value = (byte[])(_data.Get(_id));
_ind = 0;
_scmd = "";
// collect the received bytes until a line feed closes a command
_stblue = _stblue+anywheresoftware.b4a.keywords.Common.BytesToString(_value,0,_value.length,"UTF8");
// A result below 0 means no complete command yet, 0 means the buffer begins with a line feed, and
// a positive value marks where a command ends.
_ind = _stblue.indexOf(anywheresoftware.b4a.keywords.Common.CRLF);
if (true) break;

case 4:
this.state = 11;
// The three outcomes: keep waiting for more data, drop a buffer that begins with a line feed, or
// cut out the command.
if (_ind<0) { 
this.state = 6;
}else if(_ind==0) { 
this.state = 8;
}else {
this.state = 10;
}if (true) break;

case 6:
this.state = 11;
_fparblueon = anywheresoftware.b4a.keywords.Common.False;
 if (true) break;

case 8:
this.state = 11;
_fparblueon = anywheresoftware.b4a.keywords.Common.False;
// The buffer is emptied, so the line feed and anything received after it in the same text are
// thrown away.
_stblue = "";
 if (true) break;

case 10:
this.state = 11;
// the character before the line feed is not part of the command
_scmd = _stblue.substring(0,_ind-1);
// For a buffer "MON\r\n" the line feed is at 4, so the command is substring(0, 3), "MON".
_fparblueon = anywheresoftware.b4a.keywords.Common.True;
// Emptying the buffer also drops any text that followed the first line feed.
_stblue = "";
 if (true) break;

case 11:
this.state = 46;
// Only a freshly cut command is dispatched; partial data goes on to the next key.
if (_fparblueon) { 
this.state = 13;
}if (true) break;

case 13:
this.state = 14;
_fparblueon = anywheresoftware.b4a.keywords.Common.False;
anywheresoftware.b4a.keywords.Common.LogImpl("02621470","sCmdBlue: "+_scmd,0);
if (true) break;

case 14:
this.state = 45;
// The match is exact and case-sensitive. FDISOK, MON, ASS, ASSOK, ASSNOK, QUIT, BLEOK, CODEOK,
// CODENOK and ASSNA map to 0 to 9, and any other text gives -1, which does nothing.
switch (BA.switchObjectToInt(_scmd,"FDISOK","MON","ASS","ASSOK","ASSNOK","QUIT","BLEOK","CODEOK","CODENOK","ASSNA")) {
case 0: {
this.state = 16;
;
 if (true) break;
}
case 1: {
this.state = 22;
;
 if (true) break;
}
case 2: {
this.state = 24;
;
 if (true) break;
}
case 3: {
this.state = 26;
;
 if (true) break;
}
case 4: {
this.state = 28;
;
 if (true) break;
}
case 5: {
this.state = 30;
;
 if (true) break;
}
case 6: {
this.state = 32;
;
 if (true) break;
}
case 7: {
this.state = 34;
;
 if (true) break;
}
case 8: {
this.state = 36;
;
 if (true) break;
}
case 9: {
this.state = 44;
;
 if (true) break;
}
}
if (true) break;

case 16:
this.state = 17;
// FDISOK stops the repeated send, and opens the menu only if CODEOK came earlier on this link.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopTxRepetition");
if (true) break;

case 17:
this.state = 20;
if (_fcodeok==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 19;
}if (true) break;

case 19:
this.state = 20;
parent.mostCurrent._pbscan.setVisible(anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._label3.setVisible(anywheresoftware.b4a.keywords.Common.True);
// Starter's alarm count is reset before the menu activity starts, and this activity then finishes.
parent.mostCurrent._starter._alarm_cnt = 0;
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,mostCurrent._menu.getObject());
parent.mostCurrent._activity.Finish();
 if (true) break;

case 20:
this.state = 45;
 if (true) break;

case 22:
this.state = 45;
anywheresoftware.b4a.keywords.Common.LogImpl("02621482","System can't operate with App.",0);
// MON: shows a warning and drops the link.
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("motor_on_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
 if (true) break;

case 24:
this.state = 45;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopTxRepetition");
anywheresoftware.b4a.keywords.Common.LogImpl("02621491","Association in progress...",0);
// ASS: the device asks for the association code, and _idc is sent with repetition until a reply
// stops it.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteTxRepetition",parent.mostCurrent._starter._idc);
anywheresoftware.b4a.keywords.Common.LogImpl("02621494","Association Code Sent",0);
 if (true) break;

case 26:
this.state = 45;
anywheresoftware.b4a.keywords.Common.LogImpl("02621496","Association success",0);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopTxRepetition");
// The 200 ms Sleep resumes at state 50, which drops the link and then stores the new association.
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,200);
this.state = 50;
return;
case 50:
this.state = 45;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
parent.mostCurrent._label3.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("Label3")));
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("ass_proc_ok_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_association"))).PopAll().getObject()),processBA);
// Stores starter's _memid and the new _idc under codeMAC and codeIDC, which Activity_Create reads
// back on later starts.
parent.mostCurrent._starter._mymap.Put("codeMAC",parent.mostCurrent._starter._memid);
parent.mostCurrent._starter._mymap.Put("codeIDC",parent.mostCurrent._starter._idc);
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirInternal(),"MMFile.txt",parent.mostCurrent._starter._mymap);
parent.mostCurrent._starter._associated = anywheresoftware.b4a.keywords.Common.True;
// From now on scans time out after 15000 ms again.
_timscan.setInterval(15000);
 if (true) break;

case 28:
this.state = 45;
anywheresoftware.b4a.keywords.Common.LogImpl("02621512","Association Fail",0);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopTxRepetition");
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,200);
this.state = 51;
return;
case 51:
this.state = 45;
// ASSNOK: after the pause QUIT is sent with repetition and the device stays not associated.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteTxRepetition","QUIT\n");
parent.mostCurrent._label3.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("Label3")));
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("ass_proc_nok_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_association"))).PopAll().getObject()),processBA);
parent.mostCurrent._starter._associated = anywheresoftware.b4a.keywords.Common.False;
 if (true) break;

case 30:
this.state = 45;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopTxRepetition");
// QUIT: stops repeating and drops the link.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
 if (true) break;

case 32:
this.state = 45;
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss.S");
// The log line carries a time stamp with tenths of a second and shows whether the session timer
// was still on when BLEOK came in.
anywheresoftware.b4a.keywords.Common.LogImpl("02621530",anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+": Pairing in progress... "+BA.ObjectToString(_timses.getEnabled()),0);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopTxRepetition");
_timses.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// PAIR and then, 200 ms later, the code are sent through WriteBox rather than WriteTxRepetition.
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteBox","PAIR\n");
anywheresoftware.b4a.keywords.Common.Sleep(mostCurrent.activityBA,this,200);
this.state = 52;
return;
case 52:
this.state = 45;
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteBox",parent.mostCurrent._starter._idc);
anywheresoftware.b4a.keywords.Common.LogImpl("02621538","Pairing Code Sent",0);
 if (true) break;

case 34:
this.state = 45;
anywheresoftware.b4a.keywords.Common.LogImpl("02621540","Device code ok",0);
// This flag lets a later FDISOK on this link open the menu; starter clears it on disconnect. Here
// FDIS goes out right after it is set.
_fcodeok = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteTxRepetition","FDIS\n");
 if (true) break;

case 36:
this.state = 37;
// CODENOK: the failure count goes up before it is checked.
_indicecode = _indicecode+1;
if (true) break;

case 37:
this.state = 42;
// From 0, replies 1 to 4 each send BLE again through the tick sub; the fifth reply makes the count
// 5, which drops the link and resets the count to 0.
if (_indicecode<5) { 
this.state = 39;
}else {
this.state = 41;
}if (true) break;

case 39:
this.state = 42;
// Called directly, the tick disables the timer and sends BLE at once, without waiting 2000 ms.
_timses_tick();
 if (true) break;

case 41:
this.state = 42;
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
_timses.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_indicecode = 0;
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("communication_not_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
anywheresoftware.b4a.keywords.Common.LogImpl("02621563","Device code error",0);
 if (true) break;

case 42:
this.state = 45;
 if (true) break;

case 44:
this.state = 45;
// ASSNA: FDIS is sent with repetition, the user is warned that association is not possible, and
// the link is dropped.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopTxRepetition");
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteTxRepetition","FDIS\n");
anywheresoftware.b4a.keywords.Common.LogImpl("02621569","Association not possible check the panel",0);
parent.mostCurrent._label3.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("Label3")));
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("assoc_not_possible_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
 if (true) break;

// States 45 and 46 only join the command branches; state 49 then moves on to the next key.
case 45:
this.state = 46;
 if (true) break;

case 46:
this.state = 49;
 if (true) break;

case 47:
this.state = -1;
if (true) break;

            }
        }
    }
}
/**
 * Opaque mid-grey text (alpha 255, RGB 128) marks a disabled button, and white text in the enable
 * subs marks an enabled one.
 */
public static String  _disablebtnassociate() throws Exception{
mostCurrent._btnassoc.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB(255,128,128,128));
mostCurrent._btnassoc.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _disablebtnscanconn() throws Exception{
mostCurrent._btnscanconn.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.ARGB(255,128,128,128));
mostCurrent._btnscanconn.setEnabled(anywheresoftware.b4a.keywords.Common.False);
return "";
}
public static String  _enablebtnassociate() throws Exception{
mostCurrent._btnassoc.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._btnassoc.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
public static String  _enablebtnscanconn() throws Exception{
mostCurrent._btnscanconn.setTextColor(anywheresoftware.b4a.keywords.Common.Colors.White);
mostCurrent._btnscanconn.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Creates fresh, unbound wrappers for each new instance; LoadLayout in Activity_Create binds them
 * to the views of layout "1".
 */
public static String  _globals() throws Exception{
mostCurrent._btnassoc = new ButtonWrapper();
mostCurrent._btnscanconn = new ButtonWrapper();
mostCurrent._btndisconnect = new ButtonWrapper();
mostCurrent._lbldevicestatus = new LabelWrapper();
mostCurrent._lblstate = new LabelWrapper();
mostCurrent._label1 = new LabelWrapper();
mostCurrent._label2 = new LabelWrapper();
mostCurrent._label3 = new LabelWrapper();
mostCurrent._pbscan = new ProgressBarWrapper();
mostCurrent._imageview1 = new ImageViewWrapper();
return "";
}
public static String  _imageview1_click() throws Exception{
// The about dialog joins several resource strings with line breaks, adds the version built by
// VerComp, and shows mave_about.png from the assets.
anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(BA.ObjectToString(mostCurrent._starter._resourcestrings.Get("society"))+anywheresoftware.b4a.keywords.Common.CRLF+BA.ObjectToString(mostCurrent._starter._resourcestrings.Get("street"))+anywheresoftware.b4a.keywords.Common.CRLF+BA.ObjectToString(mostCurrent._starter._resourcestrings.Get("city"))+anywheresoftware.b4a.keywords.Common.CRLF+BA.ObjectToString(mostCurrent._starter._resourcestrings.Get("phone"))+anywheresoftware.b4a.keywords.Common.CRLF+BA.ObjectToString(mostCurrent._starter._resourcestrings.Get("email"))+anywheresoftware.b4a.keywords.Common.CRLF+anywheresoftware.b4a.keywords.Common.CRLF+BA.ObjectToString(mostCurrent._starter._resourcestrings.Get("appcode"))+" "+mostCurrent._starter._compver)).PopAll().getObject()),BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("about"))).PopAll().getObject()),BA.ObjectToString(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("ok"))).PopAll()),"","",anywheresoftware.b4a.keywords.Common.LoadBitmap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"mave_about.png"),processBA,anywheresoftware.b4a.keywords.Common.False);
return "";
}
/**
 * Resets the shared state to its start values: new timers, count 0, an empty buffer and both flags
 * false.
 */
public static String  _process_globals() throws Exception{
_timses = new anywheresoftware.b4a.objects.Timer();
_timscan = new anywheresoftware.b4a.objects.Timer();
_indicecode = 0;
_stblue = "";
_fparblueon = false;
_fcodeok = false;
_jo = new JavaObject();
return "";
}
/**
 * Runs as a resumable sub because an unassociated connection waits for the user to confirm the
 * association.
 */
public static void  _statechanged() throws Exception{
ResumableSub_StateChanged rsub = new ResumableSub_StateChanged(null);
rsub.resume(processBA, null);
}
public static class ResumableSub_StateChanged extends BA.ResumableSub {
public ResumableSub_StateChanged(mave2020.ls.blue parent) {
this.parent = parent;
}
mave2020.ls.blue parent;
int _risp = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
anywheresoftware.b4a.keywords.Common.LogImpl("02162689","State Changed",0);
// The Bluetooth state text is shown as starter gives it.
parent.mostCurrent._lblstate.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._currentstatetext));
if (true) break;

case 1:
this.state = 10;
// When connected, the progress bar gives way to Label3; when not, the bar is hidden only if
// starter's _fexcpbscan is true and the bar is visible.
if (parent.mostCurrent._starter._connected==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 10;
parent.mostCurrent._lbldevicestatus.setText(BA.ObjectToCharSequence(BA.ObjectToString(parent.mostCurrent._starter._resourcestrings.Get("connected"))+" "+parent.mostCurrent._starter._connectedname));
parent.mostCurrent._pbscan.setVisible(anywheresoftware.b4a.keywords.Common.False);
parent.mostCurrent._label3.setVisible(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 5:
this.state = 6;
parent.mostCurrent._lbldevicestatus.setText(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("disconnected")));
if (true) break;

case 6:
this.state = 9;
if (parent.mostCurrent._starter._fexcpbscan==anywheresoftware.b4a.keywords.Common.True && parent.mostCurrent._pbscan.getVisible()==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 8;
}if (true) break;

case 8:
this.state = 9;
parent.mostCurrent._pbscan.setVisible(anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 9:
this.state = 10;
 if (true) break;

case 10:
this.state = 31;
if (parent.mostCurrent._starter._connected) { 
this.state = 12;
}if (true) break;

case 12:
this.state = 13;
if (true) break;

case 13:
this.state = 30;
// A connected device that is not yet associated needs confirmation first; an associated one starts
// the 2000 ms session timer, which then sends BLE.
if (parent.mostCurrent._starter._associated==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 15;
}else {
this.state = 29;
}if (true) break;

case 15:
this.state = 16;
anywheresoftware.b4a.keywords.Common.Msgbox2Async(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(BA.ObjectToString(parent.mostCurrent._starter._resourcestrings.Get("ass_with_msg"))+" "+parent.mostCurrent._starter._connectedname+BA.ObjectToString(parent.mostCurrent._starter._resourcestrings.Get("cont_ass_with_msg")))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_association"))).PopAll().getObject()),BA.ObjectToString(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("continue_conf"))).PopAll()),"",BA.ObjectToString(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("cancel_conf"))).PopAll()),AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),anywheresoftware.b4a.keywords.Common.Null),processBA,anywheresoftware.b4a.keywords.Common.False);
// Wait For msgbox_result parks the sub until the dialog is answered; result[0] holds the
// DialogResponse.
anywheresoftware.b4a.keywords.Common.WaitFor("msgbox_result", processBA, this, null);
this.state = 67;
return;
case 67:
this.state = 16;
_risp = (Integer) result[0];
if (true) break;

case 16:
this.state = 27;
if (_risp==anywheresoftware.b4a.keywords.Common.DialogResponse.POSITIVE) { 
this.state = 18;
}else {
this.state = 26;
}if (true) break;

case 18:
this.state = 19;
if (true) break;

case 19:
this.state = 24;
// The link is checked again because it may have dropped while the dialog was open; ASS is then
// sent only on a live link.
if (parent.mostCurrent._starter._connected==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 21;
}else {
this.state = 23;
}if (true) break;

case 21:
this.state = 24;
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteTxRepetition","ASS\n");
anywheresoftware.b4a.keywords.Common.LogImpl("02162737","Sent ASS",0);
 if (true) break;

case 23:
this.state = 24;
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("dev_disc_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(parent.mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (parent.mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(parent.mostCurrent._starter._resourcestrings.Get("title_association"))).PopAll().getObject()),processBA);
 if (true) break;

case 24:
this.state = 27;
 if (true) break;

case 26:
this.state = 27;
// Declining the association drops the link.
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"Disconnect");
 if (true) break;

case 27:
this.state = 30;
 if (true) break;

case 29:
this.state = 30;
anywheresoftware.b4a.keywords.Common.LogImpl("02162748","Accensione Timer Ses",0);
_timses.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 30:
this.state = 31;
 if (true) break;

case 31:
this.state = 66;
// Button rules: when associated and connected, both are disabled; when associated and not
// connected, both are enabled only if no scan timeout is running; when neither, only Associate is
// enabled if no scan is running; and when connected but not associated, the buttons keep their
// current state.
if (parent.mostCurrent._starter._associated==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 33;
}else {
this.state = 47;
}if (true) break;

case 33:
this.state = 34;
if (true) break;

case 34:
this.state = 45;
if (parent.mostCurrent._starter._connected==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 36;
}else {
this.state = 38;
}if (true) break;

case 36:
this.state = 45;
_disablebtnassociate();
_disablebtnscanconn();
 if (true) break;

case 38:
this.state = 39;
if (true) break;

case 39:
this.state = 44;
// A running scan timer means a scan is in progress, and both buttons stay disabled until it ends.
if (_timscan.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 41;
}else {
this.state = 43;
}if (true) break;

case 41:
this.state = 44;
_enablebtnassociate();
_enablebtnscanconn();
 if (true) break;

case 43:
this.state = 44;
_disablebtnassociate();
_disablebtnscanconn();
 if (true) break;

case 44:
this.state = 45;
 if (true) break;

case 45:
this.state = 66;
 if (true) break;

case 47:
this.state = 48;
if (true) break;

case 48:
this.state = 65;
if (parent.mostCurrent._starter._connected==anywheresoftware.b4a.keywords.Common.True) { 
this.state = 50;
}else {
this.state = 58;
}if (true) break;

case 50:
this.state = 51;
if (true) break;

case 51:
this.state = 56;
if (_timscan.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 53;
}else {
this.state = 55;
}if (true) break;

case 53:
this.state = 56;
 if (true) break;

case 55:
this.state = 56;
 if (true) break;

case 56:
this.state = 65;
 if (true) break;

case 58:
this.state = 59;
if (true) break;

case 59:
this.state = 64;
if (_timscan.getEnabled()==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 61;
}else {
this.state = 63;
}if (true) break;

case 61:
this.state = 64;
_enablebtnassociate();
_disablebtnscanconn();
 if (true) break;

case 63:
this.state = 64;
_disablebtnassociate();
_disablebtnscanconn();
 if (true) break;

case 64:
this.state = 65;
 if (true) break;

case 65:
this.state = 66;
 if (true) break;

case 66:
this.state = -1;
if (true) break;

            }
        }
    }
}
/**
 * Ends a scan when its time runs out: it resets the count, swaps the progress bar back to Label3,
 * stops the scan and warns only if no link was made, then re-derives the screen.
 */
public static String  _timscan_tick() throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("03014657","timScan_Tick",0);
// Disabling the timer first means StateChanged below sees no running scan and can enable the
// buttons again.
_timscan.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_indicecode = 0;
mostCurrent._pbscan.setVisible(anywheresoftware.b4a.keywords.Common.False);
mostCurrent._label3.setVisible(anywheresoftware.b4a.keywords.Common.True);
mostCurrent._label3.setText(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("Label3")));
if (mostCurrent._starter._connected==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.CallSubNew(processBA,starter.getObject(),"StopScan");
anywheresoftware.b4a.keywords.Common.MsgboxAsync(BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("no_sys_found_msg"))).PopAll().getObject()),BA.ObjectToCharSequence(mostCurrent._starter._cs.Initialize().Alignment(BA.getEnumFromString(Layout.Alignment.class,"ALIGN_NORMAL")).Size((int) (mostCurrent._starter._htext+1)).Append(BA.ObjectToCharSequence(mostCurrent._starter._resourcestrings.Get("title_warning"))).PopAll().getObject()),processBA);
 };
_statechanged();
return "";
}
/**
 * Fires once per enable: it disables itself and starts the repeated BLE send that opens the
 * session; BLEOK, CODEOK or CODENOK come back through DataAvailable.
 */
public static String  _timses_tick() throws Exception{
_timses.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.CallSubNew2(processBA,starter.getObject(),"WriteTxRepetition","BLE\n");
anywheresoftware.b4a.keywords.Common.LogImpl("02883588","Sent BLE",0);
return "";
}
/**
 * Builds starter's _compver, shown in the about dialog, from compiletime.txt in the assets.
 */
public static String  _vercomp() throws Exception{
Map _fmap = null;
String _autover = "";
String _time = "";
_fmap = anywheresoftware.b4a.keywords.Common.File.ReadMap(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"compiletime.txt");
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyyMMdd");
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HHmmss");
_time = BA.ObjectToString(_fmap.Get("time"));
_autover = BA.ObjectToString(_fmap.Get("autoversion")).replace(".","_");
// The time entry is parsed as a double of milliseconds and formatted with the yyyyMMdd and HHmmss
// formats set just above; with autoversion "1.2" the result looks like "yyyyMMdd_HHmmss_1_2". A
// missing or non-numeric time entry makes parseDouble throw.
mostCurrent._starter._compver = anywheresoftware.b4a.keywords.Common.DateTime.Date((long)(Double.parseDouble(_time)))+"_"+anywheresoftware.b4a.keywords.Common.DateTime.Time((long)(Double.parseDouble(_time)))+"_"+_autover;
anywheresoftware.b4a.keywords.Common.LogImpl("03145739",mostCurrent._starter._compver,0);
return "";
}
}
