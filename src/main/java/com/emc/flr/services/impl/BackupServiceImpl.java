/*
 * Serves backup listing, file-level restore, application restore and backup-validation requests
 * for VM clients. Each public method first reads the caller's SessionObject from the request.
 * Admins may name any client. Other users are held to their login client, and some methods reject
 * a request for another client outright. File restores match a mount session in the shared
 * FlrMountSessionMap and post a recover session through VProxyRecover. Application restores and
 * validation expand one request into per-database requests from a catalog that is looked up in
 * memory, then in a JSON file under the web root, then through an inspect job. Any failure
 * surfaces as a WebApplicationException with status 500 and a "Fail" FlrResponse body.
 */
package com.emc.flr.services.impl;

import com.emc.flr.common.SessionObject;
import com.emc.flr.model.Backup;
import com.emc.flr.model.BackupVersion;
import com.emc.flr.model.Client;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.Disk;
import com.emc.flr.model.FSObjBase;
import com.emc.flr.model.FlrMountSessionInfo;
import com.emc.flr.model.FlrMountSessionMap;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.FlrVProxy;
import com.emc.flr.model.RestoreAppRequest;
import com.emc.flr.model.RestoreRequest;
import com.emc.flr.nw.adapter.NwBackupAdapter;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.flr.services.BackupService;
import com.emc.flr.util.BackupUtils;
import com.emc.flr.util.FlrConstants;
import com.emc.flr.util.ProcessRestores;
import com.emc.flr.util.ProcessRestoresUtil;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.common.nwrestapi.impl.RestoreApi;
import com.emc.nw.common.vproxyapi.impl.VProxyRecover;
import com.emc.nw.model.nwrestapi.BackupIntance;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.VMwareApplicationData;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.nwrestapi.Volume;
import com.emc.nw.model.vproxyapi.ApplicationInstance;
import com.emc.nw.model.vproxyapi.Catalog;
import com.emc.nw.model.vproxyapi.Database;
import com.emc.nw.model.vproxyapi.DatabaseBackupVersion;
import com.emc.nw.model.vproxyapi.RecoverSession;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BackupServiceImpl extends BaseServiceImpl implements BackupService {

	private static final Log log = LogFactory.getLog(BackupServiceImpl.class);
	/**
	 * Catalogs keyed by backup id, shared by all instances and request threads, hence the
	 * synchronized wrapper. Nothing in this class removes an entry, so a catalog parsed once is
	 * served from memory for every later request on that backup id, whatever clone id is asked
	 * for.
	 */
	private static Map<String, Catalog> catalogMap = Collections.synchronizedMap(new HashMap<String, Catalog>());
	/**
	 * Catalog files are named prefix + backupId + "-" + cloneId + extension. For backup "b1" and
	 * an empty clone id that gives "flrAppCatalog-b1-.json".
	 */
	private static final String APP_CATALOG_PREFIX = "flrAppCatalog-";
	private static final String APP_CATALOG_EXTENSION = ".json";

	/**
	 * Adapters are per instance. vproxyRecoverAdapter holds no connection until initialize is
	 * called, which doRestore and getCatalogFromVproxy do before using it.
	 */
	NwClientAdapter clientAdapter = new NwClientAdapter();
	NwBackupAdapter backupAdapter = new NwBackupAdapter();
	VProxyRecover vproxyRecoverAdapter = new VProxyRecover();
	GlobalApi globalAdapter = new GlobalApi();
	RestoreApi restoreAdapter = new RestoreApi();
	
	/**
	 * Lists backups for one client, newest first. An admin must pass a client id. A non-admin may
	 * omit it, in which case it becomes the login client id. A non-admin asking for any other
	 * client gets a 500 naming both ids.
	 */
	@Override
	public FlrResponse<List<Backup>> getBackups(HttpServletRequest req, String clientId) throws WebApplicationException {
		List<Backup> clientBackups = null;
		try {
			log.debug("getBackups client id = " + clientId);
			SessionObject sessionObject = getSessionObject(req);
			if (sessionObject.getIsAdmin()) {
				if (clientId == null) {
					log.error("getBackups called with null client id in admin mode");
					String errorMsg = "getBackups called with null client id in admin mode";
					throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", null, errorMsg)).build());
				}
				// The admin path looks backups up by id alone, while the login-client path below
				// passes the session connection and the full login Client.
				clientBackups = clientAdapter.getClientBackups(clientId);
			} else {
				String loginClientId = sessionObject.getLoginClient().getId();
				if (clientId == null) {
					clientId = loginClientId;
				}
				if (clientId.equals(loginClientId)) {
					clientBackups = clientAdapter.getClientBackups(sessionObject.getConnInfo(),
							sessionObject.getLoginClient());
				} else {
					String debugInfo = String.format("Client %s attempting to access client %s backups",
							sessionObject.getLoginClient().getId(), clientId);
					log.error(debugInfo);
					throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", null, debugInfo)).build());
				}
			}
		} catch (WebApplicationException waex) {
			// Rethrown unchanged so the specific error entity built above reaches the caller
			// instead of being replaced by the generic stack-trace response below.
			throw waex;
		} catch (Exception e) {
			log.error("Unable to fetch client backups:" + e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", null, ExceptionUtils.getStackTrace(e))).build());
		}
		sortBackups(clientBackups);
		return new FlrResponse<List<Backup>>("Success", clientBackups);
	}

	/**
	 * Lists application-consistent backups for a VM. Admins supply vCenter and client id. For
	 * non-admins those parameters are ignored and the login client's values are used. An empty or
	 * null result is an error rather than an empty success.
	 */
	@Override
	public FlrResponse<List<Backup>> getAppBackups(HttpServletRequest req, String vcenterFQDN, String clientId, DateFilter dateFilter) throws WebApplicationException {
		List<Backup> clientBackups = null;
		SessionObject sessionObject = getSessionObject(req);
		Client vmClient = new Client();

		if (sessionObject.getIsAdmin()) {
			vmClient.setvCenterFQDN(vcenterFQDN);
			vmClient.setId(clientId);
		} else {
			vmClient.setvCenterFQDN(sessionObject.getLoginClient().getvCenterFQDN());
			vmClient.setId(sessionObject.getLoginClient().getId());
		}
		
		try {
			clientBackups = clientAdapter.getClientAllAppBackups(sessionObject.getConnInfo(), vmClient, dateFilter);
			if (clientBackups == null || clientBackups.isEmpty()) {
				throwAppBackupsError(dateFilter);
			}
		} catch (WebApplicationException waex) {
			// Lets the message from throwAppBackupsError pass through; any other failure is
			// reported with a fixed message and no stack trace.
			throw waex;
		} catch (Exception e) {
			String errorMsg = "Unable to fetch client application backups";
			log.error(errorMsg + ":" + e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", errorMsg, null)).build());
		}
		sortBackups(clientBackups);
		return new FlrResponse<List<Backup>>("Success", clientBackups);
	}

	/**
	 * Always throws. The date-specific wording is chosen only when a filter with a non-null
	 * condition was supplied, so a filter object with no condition still gets the plain message.
	 */
	private void throwAppBackupsError(DateFilter dateFilter) throws WebApplicationException {
		String errorMsg = "There are no applicable backups for this selected VM client. Make sure the backups are 'recoverable', 'application consistent' and on a data domain.";
		String errorMsgDateFilter = "There are no applicable backups for this selected VM client during the filtered dates. Adjust the dates and make sure the backups are 'recoverable', 'application consistent' and on a data domain.";
		if (dateFilter != null && dateFilter.getCondition() != null) {
			errorMsg = errorMsgDateFilter;
		}
		log.error(errorMsg);
		throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", errorMsg, null)).build());
	}
	
	/**
	 * Same client resolution as getAppBackups, but asks the adapter for full backups. An empty
	 * list is turned into a 500 explaining the recoverable/full/storage requirements.
	 */
	@Override
	public FlrResponse<List<Backup>> getFullBackups(HttpServletRequest req, String vcenterFQDN, String clientId, DateFilter dateFilter) throws WebApplicationException {
		List<Backup> clientBackups = null;
		SessionObject sessionObject = getSessionObject(req);
		Client vmClient = new Client();

		if (sessionObject.getIsAdmin()) {
			vmClient.setvCenterFQDN(vcenterFQDN);
			vmClient.setId(clientId);
		} else {
			vmClient.setvCenterFQDN(sessionObject.getLoginClient().getvCenterFQDN());
			vmClient.setId(sessionObject.getLoginClient().getId());
		}
		
		try {
			clientBackups = clientAdapter.getClientFullBackups(sessionObject.getConnInfo(), vmClient, dateFilter);
		} catch (Exception e) {
			String errorMsg = "Unable to fetch client full backups";
			log.error(errorMsg + ":" + e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", errorMsg, ExceptionUtils.getStackTrace(e))).build());
		}
		if (clientBackups.size() == 0) {
			String errorMsg = "There are no applicable backups for this selected VM client. Make sure the backups are 'recoverable', 'full' and on a data domain or smart scale.";
			log.error(errorMsg);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", errorMsg, null)).build());
		}

		sortBackups(clientBackups);
		return new FlrResponse<List<Backup>>("Success", clientBackups);
	}
	
	/**
	 * Sorts in place by date, descending: comparing backup2 to backup1 puts the most recent backup
	 * at index 0, the order every listing method returns.
	 */
	private void sortBackups(List<Backup> backups) {
		Collections.sort(backups, new Comparator<Backup>() {
		    public int compare(Backup backup1, Backup backup2) {
		    		Date backupDate2 = backup2.getDate();
		        Date backupDate1 = backup1.getDate();
		    		return backupDate2.compareTo(backupDate1);
		    }
		});
	}
	
	/**
	 * Resolves the client that owns the backup id, then allows the read only for an admin or for
	 * the owner.
	 */
	@Override
	public FlrResponse<Backup> getBackup(HttpServletRequest req, String backupId) throws WebApplicationException {
		Backup backup = null;
		try {
			log.debug("Getting backup (" + backupId + ")");
			SessionObject sessionObject = getSessionObject(req);
			Client client = getClientWithBackupId(backupId, clientAdapter, sessionObject);
			if (sessionObject.getIsAdmin() || client.getId().equals(sessionObject.getLoginClient().getId())) {
				backup = getBackupObject(sessionObject.getConnInfo(), client, backupId, clientAdapter);
			} else {
				String debugInfo = String.format("Client %s attempting to access client %s backup %s",
						sessionObject.getLoginClient().getId(), client.getId(), backupId);
				log.error(debugInfo);
				throw new WebApplicationException(
						Response.status(500).entity(new FlrResponse<String>("Fail", null, debugInfo)).build());
			}
		} catch (Exception e) {
			log.warn("Unable to get backukp ", e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", null, ExceptionUtils.getStackTrace(e))).build());
		}
		return new FlrResponse<Backup>("Success", backup);
	}
	
	/**
	 * Starts a file-level restore from an already mounted backup into a target VM. It builds the
	 * source file list and one destination directory in the target OS's path style, then posts a
	 * recover session. It returns true when the session state is "Success" or "Running", otherwise
	 * false.
	 */
	@Override
	public FlrResponse<Boolean> doRestore(HttpServletRequest req, String backupId, RestoreRequest restoreRequest)
			throws WebApplicationException {
		try {
			log.debug("Initiating restore for backup " + backupId);
			SessionObject sessionObj = getSessionObject(req);
			
			// A blank target client id is first replaced with the login client id, and that
			// replacement is written back into restoreRequest.
			VmwareVm targetVm = getTargetVm(sessionObj, restoreRequest);

			// Throws before any vProxy work if this UI session has no mount for this backup and
			// VM.
			String mountSessionId = getMountSessionId(sessionObj, backupId, targetVm);
			vproxyRecoverAdapter.initialize(sessionObj.getConnInfo(), globalAdapter);
			
			//Do we have Windows as goal os id?
			String osFamilyType = targetVm.getOsId();
			boolean isWindows = false;
			// Windows is detected by the substring "win" in the OS id. A null or empty id keeps
			// the Unix-style path handling.
			if(osFamilyType != null && !osFamilyType.equals(""))
				isWindows = osFamilyType.contains("win");
			List<FSObjBase> selectedItems = restoreRequest.getSelectedItems();
			ArrayList<String> files = new ArrayList<String>();
			ArrayList<String> destDirs = new ArrayList<String>();
			for(FSObjBase fsObj : selectedItems) {
				log.info("Selected path = " + fsObj.getPath() + "; name = " + fsObj.getName());
				if(isWindows) { //Windows destination
					// Duplicate selections are skipped. The check uses the same backslash form
					// that is added, e.g. path "C:/Users" and name "a.txt" both become
					// "C:\Users\a.txt".
					if(!files.contains(fsObj.getPath().replace("/", "\\")+"\\"+fsObj.getName())) {
						String windowsPath = (fsObj.getPath() + "/" + fsObj.getName()).replace("/", "\\");
						files.add(windowsPath);
					}
				} else {// non windows destination
					if(!files.contains(fsObj.getPath() + "/" + fsObj.getName()))
						files.add(fsObj.getPath() + "/" +fsObj.getName());
				}
			}
			FSObjBase destination = restoreRequest.getTargetPath();
			String path = "";
			// A Disk destination is addressed by its name only. A null destination leaves path
			// empty, and the empty string is still added as the single destination directory.
			if (destination!= null && destination instanceof Disk)
				path = destination.getName();
			else if(destination != null){
				if(isWindows) {
					String windowsPath = destination.getPath().replace("/", "\\");
					// Prevents a doubled separator: "D:/restore/" becomes "D:\restore\" and the
					// name is appended directly, whereas "D:/restore" gets a "\" inserted first.
					if(windowsPath.endsWith("\\"))
						path = windowsPath + destination.getName();
					else
						path = windowsPath +"\\"+ destination.getName();
				} else {
					path = destination.getPath() + "/" + destination.getName();
					// Unix destinations are forced absolute, e.g. path "tmp" and name "out" give
					// "tmp/out", which becomes "/tmp/out".
					if(!path.startsWith("/"))
						path = "/" + path;
				}
			}
			destDirs.add(path);

			// Same key shape as the mount session map: vCenter name, VM moref and backup id joined
			// by "^".
			String hashKey = targetVm.getvCenterName() + "^" + targetVm.getMorefId() + "^" + backupId;

			VProxy vProxy = null;
			if (FlrMountSessionMap.getMapFlrSessionInfo().containsKey(hashKey)) {
				// The mount's vProxy host and port are reused only when the mount belongs to the
				// caller's UI session. Otherwise vProxy stays null and is passed as such.
				if(FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getUiSessionId().equals(sessionObj.getSessionId())) {
					FlrVProxy flrvProxy = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getvProxy();
					vProxy = new VProxy();
					vProxy.setHostname(flrvProxy.getHostname());
					vProxy.setVProxyPort(flrvProxy.getvProxyPort());
				}
			}
			
			log.debug("Posting recover session...");
			// Only the first destination directory is sent; destDirs always holds exactly one
			// entry here.
			RecoverSession recover = vproxyRecoverAdapter.postRecoverSession(mountSessionId,
					restoreRequest.isFileOverwrite(), files, destDirs.get(0), vProxy, restoreRequest.isHasMore());
			log.debug("Recover object:" + recover);
			recover.getStatus();
			log.info("Recover.getStatus():" + (recover.getConfig() != null ? recover.getConfig().getSessionId() : null) + ": " + (recover != null ? recover.getStatus() : "null"));
			return new FlrResponse<Boolean>("Success", (recover.getStatus().getState().equals("Success")
					|| recover.getStatus().getState().equals("Running") ? true : false));

		} catch (Exception e) {
			log.error("Unable to submit restore request", e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", null, ExceptionUtils.getStackTrace(e))).build());
		}

	}

	/**
	 * Runs an application restore. It resolves the backup client, finds the volume of the selected
	 * backup instance and expands the request into per-database restores. It then orders them,
	 * runs the first one on the request thread to obtain a job id, and hands the remainder to a
	 * ProcessRestores thread. Success means only that the first restore was started; later
	 * restores fail outside this call.
	 */
	@Override
	public FlrResponse<Boolean> doAppRestore(HttpServletRequest req, String backupId,
			RestoreAppRequest restoreRequest) throws WebApplicationException {

		HashMap<String, com.emc.nw.model.nwrestapi.Backup> backupsByStartTime = new HashMap<String, com.emc.nw.model.nwrestapi.Backup>();
		
		try {
			log.info("Initiating restore for app backup " + backupId);
			SessionObject sessionObj = getSessionObject(req);
			String backupClientId = getBackupClientId(sessionObj, restoreRequest);

			log.info("The selected backup savesetId = " + restoreRequest.getSaveSetId() + " and instanceId = " + restoreRequest.getCloneId());
			Volume selectedBackupVolume = BackupUtils.getBackupInstanceVolume(sessionObj, restoreRequest.getSaveSetId(), restoreRequest.getCloneId(), globalAdapter, backupAdapter);
			
			// For "SQL" or "DB" restore levels this loads the backup's catalog, so the first call
			// for a backup may run an inspect job.
			List<RestoreAppRequest> multiRestores = getAllRestores(req, backupId, backupClientId, restoreRequest);
			
			HashMap<String, Device> devicesByVolumeId = BackupUtils.getDeviceByVolumeId(sessionObj, globalAdapter);
			
			ProcessRestoresUtil util = new ProcessRestoresUtil(req, multiRestores, backupClientId, selectedBackupVolume);
			multiRestores = util.orderRestores(multiRestores);
			backupsByStartTime.clear();
			backupsByStartTime = util.getBackupsByStartTime(multiRestores.get(0));
			// multiRestores.get(0) assumes the expansion produced at least one request; an empty
			// list ends up in the catch as an IndexOutOfBoundsException.
			String jobId = util.runRestore(multiRestores.get(0), devicesByVolumeId, backupsByStartTime);
			
			//Do the rest of the restores in a separate thread.
			ProcessRestores threadRestores = new ProcessRestores(multiRestores, jobId, devicesByVolumeId, backupsByStartTime, util);
			// The thread receives the same util, device map and start-time map used for the first
			// restore, so it continues against the same backup lookups and job id.
			threadRestores.start();
			
		} catch (Exception e) {
			log.error("Exception restoring application backup " + backupId , e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", e.getMessage(), ExceptionUtils.getStackTrace(e))).build());
		}

		return new FlrResponse<Boolean>("Success", true);

	}

	/**
	 * Checks, without restoring, that every backup version a restore would need sits on an
	 * accepted device type. It indexes the client's application backups by start time so catalog
	 * versions can be matched to server backups, then lets validateDD throw on the first problem
	 * set.
	 */
	@Override
	public FlrResponse<Boolean> doValidateAppBackup(HttpServletRequest req, String backupId,
			RestoreAppRequest restoreRequest) throws WebApplicationException {
		
		HashMap<String, com.emc.nw.model.nwrestapi.Backup> backupsByStartTime = new HashMap<String, com.emc.nw.model.nwrestapi.Backup>();
				
		try {
		
			//Get flr client name for sorted backups
			String backupClientId, backupVcenter;
			if (this.getSessionObject(req).getIsAdmin()) {
				backupClientId = restoreRequest.getBackupClientId();
				backupVcenter = restoreRequest.getBackupvCenter();
			} else {
				backupClientId = this.getSessionObject(req).getLoginClient().getId();
				backupVcenter = this.getSessionObject(req).getLoginClient().getvCenterFQDN();
			}
			
			// Backups are listed with the request's date filter, so versions outside the filter
			// have no entry in backupsByStartTime and surface as "no volume info" errors.
			List<com.emc.nw.model.nwrestapi.Backup> nwBackups = clientAdapter.getClientAllAppBackups(
					this.getSessionObject(req).getConnInfo(),
					backupClientId,
					backupVcenter,
					restoreRequest.getDateFilter());
			for (com.emc.nw.model.nwrestapi.Backup backup : nwBackups) {
				String startTime = clientAdapter.getBackupStartTime(backup);
				// A later backup with the same start time replaces an earlier one in the map.
				backupsByStartTime.put(startTime, backup);
			}

			validateDD(req, backupId, backupClientId, restoreRequest, backupsByStartTime);
		
		} catch (Exception e) {
			log.error("Exception restoring application backup " + backupId , e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", e.getMessage(), ExceptionUtils.getStackTrace(e))).build());
		
		} finally {
			// The map is local and cleared in finally so nothing from this call is kept after it
			// returns or throws.
			backupsByStartTime.clear();
		}

		return new FlrResponse<Boolean>("Success", true);
	}
	
	/**
	 * Validates each version of each expanded request. A version passes only if its backup
	 * instance has volume ids and the type of the first volume is one of FlrConstants.DeviceTypes.
	 * It collects one "'<version>' (<reason>)" entry per failure and throws a single Exception
	 * joining them.
	 */
	private void validateDD(HttpServletRequest req, String backupId, String backupClientId,
			RestoreAppRequest restoreRequest, HashMap<String, com.emc.nw.model.nwrestapi.Backup> backupsByStartTime) throws Exception {
		
		String thisDatabase = null;
		List<String> errorList = new ArrayList<String>();
		SessionObject sessionObj = getSessionObject(req);
		int backupCount = 0;
		
		log.info("Validate: Selected backup instance - saveSetId = " + restoreRequest.getSaveSetId() + " cloneId = " + restoreRequest.getCloneId());
		// Absence of the selected volume is only logged; getBackupInstance is still called with a
		// null volume.
		Volume selectedBackupVolume = BackupUtils.getBackupInstanceVolume(sessionObj, restoreRequest.getSaveSetId(), restoreRequest.getCloneId(), globalAdapter, backupAdapter);		
		if (selectedBackupVolume != null) {
			log.info("Validate: Selected backup volume = " + selectedBackupVolume.getId() + " " + selectedBackupVolume.getType());
		} else {
			log.error("Validate: Unable to find selected backup volume");
		}
		HashMap<String, String> volumeTypes = getVolumeTypes(sessionObj);
		HashMap<String, Device> devicesByVolumeId = BackupUtils.getDeviceByVolumeId(sessionObj, globalAdapter);
		
		List<RestoreAppRequest> requests = getAllRestores(req, backupId, backupClientId, restoreRequest);
		for (RestoreAppRequest request : requests) {
			backupCount++;
			thisDatabase = request.getDb();
			List<BackupVersion> versions = request.getDbVersions();
			for (BackupVersion version : versions) {
				String versionName = getVersionDisplayName(version);
				// Matching uses the server-side backup time as the key, the same string
				// getBackupStartTime produced for the map; a miss yields a null backup.
				com.emc.nw.model.nwrestapi.Backup backup = backupsByStartTime.get(version.getServerBackupTime());
				BackupIntance instance = BackupUtils.getBackupInstance(sessionObj, backup, restoreRequest.getCloneId(), selectedBackupVolume, devicesByVolumeId, globalAdapter);
				log.info("(" + backupCount + ") Validate: Version '" + versionName + "' instanceId = " + (instance != null ? instance.getId() : null));
				if (instance != null && instance.getVolumeIds() != null) {
					// Only the first volume id is checked, even when an instance lists several.
					String volumeType = volumeTypes.get(instance.getVolumeIds().get(0));
					log.info("Validate: Version '" + versionName + " volumeType = " + volumeType);
					if (!Arrays.stream(FlrConstants.DeviceTypes).anyMatch(type -> type.equals(volumeType))) {
						errorList.add("'" + versionName + "' (" + volumeType + ")");
					}
				} else {
					errorList.add("'" + versionName + "' (no volume info)");
				}
			}
			//If one database version is bad all are bad!
			if (restoreRequest.getRestoreLevel().equals("SQL") && !errorList.isEmpty()) {
				break;
			}
		}
		if (!errorList.isEmpty()) { //Return the error list here!
			StringBuilder errorMsg = new StringBuilder();
			if (restoreRequest.getRestoreLevel().equals("SQL")) {
				errorMsg.append("This backup version (in database '" + thisDatabase + "') needs to be manually resurrected to an available {'Data Domain', 'Smart Scale'} device:   ");
			} else {
				errorMsg.append("These backup version(s) need to be manually resurrected to an available {'Data Domain', 'Smart Scale'} device:   ");
			}
			int errCount = 1;
			// Joins entries with "; ", e.g. two failures give "'A' (x); 'B' (no volume info)"
			// after the heading.
			for (String error : errorList) {
				if (errCount == 1) {
					errorMsg.append(error);
				} else {
					errorMsg.append("; " + error);
				}
				errCount++;
			}
			log.error(errorMsg.toString());
			throw new Exception(errorMsg.toString());
		}
		
		log.info("Validation successful for " + backupCount + " backups.");
	}

	/**
	 * Builds a volume id to volume type map from every volume the server reports, so per-version
	 * checks need no further server calls.
	 */
	private HashMap<String, String> getVolumeTypes(SessionObject sessionObj) throws Exception {
		
		HashMap<String, String> volumeTypes =  new HashMap<String, String>();
		
		List<Volume> volumes = globalAdapter.getVolumes(sessionObj.getConnInfo());
		for (Volume volume : volumes) {
			volumeTypes.put(volume.getId(), volume.getType());
		}
		
		return volumeTypes;
	}

	/**
	 * Backup time is in seconds. It is multiplied by 1000 for Date and formatted with a 12-hour
	 * clock in the JVM default time zone, then the backup level is appended, e.g. "2020/01/02
	 * 03:04 PM full". Any parse or format failure yields an empty string instead of an exception.
	 */
	private String getVersionDisplayName(BackupVersion version) {
		
		String versionDisplayName = "";
		
		try {
			long milliseconds = Long.valueOf(version.getBackupTime()) * 1000L;
			Date date = new java.util.Date(milliseconds);
			SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy/MM/dd hh:mm a");
			String dateToStr = format.format(date);
			versionDisplayName = dateToStr + " " + version.getBackupLevel();
		} catch (Exception ex) {
			// Keep going with empty string
		}
		
		return versionDisplayName;
	}

	/**
	 * "SQL" and "DB" levels are expanded from the catalog: one request per database for SQL, the
	 * single named database for DB. Any other level is returned as a one-element list holding the
	 * original request.
	 */
	private List<RestoreAppRequest> getAllRestores(HttpServletRequest req, String backupId,
			String backupClientId, RestoreAppRequest restoreRequest) throws Exception {

		List<RestoreAppRequest> multiRestores = new ArrayList<RestoreAppRequest>();
		
		//Need to handle the multiple versions differently.
		if (restoreRequest.getRestoreLevel().equals("SQL") ||
				restoreRequest.getRestoreLevel().equals("DB")) {
			// The vCenter comes from the session connection and the clone id is empty. A catalog
			// already cached under this backup id is returned regardless of clone.
			FlrResponse<Catalog> catalogResp = this.getBackupCatalog(req, this.getSessionObject(req).getConnInfo().getvCenter(), backupClientId, backupId, "");
			Catalog currCatalog = catalogResp.getData();
			if (currCatalog == null) {
				throw new Exception("Unable to get the application catalog of backup " + backupId);
			}
			multiRestores = getRestoreAppRequestsFromCatalog(currCatalog, restoreRequest);
		} else {
			multiRestores.add(restoreRequest);
		}

		return multiRestores;
	}
	
	/**
	 * Only instances whose name equals the request's SQL instance are used. An unmatched instance
	 * or one with no databases yields an empty list.
	 */
	private List<RestoreAppRequest> getRestoreAppRequestsFromCatalog(Catalog currCatalog, RestoreAppRequest restoreRequest) throws CloneNotSupportedException {

		List<RestoreAppRequest> multiRestores = new ArrayList<RestoreAppRequest>();		
		List<ApplicationInstance> instances = currCatalog.getApplicationInstances();
		if (instances != null && instances.size() > 0) {
			for (ApplicationInstance currInstance : instances) { //only want the requested instance
				if (currInstance.getName().equals(restoreRequest.getSqlInstance())) {
					log.debug("SQL Instance = " + currInstance.getName());
					List<Database> databases = currInstance.getDatabases();
					if (databases != null && databases.size() > 0) {
						if (restoreRequest.getRestoreLevel().equals("DB")) {
							//I only want the one database
							for (Database currDb : databases) {
								log.debug("Database = " + currDb.getDatabase());
								if (currDb.getDatabase().equals(restoreRequest.getDb())) {
									// At "DB" level the caller's own request object is filled with
									// versions and added, so the returned entry is the same object
									// passed in.
									restoreRequest.setDbVersions(getBackupVersionsListFromDB(currDb));
									multiRestores.add(restoreRequest);
								}
							}
						} else { //We have all of the databases in the SQL Instance.
							for (Database currDb : currInstance.getDatabases()) {
								log.debug("Database = " + currDb.getDatabase());
								// At "SQL" level each database gets its own clone, so setting db
								// and versions on one does not alter the others or the original.
								RestoreAppRequest currAppRequest = (RestoreAppRequest)restoreRequest.clone();
								currAppRequest.setDb(currDb.getDatabase());
								currAppRequest.setDbVersions(getBackupVersionsListFromDB(currDb));
								multiRestores.add(currAppRequest);
							}
						}
					}
				}
			}
		}
		log.debug("Returning.");
		return multiRestores;		
	}
	
	/**
	 * Copies catalog versions into BackupVersion, turning the integer backup and server backup
	 * times into decimal strings. The server time string is what validateDD uses as its lookup
	 * key.
	 */
	private List<BackupVersion> getBackupVersionsListFromDB(Database currDb) {
		
		log.debug("Entering...");
		List<BackupVersion> currVersions = new ArrayList<BackupVersion>();
		List<DatabaseBackupVersion> versions = currDb.getBackupVersions();
		if (versions != null && versions.size() > 0) {
			for (DatabaseBackupVersion currVersion : versions) {
				log.debug("Version = " + currVersion.getBackupLevel() + ", " + currVersion.getBackupTime());
				BackupVersion bVersion = new BackupVersion();
				bVersion.setBackupLevel(currVersion.getBackupLevel());
				bVersion.setBackupTime(Integer.valueOf(currVersion.getBackupTime()).toString());
				bVersion.setServerBackupTime(Integer.valueOf(currVersion.getServerBackupTime()).toString());
				currVersions.add(bVersion);
			}
		}
		
		log.debug("Returning.");
		return currVersions;
	}
	
	/**
	 * Admins restore from the client named in the request; everyone else from their login client.
	 */
	private String getBackupClientId(SessionObject sessionObj, RestoreAppRequest restoreRequest) {
		String clientId = null;
		
		if (sessionObj.getIsAdmin()) {
			clientId = restoreRequest.getBackupClientId();
		} else {
			clientId = sessionObj.getLoginClient().getId();
		}
		return clientId;
	}
	
	private VmwareVm getTargetVm(SessionObject sessionObj, RestoreRequest restoreRequest)
			throws UnsupportedEncodingException {
		if (restoreRequest.getTargetClientId() == null || restoreRequest.getTargetClientId().equals("")) {
			restoreRequest.setTargetClientId(sessionObj.getLoginClient().getId());
		}
		return globalAdapter.getVmByUuid(sessionObj.getConnInfo(), restoreRequest.getTargetClientId());

	}

	/**
	 * Linear scan of the shared mount map for an entry whose backup id, vCenter host, VM moref and
	 * UI session all match. The empty string marks "not found" and leads to a 500 whose body
	 * carries no message.
	 */
	private String getMountSessionId(SessionObject sessionObj, String backupId, VmwareVm vm) throws WebApplicationException {
		String sessionId = "";
		
		HashMap<String, FlrMountSessionInfo> mountHashMap = FlrMountSessionMap.getMapFlrSessionInfo();
		for (String hashKey : mountHashMap.keySet()) {
			FlrMountSessionInfo currMount = mountHashMap.get(hashKey);
			if (currMount.getBackupId().equals(backupId) &&
					currMount.getvCenterHostName().equals(vm.getvCenterName()) &&
					currMount.getVmMoref().equals(vm.getMorefId()) &&
					currMount.getUiSessionId().equals(sessionObj.getSessionId())) {
				sessionId = mountHashMap.get(hashKey).getFlrMountSessionId();
				break;
			}
		}
		
		if (sessionId.equals("")) {
			log.warn("Unable to find mount session id for backup: " + backupId);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", null, null)).build());
		}
		return sessionId;
	}
	
	/**
	 * Returns the application catalog for a backup. A null client id means the login client and
	 * its vCenter. A non-admin naming another client is refused. Lookup order is the in-memory
	 * map, then a file under the web application root, then an inspect job whose output is
	 * downloaded to that file. If no inspect job is returned, the response is "Success" with null
	 * data.
	 */
	@Override
	public FlrResponse<Catalog> getBackupCatalog(HttpServletRequest req, String vcenterFQDN, String clientId, String backupId, String cloneId) throws WebApplicationException {
		Catalog catalog = null;
		
		try {
			SessionObject sessionObject = getSessionObject(req);
			if (clientId == null) {
				clientId = sessionObject.getLoginClient().getId();
				vcenterFQDN = sessionObject.getLoginClient().getvCenterFQDN();
				log.info("Getting backup for non admin client: " + clientId + ", " + vcenterFQDN);
			} else if (!sessionObject.getIsAdmin() && !clientId.equals(sessionObject.getLoginClient().getId())) {
				throw new Exception(String.format("Client %s attempting to access client %s backups",
						sessionObject.getLoginClient().getId(), clientId));
			}

			catalog = getCatalogFromMap(backupId);
			if (catalog == null) {
				
				String catalogFileName = APP_CATALOG_PREFIX + backupId + "-" + cloneId + APP_CATALOG_EXTENSION;
				// The real path of the servlet context root is used as the download directory, so
				// files land inside the deployed web application.
				String catalogDir = req.getSession().getServletContext().getRealPath("/");
				File catalogFile = getFile(catalogDir, catalogFileName);
				if (catalogFile == null) {
					Job inspectJob = backupAdapter.inspectAppBackup(sessionObject.getConnInfo(), vcenterFQDN, clientId, backupId, cloneId);
					if (inspectJob != null) {
						try {
							catalogFile = getCatalogFromVproxy(sessionObject.getConnInfo(), inspectJob, catalogDir, catalogFileName);
						} finally {
							// The inspect job is cancelled whether or not the download succeeded,
							// so a failure here never leaves the job open.
							globalAdapter.cancelJob(sessionObject.getConnInfo(), String.valueOf(inspectJob.getId()), "Inspect Backup job cleanup");
						}
					}
				} else {
					log.info("Backup catalog found on file system. BackupId = '" + backupId + "'");
				}
				if (catalogFile != null) {
					// Parsing also caches the catalog and deletes the file, so the next call finds
					// it in memory, not on disk.
					catalog = processCatalogFromFile(catalogFile, backupId);
				}
			}
		} catch (Exception e) {
			log.error("Error retrieving or processing the application backup catalog: ", e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", e.getMessage(), ExceptionUtils.getStackTrace(e))).build());
		}
		return new FlrResponse<Catalog>("Success", catalog); 
	}

	/**
	 * Downloads the catalog produced by an inspect job from the job's vProxy into
	 * catalogDir/catalogFileName and returns that file. It requires the job's inspect descriptor
	 * id. Every failure is logged and rethrown as a plain Exception prefixed with the vProxy
	 * context, dropping the original stack.
	 */
	private File getCatalogFromVproxy(NwRestApiInfo connInfo, Job job, String catalogDir, String catalogFileName) throws Exception {

		File catalogFile = null;
		
		try {
			vproxyRecoverAdapter.initialize(connInfo, globalAdapter);
			VProxy vProxy = globalAdapter.getvProxyInfo(connInfo, job.getvProxyHostname());
			String vProxyFileId = job.getVProxyInspectDescriptor().getInspectId();
			if (vProxyFileId == null) {
				throw new Exception("Unable to get the backups application descriptor.");
			}
			
			if (!vproxyRecoverAdapter.getAppCatalogFile(vProxy, job.getvProxyMountSessionId(), vProxyFileId, catalogDir, catalogFileName)) {
				throw new Exception("Unable to get catalog from vProxy and savd on file system.");
			}
			catalogFile = getFile(catalogDir, catalogFileName);
		} catch (Exception e) {
			log.error("Get backup application catalog from vProxy exception, ", e);
			throw new Exception("Error retrieving catalog from vProxy Rest API: " + e.getMessage());
		}
		return catalogFile;
	}

	/**
	 * Parses the JSON catalog, sorts it and caches it under the backup id. On a parse failure the
	 * raw file is logged as UTF-8 before rethrowing. The file is deleted in finally on both paths,
	 * so a bad download is not picked up again by the next request.
	 */
	private Catalog processCatalogFromFile(File catalogFile, String backupId) throws Exception {
		
		Catalog catalog = null;

		try {
			if (catalogFile != null)  {
				catalog = convertCatalog(catalogFile);
				sortCatalogValues(catalog);
				catalogMap.put(backupId, catalog);
			}
		} catch (Exception e) {
			//I want some debug here
			if (catalog == null) {
				log.error("Catalog is null");
			}
			if (catalogFile == null) {
				log.error("Catalog file is null");
			} else {
				try {
					//Dump the file to the log
					byte[] bytes = Files.readAllBytes(catalogFile.toPath());
					log.info("Catalog file name    : " + catalogFile.getName());
					log.info("Catalog file contains: " + new String(bytes, "UTF-8"));
				} catch (Exception readFileException) {
					log.error("Unable to read catalog file to string: " + readFileException.getMessage());
				}
			}
			throw new Exception(e);
		} finally {
			//delete the file
			deleteFile(catalogFile);
		}
		
		return catalog;
	}
	
	/**
	 * Jackson maps the whole file onto Catalog.
	 */
	private Catalog convertCatalog(File catalogFile) throws Exception {
		Catalog catalog = null;
		ObjectMapper mapper = new ObjectMapper();
		log.info("Load catalog file '" + catalogFile.getName() + "' into memory");
		catalog = mapper.readValue(catalogFile, Catalog.class);
		return catalog;
	}

	/**
	 * Returns null when the backup id has no cached catalog, which makes getBackupCatalog fall
	 * through to the file and vProxy lookups.
	 */
	private Catalog getCatalogFromMap(String backupId) {
		if (catalogMap.containsKey(backupId)) {
			log.info("Backup catalog found in memory. BackupId = '" + backupId + "'");
			return catalogMap.get(backupId);
		}
		return null;
	}

	/**
	 * NON_EMPTY leaves null and empty fields out of the JSON string.
	 */
	public String convertAppDataToString(VMwareApplicationData appData) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		String appDataStr = mapper.writeValueAsString(appData);
		log.info("appData string = " + appDataStr);
		
		return appDataStr;
	}

	/**
	 * Sorts the catalog in place before it is cached: instances and databases by name ignoring
	 * case, and each database's versions newest first. Later expansions therefore list databases
	 * and versions in that order.
	 */
	private void sortCatalogValues(Catalog catalog) throws Exception {
		
		if (catalog == null || catalog.getApplicationInstances() == null) {
			return;
		}
		
		List<ApplicationInstance> instances = catalog.getApplicationInstances();
		
		//Sort the instances
		sortInstances(instances);
		
		log.debug("Before sorting...");
		for (ApplicationInstance instance : instances) {
			log.debug("Instance = " + instance.getName());
			
			List<Database> databases = instance.getDatabases();
			
			//Sort the databases
			sortDatabases(databases);
			if (databases == null) {
				continue;
			}
			
			for (Database database : databases) {
				log.debug("Database = " + database.getDatabase());
				List<DatabaseBackupVersion> versions = database.getBackupVersions();
				
				//Sort the versions
				sortDatabaseBackupVersions(versions);
			}
		}
		log.debug("Returning.");
	}
	
	/**
	 * Lists of zero or one instance are left as they are.
	 */
	private void sortInstances(List<ApplicationInstance> instances) {
		if (instances != null && instances.size() > 1) {
			log.info("Instances in catalog = " + instances.size());
			Collections.sort(instances, new Comparator<ApplicationInstance>() {
				public int compare(ApplicationInstance instance1, ApplicationInstance instance2) {
					String instanceName1 = instance1.getName();
					String instanceName2 = instance2.getName();
					return instanceName1.compareToIgnoreCase(instanceName2); }
			});
		} else {
			log.info("Less than one instance. Don't need to sort.");
		}
	}
	
	private void sortDatabases(List<Database> databases) {
		if (databases != null && databases.size() > 1) {
			log.debug("Databases in SQL Instance = " + databases.size());
			Collections.sort(databases, new Comparator<Database>() {
				public int compare(Database db1, Database db2) {
					String dbName1 = db1.getDatabase();
					String dbName2 = db2.getDatabase();
					return dbName1.compareToIgnoreCase(dbName2); }
			});
		} else {
			log.debug("Less than one database. Don't need to sort.");
		}
	}
	
	private void sortDatabaseBackupVersions(List<DatabaseBackupVersion> versions) {
		if (versions != null && versions.size() > 1) {
			log.debug("Versions in Database = " + versions.size());
			Collections.sort(versions, new Comparator<DatabaseBackupVersion>() {
				public int compare(DatabaseBackupVersion version1, DatabaseBackupVersion version2) {
					int ver1 = version1.getBackupTime();
					int ver2 = version2.getBackupTime();
					// Descending by backup time using comparisons rather than subtraction, so
					// large values of opposite sign cannot overflow the result. For example, times
					// 200 and 100 give -1, keeping 200 first.
					return (ver1 > ver2 ? -1 : (ver1 == ver2 ? 0 : 1));
				}
			});
		} else {
			log.debug("Less than one version. Don't need to sort.");
		}
	}
	
}
