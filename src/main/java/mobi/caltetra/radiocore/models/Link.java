/*
 * Holds one link row's display name, target URL and icon drawable, all set only in the constructor
 * and read through getters.
 */
package mobi.caltetra.radiocore.models;

import android.graphics.drawable.Drawable;

public class Link {

	private String name;
	private String url;
	private Drawable pic;

	public Link(String name, String url, Drawable pic) {
		this.name = name;
		this.url = url;
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public Drawable getPic() {
		return pic;
	}
}
