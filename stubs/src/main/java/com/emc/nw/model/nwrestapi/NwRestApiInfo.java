// Stand-in for the NW client library: connection details of an NW server (and its authentication service).
package com.emc.nw.model.nwrestapi;

public class NwRestApiInfo {
	private String host;
	private String user;
	private String pass;
	private long port;
	private String vCenter;
	private String authcIp;
	private Long authcPort;

	public NwRestApiInfo(String host, String user, String pass, long port, String vCenter, String authcIp, Long authcPort) {
		this.host = host;
		this.user = user;
		this.pass = pass;
		this.port = port;
		this.vCenter = vCenter;
		this.authcIp = authcIp;
		this.authcPort = authcPort;
	}

	public String getUser() { return user; }
	public String getPass() { return pass; }
	public String getvCenter() { return vCenter; }
	public void setvCenter(String vCenter) { this.vCenter = vCenter; }
}
