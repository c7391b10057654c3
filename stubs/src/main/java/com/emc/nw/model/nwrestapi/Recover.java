// Stand-in for the NW client library: a recover resource on the NW server.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;

public class Recover {
	private List<Object> itemsToRecover = new ArrayList<>();
	private List<Link> links = new ArrayList<>();

	public Recover() {}

	public List<Object> getItemsToRecover() { return itemsToRecover; }
	public List<Link> getLinks() { return links; }
}
