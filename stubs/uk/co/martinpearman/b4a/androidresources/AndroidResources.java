/* Stand-in for the runtime's Android resources library: the app's own string resources. */
package uk.co.martinpearman.b4a.androidresources;

import android.content.res.Resources;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

public class AndroidResources {
	/** Each key that names one of the app's string resources takes its localized text. */
	public Map GetApplicationStrings(Map strings) {
		Resources res = BA.applicationContext.getResources();
		for (Object key : new ArrayList<Object>(strings.getObject().keySet())) {
			int id = res.getIdentifier(String.valueOf(key), "string", BA.applicationContext.getPackageName());
			if (id != 0)
				strings.Put(key, res.getString(id));
		}
		return strings;
	}
}
