/*
 * Holds several independent identifiers for one VM: id, vCenterHostName with vmMoref, and vmUUID.
 * Nothing here keeps them in step.
 */
package com.emc.flr.model;

import java.util.List;

/**
 * A VM gathered from its backups: vCenter, moref, name, UUID, OS and the backups kept.
 */
public class VMClientInfo {

	private String id;
	private String vCenterHostName;
	private String vmMoref;
	private String vmName;
	private String vmUUID;
	private String os;
	private String annotation;
	private String type;
	/**
	 * Null until set and stored as given, so callers share the list.
	 */
	private List<Backup> backupList;

	public VMClientInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getvCenterHostName() {
		return vCenterHostName;
	}

	public void setvCenterHostName(String vCenterHostName) {
		this.vCenterHostName = vCenterHostName;
	}

	public String getVmMoref() {
		return vmMoref;
	}

	public void setVmMoref(String vmMoref) {
		this.vmMoref = vmMoref;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmUUID() {
		return vmUUID;
	}

	public void setVmUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}

	/**
	 * The accessors are named getOS and setOS while the field is os, so bean-style mapping takes
	 * the property name from the accessors, not from the field.
	 */
	public String getOS() {
		return os;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Backup> getBackupList() {
		return backupList;
	}

	public void setBackupList(List<Backup> backupList) {
		this.backupList = backupList;
	}
}
