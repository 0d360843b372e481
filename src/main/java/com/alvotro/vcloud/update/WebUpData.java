/*
 * Gson target for readme.txt: a version string and its release note.
 */
package com.alvotro.vcloud.update;

public class WebUpData {
	public String version;
	public String releasenote;
}
