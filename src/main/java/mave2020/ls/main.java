/*
 * Runs the process globals of starter, blue and menu in that order; the flag is set before the
 * calls, so a failing step is wrapped and never retried.
 */
package mave2020.ls;

/**
 * Holds the process-wide start-up step that blue and starter call by reflection: the process
 * globals of every module, made once per process.
 */
public class main {
	static boolean processGlobalsRun = false;

	public static void initializeProcessGlobals() {
		if (processGlobalsRun)
			return;
		processGlobalsRun = true;
		try {
			starter._process_globals();
			blue._process_globals();
			menu._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
