// Stand-in for the NW client library: search criteria of a browse request (no members used).
package com.emc.nw.model.vproxyapi;

public class Search {
	public Search() {}
}
