/*
 * Declares file-system object browsing for backups. It offers a paged, sorted and filtered
 * listing, app browsing through a BrowseRequest, browsing an existing mount, a database existence
 * check, and default data and log paths for a host.
 */
package com.emc.flr.services;

import com.emc.flr.model.FSObjBase;
import com.emc.flr.model.FlrResponse;
import com.emc.nw.model.vproxyapi.BrowseRequest;
import com.emc.nw.model.vproxyapi.Search;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.List;

public interface FsObjectService {
	/**
	 * Takes both a sortOrder string and a sortAscending flag, together with pageNumber and
	 * pageSize as plain ints.
	 */
	public FlrResponse<List<FSObjBase>> getFSObjects
		(
				HttpServletRequest req,
				String backupId,
				String clientId,
				String filePath,
				String copyType,
				String loadUD,
				String nameFilter,
				boolean loadChildren,
				int pageNumber,
				int pageSize,
				String sortColumn,
				String sortOrder,
				boolean includeDeleted,
				Search search,
				boolean sortAscending
		) throws WebApplicationException;

	public FlrResponse<List<FSObjBase>> getAppFSObjects
		(
				HttpServletRequest req,
				BrowseRequest browseRequest
		) throws WebApplicationException;

	public FlrResponse<List<FSObjBase>> getFSObjectsWithExistingMount(
			HttpServletRequest req,
			BrowseRequest browseRequest
	) throws WebApplicationException;
	
	public FlrResponse<Boolean> isExistingDatabase (
			HttpServletRequest req,
			BrowseRequest browseRequest
	) throws WebApplicationException;

	/**
	 * These two default-path lookups are the only methods that take a host name instead of the
	 * request and declare no WebApplicationException.
	 */
	public FlrResponse<String> getDataDefaultPath (
			String hostName
	);

	public FlrResponse<String> getLogDefaultPath (
			String hostName
	);
}
