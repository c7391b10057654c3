/*
 * Describes one backup instance as a mutable bean filled field by field. The same type hangs off
 * each browsed file system object as its parent backup and off each client as its backup list.
 * Identity is split across id, primaryId and cloneId. The start time is kept both as a Date and as
 * a String, and nothing here ties these pairs together.
 */
package com.emc.flr.model;

import java.util.Date;

/**
 * One backup instance of a client, with its volume, pool, device and mount state.
 */
public class Backup {

	/**
	 * The key for single-backup lookups. The tests address a backup by an id built from its
	 * primaryId plus a suffix, so the two fields are not interchangeable.
	 */
	private String id;
	private String name;
	private String clientFqn;
	private Date date;
	/**
	 * Holds the backup level as text; the tests see values such as Incr and Full here.
	 */
	private String labelNum;
	private String mountState;
	/**
	 * Boxed, so it can be null when this was never decided, unlike appConsistent, which defaults
	 * to false.
	 */
	private Boolean isLatest;
	private boolean appConsistent;
	/**
	 * A String kept beside the Date in date; each is set on its own, so the two can disagree.
	 */
	private String backupStartTime;
	private String cloneId;
	private String primaryId;
	private String status;
	private String volumeName;
	private String volumeLocation;
	private String volumeId;
	private String poolName;
	private String poolType;
	private String deviceName;

	public Backup() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClientFqn() {
		return clientFqn;
	}

	public void setClientFqn(String clientFqn) {
		this.clientFqn = clientFqn;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getLabelNum() {
		return labelNum;
	}

	public void setLabelNum(String labelNum) {
		this.labelNum = labelNum;
	}

	public String getMountState() {
		return mountState;
	}

	public void setMountState(String mountState) {
		this.mountState = mountState;
	}

	public Boolean getIsLatest() {
		return isLatest;
	}

	public void setIsLatest(Boolean isLatest) {
		this.isLatest = isLatest;
	}

	public boolean isAppConsistent() {
		return appConsistent;
	}

	public void setAppConsistent(boolean appConsistent) {
		this.appConsistent = appConsistent;
	}

	public String getBackupStartTime() {
		return backupStartTime;
	}

	public void setBackupStartTime(String backupStartTime) {
		this.backupStartTime = backupStartTime;
	}

	public String getCloneId() {
		return cloneId;
	}

	public void setCloneId(String cloneId) {
		this.cloneId = cloneId;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	public String getVolumeLocation() {
		return volumeLocation;
	}

	public void setVolumeLocation(String volumeLocation) {
		this.volumeLocation = volumeLocation;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public String getPoolType() {
		return poolType;
	}

	public void setPoolType(String poolType) {
		this.poolType = poolType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
