/*
 * Stand-in for the Basic-to-Android runtime's dispatcher, written for this app from its callers:
 * a module's subs are found by reflection and raised as events, resumable subs wait for events,
 * and an activity's BA shares the state of its module's process BA.
 */
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class BA {
	public static Application applicationContext;
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static final Locale cul = Locale.US;
	private static WeakReference<Activity> lastResumed = new WeakReference<Activity>(null);

	public final Context context;
	public final BALayout vg;
	public Activity activity;
	public Service service;
	public final SharedProcessBA sharedProcessBA;
	public HashMap<String, Method> htSubs;

	/** The state that a module's process BA shares with the BA of its current activity. */
	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
		boolean paused = true;
		Exception lastException;
		final HashMap<String, LinkedList<ResumableSub>> waitFor = new HashMap<String, LinkedList<ResumableSub>>();
	}

	/** A sub that can stop at Sleep or Wait For and go on from its state when resumed. */
	public abstract static class ResumableSub {
		public int state;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public interface IterableList {
		int getSize();

		Object Get(int index);
	}

	public BA(Context context, BALayout vg, BA processBA, String packageName, String className) {
		this.context = context;
		this.vg = vg;
		if (context instanceof Activity)
			activity = (Activity) context;
		applicationContext = (Application) context.getApplicationContext();
		sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
		htSubs = processBA == null ? null : processBA.htSubs;
	}

	/** Each method of the module named _name becomes the sub "name". */
	public void loadHtSubs(Class<?> cls) {
		htSubs = new HashMap<String, Method>();
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
		}
	}

	public boolean subExists(String sub) {
		return htSubs.containsKey(sub.toLowerCase(cul));
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/**
	 * Resumes the first sub waiting for the event, else calls the event's sub and returns its
	 * result. A paused module gets nothing unless allowDuringPause.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
			Object... params) {
		if (sharedProcessBA.paused && !allowDuringPause)
			return null;
		event = event.toLowerCase(cul);
		LinkedList<ResumableSub> waiting = sharedProcessBA.waitFor.get(event);
		if (waiting != null && !waiting.isEmpty()) {
			resumeSub(waiting.removeFirst(), params);
			return null;
		}
		Method sub = htSubs.get(event);
		if (sub == null) {
			if (throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + event + " was not found.");
			return null;
		}
		try {
			return sub.invoke(null, params);
		} catch (InvocationTargetException e) {
			throw rethrow(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void raiseEventFromUI(final Object sender, final String event, final Object... params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent2(sender, false, event, false, params);
			}
		});
	}

	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
			final boolean throwErrorIfMissingSub, final Object[] params) {
		handler.post(new Runnable() {
			public void run() {
				raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
			}
		});
	}

	/** The next raise of the event on this module resumes rsub with the event's parameters. */
	public void waitFor(String event, ResumableSub rsub) {
		event = event.toLowerCase(cul);
		LinkedList<ResumableSub> waiting = sharedProcessBA.waitFor.get(event);
		if (waiting == null)
			sharedProcessBA.waitFor.put(event, waiting = new LinkedList<ResumableSub>());
		waiting.add(rsub);
	}

	public void resumeSub(ResumableSub rsub, Object[] result) {
		try {
			rsub.resume(this, result);
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	private static RuntimeException rethrow(Throwable t) {
		if (t instanceof RuntimeException)
			return (RuntimeException) t;
		if (t instanceof Error)
			throw (Error) t;
		return new RuntimeException(t);
	}

	public void setActivityPaused(boolean value) {
		sharedProcessBA.paused = value;
		BA activityBA = activityBA();
		if (!value && activityBA != null)
			lastResumed = new WeakReference<Activity>(activityBA.activity);
	}

	/** The activity this module shows dialogs on: its own, else the one resumed last (for a service). */
	public Activity findActivity() {
		BA activityBA = activityBA();
		return activityBA != null ? activityBA.activity : lastResumed.get();
	}

	private BA activityBA() {
		return sharedProcessBA.activityBA == null ? null : sharedProcessBA.activityBA.get();
	}

	/** No library of this app registers hooks. */
	public boolean runHook(String method, Object target, Object[] args) {
		return false;
	}

	/** No sub of this app starts an activity for a result. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** There is no debug shell here. */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public void setLastException(Exception e) {
		sharedProcessBA.lastException = e;
	}

	public Exception getLastException() {
		return sharedProcessBA.lastException;
	}

	public static void LogInfo(String text) {
		Log.i("B4A", text);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
	}

	public static String NumberToString(int value) {
		return String.valueOf(value);
	}

	/** The index of the first option equal to the value, else -1. */
	public static int switchObjectToInt(Object value, Object... options) {
		for (int i = 0; i < options.length; i++) {
			if (value.equals(options[i]))
				return i;
		}
		return -1;
	}

	public static <T extends Enum<T>> T getEnumFromString(Class<T> cls, String name) {
		return Enum.valueOf(cls, name);
	}
}
