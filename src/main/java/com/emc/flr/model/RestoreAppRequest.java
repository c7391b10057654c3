/*
 * Collects every setting of one application restore as a flat mutable bean. It covers the source
 * backup and client, the database and the chosen versions, two pairs of credentials, and where and
 * how the database lands on the target. No setter checks its value against another. Keeping the
 * target path choices, the restore level and the stop time consistent is left to the code that
 * reads the request. clone gives a shallow copy.
 */
package com.emc.flr.model;

import java.util.List;

/**
 * An application (SQL Server) restore request: backup, database versions, logins and target options.
 */
public class RestoreAppRequest implements Cloneable {

	private String restoreName;
	private String appType;
	/**
	 * Kept apart from cloneId; both are plain strings with no format check here.
	 */
	private String saveSetId;
	private String cloneId;
	private String sqlInstance;
	private String db;
	/**
	 * Stored as given, so the list stays shared with the caller and with any clone of this
	 * request.
	 */
	private List<BackupVersion> dbVersions;
	/**
	 * vmLogin/vmPw and adminLogin/adminPw are two separate credential pairs. Each pair is set on
	 * its own, and neither is checked here.
	 */
	private String vmLogin;
	private String vmPw;
	private String adminLogin;
	private String adminPw;
	private String loggingLevel;
	/**
	 * The target fields say where the restore goes. They are separate from backupClientId and
	 * backupvCenter, which name the source.
	 */
	private String targetClientId;
	private String targetUser;
	private String targetPath;
	private String targetSqlInstance;
	private String targetDatabaseName;
	/**
	 * Three independent flags for where the data files go. Nothing makes them exclusive, so more
	 * than one can be true, or none.
	 */
	private boolean targetDatapathOriginal;
	private boolean targetDatapathDefault;
	private boolean targetDatapathFolders;
	/**
	 * Only these two strings carry explicit folders, and they are kept whether or not
	 * targetDatapathFolders is set.
	 */
	private String targetDataFolderPath;
	private String targetLogFolderPath;
	/**
	 * restoreLevel and stopAtTime are unparsed text; no check ties a stop time to a particular
	 * level.
	 */
	private String restoreLevel;
	private String stopAtTime;
	private String backupClientId;
	private String backupvCenter;
	/**
	 * A nested object, so clone shares it rather than copying it.
	 */
	private DateFilter dateFilter;
	/**
	 * Primitive, so newDatabase and leaveDb read false unless set.
	 */
	private boolean newDatabase;
	private boolean leaveDb;

	public RestoreAppRequest() {
	}

	/**
	 * Works because the class implements Cloneable, so Object.clone does not throw. The copy is
	 * shallow: the original and the copy share the same dbVersions list and DateFilter object, and
	 * a change through either is seen by both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getRestoreName() {
		return restoreName;
	}

	public void setRestoreName(String restoreName) {
		this.restoreName = restoreName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getSaveSetId() {
		return saveSetId;
	}

	public void setSaveSetId(String saveSetId) {
		this.saveSetId = saveSetId;
	}

	public String getCloneId() {
		return cloneId;
	}

	public void setCloneId(String cloneId) {
		this.cloneId = cloneId;
	}

	public String getSqlInstance() {
		return sqlInstance;
	}

	public void setSqlInstance(String sqlInstance) {
		this.sqlInstance = sqlInstance;
	}

	public String getDb() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public List<BackupVersion> getDbVersions() {
		return dbVersions;
	}

	public void setDbVersions(List<BackupVersion> dbVersions) {
		this.dbVersions = dbVersions;
	}

	public String getVmLogin() {
		return vmLogin;
	}

	public void setVmLogin(String vmLogin) {
		this.vmLogin = vmLogin;
	}

	public String getVmPw() {
		return vmPw;
	}

	public void setVmPw(String vmPw) {
		this.vmPw = vmPw;
	}

	public String getAdminLogin() {
		return adminLogin;
	}

	public void setAdminLogin(String adminLogin) {
		this.adminLogin = adminLogin;
	}

	public String getAdminPw() {
		return adminPw;
	}

	public void setAdminPw(String adminPw) {
		this.adminPw = adminPw;
	}

	public String getLoggingLevel() {
		return loggingLevel;
	}

	public void setLoggingLevel(String loggingLevel) {
		this.loggingLevel = loggingLevel;
	}

	public String getTargetClientId() {
		return targetClientId;
	}

	public void setTargetClientId(String targetClientId) {
		this.targetClientId = targetClientId;
	}

	public String getTargetUser() {
		return targetUser;
	}

	public void setTargetUser(String targetUser) {
		this.targetUser = targetUser;
	}

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public String getTargetSqlInstance() {
		return targetSqlInstance;
	}

	public void setTargetSqlInstance(String targetSqlInstance) {
		this.targetSqlInstance = targetSqlInstance;
	}

	public String getTargetDatabaseName() {
		return targetDatabaseName;
	}

	public void setTargetDatabaseName(String targetDatabaseName) {
		this.targetDatabaseName = targetDatabaseName;
	}

	public boolean isTargetDatapathOriginal() {
		return targetDatapathOriginal;
	}

	public void setTargetDatapathOriginal(boolean targetDatapathOriginal) {
		this.targetDatapathOriginal = targetDatapathOriginal;
	}

	public boolean isTargetDatapathDefault() {
		return targetDatapathDefault;
	}

	public void setTargetDatapathDefault(boolean targetDatapathDefault) {
		this.targetDatapathDefault = targetDatapathDefault;
	}

	public boolean isTargetDatapathFolders() {
		return targetDatapathFolders;
	}

	public void setTargetDatapathFolders(boolean targetDatapathFolders) {
		this.targetDatapathFolders = targetDatapathFolders;
	}

	public String getTargetDataFolderPath() {
		return targetDataFolderPath;
	}

	public void setTargetDataFolderPath(String targetDataFolderPath) {
		this.targetDataFolderPath = targetDataFolderPath;
	}

	public String getTargetLogFolderPath() {
		return targetLogFolderPath;
	}

	public void setTargetLogFolderPath(String targetLogFolderPath) {
		this.targetLogFolderPath = targetLogFolderPath;
	}

	public String getRestoreLevel() {
		return restoreLevel;
	}

	public void setRestoreLevel(String restoreLevel) {
		this.restoreLevel = restoreLevel;
	}

	public String getStopAtTime() {
		return stopAtTime;
	}

	public void setStopAtTime(String stopAtTime) {
		this.stopAtTime = stopAtTime;
	}

	public String getBackupClientId() {
		return backupClientId;
	}

	public void setBackupClientId(String backupClientId) {
		this.backupClientId = backupClientId;
	}

	public String getBackupvCenter() {
		return backupvCenter;
	}

	public void setBackupvCenter(String backupvCenter) {
		this.backupvCenter = backupvCenter;
	}

	public DateFilter getDateFilter() {
		return dateFilter;
	}

	public void setDateFilter(DateFilter dateFilter) {
		this.dateFilter = dateFilter;
	}

	public boolean isNewDatabase() {
		return newDatabase;
	}

	public void setNewDatabase(boolean newDatabase) {
		this.newDatabase = newDatabase;
	}

	public boolean isLeaveDb() {
		return leaveDb;
	}

	public void setLeaveDb(boolean leaveDb) {
		this.leaveDb = leaveDb;
	}
}
