/*
 * Pairs one host name with its client list. The list is kept as passed in, so it stays shared with
 * the caller, and it is null until set.
 */
package com.emc.flr.model;

import java.util.List;

/**
 * A vCenter host name and the clients found in it.
 */
public class VCenterInfo {

	private String vCenterHostName;
	private List<Client> clientList;

	public VCenterInfo() {
	}

	public String getvCenterHostName() {
		return vCenterHostName;
	}

	public void setvCenterHostName(String vCenterHostName) {
		this.vCenterHostName = vCenterHostName;
	}

	public List<Client> getClientList() {
		return clientList;
	}

	public void setClientList(List<Client> clientList) {
		this.clientList = clientList;
	}
}
