/*
 * Exposes /backups endpoints that list backups, read one backup or its application catalog, and
 * query full and application backups with a date filter. It also starts file or application
 * restores and validates application backups. Each handler logs the request, delegates to a
 * BackupService from ServiceFactory and returns its FlrResponse. JSON bodies arrive as
 * RestoreRequest, RestoreAppRequest or DateFilter. Only doValidateAppBackup changes its input,
 * filling in a missing VM login from the HTTP session before it delegates.
 */
package com.emc.flr.rest;

import com.emc.flr.common.SessionObject;
import com.emc.flr.model.Backup;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.RestoreAppRequest;
import com.emc.flr.model.RestoreRequest;
import com.emc.flr.services.BackupService;
import com.emc.flr.services.factory.ServiceFactory;
import com.emc.nw.model.vproxyapi.Catalog;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/backups")
public class BackupRest{

	private static final Log log = LogFactory.getLog(BackupRest.class);

	/**
	 * Obtained from ServiceFactory when the resource is constructed.
	 */
	protected BackupService backupSvc = ServiceFactory.getBackupService();

	/**
	 * GET /backups?clientId=... An absent clientId reaches the service as null.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public FlrResponse<List<Backup>> getBackups(@Context HttpServletRequest req, @QueryParam("clientId") String clientId) {

		log.info("Get list of file system objects ...");
		FlrResponse<List<Backup>> ret = backupSvc.getBackups(req, clientId);
		log.debug("Returning from Get list of file system objects.");
		return ret;

	}
	
	/**
	 * GET /backups/appFull calls the same getBackups as the plain list, so with the same clientId
	 * both return the same result. The literal segment takes precedence over the /{backupId}
	 * template.
	 */
	@GET
	@Path("/appFull")
	@Produces(MediaType.APPLICATION_JSON)
	public FlrResponse<List<Backup>> getAppBackups(@Context HttpServletRequest req, @QueryParam("clientId") String clientId) {

		log.info("Get list of file system objects ...");
		FlrResponse<List<Backup>> ret = backupSvc.getBackups(req, clientId);
		log.debug("Returning from Get list of file system objects.");
		return ret;

	}

	@GET
	@Path("/{backupId}")
	@Produces(MediaType.APPLICATION_JSON)
	public FlrResponse<Backup> getBackup(@Context HttpServletRequest req, @PathParam("backupId") String backupId) {

		log.info("Get list of file system objects ...");
		FlrResponse<Backup> ret = backupSvc.getBackup(req, backupId);
		log.debug("Returning from Get list of file system objects.");
		return ret;

	}

	@POST
	@Path("/{backupid}/restore")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public FlrResponse<Boolean> doRestore(@Context HttpServletRequest req,
			@PathParam("backupid") String backupid,
			RestoreRequest requestObj) {

		// Building this message calls getTargetPath().getPath(), so the body must carry a
		// targetPath or a NullPointerException is raised before the service is reached.
		log.info("Initiating restore for backup " + backupid
				+ " request target path: "
				+ requestObj.getTargetPath().getPath() + "/"
				+ requestObj.getTargetPath().getName());
		FlrResponse<Boolean> ret = backupSvc.doRestore(req, backupid, requestObj);
		log.debug("Returning from doRestore.");
		return ret;
	}
	
	@POST
	@Path("/{backupid}/restoreApp")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public FlrResponse<Boolean> doRestoreApp(@Context HttpServletRequest req,
			@PathParam("backupid") String backupid,
			RestoreAppRequest requestObj) {

		log.info("Initiating restore for app backup " + backupid );
		// The message calls getDbVersions().size(), so the body must include a dbVersions list.
		log.info("requestObj Name=" + requestObj.getRestoreName() +",AppType="+
				requestObj.getAppType() +",SaveSetId="+
				requestObj.getSaveSetId() +",CloneId="+requestObj.getCloneId() +
				",SqlInstance="+requestObj.getSqlInstance() +	",Database="+requestObj.getDb() +
				",Num Versions="+ requestObj.getDbVersions().size() +",VmLogin="+requestObj.getVmLogin() +",AdminLogin="+requestObj.getAdminLogin() +
				",LoggingLevel="+requestObj.getLoggingLevel() +",TargetClientId="+requestObj.getTargetClientId() +",TargetUser="+requestObj.getTargetUser() +
				",TargetPath="+requestObj.getTargetPath() +",TargetSqlInstance="+requestObj.getTargetSqlInstance() +",TargetDatabaseName="+requestObj.getTargetDatabaseName() +
				",TargetDatapathOriginal"+requestObj.isTargetDatapathOriginal() +",TargetDatapathDefault"+requestObj.isTargetDatapathDefault() +
				",TargetDatapathFolders"+requestObj.isTargetDatapathFolders() +",TargetDatapathData="+requestObj.getTargetDataFolderPath() +
				",TargetDatapathLogs="+requestObj.getTargetLogFolderPath() +",RestoreLevel="+requestObj.getRestoreLevel() +
				",StopAtTime="+requestObj.getStopAtTime());
		FlrResponse<Boolean> ret = backupSvc.doAppRestore(req, backupid, requestObj);
		log.debug("Returning from doRestoreApp.");
		return ret;
	}

	@GET
	@Path("/{backupId}/catalog")
	@Produces(MediaType.APPLICATION_JSON)
	public FlrResponse<Catalog> getBackupCatalog(
			@Context HttpServletRequest req,
			@PathParam("backupId") String backupId,
			@QueryParam("cloneId") String cloneId,
			@QueryParam("vcenterFQDN") String vcenterFQDN,
			@QueryParam("clientId") String clientId) {

		log.info("Get backup's application catalog for vc '" + vcenterFQDN
				+ "'; client '" + clientId + "'; backup '" + backupId + "'");
		// The service takes vcenterFQDN, clientId, backupId and cloneId in that order, which
		// differs from the parameter order. Query values that are absent arrive as null.
		FlrResponse<Catalog> ret = backupSvc.getBackupCatalog(req, vcenterFQDN, clientId, backupId, cloneId);
		log.debug("Returning from getBackupCatalog.");
		return ret;
	}
	
	/**
	 * Uses POST because the DateFilter is sent as a JSON body. vcenterFQDN and clientId come from
	 * the query string.
	 */
	@POST
	@Path("/full")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public FlrResponse<List<Backup>> getClientFullBackups(@Context HttpServletRequest req,
			@QueryParam("vcenterFQDN") String vcenterFQDN,
			@QueryParam("clientId") String clientId,
			DateFilter dateFilter) {

		log.info("Get full backups for client id '" + clientId + "'");
		FlrResponse<List<Backup>> ret = backupSvc.getFullBackups(req, vcenterFQDN, clientId, dateFilter);
		log.debug("Returning from getClientFullBackups.");
		return ret;
	}
	
	/**
	 * Takes the same inputs as getClientFullBackups but goes to getAppBackups.
	 */
	@POST
	@Path("/appAll")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public FlrResponse<List<Backup>> getClientAppBackups(@Context HttpServletRequest req,
			@QueryParam("vcenterFQDN") String vcenterFQDN,
			@QueryParam("clientId") String clientId,
			DateFilter dateFilter) {

		log.info("Get application backups for client id '" + clientId + "'");
		FlrResponse<List<Backup>> ret = backupSvc.getAppBackups(req, vcenterFQDN, clientId, dateFilter);
		log.debug("Returning from getClientAppBackups.");
		return ret;
	}
	
	@POST
	@Path("/{backupid}/validateAppBackup")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public FlrResponse<Boolean> doValidateAppBackup(@Context HttpServletRequest req,
			@PathParam("backupid") String backupid,
			RestoreAppRequest requestObj) {

		log.info("Validate app backup " + backupid );
		// The message reads getDbVersions().size() and getDateFilter().getStart(), so the body
		// must include both dbVersions and dateFilter.
		log.info("AppType="+ 
				requestObj.getAppType() +",SaveSetId="+
				requestObj.getSaveSetId() +",CloneId="+requestObj.getCloneId() +
				",SqlInstance="+requestObj.getSqlInstance() +	",Database="+requestObj.getDb() +
				",Num Versions="+ requestObj.getDbVersions().size() +
				",BackupClientId="+requestObj.getBackupClientId() +
				",BackupVcenter="+requestObj.getBackupvCenter()  +
				",DateFilterStart = " + requestObj.getDateFilter().getStart() +
				",DateFilterEnd = " + requestObj.getDateFilter().getEnd());
		
		// fall back to the session's credentials when no VM login is given
		if (requestObj.getVmLogin() == null || requestObj.getVmLogin().equals("") ){
			// Requires the session to hold a SessionObject under "sessionObject". getSession()
			// creates an empty session when none exists, and getAttribute then returns null, so
			// the following getConnInfo() call fails.
			SessionObject sessionObj = (SessionObject) req.getSession().getAttribute("sessionObject");
			// The one stored user and password fill both the VM and admin logins. Whenever the VM
			// login is empty, they replace any admin credentials the caller sent.
			requestObj.setVmLogin(sessionObj.getConnInfo().getUser());
			requestObj.setVmPw(sessionObj.getConnInfo().getPass());
			requestObj.setAdminLogin(sessionObj.getConnInfo().getUser());
			requestObj.setAdminPw(sessionObj.getConnInfo().getPass());
		}
		
		FlrResponse<Boolean> ret = backupSvc.doValidateAppBackup(req, backupid, requestObj);
		log.debug("Returning from doValidateAppBackup.");
		return ret;
	}
}
