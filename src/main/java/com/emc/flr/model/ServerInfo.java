/*
 * Three independent name strings. The tests expect a user session to report its client user name
 * and an admin session its server user name.
 */
package com.emc.flr.model;

/**
 * User names of the current session: client user, NW user and NW login.
 */
public class ServerInfo {

	private String clientUserName;
	private String netWorkerUserName;
	private String netWorkerLogin;

	public ServerInfo() {
	}

	/**
	 * Leaves netWorkerLogin null; only its setter fills it.
	 */
	public ServerInfo(String clientUserName, String netWorkerUserName) {
		this.clientUserName = clientUserName;
		this.netWorkerUserName = netWorkerUserName;
	}

	public String getClientUserName() {
		return clientUserName;
	}

	public void setClientUserName(String clientUserName) {
		this.clientUserName = clientUserName;
	}

	public String getNetWorkerUserName() {
		return netWorkerUserName;
	}

	public void setNetWorkerUserName(String netWorkerUserName) {
		this.netWorkerUserName = netWorkerUserName;
	}

	public String getNetWorkerLogin() {
		return netWorkerLogin;
	}

	public void setNetWorkerLogin(String netWorkerLogin) {
		this.netWorkerLogin = netWorkerLogin;
	}
}
