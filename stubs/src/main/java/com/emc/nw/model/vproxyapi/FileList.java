// Stand-in for the NW client library: one entry of a vProxy browse listing.
package com.emc.nw.model.vproxyapi;

import java.util.Date;

public class FileList {
	private String fileName;
	private String filePath;
	private String fileType;
	private Long fileSize;
	private Date fileModificationTime;
	private boolean noMoreData;
	private Long totalObjects;

	public FileList() {}

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public Long getFileSize() { return fileSize; }
	public void setFileSize(Long fileSize) { this.fileSize = fileSize; }
	public Date getFileModificationTime() { return fileModificationTime; }
	public void setFileModificationTime(Date fileModificationTime) { this.fileModificationTime = fileModificationTime; }
	public boolean isNoMoreData() { return noMoreData; }
	public void setNoMoreData(boolean noMoreData) { this.noMoreData = noMoreData; }
	public Long getTotalObjects() { return totalObjects; }
	public void setTotalObjects(Long totalObjects) { this.totalObjects = totalObjects; }
}
