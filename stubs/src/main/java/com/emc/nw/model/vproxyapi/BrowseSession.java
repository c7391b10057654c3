// Stand-in for the NW client library: vProxy browse session.
package com.emc.nw.model.vproxyapi;

public class BrowseSession {
	private SessionConfig config;
	private SessionStatus status;

	public BrowseSession() {}

	public SessionConfig getConfig() { return config; }
	public void setConfig(SessionConfig config) { this.config = config; }
	public SessionStatus getStatus() { return status; }
	public void setStatus(SessionStatus status) { this.status = status; }
}
