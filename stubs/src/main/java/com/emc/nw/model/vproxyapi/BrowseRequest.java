// Stand-in for the NW client library: JSON body of the /fsObjects browse calls.
package com.emc.nw.model.vproxyapi;

public class BrowseRequest {
	private MountCredentials mountCredentials;
	private String backupId;
	private String cloneId;
	private String clientId;
	private String backupClientId;
	private String path;
	private String serverBackupTime;
	private String vCenter;
	private boolean target;
	private int pageNumber;
	private int pageSize;
	private boolean flrKeepAgent;
	private Search search;

	public BrowseRequest() {}

	public MountCredentials getMountCredentials() { return mountCredentials; }
	public void setMountCredentials(MountCredentials mountCredentials) { this.mountCredentials = mountCredentials; }
	public String getBackupId() { return backupId; }
	public void setBackupId(String backupId) { this.backupId = backupId; }
	public String getCloneId() { return cloneId; }
	public void setCloneId(String cloneId) { this.cloneId = cloneId; }
	public String getClientId() { return clientId; }
	public void setClientId(String clientId) { this.clientId = clientId; }
	public String getBackupClientId() { return backupClientId; }
	public void setBackupClientId(String backupClientId) { this.backupClientId = backupClientId; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getServerBackupTime() { return serverBackupTime; }
	public void setServerBackupTime(String serverBackupTime) { this.serverBackupTime = serverBackupTime; }
	public String getvCenter() { return vCenter; }
	public void setvCenter(String vCenter) { this.vCenter = vCenter; }
	public boolean isTarget() { return target; }
	public void setTarget(boolean target) { this.target = target; }
	public int getPageNumber() { return pageNumber; }
	public void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }
	public int getPageSize() { return pageSize; }
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public boolean isFlrKeepAgent() { return flrKeepAgent; }
	public void setFlrKeepAgent(boolean flrKeepAgent) { this.flrKeepAgent = flrKeepAgent; }
	public Search getSearch() { return search; }
	public void setSearch(Search search) { this.search = search; }
}
