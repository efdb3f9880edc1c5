/*
 * Key-and-URL pair that Thumbnails fills field by field while walking a JSON map.
 */
package app.data.master;

public class Thumbnail {

	public String key;

	public String url;

	public Thumbnail() {
	}

}
