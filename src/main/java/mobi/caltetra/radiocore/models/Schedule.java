package mobi.caltetra.radiocore.models;

import java.util.List;

/**
 * The server's schedule: its programs under "data".
 */
public class Schedule {

	private List<Program> data;

	public List<Program> getData() {
		return data;
	}
}
