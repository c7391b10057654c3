// Stand-in for the NW client library: a client resource on the NW server.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;

public class Client {
	private List<String> aliases = new ArrayList<>();
	private String clientId;
	private String hostname;

	public Client() {}

	public List<String> getAliases() { return aliases; }
	public void setAliases(List<String> aliases) { this.aliases = aliases; }
	public String getClientId() { return clientId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public String getHostname() { return hostname; }
	public void setHostname(String hostname) { this.hostname = hostname; }
}
