/*
 * Describes one entry in a browse listing and is shared by the disk, folder and file subclasses,
 * which add nothing. Each entry can point back to the backup it came from. It also carries the
 * paging totals of the listing it belongs to.
 */
package com.emc.flr.model;

import java.util.Date;

/**
 * A file system object (disk, folder or file) as listed by a browse.
 */
public class FSObjBase {

	private String name;
	/**
	 * The tests send path and name separately, as path / with name tmp for /tmp, so the full
	 * location is the two joined.
	 */
	private String path;
	private String protection;
	private String user;
	private String group;
	private Long size;
	private Integer links;
	private Date date;
	/**
	 * A primitive with getIsContainer and setIsContainer accessors, while isInternal is a Boolean
	 * that stays null until set.
	 */
	private boolean isContainer;
	private Boolean isInternal;
	private Backup parentBackup;
	/**
	 * Paging data: browsing page 2 with page size 1 in a folder of two entries gives totalObjects
	 * 2 and noMoreData true on the returned entry.
	 */
	private Long totalObjects;
	private boolean noMoreData;

	public FSObjBase() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getProtection() {
		return protection;
	}

	public void setProtection(String protection) {
		this.protection = protection;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getLinks() {
		return links;
	}

	public void setLinks(Integer links) {
		this.links = links;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean getIsContainer() {
		return isContainer;
	}

	public void setIsContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}

	public Boolean getIsInternal() {
		return isInternal;
	}

	public void setIsInternal(Boolean isInternal) {
		this.isInternal = isInternal;
	}

	public Backup getParentBackup() {
		return parentBackup;
	}

	public void setParentBackup(Backup parentBackup) {
		this.parentBackup = parentBackup;
	}

	public Long getTotalObjects() {
		return totalObjects;
	}

	public void setTotalObjects(Long totalObjects) {
		this.totalObjects = totalObjects;
	}

	public boolean isNoMoreData() {
		return noMoreData;
	}

	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
	}
}
