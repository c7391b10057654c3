// Stand-in for the NW client library: NW mount job as returned by the mount-job lookup.
package com.emc.nw.model.vproxyapi;

import java.util.List;

public class MountJob {
	private Long id;
	private String state;
	private String message;
	private String vProxyHostname;
	private String vProxyMountSessionId;
	private String vProxyMountState;
	private String vProxyMountTargetVmName;
	private List<String> vProxyErrorMessages;
	private boolean vProxyFlrAgentInstallRequired;
	private boolean vProxyInvalidUserAuth;
	private boolean vProxyInvalidAdminAuth;

	public MountJob() {}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getvProxyHostname() { return vProxyHostname; }
	public void setvProxyHostname(String vProxyHostname) { this.vProxyHostname = vProxyHostname; }
	public String getvProxyMountSessionId() { return vProxyMountSessionId; }
	public void setvProxyMountSessionId(String vProxyMountSessionId) { this.vProxyMountSessionId = vProxyMountSessionId; }
	public String getvProxyMountState() { return vProxyMountState; }
	public void setvProxyMountState(String vProxyMountState) { this.vProxyMountState = vProxyMountState; }
	public String getvProxyMountTargetVmName() { return vProxyMountTargetVmName; }
	public void setvProxyMountTargetVmName(String vProxyMountTargetVmName) { this.vProxyMountTargetVmName = vProxyMountTargetVmName; }
	public List<String> getvProxyErrorMessages() { return vProxyErrorMessages; }
	public void setvProxyErrorMessages(List<String> vProxyErrorMessages) { this.vProxyErrorMessages = vProxyErrorMessages; }
	public boolean isvProxyFlrAgentInstallRequired() { return vProxyFlrAgentInstallRequired; }
	public void setvProxyFlrAgentInstallRequired(boolean vProxyFlrAgentInstallRequired) { this.vProxyFlrAgentInstallRequired = vProxyFlrAgentInstallRequired; }
	public boolean isvProxyInvalidUserAuth() { return vProxyInvalidUserAuth; }
	public void setvProxyInvalidUserAuth(boolean vProxyInvalidUserAuth) { this.vProxyInvalidUserAuth = vProxyInvalidUserAuth; }
	public boolean isvProxyInvalidAdminAuth() { return vProxyInvalidAdminAuth; }
	public void setvProxyInvalidAdminAuth(boolean vProxyInvalidAdminAuth) { this.vProxyInvalidAdminAuth = vProxyInvalidAdminAuth; }
}
