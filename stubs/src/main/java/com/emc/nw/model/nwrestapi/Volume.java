// Stand-in for the NW client library: a storage volume.
package com.emc.nw.model.nwrestapi;

public class Volume {
	private String id;
	private String name;
	private String location;
	private String pool;
	private String type;

	public Volume() {}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getPool() { return pool; }
	public void setPool(String pool) { this.pool = pool; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
