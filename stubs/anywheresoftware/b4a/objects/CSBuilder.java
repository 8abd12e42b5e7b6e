/* Stand-in for the runtime's styled text builder: spans opened in turn and closed by PopAll. */
package anywheresoftware.b4a.objects;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;

import java.util.ArrayList;

import anywheresoftware.b4a.AbsObjectWrapper;

/**
 * Only alignment and size spans, and only PopAll: the runtime's CSBuilder also has Pop, Color,
 * Bold and Underline.
 */
public class CSBuilder extends AbsObjectWrapper<SpannableStringBuilder> {
	private final ArrayList<Object> openSpans = new ArrayList<Object>();
	private final ArrayList<Integer> openStarts = new ArrayList<Integer>();

	public CSBuilder Initialize() {
		setObject(new SpannableStringBuilder());
		openSpans.clear();
		openStarts.clear();
		return this;
	}

	public CSBuilder Alignment(Layout.Alignment alignment) {
		return open(new AlignmentSpan.Standard(alignment));
	}

	/** The text size in dip. */
	public CSBuilder Size(int size) {
		return open(new AbsoluteSizeSpan(size, true));
	}

	public CSBuilder Append(CharSequence text) {
		getObject().append(text);
		return this;
	}

	public CSBuilder PopAll() {
		for (int i = openSpans.size() - 1; i >= 0; i--)
			getObject().setSpan(openSpans.get(i), openStarts.get(i), getObject().length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		openSpans.clear();
		openStarts.clear();
		return this;
	}

	private CSBuilder open(Object span) {
		openSpans.add(span);
		openStarts.add(getObject().length());
		return this;
	}

	/** The plain text. */
	@Override
	public String toString() {
		return getObject().toString();
	}
}
