/*
 * Declares client and vCenter lookups for the caller of a request. Every method takes the servlet
 * request and may throw WebApplicationException. Clients can be listed in several ways, fetched
 * singly, or resolved as the login client. vCenters can be listed in full, limited to those with
 * full or app backups, or refreshed.
 */
package com.emc.flr.services;

import com.emc.flr.model.Client;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.VCenterInfo;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.List;

public interface ClientService
{
	/**
	 * Overloaded with the five-argument getClients below; callers pick a version by argument list,
	 * either a single onlyFilesystem flag or client id, type, subType and DateFilter.
	 */
	public FlrResponse<List<Client>> getClients(
				HttpServletRequest req,
				boolean onlyFilesystem
			) throws WebApplicationException;
	
	public FlrResponse<List<Client>> getAllClients(
				HttpServletRequest req,
				String copyType
				) throws WebApplicationException;

	public FlrResponse<List<VCenterInfo>> getAllVCenters(
				HttpServletRequest req
				) throws WebApplicationException;
	
	public FlrResponse<List<VCenterInfo>> getAllVCentersWithFullBackups(
				HttpServletRequest req
				) throws WebApplicationException;

	public FlrResponse<List<VCenterInfo>> getAllVCentersWithAppBackups(
				HttpServletRequest req
				) throws WebApplicationException;
	
	public FlrResponse<Boolean> refreshAllVCenters(
				HttpServletRequest req
				) throws WebApplicationException;

	public FlrResponse<List<Client>> getAllProtectedVms(
				HttpServletRequest req,
				String copyType
				) throws WebApplicationException;

	
	public FlrResponse<List<Client>> getClients(
				HttpServletRequest req,
				String clientId,
				String type,
				boolean subType,
				DateFilter dateFilter
			) throws WebApplicationException;

	public FlrResponse<Client> getClient(
				HttpServletRequest req,
				String clientId
			) throws WebApplicationException;

	/**
	 * Takes no client id; the client comes only from the request.
	 */
	public FlrResponse<Client> getLoginClient(
				HttpServletRequest req
			) throws WebApplicationException;

}
