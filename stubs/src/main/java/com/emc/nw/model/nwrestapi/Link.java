// Stand-in for the NW client library: a link to another resource.
package com.emc.nw.model.nwrestapi;

public class Link {
	private String href;

	public Link() {}

	public String getHref() { return href; }
}
