/*
 * Stand-in for the runtime's keywords (Common), written for this app from its calls: calls between
 * modules, Sleep and Wait For, dialogs and toasts, files, dates, colours and text helpers.
 */
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Properties;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static float Density = 1;

	public static class Colors {
		public static final int Red = Color.RED;
		public static final int White = Color.WHITE;

		public static int ARGB(int alpha, int red, int green, int blue) {
			return Color.argb(alpha, red, green, blue);
		}
	}

	public static class DialogResponse {
		public static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
		public static final int CANCEL = DialogInterface.BUTTON_NEUTRAL;
		public static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
	}

	/** Files of a folder, or of the app's assets. Maps are kept as key=value text. */
	public static class File {
		private static final String ASSETS = "AssetsDir";

		public static String getDirInternal() {
			return BA.applicationContext.getFilesDir().toString();
		}

		public static String getDirAssets() {
			return ASSETS;
		}

		/**
		 * DirAssets is taken here as a plain relative folder, so an asset is not found, whereas
		 * the runtime's File.Exists looks inside the app's assets.
		 */
		public static boolean Exists(String dir, String fileName) {
			return new java.io.File(dir, fileName).exists();
		}

		public static boolean Delete(String dir, String fileName) {
			return new java.io.File(dir, fileName).delete();
		}

		public static Map ReadMap(String dir, String fileName) throws IOException {
			Properties properties = new Properties();
			try (Reader reader = new InputStreamReader(open(dir, fileName), StandardCharsets.UTF_8)) {
				properties.load(reader);
			}
			Map map = new Map();
			map.Initialize();
			for (String key : properties.stringPropertyNames())
				map.Put(key, properties.getProperty(key));
			return map;
		}

		public static void WriteMap(String dir, String fileName, Map map) throws IOException {
			Properties properties = new Properties();
			for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
				properties.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(new java.io.File(dir, fileName)),
					StandardCharsets.UTF_8)) {
				properties.store(writer, null);
			}
		}

		private static InputStream open(String dir, String fileName) throws IOException {
			if (dir.equals(ASSETS))
				return BA.applicationContext.getAssets().open(fileName);
			return new FileInputStream(new java.io.File(dir, fileName));
		}
	}

	public static class DateTime {
		private static String dateFormat = "MM/dd/yyyy";
		private static String timeFormat = "HH:mm:ss";

		public static void setDateFormat(String pattern) {
			dateFormat = pattern;
		}

		public static void setTimeFormat(String pattern) {
			timeFormat = pattern;
		}

		public static String Date(long ticks) {
			return new SimpleDateFormat(dateFormat).format(new java.util.Date(ticks));
		}

		public static String Time(long ticks) {
			return new SimpleDateFormat(timeFormat).format(new java.util.Date(ticks));
		}

		public static long getNow() {
			return System.currentTimeMillis();
		}
	}

	public static void LogImpl(String logId, String text, int color) {
		Log.i("B4A", text);
	}

	public static String BytesToString(byte[] data, int start, int length, String charset)
			throws UnsupportedEncodingException {
		return new String(data, start, length, charset);
	}

	public static B4AException LastException(BA ba) {
		return AbsObjectWrapper.ConvertToWrapper(new B4AException(), ba.getLastException());
	}

	public static void ToastMessageShow(CharSequence text, boolean longDuration) {
		Toast.makeText(BA.applicationContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws IOException {
		try (InputStream in = File.open(dir, fileName)) {
			return AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), BitmapFactory.decodeStream(in));
		}
	}

	public static void MsgboxAsync(CharSequence message, CharSequence title, BA ba) {
		Msgbox.show(ba, message, title, "OK", "", "", null, true, null);
	}

	/** Raises msgbox_result on ba with the DialogResponse of the pressed button. */
	public static void Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel,
			String negative, CanvasWrapper.BitmapWrapper icon, final BA ba, boolean cancelable) {
		Msgbox.show(ba, message, title, positive, cancel, negative, icon.getObject(), cancelable,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ba.raiseEvent(null, "msgbox_result", which);
					}
				});
	}

	public static int Msgbox2(CharSequence message, CharSequence title, String positive, String cancel,
			String negative, Bitmap icon, BA ba) {
		return Msgbox.showModal(ba, message, title, positive, cancel, negative, icon);
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub rsub, Object sender) {
		ba.waitFor(event, rsub);
	}

	public static void Sleep(final BA ba, final BA.ResumableSub rsub, int milliseconds) {
		BA.handler.postDelayed(new Runnable() {
			public void run() {
				ba.resumeSub(rsub, null);
			}
		}, milliseconds);
	}

	public static Object CallSubNew(BA ba, Object component, String sub) {
		return callSub(component, sub);
	}

	public static Object CallSubNew2(BA ba, Object component, String sub, Object argument) {
		return callSub(component, sub, argument);
	}

	public static Object CallSubNew3(BA ba, Object component, String sub, Object argument1, Object argument2) {
		return callSub(component, sub, argument1, argument2);
	}

	public static void CallSubDelayed(BA ba, final Object component, final String sub) {
		BA.handler.post(new Runnable() {
			public void run() {
				callSub(component, sub);
			}
		});
	}

	/** Calls the sub on the module's process BA; a module not created yet, or paused, gets nothing. */
	private static Object callSub(Object component, String sub, Object... arguments) {
		BA target = processBA(component);
		Object result = target == null ? null : target.raiseEvent(null, sub, arguments);
		return result == null ? "" : result;
	}

	private static Class<?> module(Object component) {
		return component instanceof Class ? (Class<?>) component : component.getClass();
	}

	private static BA processBA(Object component) {
		try {
			return (BA) module(component).getField("processBA").get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void StartActivity(BA ba, Object activity) {
		Activity current = ba.findActivity();
		Context context = current != null ? current : BA.applicationContext;
		Intent intent = new Intent(context, module(activity));
		if (current == null)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
