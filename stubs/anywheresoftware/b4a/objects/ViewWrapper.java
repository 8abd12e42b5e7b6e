/* Stand-in for the runtime's view wrapper: a view of a loaded layout and the events it raises. */
package anywheresoftware.b4a.objects;

import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Unlike the runtime's View, there is no Initialize, Tag, position or size here.
 */
public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	/** The last id given to a view added by code. */
	public static int lastId;

	public void setEnabled(boolean enabled) {
		getObject().setEnabled(enabled);
	}

	public void setVisible(boolean visible) {
		getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getVisible() {
		return getObject().getVisibility() == View.VISIBLE;
	}

	/** Wraps the view; its click and long click raise eventName_click and eventName_longclick where the module has them. */
	@SuppressWarnings("unchecked")
	void bind(final BA ba, View view, String eventName) {
		setObject((T) view);
		final String click = eventName + "_click";
		final String longClick = eventName + "_longclick";
		if (ba.subExists(click))
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ba.raiseEvent(v, click);
				}
			});
		if (ba.subExists(longClick))
			view.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					ba.raiseEvent(v, longClick);
					return true;
				}
			});
	}
}
