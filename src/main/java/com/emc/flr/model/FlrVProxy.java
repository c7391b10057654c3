/*
 * Holds where one proxy listens. The port is a primitive int, so it reads 0 until set, and the
 * host name reads null.
 */
package com.emc.flr.model;

/**
 * Host name and port of the vProxy that serves a mount.
 */
public class FlrVProxy {

	private String hostname;
	private int vProxyPort;

	public FlrVProxy() {
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getvProxyPort() {
		return vProxyPort;
	}

	public void setvProxyPort(int vProxyPort) {
		this.vProxyPort = vProxyPort;
	}
}
