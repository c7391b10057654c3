// Stand-in for the NW client library: status part of a vProxy browse, recover or mount session.
package com.emc.nw.model.vproxyapi;

import java.util.Date;

public class SessionStatus {
	private String state;
	private Date startTime;
	private Date endTime;
	private Long filesMoved;
	private Long bytesMoved;
	private Integer progress;
	private SessionError error;

	public SessionStatus() {}

	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public Date getStartTime() { return startTime; }
	public void setStartTime(Date startTime) { this.startTime = startTime; }
	public Date getEndTime() { return endTime; }
	public void setEndTime(Date endTime) { this.endTime = endTime; }
	public Long getFilesMoved() { return filesMoved; }
	public void setFilesMoved(Long filesMoved) { this.filesMoved = filesMoved; }
	public Long getBytesMoved() { return bytesMoved; }
	public void setBytesMoved(Long bytesMoved) { this.bytesMoved = bytesMoved; }
	public Integer getProgress() { return progress; }
	public void setProgress(Integer progress) { this.progress = progress; }
	public SessionError getError() { return error; }
	public void setError(SessionError error) { this.error = error; }
}
