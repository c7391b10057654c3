/*
 * Holds mount progress as free text plus an int percentage that reads 0 until set; no range is
 * enforced.
 */
package com.emc.flr.model;

/**
 * Progress of a mount: description and percent complete.
 */
public class MountStatus {

	private String desc;
	private int percentComplete;

	public MountStatus() {
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}
}
