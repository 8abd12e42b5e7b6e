/* Stand-in for the runtime's intent wrapper. */
package anywheresoftware.b4a.objects;

import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;

/**
 * No Action, PutExtra or GetExtra here, unlike the runtime's Intent.
 */
public class IntentWrapper extends AbsObjectWrapper<Intent> {
}
