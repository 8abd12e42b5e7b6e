/* Stand-in for the runtime's text view wrapper: text, colour and a text size in sp. */
package anywheresoftware.b4a.objects;

import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * No Text getter, Gravity or Typeface here, unlike the runtime's text views.
 */
public class TextViewWrapper<T extends TextView> extends ViewWrapper<T> {
	public void setText(CharSequence text) {
		getObject().setText(text);
	}

	public void setTextColor(int color) {
		getObject().setTextColor(color);
	}

	public void setTextSize(float size) {
		getObject().setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	@SuppressWarnings("deprecation")
	public float getTextSize() {
		DisplayMetrics metrics = getObject().getResources().getDisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, getObject().getTextSize(), metrics);
		return getObject().getTextSize() / metrics.scaledDensity;
	}
}
