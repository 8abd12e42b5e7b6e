/* Stand-in for the runtime's progress bar wrapper. */
package anywheresoftware.b4a.objects;

import android.widget.ProgressBar;

/**
 * No Progress or Indeterminate here, unlike the runtime's ProgressBar.
 */
public class ProgressBarWrapper extends ViewWrapper<ProgressBar> {
}
