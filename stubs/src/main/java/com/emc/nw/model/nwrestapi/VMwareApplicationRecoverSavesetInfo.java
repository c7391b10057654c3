// Stand-in for the NW client library: an extra save set to apply in an application recover.
package com.emc.nw.model.nwrestapi;

public class VMwareApplicationRecoverSavesetInfo {
	private String applicationData;
	private String backupId;
	private String instanceId;

	public VMwareApplicationRecoverSavesetInfo() {}

	public String getApplicationData() { return applicationData; }
	public void setApplicationData(String applicationData) { this.applicationData = applicationData; }
	public String getBackupId() { return backupId; }
	public void setBackupId(String backupId) { this.backupId = backupId; }
	public String getInstanceId() { return instanceId; }
	public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
}
