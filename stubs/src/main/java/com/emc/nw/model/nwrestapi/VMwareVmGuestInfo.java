// Stand-in for the NW client library: guest login and agent options for an application recover.
package com.emc.nw.model.nwrestapi;

public class VMwareVmGuestInfo {
	private String targetVmUserId;
	private String targetVmUserPassword;
	private String targetVmAdminUserId;
	private String targetVmAdminUserPassword;
	private boolean installAppAgent;
	private boolean uninstallAppAgent;

	public VMwareVmGuestInfo() {}

	public String getTargetVmUserId() { return targetVmUserId; }
	public void setTargetVmUserId(String targetVmUserId) { this.targetVmUserId = targetVmUserId; }
	public String getTargetVmUserPassword() { return targetVmUserPassword; }
	public void setTargetVmUserPassword(String targetVmUserPassword) { this.targetVmUserPassword = targetVmUserPassword; }
	public void setTargetVmAdminUserId(String targetVmAdminUserId) { this.targetVmAdminUserId = targetVmAdminUserId; }
	public void setTargetVmAdminUserPassword(String targetVmAdminUserPassword) { this.targetVmAdminUserPassword = targetVmAdminUserPassword; }
	public void setInstallAppAgent(boolean installAppAgent) { this.installAppAgent = installAppAgent; }
	public void setUninstallAppAgent(boolean uninstallAppAgent) { this.uninstallAppAgent = uninstallAppAgent; }
}
