// Stand-in for the NW client library: backup version of a database in a catalog.
package com.emc.nw.model.vproxyapi;

public class DatabaseBackupVersion {
	private String backupLevel;
	private int backupTime;
	private int serverBackupTime;

	public DatabaseBackupVersion() {}
	public DatabaseBackupVersion(String backupLevel, int backupTime, int serverBackupTime) {
		this.backupLevel = backupLevel;
		this.backupTime = backupTime;
		this.serverBackupTime = serverBackupTime;
	}

	public String getBackupLevel() { return backupLevel; }
	public void setBackupLevel(String backupLevel) { this.backupLevel = backupLevel; }
	public int getBackupTime() { return backupTime; }
	public void setBackupTime(int backupTime) { this.backupTime = backupTime; }
	public int getServerBackupTime() { return serverBackupTime; }
	public void setServerBackupTime(int serverBackupTime) { this.serverBackupTime = serverBackupTime; }
}
