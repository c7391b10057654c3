// Stand-in for the NW client library: credentials part of a browse request.
package com.emc.nw.model.vproxyapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MountCredentials {
	private String user;
	private String password;
	private String flrUser;
	@JsonProperty("flrPassword")
	private String flrPass;

	public MountCredentials() {}

	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getFlrUser() { return flrUser; }
	public void setFlrUser(String flrUser) { this.flrUser = flrUser; }
	public String getFlrPass() { return flrPass; }
	public void setFlrPass(String flrPass) { this.flrPass = flrPass; }
}
