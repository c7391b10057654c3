/*
 * Declares backup lookup, restore, validation and catalog browsing. Every method takes the servlet
 * request and may throw WebApplicationException. Listing calls narrow results by client id and,
 * where one is given, a DateFilter. Restore calls report their outcome as a Boolean response.
 */
package com.emc.flr.services;

import com.emc.flr.model.Backup;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.RestoreAppRequest;
import com.emc.flr.model.RestoreRequest;
import com.emc.nw.model.vproxyapi.Catalog;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.List;

public interface BackupService {
	
	public FlrResponse<List<Backup>> getBackups(
				HttpServletRequest req,
				String clientId
			) throws WebApplicationException;
	
	public FlrResponse<List<Backup>> getAppBackups(
				HttpServletRequest req,
				String clientId,
				String appType,
				DateFilter dateFilter) throws WebApplicationException;

	/**
	 * Takes both clientId and adtClientId alongside the date filter, unlike the other listing
	 * calls.
	 */
	public FlrResponse<List<Backup>> getFullBackups(
				HttpServletRequest req,
				String clientId,
				String adtClientId,
				DateFilter dateFilter
			) throws WebApplicationException;
	
	public FlrResponse<Backup> getBackup(
				HttpServletRequest req,
				String backupId
			) throws WebApplicationException;
	
	public FlrResponse<Boolean> doRestore (
							HttpServletRequest req, 
							String backupId,
							RestoreRequest restoreRequest
							) throws WebApplicationException;
	
	public FlrResponse<Boolean> doAppRestore (
							HttpServletRequest req, 
							String backupId,
							RestoreAppRequest restoreAppRequest
							) throws WebApplicationException;
	
	/**
	 * Takes the same inputs as doAppRestore and also returns a Boolean response.
	 */
	public FlrResponse<Boolean> doValidateAppBackup (
			HttpServletRequest req,
			String backupId,
			RestoreAppRequest restoreAppRequest
			
			) throws WebApplicationException;	
	
	/**
	 * Unlike the other calls, this one selects its target by vProxyServerName, appType, path and
	 * searchableIds rather than by a backup id.
	 */
	public FlrResponse<Catalog> getBackupCatalog(
								HttpServletRequest req,
								String vProxyServerName,								
								String appType,								
								String path,
								String searchableIds
								)throws WebApplicationException;	
}
