// Stand-in for the NW client library: a vProxy appliance.
package com.emc.nw.model.nwrestapi;

public class VProxy {
	private String hostname;
	private int vProxyPort;

	public VProxy() {}

	public String getHostname() { return hostname; }
	public void setHostname(String hostname) { this.hostname = hostname; }
	public int getVProxyPort() { return vProxyPort; }
	public void setVProxyPort(int vProxyPort) { this.vProxyPort = vProxyPort; }
}
