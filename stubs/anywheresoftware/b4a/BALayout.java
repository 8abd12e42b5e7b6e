/* Stand-in for the runtime's root view group of an activity, which layouts are loaded into. */
package anywheresoftware.b4a;

import android.content.Context;
import android.widget.FrameLayout;

import anywheresoftware.b4a.keywords.Common;

public class BALayout extends FrameLayout {
	public BALayout(Context context) {
		super(context);
	}

	/** The display density, which Common.Density gives to the app. */
	public static void setDeviceScale(float scale) {
		Common.Density = scale;
	}
}
