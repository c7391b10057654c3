// Stand-in for the NW client library: guest login for a vProxy application browse session.
package com.emc.nw.model.vproxyapi;

public class VmGuestLogin {
	private String vmName;
	private String morefId;
	private String userName;
	private String userPassword;
	private String adminUser;
	private String adminPassword;
	private boolean installationAuthorized;
	private boolean removeInstallation;

	public VmGuestLogin() {}

	public void setVmName(String vmName) { this.vmName = vmName; }
	public void setMorefId(String morefId) { this.morefId = morefId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserPassword() { return userPassword; }
	public void setUserPassword(String userPassword) { this.userPassword = userPassword; }
	public void setAdminUser(String adminUser) { this.adminUser = adminUser; }
	public void setAdminPassword(String adminPassword) { this.adminPassword = adminPassword; }
	public void setInstallationAuthorized(boolean installationAuthorized) { this.installationAuthorized = installationAuthorized; }
	public void setRemoveInstallation(boolean removeInstallation) { this.removeInstallation = removeInstallation; }
}
