/*
 * Declares the activity operations: listing file and app activities, cancelling a job, fetching a
 * recover log link, and reading mount progress. Each operation takes the servlet request, from
 * which the caller's session is resolved.
 */
package com.emc.flr.services;

import com.emc.flr.model.Activity;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.MountStatus;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.List;

public interface ActivityService {

	FlrResponse<List<Activity>> getActivities(HttpServletRequest req) throws WebApplicationException;
	
	FlrResponse<List<Activity>> getAppActivities(HttpServletRequest req) throws WebApplicationException;

	/**
	 * Both cancel methods take the job id before the recover session id, while both log methods
	 * take them in the opposite order.
	 */
	FlrResponse<String> cancelJob(
			HttpServletRequest req,
			String jobId,
			String recoverSessionId
			) throws WebApplicationException;
	
	FlrResponse<String> cancelAppJob(
			HttpServletRequest req,
			String jobId,
			String recoverSessionId
			) throws WebApplicationException;

	FlrResponse<String> getAppRecoverLog(
			HttpServletRequest req,
			String recoverSessionId,
			String jobId
			) throws WebApplicationException;
	
	FlrResponse<String> getRecoverLog(
			HttpServletRequest req,
			String recoverSessionId,
			String jobId
			) throws WebApplicationException;

	FlrResponse<MountStatus> refreshMountStatus(HttpServletRequest req) throws WebApplicationException;
}
