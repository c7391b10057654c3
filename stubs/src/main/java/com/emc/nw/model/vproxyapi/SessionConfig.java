// Stand-in for the NW client library: configuration part of a vProxy browse, recover or mount session.
package com.emc.nw.model.vproxyapi;

public class SessionConfig {
	private String sessionId;
	private String targetDirectory;

	public SessionConfig() {}

	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getTargetDirectory() { return targetDirectory; }
	public void setTargetDirectory(String targetDirectory) { this.targetDirectory = targetDirectory; }
}
