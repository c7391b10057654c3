// Stand-in for the NW client library: a vCenter known to the NW server.
package com.emc.nw.model.nwrestapi;

public class VcenterInfo {
	private String name;

	public VcenterInfo() {}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
