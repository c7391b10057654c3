// Stand-in for the NW client library: one instance (clone) of a backup.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;

public class BackupIntance {
	private String id;
	private BackupStatus status;
	private List<String> volumeIds = new ArrayList<>();

	public BackupIntance() {}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public BackupStatus getStatus() { return status; }
	public void setStatus(BackupStatus status) { this.status = status; }
	public List<String> getVolumeIds() { return volumeIds; }
	public void setVolumeIds(List<String> volumeIds) { this.volumeIds = volumeIds; }
}
