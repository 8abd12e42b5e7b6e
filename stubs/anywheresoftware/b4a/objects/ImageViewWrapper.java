/* Stand-in for the runtime's image view wrapper. */
package anywheresoftware.b4a.objects;

import android.widget.ImageView;

/**
 * No Bitmap or Gravity here, unlike the runtime's ImageView.
 */
public class ImageViewWrapper extends ViewWrapper<ImageView> {
}
