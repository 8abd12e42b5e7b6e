/*
 * Stand-in for the runtime's message boxes: Android alert dialogs shown on the module's activity,
 * and the modal wait that runs the UI's messages until the user answers.
 */
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class Msgbox {
	/** Set while the runtime closes a dialog itself; the app clears it. */
	public static boolean isDismissing;
	private static WeakReference<AlertDialog> open = new WeakReference<AlertDialog>(null);

	/** Closes the dialog that is open, as the screen that showed it pauses. */
	public static void dismiss(boolean includeAsync) {
		AlertDialog dialog = open.get();
		if (dialog != null && dialog.isShowing()) {
			isDismissing = true;
			dialog.dismiss();
		}
	}

	/** Shows a dialog; a button whose text is empty is left out. */
	public static AlertDialog show(BA ba, CharSequence message, CharSequence title, String positive, String cancel,
			String negative, Bitmap icon, boolean cancelable, DialogInterface.OnClickListener listener) {
		Activity activity = ba.findActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setTitle(title)
				.setCancelable(cancelable);
		if (positive.length() > 0)
			builder.setPositiveButton(positive, listener);
		if (cancel.length() > 0)
			builder.setNeutralButton(cancel, listener);
		if (negative.length() > 0)
			builder.setNegativeButton(negative, listener);
		if (icon != null)
			builder.setIcon(new BitmapDrawable(activity.getResources(), icon));
		AlertDialog dialog = builder.show();
		open = new WeakReference<AlertDialog>(dialog);
		return dialog;
	}

	/** Shows a dialog and returns the pressed button only once the user answers, the UI's messages running meanwhile. */
	public static int showModal(BA ba, CharSequence message, CharSequence title, String positive, String cancel,
			String negative, Bitmap icon) {
		final Integer[] answer = { null };
		AlertDialog dialog = show(ba, message, title, positive, cancel, negative, icon, false,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						answer[0] = which;
					}
				});
		try {
			MessageQueue queue = Looper.myQueue();
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (answer[0] == null && dialog.isShowing()) {
				if (queue.isIdle()) {
					SystemClock.sleep(10);
					continue;
				}
				Message pending = (Message) next.invoke(queue);
				pending.getTarget().dispatchMessage(pending);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return answer[0] == null ? DialogInterface.BUTTON_NEUTRAL : answer[0];
	}
}
