/*
 * Stand-in for the runtime's JavaObject: calls a method of the wrapped object by reflection; a
 * String argument becomes the enum constant of that name where the parameter is an enum.
 */
package anywheresoftware.b4j.object;

import java.lang.reflect.Method;

import anywheresoftware.b4a.AbsObjectWrapper;

public class JavaObject extends AbsObjectWrapper<Object> {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object RunMethod(String name, Object[] args) throws Exception {
		if (args == null)
			args = new Object[0];
		for (Method method : getObject().getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.length)
				continue;
			Object[] converted = args.clone();
			for (int i = 0; i < types.length; i++) {
				if (types[i].isEnum() && converted[i] instanceof String)
					converted[i] = Enum.valueOf((Class<Enum>) types[i], (String) converted[i]);
			}
			try {
				return method.invoke(getObject(), converted);
			} catch (IllegalArgumentException otherOverload) {
				// the arguments do not fit this overload
			}
		}
		throw new NoSuchMethodException(name);
	}
}
