/*
 * Bundles what is known about one mounted backup: the backup, the VM it is mounted on, the proxy
 * that serves it and the UI session that owns it. FlrMountSessionMap finds these objects by
 * flrMountSessionId when removing them and by uiSessionId when looking one up. Those two fields
 * must therefore be set before the object is stored, or the map cannot find it by them. All fields
 * are plain settable values with no checks.
 */
package com.emc.flr.model;

/**
 * A backup mounted on a target VM: its vProxy sessions, VM, owning UI session and guest credentials.
 */
public class FlrMountSessionInfo {

	private String backupId;
	/**
	 * Three separate browse session ids are kept, one each for the target, the backup and
	 * application browsing. Nothing here requires all three to be present.
	 */
	private String browseTargetSessionId;
	private String browseBackupSessionId;
	private String browseAppSessionId;
	private String flrMountSessionId;
	private String vCenterHostName;
	private String vmMoref;
	private String vmName;
	private String jobId;
	/**
	 * Primitive, so it defaults to false when the OS was never recorded.
	 */
	private boolean windows;
	/**
	 * Matched by FlrMountSessionMap.getSessionInfoForUISession; an entry whose value here is null
	 * is never found there.
	 */
	private String uiSessionId;
	private FlrVProxy vProxy;
	private String message;
	private String user;
	private String pw;

	public FlrMountSessionInfo() {
	}

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getBrowseTargetSessionId() {
		return browseTargetSessionId;
	}

	public void setBrowseTargetSessionId(String browseTargetSessionId) {
		this.browseTargetSessionId = browseTargetSessionId;
	}

	public String getBrowseBackupSessionId() {
		return browseBackupSessionId;
	}

	public void setBrowseBackupSessionId(String browseBackupSessionId) {
		this.browseBackupSessionId = browseBackupSessionId;
	}

	public String getBrowseAppSessionId() {
		return browseAppSessionId;
	}

	public void setBrowseAppSessionId(String browseAppSessionId) {
		this.browseAppSessionId = browseAppSessionId;
	}

	public String getFlrMountSessionId() {
		return flrMountSessionId;
	}

	public void setFlrMountSessionId(String flrMountSessionId) {
		this.flrMountSessionId = flrMountSessionId;
	}

	public String getvCenterHostName() {
		return vCenterHostName;
	}

	public void setvCenterHostName(String vCenterHostName) {
		this.vCenterHostName = vCenterHostName;
	}

	public String getVmMoref() {
		return vmMoref;
	}

	public void setVmMoref(String vmMoref) {
		this.vmMoref = vmMoref;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public boolean isWindows() {
		return windows;
	}

	public void setWindows(boolean windows) {
		this.windows = windows;
	}

	public String getUiSessionId() {
		return uiSessionId;
	}

	public void setUiSessionId(String uiSessionId) {
		this.uiSessionId = uiSessionId;
	}

	public FlrVProxy getvProxy() {
		return vProxy;
	}

	public void setvProxy(FlrVProxy vProxy) {
		this.vProxy = vProxy;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPw() {
		return pw;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}
}
