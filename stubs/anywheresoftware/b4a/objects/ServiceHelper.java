/*
 * Stand-in for the runtime's service helper: starts the starter service before an activity's
 * first layout runs, and hands uncaught errors to the starter's Application_Error.
 */
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ServiceHelper {
	/** Made for each created service; this app's services need nothing more of it. */
	public ServiceHelper(Service service) {
	}

	private static Class<?> starterClass(Context context) throws ClassNotFoundException {
		return Class.forName(context.getPackageName() + ".starter");
	}

	private static BA starterBA(Context context) {
		try {
			return (BA) starterClass(context).getField("processBA").get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Hands uncaught errors to the starter's application_error; when it returns true the default handling goes on. */
	public static void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof ErrorHandler))
			Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(current));
	}

	private static class ErrorHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		ErrorHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		public void uncaughtException(Thread thread, Throwable error) {
			Object handled = starterBA(BA.applicationContext).raiseEvent2(null, true, "application_error", false,
					AbsObjectWrapper.ConvertToWrapper(new B4AException(), error), Log.getStackTraceString(error));
			if (!Boolean.FALSE.equals(handled) && previous != null)
				previous.uncaughtException(thread, error);
		}
	}

	public static class StarterHelper {
		private static final ArrayList<Runnable> waitForLayouts = new ArrayList<Runnable>();

		/**
		 * Returns true when the starter service is created; else starts it and runs the activity's
		 * layout step once it is created.
		 */
		public static boolean startFromActivity(Activity activity, BA ba, Runnable waitForLayout, boolean fromShell) {
			if (starterBA(activity) != null)
				return true;
			waitForLayouts.add(waitForLayout);
			try {
				activity.startService(new Intent(activity, starterClass(activity)));
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			return false;
		}

		public static void runWaitForLayouts() {
			for (Runnable r : waitForLayouts)
				BA.handler.post(r);
			waitForLayouts.clear();
		}

		/** The service is created when a start arrives, so the start runs at once. */
		public static boolean onStartCommand(BA ba, Runnable handleStart) {
			handleStart.run();
			return true;
		}

		public static void addWaitForLayout(Runnable r) {
			waitForLayouts.add(r);
		}

		/** runWaitForLayouts has already taken the start off the queue. */
		public static void removeWaitForLayout() {
		}

		public static void startServiceFromReceiver(Context context, Intent intent, boolean waitForLayout,
				Class<?> baClass) {
			context.startService(intent);
		}

		/** The intent that started the service: the one a receiver attached, else the service's own. */
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
			Intent attached = intent == null ? null : (Intent) intent.getParcelableExtra("b4a_internal_intent");
			return AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(), attached != null ? attached : intent);
		}
	}
}
