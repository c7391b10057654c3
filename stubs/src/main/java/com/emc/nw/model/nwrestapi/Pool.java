// Stand-in for the NW client library: a media pool.
package com.emc.nw.model.nwrestapi;

public class Pool {
	private String name;
	private String poolType;

	public Pool() {}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPoolType() { return poolType; }
	public void setPoolType(String poolType) { this.poolType = poolType; }
}
