/*
 * Holds one backup version of a database with all three values as unparsed strings, so any
 * ordering or time arithmetic is left to the code that reads them.
 */
package com.emc.flr.model;

/**
 * One version of a database backup: its level and its backup and server backup times.
 */
public class BackupVersion {

	private String backupLevel;
	private String backupTime;
	private String serverBackupTime;

	public BackupVersion() {
	}

	public String getBackupLevel() {
		return backupLevel;
	}

	public void setBackupLevel(String backupLevel) {
		this.backupLevel = backupLevel;
	}

	public String getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	public String getServerBackupTime() {
		return serverBackupTime;
	}

	public void setServerBackupTime(String serverBackupTime) {
		this.serverBackupTime = serverBackupTime;
	}
}
