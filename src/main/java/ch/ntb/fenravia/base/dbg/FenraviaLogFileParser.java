/*
 * Scans log text line by line and sorts GPS fixes into lists. Every fix goes to all_locations.
 * Lines that mark a route recalculation, a lost GPS signal, or the navigation service starting or
 * stopping add the most recent fix to the matching list. parseLogFile reads a file and hands its
 * content to parseLogFileContent. The lists are public and never cleared, so repeated calls append
 * to what earlier calls collected.
 */
package ch.ntb.fenravia.base.dbg;

import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.model.GeoLocation;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FenraviaLogFileParser {

	// matches e.g. "GPS: lat:<lat> lon:<lon> alt:<alt> acc:<acc>"
	static Pattern gpsPattern = Pattern
			.compile("\\w+ GPS: lat:(decimal) lon:(decimal) alt:((\\d+)?) "
					.replace("decimal", "\\d+(?:\\.\\d+)?").replace(" ", ".*"));

	// recalculateRoute
	static Pattern recalcPattern = Pattern.compile("\\w+ recalculateRoute "
			.replace(" ", ".*"));

	static Pattern lostGpsPattern = Pattern.compile("\\w+ lostGpsEvent "
			.replace(" ", ".*"));

	static Pattern navServiceCreatedPattern = Pattern
			.compile("\\w+ NavigationService onCreate "
					.replace(" ", ".*"));
	
	static Pattern navServiceDestroyedPattern = Pattern
			.compile("\\w+ NavigationService onDestroy "
					.replace(" ", ".*"));

	/**
	 * Each list holds fixes in log order; a fix object is shared between all_locations and the
	 * event lists, not copied.
	 */
	public List<GeoLocation> all_locations = new LinkedList<GeoLocation>();
	public List<GeoLocation> recalcRoute_locations = new LinkedList<GeoLocation>();
	public List<GeoLocation> createNavigationService_locations = new LinkedList<GeoLocation>();
	public List<GeoLocation> destroyNavigationService_locations = new LinkedList<GeoLocation>();
	public List<GeoLocation> lostGps_locations = new LinkedList<GeoLocation>();

	public void parseLogFile(String path) {
		String logFileContent = IOService.defaultIO().readFileContentSafe(path);
		parseLogFileContent(logFileContent);
	}

	public void parseLogFileContent(String logFileContent) {
		if (logFileContent != null) {
			boolean navServiceCreated = false;
			
			GeoLocation first = null;
			GeoLocation prev = null;
			GeoLocation current = null;
			String[] lines = logFileContent.split("\n");

			for (int i = 0; i < lines.length; ++i) {
				String line = lines[i];

				Matcher matcher = gpsPattern.matcher(line);
				if (matcher.matches()) {
					// groupCount counts the groups in the pattern, not the ones that matched, so
					// it is 4 here: lat, lon, the outer alt group and the inner digits.
					if (matcher.groupCount() == 4) { // there should be 4
														// groups
						double lat = Double.parseDouble(matcher.group(1));
						double lon = Double.parseDouble(matcher.group(2));
						// the altitude is optional
						String altText = matcher.group(3);
						// Group 3 is not optional itself, so it is an empty string rather than
						// null when no digits follow alt:, and that case gives altitude 0.
						double alt = altText.isEmpty() ? 0 : Double.parseDouble(altText);

						current = new GeoLocation(lat, lon, alt);
						if (first == null) {
							first = current;
						}

						// save the latest location
						prev = current;

						all_locations.add(current);

					}
				}

				// These checks run after the fix on the same line is parsed, so an event on a line
				// that also carries a fix is tagged with that fix; event lines before the first
				// fix add nothing.
				if (recalcPattern.matcher(line).matches() && prev != null) {
					recalcRoute_locations.add(prev);
				}

				if (lostGpsPattern.matcher(line).matches() && prev != null) {
					lostGps_locations.add(prev);
				}

				if (navServiceCreatedPattern.matcher(line).matches()) {
					navServiceCreated = true;
				}

				// The flag is set and cleared on the same line, so this adds "current" only for a
				// service-start line. Before any fix, "current" is still null, so nothing is
				// added.
				if (navServiceCreated) {
					navServiceCreated = false; // reset for the next usage
					if (current != null) {
						createNavigationService_locations.add(current);
					}
				}

				if (navServiceDestroyedPattern.matcher(line).matches() && prev != null) {
					destroyNavigationService_locations.add(prev);
				}
			}
		}
	}
}
