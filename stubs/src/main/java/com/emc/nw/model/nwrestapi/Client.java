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
	public String getClientId() { return clientId; }
	public String getHostname() { return hostname; }
}
