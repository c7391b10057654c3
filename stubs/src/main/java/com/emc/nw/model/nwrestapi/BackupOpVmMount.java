// Stand-in for the NW client library: request body to mount a VM backup on a target VM.
package com.emc.nw.model.nwrestapi;

public class BackupOpVmMount {
	private String targetVmUserId;
	private String targetVmUserPassword;
	private String targetVmName;
	private String targetVmMoref;
	private String targetVCenterHostname;
	private String targetVmAdminUserId;
	private String targetVmAdminUserPassword;
	private boolean installFlrAgent;
	private boolean uninstallFlrAgent;

	public BackupOpVmMount() {}

	public String getTargetVmUserId() { return targetVmUserId; }
	public void setTargetVmUserId(String targetVmUserId) { this.targetVmUserId = targetVmUserId; }
	public String getTargetVmUserPassword() { return targetVmUserPassword; }
	public void setTargetVmUserPassword(String targetVmUserPassword) { this.targetVmUserPassword = targetVmUserPassword; }
	public void setTargetVmName(String targetVmName) { this.targetVmName = targetVmName; }
	public void setTargetVmMoref(String targetVmMoref) { this.targetVmMoref = targetVmMoref; }
	public void setTargetVCenterHostname(String targetVCenterHostname) { this.targetVCenterHostname = targetVCenterHostname; }
	public String getTargetVmAdminUserId() { return targetVmAdminUserId; }
	public void setTargetVmAdminUserId(String targetVmAdminUserId) { this.targetVmAdminUserId = targetVmAdminUserId; }
	public String getTargetVmAdminUserPassword() { return targetVmAdminUserPassword; }
	public void setTargetVmAdminUserPassword(String targetVmAdminUserPassword) { this.targetVmAdminUserPassword = targetVmAdminUserPassword; }
	public boolean isInstallFlrAgent() { return installFlrAgent; }
	public void setInstallFlrAgent(boolean installFlrAgent) { this.installFlrAgent = installFlrAgent; }
	public boolean isUninstallFlrAgent() { return uninstallFlrAgent; }
	public void setUninstallFlrAgent(boolean uninstallFlrAgent) { this.uninstallFlrAgent = uninstallFlrAgent; }
}
