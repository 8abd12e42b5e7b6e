/* Stand-in for the runtime's Map: a map that keeps the order of its keys. */
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/**
 * Unlike the runtime's Map, this one has no ContainsKey, Remove or Size.
 */
public class Map extends AbsObjectWrapper<java.util.Map<Object, Object>> {
	public void Initialize() {
		setObject(new LinkedHashMap<Object, Object>());
	}

	public Object Put(Object key, Object value) {
		return getObject().put(key, value);
	}

	public Object Get(Object key) {
		return getObject().get(key);
	}

	/** The keys as they are now. */
	public BA.IterableList Keys() {
		final ArrayList<Object> keys = new ArrayList<Object>(getObject().keySet());
		return new BA.IterableList() {
			public int getSize() {
				return keys.size();
			}

			public Object Get(int index) {
				return keys.get(index);
			}
		};
	}
}
