// Stand-in for the NW client library: request body for an application recover of a VM backup.
package com.emc.nw.model.nwrestapi;

import java.util.List;

public class VMwareVmOpAppRecover {
	private RecoverMode recoverMode;
	private String applicationName;
	private String mountJobId;
	private String vmMoref;
	private String vmName;
	private VMwareVmGuestInfo vmGuestLogin;
	private String applicationData;
	private List<VMwareApplicationRecoverSavesetInfo> applicationRestoreSavesets;

	public VMwareVmOpAppRecover() {}

	public void setRecoverMode(RecoverMode recoverMode) { this.recoverMode = recoverMode; }
	public void setApplicationName(String applicationName) { this.applicationName = applicationName; }
	public String getMountJobId() { return mountJobId; }
	public void setMountJobId(String mountJobId) { this.mountJobId = mountJobId; }
	public String getVmMoref() { return vmMoref; }
	public void setVmMoref(String vmMoref) { this.vmMoref = vmMoref; }
	public String getVmName() { return vmName; }
	public void setVmName(String vmName) { this.vmName = vmName; }
	public VMwareVmGuestInfo getVmGuestLogin() { return vmGuestLogin; }
	public void setVmGuestLogin(VMwareVmGuestInfo vmGuestLogin) { this.vmGuestLogin = vmGuestLogin; }
	public String getApplicationData() { return applicationData; }
	public void setApplicationData(String applicationData) { this.applicationData = applicationData; }
	public List<VMwareApplicationRecoverSavesetInfo> getApplicationRestoreSavesets() { return applicationRestoreSavesets; }
	public void setApplicationRestoreSavesets(List<VMwareApplicationRecoverSavesetInfo> applicationRestoreSavesets) { this.applicationRestoreSavesets = applicationRestoreSavesets; }
}
