/*
 * Records the header of one browse reply in settable fields, with its status taken from the nested
 * four-value enum.
 */
package com.emc.flr.model;

/**
 * Header of a browse answer from the NW server: path, type, pid, check-back time and status.
 */
public class Browse {

	public enum BrowseStatus { INPROGRESS, COMPLETE, ERROR, MESSAGE }

	private String path;
	private String type;
	private Integer pidnum;
	/**
	 * A plain int, so a value of 0 cannot be told apart from one that was never set.
	 */
	private int checkBackTime;
	/**
	 * Defaults to COMPLETE, so a reply whose status is never set reads as COMPLETE. In the same
	 * way, checkBackTime and errorNum default to 0 and pidnum to null.
	 */
	private BrowseStatus status = BrowseStatus.COMPLETE;
	private String statusDesc;
	private int errorNum;

	public Browse() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getPidnum() {
		return pidnum;
	}

	public void setPidnum(Integer pidnum) {
		this.pidnum = pidnum;
	}

	public int getCheckBackTime() {
		return checkBackTime;
	}

	public void setCheckBackTime(int checkBackTime) {
		this.checkBackTime = checkBackTime;
	}

	public BrowseStatus getStatus() {
		return status;
	}

	public void setStatus(BrowseStatus status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public int getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}
}
