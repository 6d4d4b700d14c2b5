// Stand-in for the analytics service (a hosted service, not rebuilt here): it keeps, in order,
// the events and errors the game reports, so that a run can read them back.
package analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
	private static final List<String> reports = new ArrayList<String>();

	public static synchronized void event(String name) {
		reports.add("event:" + name);
	}

	public static synchronized void error(String error) {
		reports.add("error:" + error);
	}

	public static synchronized List<String> reports() {
		return new ArrayList<String>(reports);
	}
}
