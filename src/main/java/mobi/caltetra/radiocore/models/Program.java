package mobi.caltetra.radiocore.models;

import java.util.Date;

/**
 * One program of the schedule. The expanded flag is the row's state on screen, not the server's.
 */
public class Program {

	private String title;
	private String episode;
	private Date start;
	private Date end;
	private transient boolean expanded;

	public String getTitle() {
		return title;
	}

	public String getEpisode() {
		return episode;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
