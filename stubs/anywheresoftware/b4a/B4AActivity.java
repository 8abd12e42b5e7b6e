/* Stand-in for the runtime's activity interface: an activity of the app takes menu items. */
package anywheresoftware.b4a;

public interface B4AActivity {
	void addMenuItem(B4AMenuItem item);
}
