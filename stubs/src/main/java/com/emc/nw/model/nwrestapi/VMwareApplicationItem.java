// Stand-in for the NW client library: one application item (database) of an application recover.
package com.emc.nw.model.nwrestapi;

public class VMwareApplicationItem {
	private String name;
	private String backupTime;
	private boolean additionalRestores;
	private String newDatabaseName;
	private boolean noRecovery;
	private String stopAtTime;
	private boolean overwriteDatabase;

	public VMwareApplicationItem() {}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getBackupTime() { return backupTime; }
	public void setBackupTime(String backupTime) { this.backupTime = backupTime; }
	public boolean isAdditionalRestores() { return additionalRestores; }
	public void setAdditionalRestores(boolean additionalRestores) { this.additionalRestores = additionalRestores; }
	public String getNewDatabaseName() { return newDatabaseName; }
	public void setNewDatabaseName(String newDatabaseName) { this.newDatabaseName = newDatabaseName; }
	public boolean isNoRecovery() { return noRecovery; }
	public void setNoRecovery(boolean noRecovery) { this.noRecovery = noRecovery; }
	public String getStopAtTime() { return stopAtTime; }
	public void setStopAtTime(String stopAtTime) { this.stopAtTime = stopAtTime; }
	public boolean isOverwriteDatabase() { return overwriteDatabase; }
	public void setOverwriteDatabase(boolean overwriteDatabase) { this.overwriteDatabase = overwriteDatabase; }
}
