// Stand-in for the NW client library: vProxy mount session.
package com.emc.nw.model.vproxyapi;

public class MountSessions {
	private SessionConfig config;

	public MountSessions() {}

	public SessionConfig getConfig() { return config; }
	public void setConfig(SessionConfig config) { this.config = config; }
}
