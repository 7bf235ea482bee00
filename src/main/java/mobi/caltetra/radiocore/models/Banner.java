/*
 * Immutable holder of a url and a file string; the constructor's image argument is stored as file.
 */
package mobi.caltetra.radiocore.models;

public class Banner {

	private String url;
	private String file;
	
	public Banner(String url, String image){
		this.url = url;
		this.file = image;
	}

	public String getUrl() {
		return url;
	}

	public String getFile() {
		return file;
	}
}
