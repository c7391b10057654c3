/*
 * Describes one VM client as a mutable bean. All its flags start false, and its backups list stays
 * null until a caller supplies one. The list is stored as given, so whoever passes it in still
 * shares it.
 */
package com.emc.flr.model;

import java.util.List;

/**
 * A VM client: identity, OS flags, vCenter, restore support and its backups.
 */
public class Client {

	private String id;
	private String name;
	private String fqn;
	private String ip;
	/**
	 * Independent of linux; nothing keeps exactly one of the two set.
	 */
	private boolean windows;
	private boolean linux;
	/**
	 * Primitive, so a client whose support was never worked out reads as false.
	 */
	private boolean restoreSupported;
	private boolean poweredOn;
	private boolean appConsistencyBackup;
	/**
	 * The accessors are spelt getvCenterFQDN and setvCenterFQDN, and the tests read the property
	 * as vCenterFQDN. Renaming the accessors would change that property name.
	 */
	private String vCenterFQDN;
	private String annotation;
	/**
	 * Free text with no fixed set of values in this class.
	 */
	private String type;
	private List<Backup> backups;

	public Client() {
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

	public String getFqn() {
		return fqn;
	}

	public void setFqn(String fqn) {
		this.fqn = fqn;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isWindows() {
		return windows;
	}

	public void setWindows(boolean windows) {
		this.windows = windows;
	}

	public boolean isLinux() {
		return linux;
	}

	public void setLinux(boolean linux) {
		this.linux = linux;
	}

	public boolean isRestoreSupported() {
		return restoreSupported;
	}

	public void setRestoreSupported(boolean restoreSupported) {
		this.restoreSupported = restoreSupported;
	}

	public boolean isPoweredOn() {
		return poweredOn;
	}

	public void setPoweredOn(boolean poweredOn) {
		this.poweredOn = poweredOn;
	}

	public boolean isAppConsistencyBackup() {
		return appConsistencyBackup;
	}

	public void setAppConsistencyBackup(boolean appConsistencyBackup) {
		this.appConsistencyBackup = appConsistencyBackup;
	}

	public String getvCenterFQDN() {
		return vCenterFQDN;
	}

	public void setvCenterFQDN(String vCenterFQDN) {
		this.vCenterFQDN = vCenterFQDN;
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

	public List<Backup> getBackups() {
		return backups;
	}

	public void setBackups(List<Backup> backups) {
		this.backups = backups;
	}
}
