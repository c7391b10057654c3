/*
 * Carries one restore job to the client as a plain bean. Each field is set on its own through its
 * setter, and no method checks that the values agree with one another. The boxed numeric fields
 * stay null until a setter fills them, while the boolean flags start as false.
 */
package com.emc.flr.model;

import java.util.Date;

/**
 * A restore job as shown in the activity list: ids, client, times, state and progress.
 */
public class Activity {

	/**
	 * Paired with recoverSessionId, this id addresses the job's log and cancel calls, as in
	 * /activities/log/{id}/{recoverSessionId}.
	 */
	private String id;
	private String recoverSessionId;
	private Date startTime;
	private Date endTime;
	private String type;
	private String status;
	private String client;
	private String clientFqn;
	/**
	 * The two OS flags are independent, so a job may have both set or neither; nothing here keeps
	 * them exclusive.
	 */
	private boolean windows;
	private boolean linux;
	private Integer errorCode;
	private String errorDescription;
	/**
	 * Stored apart from elapsedTime, which holds elapsed time as a Date; neither setter updates
	 * the other.
	 */
	private Long elapsedTimeSecs;
	private Date elapsedTime;
	private String targetDirectory;
	/**
	 * A restore of one folder holding files of 512 and 2048 bytes is expected to report 2 files
	 * and 2560 bytes moved.
	 */
	private Long filesMoved;
	private Long bytesMoved;
	/**
	 * Boxed, so a job that never reported progress reads as null rather than 0.
	 */
	private Integer progress;

	public Activity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecoverSessionId() {
		return recoverSessionId;
	}

	public void setRecoverSessionId(String recoverSessionId) {
		this.recoverSessionId = recoverSessionId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getClientFqn() {
		return clientFqn;
	}

	public void setClientFqn(String clientFqn) {
		this.clientFqn = clientFqn;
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

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public Long getElapsedTimeSecs() {
		return elapsedTimeSecs;
	}

	public void setElapsedTimeSecs(Long elapsedTimeSecs) {
		this.elapsedTimeSecs = elapsedTimeSecs;
	}

	public Date getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(Date elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public String getTargetDirectory() {
		return targetDirectory;
	}

	public void setTargetDirectory(String targetDirectory) {
		this.targetDirectory = targetDirectory;
	}

	public Long getFilesMoved() {
		return filesMoved;
	}

	public void setFilesMoved(Long filesMoved) {
		this.filesMoved = filesMoved;
	}

	public Long getBytesMoved() {
		return bytesMoved;
	}

	public void setBytesMoved(Long bytesMoved) {
		this.bytesMoved = bytesMoved;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}
}
