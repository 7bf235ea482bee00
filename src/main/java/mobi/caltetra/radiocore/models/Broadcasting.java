package mobi.caltetra.radiocore.models;

/**
 * A city and the frequency the station broadcasts on there.
 */
public class Broadcasting {

	private String name;
	private String frequency;

	public String getName() {
		return name;
	}

	public String getFrequency() {
		return frequency;
	}
}
