// Stand-in for the NW client library: a VMware VM known to the NW server.
package com.emc.nw.model.nwrestapi;

public class VmwareVm {
	private String uuid;
	private String name;
	private String morefId;
	private String vCenterName;
	private String hostname;
	private String ipAddress;
	private String osId;
	private String osName;
	private String annotation;
	private String type;
	private boolean hasAppConsistencyBackup;

	public VmwareVm() {}

	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMorefId() { return morefId; }
	public void setMorefId(String morefId) { this.morefId = morefId; }
	public String getvCenterName() { return vCenterName; }
	public void setvCenterName(String vCenterName) { this.vCenterName = vCenterName; }
	public String getHostname() { return hostname; }
	public void setHostname(String hostname) { this.hostname = hostname; }
	public String getIpAddress() { return ipAddress; }
	public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public String getOsId() { return osId; }
	public void setOsId(String osId) { this.osId = osId; }
	public String getOsName() { return osName; }
	public void setOsName(String osName) { this.osName = osName; }
	public String getAnnotation() { return annotation; }
	public void setAnnotation(String annotation) { this.annotation = annotation; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean hasAppConsistencyBackup() { return hasAppConsistencyBackup; }
	public void setHasAppConsistencyBackup(boolean hasAppConsistencyBackup) { this.hasAppConsistencyBackup = hasAppConsistencyBackup; }
}
