// Stand-in for the NW client library: vProxy recover session.
package com.emc.nw.model.vproxyapi;

public class RecoverSession {
	private SessionConfig config;
	private SessionStatus status;

	public RecoverSession() {}

	public SessionConfig getConfig() { return config; }
	public void setConfig(SessionConfig config) { this.config = config; }
	public SessionStatus getStatus() { return status; }
	public void setStatus(SessionStatus status) { this.status = status; }
}
