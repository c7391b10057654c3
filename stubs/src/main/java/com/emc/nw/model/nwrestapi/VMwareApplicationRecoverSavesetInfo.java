// Stand-in for the NW client library: an extra save set to apply in an application recover.
package com.emc.nw.model.nwrestapi;

public class VMwareApplicationRecoverSavesetInfo {
	private String applicationData;
	private String backupId;
	private String instanceId;

	public VMwareApplicationRecoverSavesetInfo() {}

	public void setApplicationData(String applicationData) { this.applicationData = applicationData; }
	public void setBackupId(String backupId) { this.backupId = backupId; }
	public void setInstanceId(String instanceId) { this.instanceId = instanceId; }
}
