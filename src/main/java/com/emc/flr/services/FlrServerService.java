/*
 * Declares three server lookups, each built from the servlet request: getNetWorkerName, a
 * ServerInfo object, and a version string.
 */
package com.emc.flr.services;

import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.ServerInfo;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

public interface FlrServerService {
	
	public FlrResponse <String> getNetWorkerName(HttpServletRequest req) throws WebApplicationException;

	public FlrResponse <ServerInfo> getServerInfo(HttpServletRequest req) throws WebApplicationException;
	
	public FlrResponse <String> getServerVersion(HttpServletRequest req) throws WebApplicationException;
}
