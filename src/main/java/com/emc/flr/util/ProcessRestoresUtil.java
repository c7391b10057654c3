/*
 * Runs application-level SQL Server restores of VMware VM backups through the REST restore API,
 * then finishes each one at the vProxy. A caller first orders the requests with orderRestores and
 * builds the start-time backup map with getBackupsByStartTime. For each request, runRestore
 * resolves the full and latest backups, finds the matching mount session, builds and submits the
 * recover body, and returns the recover job id. waitForRestoreToFinish must follow each runRestore
 * before the next one, because both use the mountSessionInfo and backupsByStartTime fields that
 * runRestore sets, and later restores reuse the same mount.
 */
package com.emc.flr.util;

import com.emc.flr.common.SessionObject;
import com.emc.flr.exceptions.NwRuntimeException;
import com.emc.flr.model.BackupVersion;
import com.emc.flr.model.FlrMountSessionInfo;
import com.emc.flr.model.FlrMountSessionMap;
import com.emc.flr.model.RestoreAppRequest;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.common.nwrestapi.impl.RestoreApi;
import com.emc.nw.common.vproxyapi.impl.VProxyRecover;
import com.emc.nw.model.nwrestapi.Attr;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.RecoverMode;
import com.emc.nw.model.nwrestapi.VMwareApplicationData;
import com.emc.nw.model.nwrestapi.VMwareApplicationItem;
import com.emc.nw.model.nwrestapi.VMwareApplicationRecoverSavesetInfo;
import com.emc.nw.model.nwrestapi.VMwareVmGuestInfo;
import com.emc.nw.model.nwrestapi.VMwareVmOpAppRecover;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.nwrestapi.Volume;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

/**
 * Each instance serves one batch of restore requests from one HTTP session; the adapters are
 * created once and reused by every call.
 */
public class ProcessRestoresUtil {
	// Application member variables
	private final static Log log = LogFactory.getLog(ProcessRestores.class);
	/**
	 * Only its size is read, to decide whether a failed restore job stops the whole batch.
	 */
	private final List<RestoreAppRequest> appRestores;
	private final SessionObject sessionObj;
	private final String backupClientId;
	/**
	 * File-system path of the web application root, as resolved by the servlet context; it is
	 * handed to the vProxy adapter when the app recover log is fetched.
	 */
	private final String tomcatPath;
	/**
	 * Volume chosen by the user; it is passed to BackupUtils.getBackupInstanceId for the latest
	 * version and for every earlier saveset version.
	 */
	private final Volume selectedBackupVolume;
	// Adapters
	GlobalApi globalAdapter;
	RestoreApi restoreAdapter;
	NwClientAdapter clientAdapter;
	VProxyRecover vproxyRecoverAdapter;
	// Collections
	HashMap<String, Backup> backupsByStartTime;
	/**
	 * Mount session of the most recent runRestore; waitForRestoreToFinish reads it, so a second
	 * runRestore before waiting would replace it.
	 */
	FlrMountSessionInfo mountSessionInfo;

	/**
	 * Sets up the session data and the adapters used for the restores.
	 */
	public ProcessRestoresUtil(HttpServletRequest req, 
			List<RestoreAppRequest> restores, 
			String backupClientId,
			Volume selectedBackupVolume) {
		this.appRestores = restores;
		this.sessionObj = (SessionObject)req.getSession().getAttribute("sessionObject");
		this.backupClientId = backupClientId;
		this.tomcatPath = req.getSession().getServletContext().getRealPath("/");
		this.selectedBackupVolume = selectedBackupVolume;
		this.clientAdapter = new NwClientAdapter();
		this.restoreAdapter = new RestoreApi();
		this.globalAdapter = new GlobalApi();
		this.vproxyRecoverAdapter = new VProxyRecover();
	}
	
	/**
	 * The backupsByStartTime map must hold an entry for the server backup time of every selected
	 * version; the full and latest backups are both read from it.
	 */
	public String runRestore(RestoreAppRequest curRequest, 
			HashMap<String, Device> devicesByVolumeId,
			HashMap<String, Backup> backupsByStartTime) throws Exception {
		// Keep the backups keyed by start time for the version lookups below.
		this.backupsByStartTime = backupsByStartTime;

		// Get the backup version(s), sorted from earliest to latest.
		List<BackupVersion> versions = getVersions(curRequest);
		
		// Get the full backup.
		Backup fullBackup = getFullBackupVersion(sessionObj, versions, backupClientId);
		
		// Get the latest backup version (if version.size() > 1)
		Backup latestBackup = getLatestBackupVersion(sessionObj, versions, backupClientId, fullBackup);
		
		// Get the target VM to which you want to restore the backup.
		VmwareVm targetVm = getTargetVm(sessionObj, curRequest);
		
		// Get the mount session info
		mountSessionInfo = getMountSessionInfo(sessionObj, fullBackup.getId(), targetVm);
		
		// Get the body of the restore request
		VMwareVmOpAppRecover vmwareVmOpAppRecover = buildAppParameters(sessionObj, 
				curRequest, 
				mountSessionInfo, 
				backupClientId, 
				latestBackup,
				versions);

		// Get the instance id of the backup to restore.
		String instanceId = BackupUtils.getBackupInstanceId(sessionObj, 
				latestBackup, 
				curRequest.getCloneId(), 
				selectedBackupVolume, 
				devicesByVolumeId, 
				globalAdapter);

		// Do the actual restore to VM API call
		Response restoreState = restoreAdapter.recoverVmAppBackup(sessionObj.getConnInfo(), 
				backupClientId, 
				latestBackup.getId(), 
				instanceId, 
				vmwareVmOpAppRecover);
		
		// The recover request counts as accepted only on HTTP 201 Created. Any other status
		// becomes an exception that carries the response's "message" field when it is present and
		// non-null.
		if (restoreState.getStatus() != Response.Status.CREATED.getStatusCode()) {
			String errorMsg = "Application restore HTTP request failed.";
			try {
				JSONObject json = restoreState.readEntity(JSONObject.class);
				if (json.has("message") && !json.isNull("message")) {
					errorMsg = json.getString("message");
				}
			} catch (Exception e) {
				log.warn("Error getting response 'message' value: " + e.getMessage());
			}
			log.error("Recover request failed: " + errorMsg);
			throw new Exception("Recover request failed: " + errorMsg);
		} else {
			// Figure out the job id from the return value of the restore VM, so that we can 
			// wait for the restore to finish before starting the next restore.
			String jobId = BackupUtils.getRecoverJobId(sessionObj, globalAdapter, restoreState);
			// Since we want to use the same mount on multiple restores, we have to wait for 
			// the restore job to finish before starting any other restores.
			if (jobId == null || jobId.length() == 0) {
				log.error("Error getting recover job id and therefore unable to wait for its completion before continuing to other recover requests. Stopping recover processing.");
				throw new Exception("Error getting recover job id and therefore unable to wait for its completion before continuing to other recover requests. Stopping recover processing.");
			}
			// The caller should pass this id to waitForRestoreToFinish before starting another
			// restore on the same mount.
			return jobId;
		}
	}
	
	/**
	 * A failed job ends processing with an exception only when more than one restore was
	 * requested; in that case the log fetch and session close below are skipped. With a single
	 * request, a failed job still goes on to fetch the log and close the session, and the method
	 * returns normally.
	 */
	public void waitForRestoreToFinish(String jobId) throws Exception {
		if (!waitForJobCompletion(jobId)) {
			if (appRestores.size() > 1) {
				log.error("Error processing multiple restore requests.  Operation terminating.");
				throw new Exception("Error processing multiple restore requests.  Operation terminating.");
			}
		}
		// Fetch the app recover log and close the app recover session at the vProxy.
		Job job = globalAdapter.getJob(sessionObj.getConnInfo(), jobId);
		getRecoverAppLog(job, mountSessionInfo);
		closeRecoverAppSession(job, mountSessionInfo);
	}
	
	/**
	 * Order the restores
	 * @param appRestores
	 * @return orderedList
	 */
    public List<RestoreAppRequest> orderRestores(List<RestoreAppRequest> appRestores) {
		// Sort the restores listed in the appRestores so that master is done first, followed by
		// msdb and model, if selected.  Setup a list to hold the RestoreAppRequests in the
		// order they are to be submitted for restore.
		List<RestoreAppRequest> orderedList = new ArrayList<RestoreAppRequest>(appRestores.size());
		
		try {
			// Example: [userdb, model, master, msdb] becomes [master, msdb, model, userdb]. With
			// no master in the list, or only one request, the argument list itself is returned
			// unchanged.
			if (appRestores.size() > 1) 
			{
				boolean foundMaster = false, foundMsdb = false;
				RestoreAppRequest msdbRequest = null, modelRequest = null;
				boolean foundModel = false;
				// First, has master and/or msdb and/or model been selected?	
				for (RestoreAppRequest curRequest : appRestores) {
					// Names are matched ignoring case. Every master match is inserted at index 0,
					// while for msdb and model only the last match seen is kept.
					if (curRequest.getDb().compareToIgnoreCase("master") == 0) {
						orderedList.add(0, curRequest);
						foundMaster = true;
					}
					if (curRequest.getDb().compareToIgnoreCase("msdb") == 0) {
						foundMsdb = true;
						msdbRequest = curRequest;
					}
					if (curRequest.getDb().compareToIgnoreCase("model") == 0) {
						foundModel = true;
						modelRequest = curRequest;
					}
				}
				
				if (foundMaster) {
					// Master is already first in the order;
					// Do msdb next
					if (foundMsdb) {
						orderedList.add(msdbRequest);
					}
					// Do model next, if selected
					if (foundModel) {
						orderedList.add(modelRequest);
					}
					// Do everything else; master, model, and msdb were done above
					for (RestoreAppRequest curRequest : appRestores) {
						// All other databases keep their relative input order after the system
						// databases.
						if (curRequest.getDb().compareToIgnoreCase("master") != 0 &&
								curRequest.getDb().compareToIgnoreCase("msdb") != 0 &&
								curRequest.getDb().compareToIgnoreCase("model") != 0) {
									orderedList.add(curRequest);
								}
					}
				} else {
					// No master; keep the given order.
					orderedList = appRestores;
				}
			} else {
				// Only one restore to do; good to go.
				orderedList = appRestores;
			}
		} catch (Exception e) {
			// When an exception occurs, whatever has been added to orderedList so far is returned.
			log.error("Failed restore attempt: " + e.getMessage());
		}
		return orderedList;
    }

	/**
	 * Admin sessions query the client and vCenter named in the request; other sessions are limited
	 * to the login client's own id and vCenter. Two backups with the same start-time string leave
	 * only the later one in the map.
	 */
	public HashMap<String, Backup> getBackupsByStartTime(RestoreAppRequest restoreRequest) throws NwRuntimeException {
		HashMap<String, Backup> backupsByStartTime = new HashMap<String, Backup>();
		List<Backup> nwBackups = null;
		if (sessionObj.getIsAdmin()) {
			nwBackups = clientAdapter.getClientAllAppBackups(sessionObj.getConnInfo(), 
					restoreRequest.getBackupClientId(),
					restoreRequest.getBackupvCenter(),
					restoreRequest.getDateFilter());
		} else {
			nwBackups = clientAdapter.getClientAllAppBackups(sessionObj.getConnInfo(), 
					sessionObj.getLoginClient().getId(),
					sessionObj.getLoginClient().getvCenterFQDN(),
					restoreRequest.getDateFilter());
		}
		for (Backup backup : nwBackups) {
			String startTime = clientAdapter.getBackupStartTime(backup);
			backupsByStartTime.put(startTime, backup);
		}
		return backupsByStartTime;
	}
	
	/******************************************
	 * Private helper methods
	 ******************************************/ 	
	private FlrMountSessionInfo getMountSessionInfo(SessionObject sessionObj, String backupId, VmwareVm vm) throws Exception {
		// Searches the static FlrMountSessionMap for a mount whose backup id, vCenter host, VM
		// moref and UI session id all match, and stops at the first match. When no entry matches
		// it throws, so this UI session must already hold a mount of the full backup on the target
		// VM.
		FlrMountSessionInfo mountSessionInfo = null;
		HashMap<String,FlrMountSessionInfo> mountHashMap = FlrMountSessionMap.getMapFlrSessionInfo();
		Iterator<String> mountHashKeys = mountHashMap.keySet().iterator();
		while (mountHashKeys.hasNext()) {
			String hashKey = mountHashKeys.next();
			FlrMountSessionInfo currMount = mountHashMap.get(hashKey);
			if (currMount.getBackupId().equals(backupId) && 
					currMount.getvCenterHostName().equals(vm.getvCenterName()) &&
					currMount.getVmMoref().equals(vm.getMorefId()) &&  
					currMount.getUiSessionId().equals(sessionObj.getSessionId())) {
				mountSessionInfo = currMount;
				break;
			}
		}
		if (mountSessionInfo == null) {
			log.warn("Unable to find mount session info for backup: " + backupId);
			throw new Exception("Unable to find mount session info for backup: " + backupId);
		}
		return mountSessionInfo;
	}

	/**
	 * A null or empty target id is overwritten on the request itself with the login client's id,
	 * so the request keeps the resolved target. That id is then looked up as a VM uuid.
	 */
	private VmwareVm getTargetVm(SessionObject sessionObj, RestoreAppRequest restoreRequest) throws UnsupportedEncodingException {
		if (restoreRequest.getTargetClientId() == null || 
				restoreRequest.getTargetClientId().equals("")) {
			// If no target given, set the target vm to the client doing the restore
			restoreRequest.setTargetClientId(sessionObj.getLoginClient().getId());
		}
		return globalAdapter.getVmByUuid(sessionObj.getConnInfo(), restoreRequest.getTargetClientId());
	}

	private String getMountPath(FlrMountSessionInfo mountSessionInfo) {
		String mountPath = null;
		String mountMessage = mountSessionInfo.getMessage();
		log.info("Mount message = " + mountMessage);

		// The start sits a fixed offset past the "mountpoint" marker and the end a fixed offset
		// before "(no error)".
		int start = mountMessage.indexOf("mountpoint") + 15;
		int end = mountMessage.indexOf("(no error)") - 2;
		
		// Let's try to prevent exceptions. 
		if (start > 0 && end > 0) {
			mountPath = mountMessage.substring(start, end);
		} else {
			if (start > 0 && end < 0) {
				mountPath = mountMessage.substring(start); 
			}
		}
		log.info("Mount path = " + mountPath);
		return mountPath;
	}

	/**
	 * The mount job id, VM moref and VM name come from the mount session. Only the latest version
	 * becomes the main applicationData and carries the stop-at time; every earlier version goes
	 * into the saveset list.
	 */
	private VMwareVmOpAppRecover buildAppParameters(SessionObject sessionObj, 
			RestoreAppRequest restoreRequest,
			FlrMountSessionInfo mountSessionInfo,
			String backupClientId,
			Backup latestBackup,
			List<BackupVersion> versions) throws Exception {
		// recover request parameters for an application restore.
		VMwareVmOpAppRecover body = new VMwareVmOpAppRecover();
		body.setRecoverMode(RecoverMode.Application); //Application level restore
		body.setApplicationName(restoreRequest.getAppType());
		body.setMountJobId(mountSessionInfo.getJobId());
		body.setVmMoref(mountSessionInfo.getVmMoref());
		body.setVmName(mountSessionInfo.getVmName());
		VMwareVmGuestInfo guestInfo = buildAppVmGuestInfo(restoreRequest, mountSessionInfo);
		body.setVmGuestLogin(guestInfo);

		String mountPath = getMountPath(mountSessionInfo);
		// getVersions sorted the list by ascending backup time, so the last index holds the most
		// recent version.
		BackupVersion latestVersion = versions.get(versions.size()-1);
		
		String stopAtTime = getStopAtTime(restoreRequest.getStopAtTime(), latestVersion);
		
		String appData = buildApplicationData(restoreRequest, mountSessionInfo, latestBackup, latestVersion, mountPath, false, stopAtTime);
		body.setApplicationData(appData);

		// Are there saveset backups?  If so, you need to add them to the restore request.
		if (versions.size() > 1) {
				ArrayList<VMwareApplicationRecoverSavesetInfo> ssList = 
						buildAppSavesetList(sessionObj, 
								restoreRequest, 
								mountSessionInfo, 
								mountPath,
								backupClientId, 
								versions);
			body.setApplicationRestoreSavesets(ssList);			
		}
		return body;
	}

	/*
	 * For every version but the latest, get an object with the saveset info
	 * (applicationData, backup id and instance id).
	 */
	private ArrayList<VMwareApplicationRecoverSavesetInfo> buildAppSavesetList(SessionObject sessionObj, 
			RestoreAppRequest restoreRequest, 
			FlrMountSessionInfo mountSessionInfo, 
			String mountPath, 
			String backupClientId,
			List<BackupVersion> versions) throws Exception {
		// count starts at 1 and last is the list size, so every version except the final, latest
		// one is added. With three versions, counts 1 and 2 are added and 3 is skipped. The device
		// map is fetched once for all versions.
		ArrayList<VMwareApplicationRecoverSavesetInfo> ssList = new ArrayList<VMwareApplicationRecoverSavesetInfo>();
		int last = versions.size(), count = 1;
		HashMap<String, Device> devicesByVolumeId = BackupUtils.getDeviceByVolumeId(sessionObj, globalAdapter);
		for (BackupVersion version : versions) {
			if (count < last) {
				// The backup is looked up by its server backup time.
				Backup backup = backupsByStartTime.get(version.getServerBackupTime());
			    VMwareApplicationRecoverSavesetInfo ssInfo = new VMwareApplicationRecoverSavesetInfo();
				// Earlier versions are flagged as additional restores and never get a stop-at
				// time.
				String appData = buildApplicationData(restoreRequest, mountSessionInfo, backup, version, mountPath, true, null);
			    ssInfo.setApplicationData(appData); 
			    ssInfo.setBackupId(backup.getId());
			    ssInfo.setInstanceId(BackupUtils.getBackupInstanceId(sessionObj, 
						backup, 
						restoreRequest.getCloneId(), 
						selectedBackupVolume, 
						devicesByVolumeId, 
						globalAdapter));
			    ssList.add(ssInfo);
			}
			count++;
		}
		return ssList;
	}


	/*
	 * Build the Application Data section of the recover request body.
	 */
	private String buildApplicationData(RestoreAppRequest restoreRequest,
			FlrMountSessionInfo mountSessionInfo,
			Backup backup,
			BackupVersion version, 
			String mountPath, 
			boolean additionalRestores,
			String stopAtTime) throws Exception {
		// Build the applicationData string for a restore request.
		// Top level object:
		VMwareApplicationData appData = new VMwareApplicationData();
		// application items:
		VMwareApplicationItem appItem = new VMwareApplicationItem();
		// Example: instance "SQL01" and database "sales db" give
		// APPLICATIONS:\SqlServerWriter\SQL01\sales%20db, with each part encoded by
		// getHtmlEncodedName.
		StringBuilder name = new StringBuilder("");
		// The writer name is hard coded as "SqlServerWriter".
		name.append("APPLICATIONS:");
		name.append("\\");
		name.append("SqlServerWriter");
		name.append("\\");
		name.append(getHtmlEncodedName(restoreRequest.getSqlInstance()));
		name.append("\\");
		name.append(getHtmlEncodedName(restoreRequest.getDb()));
		appItem.setName(name.toString());
		appItem.setBackupTime(version.getBackupTime());
		appItem.setAdditionalRestores(additionalRestores);
		// buildAppDataTargetInfo below sets newDatabaseName again whenever the target name differs
		// from the source database, so this value survives only when that rule does not apply.
		if (restoreRequest.isNewDatabase()) {
			appItem.setNewDatabaseName(getHtmlEncodedName(restoreRequest.getTargetDatabaseName()));
		}
		appItem.setNoRecovery(restoreRequest.isLeaveDb());
		appItem.setStopAtTime(stopAtTime);
		// Need to determine if the user is restoring the db to the original SQL
		// instance or to a different one.
		buildAppDataTargetInfo(restoreRequest, appData, appItem);
		
		List<VMwareApplicationItem> appItems = new ArrayList<VMwareApplicationItem>();
		appItems.add(appItem);
		appData.setApplicationItems(appItems);

		// The top level takes the server backup time, while the item above takes the version's own
		// backup time.
		appData.setBackupTime(version.getServerBackupTime());
		appData.setAppType(restoreRequest.getAppType());
		appData.setVMDKMountRoot(mountPath);
		appData.setDebugLevel(restoreRequest.getLoggingLevel());
		// A null host name is left out of the JSON by the NON_EMPTY setting in
		// convertAppDataToString.
		String originalHostName = getOriginalHostName(backup);
		appData.setOriginalHostName(originalHostName);
		// Set the restore type and, for DataAndLogFolders, the data and log paths.
		buildAppDataSqlPaths(restoreRequest, appData);

		// Convert the VMwareApplicationData object into a string for passing into
		// the restore API.
		return convertAppDataToString(appData);	
	}
	
	/**
	 * @param appData
	 * @return the VMwareApplicationData object as a JSON string
	 * @throws IOException if the object cannot be serialized
	 */
	public String convertAppDataToString(VMwareApplicationData appData) throws IOException {
		// NON_EMPTY drops null values and empty strings and collections. So the empty target SQL
		// host set in buildAppDataTargetInfo, a null stop-at time and an unset restore type never
		// appear in the string. A new mapper is built on each call.
		ObjectMapper mapper = new ObjectMapper();
		// Leave out null and empty values.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		String appDataStr = mapper.writeValueAsString(appData);
		log.info("appData string = " + appDataStr);
		return appDataStr;
	}
	
	/**
	 * The target instance falls back to the source instance when blank. Overwrite is turned off
	 * only when a target name is given and differs from the source database ignoring case. For
	 * example, db "Sales" with target "sales" still overwrites.
	 */
	private void buildAppDataTargetInfo(RestoreAppRequest restoreRequest,
			VMwareApplicationData appData, VMwareApplicationItem appItem) {
		
		appData.setTargetSQLHost("");
		if ((restoreRequest.getTargetSqlInstance() != null && 
				restoreRequest.getTargetSqlInstance().length() != 0)) {
			appData.setTargetSQLInstance(restoreRequest.getTargetSqlInstance());
		} else {
			appData.setTargetSQLInstance(restoreRequest.getSqlInstance());
		}
			
		if ((restoreRequest.getTargetDatabaseName() != null && 
				restoreRequest.getTargetDatabaseName().length() != 0) &&
				!restoreRequest.getDb().equalsIgnoreCase(restoreRequest.getTargetDatabaseName())) {
			appItem.setOverwriteDatabase(false);
			appItem.setNewDatabaseName(getHtmlEncodedName(restoreRequest.getTargetDatabaseName()));
		} else {
			appItem.setOverwriteDatabase(true);
		}
	}

	/**
	 * The restore type is set only for restore level "DB" or "LEVEL", compared ignoring case, with
	 * priority Original, then DefaultSQLPath, then DataAndLogFolders. If none of the three flags
	 * is set, the type stays unset.
	 */
	private void buildAppDataSqlPaths(RestoreAppRequest restoreRequest, VMwareApplicationData appData) {
		// Here we need to check the SQL path location and fill in the pertinent paths.
		if (restoreRequest.getRestoreLevel().equalsIgnoreCase("DB") ||
				restoreRequest.getRestoreLevel().equalsIgnoreCase("LEVEL")) {
			if (restoreRequest.isTargetDatapathOriginal()) {
				appData.setRestoreType("Original");
			} else {
				if (restoreRequest.isTargetDatapathDefault()) {
					appData.setRestoreType("DefaultSQLPath");
				} else {
					if (restoreRequest.isTargetDatapathFolders()) {
						appData.setRestoreType("DataAndLogFolders");
						// Trailing backslashes are stripped from both folder paths before they are
						// sent.
						appData.setDataFolderPath(removeEndingBackslash(restoreRequest.getTargetDataFolderPath()));
						appData.setLogFolderPath(removeEndingBackslash(restoreRequest.getTargetLogFolderPath()));
					}
				}
			}
		}
	}

	/**
	 * Removes every trailing backslash, not just one. For example, D:\SQL\Data\\ becomes
	 * D:\SQL\Data, and a string made only of backslashes becomes empty.
	 */
	private String removeEndingBackslash(String in) {
		String out = in;
		log.debug("IN=" + in);
		while (out.endsWith("\\")) {
			out = out.substring(0, out.length() - 1);
		}
		log.debug("OUT=" + out);
		return out;
	}

	private String getOriginalHostName(Backup backup) throws Exception {
		// This is the "host-name" field in the value of the key "*vm_info"
		String hostName = null;
		List<Attr> attr = backup.getAttributes();
		String vm_info = null;
		// The loop has no break, so the last "*vm_info" attribute wins, and only the first value
		// of that attribute is read.
		for (Attr curAttr : attr) {
			switch (curAttr.getKey()) {
			case "*vm_info":
				vm_info = (String) curAttr.getValues().get(0);
			}
		}
		if (vm_info != null) {
			JsonFactory f = new JsonFactory();
			JsonParser parser = f.createJsonParser(vm_info);
			// This first token is the opening brace of the top-level object. Each loop pass then
			// reads a field name and advances to its value.
			JsonToken current = parser.nextToken();
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				// Parsing stops at the first host-name found.
				if (hostName != null) {
					break;
				}
				String fieldName = parser.getCurrentName();
				current = parser.nextToken();
				// A nested object or array under any other field is skipped whole, so fields
				// inside it are never taken as top-level ones. For example, with
				// {"disks":[...],"host-name":"vm1"} the disks array is skipped and "vm1" is
				// returned.
				if (fieldName != null && !fieldName.equalsIgnoreCase("host-name")) {
					if (current == JsonToken.START_ARRAY || current == JsonToken.START_OBJECT) {
						parser.skipChildren();
					}
				} else {
					if (fieldName.equalsIgnoreCase("host-name")) {
						hostName = parser.getText();
						log.info("hostName = " + hostName);
					} 
				}
			}
		}
		// A missing host name is only logged; null is returned to the caller.
		if (hostName == null) {
			log.error("Unable to find the host name from the backup.");
		}
		return hostName;
	}

	/*
	 * If stopAtTime is within 60 seconds of the date/time of the latest backup version,
	 * set stopAtTime to null, e.g. do not use this parameter.
	 */
	private String getStopAtTime(String givenStopAtTime, BackupVersion latestVersion) throws Exception {
		// Both values are parsed as Integer, so non-numeric text throws NumberFormatException out
		// of runRestore. Example: a latest backup time of 1000 with a given 1045 differs by 45 and
		// yields null, while a given 1100 differs by 100 and is kept.
		log.info("Given stopAtTime = " + givenStopAtTime);
		if (givenStopAtTime != null && givenStopAtTime.length() != 0) {
			Integer intGiven = Integer.valueOf(givenStopAtTime);
			Integer orgTime = Integer.valueOf(latestVersion.getBackupTime());
			if (Math.abs(intGiven - orgTime) < 60) {
				givenStopAtTime = null;
			}
		} else {
			givenStopAtTime = null;
		}
		return givenStopAtTime;
	}

	/*
	 * Handle special characters in path names
	 */
	private String getHtmlEncodedName(String value) {
		// URL form encoding turns spaces into "+", and these are then rewritten as %20. For
		// example, "my db" becomes my%20db, and "a+b" becomes a%2Bb because a literal plus is
		// already encoded.
		try {
			value = URLEncoder.encode(value, "UTF-8");
			value = value.replace("+", "%20");
		} catch(Exception ex) {
			log.error("Exception encoding " + value, (ex));
		}
		return value;
	}

	/**
	 * Each login pair, user and admin, comes from the request when its user id is non-empty, and
	 * otherwise falls back to the mount session's user and password.
	 */
	private VMwareVmGuestInfo buildAppVmGuestInfo(RestoreAppRequest restoreRequest,
			FlrMountSessionInfo mountSessionInfo) throws Exception {
		VMwareVmGuestInfo guestInfo = new VMwareVmGuestInfo();
		// The app agent is always set to be installed for the restore and not uninstalled
		// afterwards.
		guestInfo.setInstallAppAgent(true);
		if (restoreRequest.getVmLogin() != null && 
				restoreRequest.getVmLogin().length() != 0) {
			guestInfo.setTargetVmUserId(restoreRequest.getVmLogin());
			guestInfo.setTargetVmUserPassword(restoreRequest.getVmPw());
		} else {
			guestInfo.setTargetVmUserId(mountSessionInfo.getUser());
			guestInfo.setTargetVmUserPassword(mountSessionInfo.getPw());
		}
		if (restoreRequest.getAdminLogin() != null && 
				restoreRequest.getAdminLogin().length() != 0) {
			guestInfo.setTargetVmAdminUserId(restoreRequest.getAdminLogin());
			guestInfo.setTargetVmAdminUserPassword(restoreRequest.getAdminPw());
		} else {
 			guestInfo.setTargetVmAdminUserId(mountSessionInfo.getUser());
 			guestInfo.setTargetVmAdminUserPassword(mountSessionInfo.getPw());
		}
		guestInfo.setUninstallAppAgent(false);
		return guestInfo;
	}

	/**
	 * Returns the earliest version whose level is "full" ignoring case, since the list is already
	 * sorted ascending. At least one full version must be present and found in backupsByStartTime.
	 */
	private Backup getFullBackupVersion(SessionObject sessionObj, List<BackupVersion> versions, String backupClientId) throws Exception {
		BackupVersion fullVersion = null;
		for (BackupVersion version : versions) {
			if (version.getBackupLevel().equalsIgnoreCase("full")) {
				fullVersion = version;
				break;
			}
		}
		return backupsByStartTime.get(fullVersion.getServerBackupTime()); 
	}
	
	/*
	 * Find the most recent backup version of the backup
	 */
	private Backup getLatestBackupVersion(SessionObject sessionObj, List<BackupVersion> versions, String backupClientId, Backup fullBackup) throws Exception {
		String serverBackupTime = null;

		// With a single version, the full backup found earlier is reused rather than looked up
		// again.
		if (versions.size() == 1) {
			// If there is only one version, return it.  The full version and the last 
			// (most recent version) is the same one.
			return fullBackup;
		} else {
			// There is more than one version, sorted from earliest to last.
			// The last one is the most recent; return it.
			serverBackupTime = versions.get(versions.size()-1).getServerBackupTime();
			// The most recent version is the last one in the ascending list.
			return backupsByStartTime.get(serverBackupTime);			
		}
	}

	/**
	 * Poll the job every 5 seconds until it is completed.
	 * @param jobId
	 * @return true if the job succeeded
	 * @throws Exception
	 */
	private boolean waitForJobCompletion(String jobId) throws Exception {
		// Polls the job until its state is "Completed", sleeping 5 seconds between reads while it
		// is not. The method returns true only if the final completion status is exactly
		// "Succeeded"; any other finished status, or none, returns false.
		Integer retries = 0;
		boolean shouldContinue = true;
		Job job = null;
		do {
			job = globalAdapter.getJob(sessionObj.getConnInfo(), jobId);
			if (job.getCompletionStatus() == null || !job.getCompletionStatus().equals("Succeeded")) {
				if (!job.getState().equals("Completed")) {
					log.info("Completion status not succeeded, waiting for job " + jobId + 
							". Status=" + job.getCompletionStatus() + 
							", State=" + job.getState() + 
							", Progress=" + job.getProgress());
					Thread.sleep(5000);
					retries++;
				}
			}
		} while (!job.getState().equals("Completed"));
		if (job.getCompletionStatus() == null || !job.getCompletionStatus().equals("Succeeded")) {
			shouldContinue = false;
		}
		log.info("Job " + jobId + " Status = " + job.getCompletionStatus());
		return shouldContinue;
	}
	
	/**
	 * Needs both the job's vProxy recover session id and a usable vProxy; without either it only
	 * logs an error and returns null. Otherwise it returns the file name given back by the
	 * adapter.
	 */
	private String getRecoverAppLog(Job job, FlrMountSessionInfo mountSessionInfo) throws Exception {
		String fileName = null;
		String mountSessionId = mountSessionInfo.getFlrMountSessionId();
		String recoverSessionId = job.getvProxyRecoverSessionId();
		VProxy vProxy = getVProxyObject(mountSessionInfo);
		if (recoverSessionId != null && !recoverSessionId.equals("") && vProxy != null) {
			fileName = vproxyRecoverAdapter.getAppRecoverLog(vProxy, tomcatPath, mountSessionId, recoverSessionId);
		} else {
			log.error("Error retrieving app recover log from vProxy: recoverSessionId='" + recoverSessionId + "'; vProxy='" + vProxy + "'");
		}
		return fileName;
	}
	
	/**
	 * Returns the adapter's cancel result, or false when the recover session id or the vProxy is
	 * missing.
	 */
	private boolean closeRecoverAppSession(Job job, FlrMountSessionInfo mountSessionInfo) throws Exception {
		String vProxyRecoverSessionId = job.getvProxyRecoverSessionId();
		VProxy vProxy = getVProxyObject(mountSessionInfo);
		if (vProxyRecoverSessionId != null && !vProxyRecoverSessionId.equals("") && vProxy != null) {
			return vproxyRecoverAdapter.cancelRecoverAppSession(vProxyRecoverSessionId, vProxy);
		} else {
			log.error("Error cancelling app recover session in vProxy: vProxyRecoverSessionId='" + vProxyRecoverSessionId + "'; vProxy='" + vProxy + "'");
		}
		return false;
	}
	
	/**
	 * Builds a new VProxy holding only the hostname and port of the mount's vProxy. It returns
	 * null unless the hostname is non-null and the port is positive, and callers treat null as
	 * "skip and log".
	 */
	private VProxy getVProxyObject(FlrMountSessionInfo mountSessionInfo) {
		// Create vProxy object used when talking to the vProxy
		VProxy vProxy = null;
		if (mountSessionInfo != null && 
				mountSessionInfo.getvProxy() != null &&  
				mountSessionInfo.getvProxy().getHostname() != null &&  
				mountSessionInfo.getvProxy().getvProxyPort() > 0) {
			vProxy = new VProxy();
			vProxy.setHostname(mountSessionInfo.getvProxy().getHostname());
			vProxy.setVProxyPort(mountSessionInfo.getvProxy().getvProxyPort());
		}
		return vProxy;
	}

	
	/*
	 * Make sure that the backup versions are setup from oldest to youngest
	 */
	private void sortVersionBackupTimes(List<BackupVersion> versions) {
		// Backup times are compared as integers, not strings, so "100", "20", "3" sort as 3, 20,
		// 100. The list is sorted in place.
		Collections.sort(versions, new Comparator<BackupVersion>() {
			public int compare(BackupVersion version1, BackupVersion version2) {
				int ver1 = Integer.valueOf(version1.getBackupTime());
				int ver2 = Integer.valueOf(version2.getBackupTime());
						
				return (ver1 < ver2 ? -1 : (ver1 == ver2 ? 0 : 1));
			}
		});
	}
	
	/*
	 * The user might have selected no backup version.  If so, throw an exception.
	 * If there are versions chosen, make sure they are in order from earliest to latest.
	 */
	private List<BackupVersion> getVersions(RestoreAppRequest restoreRequest) throws Exception {
		// A null or empty version list throws. Otherwise the list object returned by getDbVersions
		// is sorted in place and returned.
		List<BackupVersion> versions = restoreRequest.getDbVersions();

		if (versions == null || versions.size() == 0) {
			throw new Exception("No version given.");
		} else {
			sortVersionBackupTimes(versions);
		}
		return versions;
	}
}
