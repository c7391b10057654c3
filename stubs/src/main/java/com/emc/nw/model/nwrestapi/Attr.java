// Stand-in for the NW client library: a key and its values among a backup's attributes.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;

public class Attr {
	private String key;
	private List<Object> values = new ArrayList<>();

	public Attr() {}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public List<Object> getValues() { return values; }
	public void setValues(List<Object> values) { this.values = values; }
}
