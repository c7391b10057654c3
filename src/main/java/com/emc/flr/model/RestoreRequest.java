/*
 * Carries one file level restore as a target location plus a list of selected entries. Both are
 * typed as FSObjBase, of which the tests fill only path and name.
 */
package com.emc.flr.model;

import java.util.List;

/**
 * A file level restore request: selected items, target client and path, overwrite flag.
 */
public class RestoreRequest {

	/**
	 * Path and name together give the target: path / with name tmp puts a selected folder named
	 * projects at /tmp/projects.
	 */
	private FSObjBase targetPath;
	private List<FSObjBase> selectedItems;
	/**
	 * Primitive flags that read false unless the request sets them.
	 */
	private boolean fileOverwrite;
	private boolean hasMore;
	private String targetClientId;

	public RestoreRequest() {
	}

	public FSObjBase getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(FSObjBase targetPath) {
		this.targetPath = targetPath;
	}

	public List<FSObjBase> getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(List<FSObjBase> selectedItems) {
		this.selectedItems = selectedItems;
	}

	public boolean isFileOverwrite() {
		return fileOverwrite;
	}

	public void setFileOverwrite(boolean fileOverwrite) {
		this.fileOverwrite = fileOverwrite;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public String getTargetClientId() {
		return targetClientId;
	}

	public void setTargetClientId(String targetClientId) {
		this.targetClientId = targetClientId;
	}
}
