/*
 * Stand-in for the runtime's activity wrapper: loads a layout resource into the activity and binds
 * each view to the activity's field of the same name (view btnAssoc to field _btnassoc).
 */
package anywheresoftware.b4a.objects;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class ActivityWrapper extends ViewWrapper<BALayout> {
	private final BA ba;

	public ActivityWrapper(BA ba, String eventName) {
		this.ba = ba;
		setObject(ba.vg);
	}

	/**
	 * Inflates an Android layout resource of this name into the activity's root, unlike the
	 * runtime's LoadLayout, which reads a designer .bal file from the assets.
	 */
	public void LoadLayout(String layoutName, BA ba) throws Exception {
		Resources res = ba.activity.getResources();
		// the full name, since a numeric name alone reads as a raw id
		int id = res.getIdentifier(ba.activity.getPackageName() + ":layout/" + layoutName, null, null);
		LayoutInflater.from(ba.activity).inflate(id, ba.vg, true);
		bindViews(ba, ba.vg, res);
	}

	private static void bindViews(BA ba, ViewGroup parent, Resources res) throws Exception {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			if (view.getId() != View.NO_ID) {
				String name = res.getResourceEntryName(view.getId()).toLowerCase(BA.cul);
				try {
					Field field = ba.activity.getClass().getField("_" + name);
					Object wrapper = field.get(ba.activity);
					if (wrapper instanceof ViewWrapper)
						((ViewWrapper<?>) wrapper).bind(ba, view, name);
				} catch (NoSuchFieldException e) {
					// a view the module does not use
				}
			}
			if (view instanceof ViewGroup)
				bindViews(ba, (ViewGroup) view, res);
		}
	}

	public void setTitle(CharSequence title) {
		ba.activity.setTitle(title);
	}

	public void Finish() {
		ba.activity.finish();
	}

	/** There is no debug shell here. */
	public void reinitializeForShell(BA ba, String eventName) {
	}
}
