// Stand-in for the NW client library: application data of an application recover (sent as JSON).
package com.emc.nw.model.nwrestapi;

import java.util.List;

public class VMwareApplicationData {
	private List<VMwareApplicationItem> applicationItems;
	private String backupTime;
	private String appType;
	private String vmdkMountRoot;
	private String debugLevel;
	private String originalHostName;
	private String targetSQLHost;
	private String targetSQLInstance;
	private String restoreType;
	private String dataFolderPath;
	private String logFolderPath;

	public VMwareApplicationData() {}

	public List<VMwareApplicationItem> getApplicationItems() { return applicationItems; }
	public void setApplicationItems(List<VMwareApplicationItem> applicationItems) { this.applicationItems = applicationItems; }
	public String getBackupTime() { return backupTime; }
	public void setBackupTime(String backupTime) { this.backupTime = backupTime; }
	public String getAppType() { return appType; }
	public void setAppType(String appType) { this.appType = appType; }
	public String getVMDKMountRoot() { return vmdkMountRoot; }
	public void setVMDKMountRoot(String vmdkMountRoot) { this.vmdkMountRoot = vmdkMountRoot; }
	public String getDebugLevel() { return debugLevel; }
	public void setDebugLevel(String debugLevel) { this.debugLevel = debugLevel; }
	public String getOriginalHostName() { return originalHostName; }
	public void setOriginalHostName(String originalHostName) { this.originalHostName = originalHostName; }
	public String getTargetSQLHost() { return targetSQLHost; }
	public void setTargetSQLHost(String targetSQLHost) { this.targetSQLHost = targetSQLHost; }
	public String getTargetSQLInstance() { return targetSQLInstance; }
	public void setTargetSQLInstance(String targetSQLInstance) { this.targetSQLInstance = targetSQLInstance; }
	public String getRestoreType() { return restoreType; }
	public void setRestoreType(String restoreType) { this.restoreType = restoreType; }
	public String getDataFolderPath() { return dataFolderPath; }
	public void setDataFolderPath(String dataFolderPath) { this.dataFolderPath = dataFolderPath; }
	public String getLogFolderPath() { return logFolderPath; }
	public void setLogFolderPath(String logFolderPath) { this.logFolderPath = logFolderPath; }
}
