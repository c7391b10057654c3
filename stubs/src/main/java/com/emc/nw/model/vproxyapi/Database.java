// Stand-in for the NW client library: database of an application instance.
package com.emc.nw.model.vproxyapi;

import java.util.List;

public class Database {
	private String database;
	private List<DatabaseBackupVersion> backupVersions;

	public Database() {}
	public Database(String database) { this.database = database; }

	public String getDatabase() { return database; }
	public void setDatabase(String database) { this.database = database; }
	public List<DatabaseBackupVersion> getBackupVersions() { return backupVersions; }
	public void setBackupVersions(List<DatabaseBackupVersion> backupVersions) { this.backupVersions = backupVersions; }
}
