/*
 * Mounts a backup on a target VM through a vProxy, opens browse sessions on the mount, and turns
 * paged browse results into FSObjBase lists for the UI. getFSObjects is the hub. For a top-level,
 * first-page request it calls mountBackupOnTarget, which either reuses a mount through
 * checkPreviousMounts or starts a NetWorker mount job, polls it with checkMountProgress,
 * classifies it with checkMountJobError and registers browse sessions in createVProxyBrowse. Later
 * requests find that FlrMountSessionInfo in FlrMountSessionMap under the key
 * "vCenterHost^vmMoref^backupId", and only when it belongs to the calling UI session. State shared
 * between calls is the mountErrorMessage field, which mount steps set and failure responses read,
 * and the static appInstanceMap of SQL Server instances.
 */
package com.emc.flr.services.impl;

import com.emc.flr.common.SessionObject;
import com.emc.flr.model.FSObjBase;
import com.emc.flr.model.FlrMountSessionInfo;
import com.emc.flr.model.FlrMountSessionMap;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.FlrVProxy;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.flr.services.FsObjectService;
import com.emc.flr.util.BackupUtils;
import com.emc.nw.common.exception.BrowseException;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.common.vproxyapi.impl.VProxyMount;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.BackupIntance;
import com.emc.nw.model.nwrestapi.BackupOpVmMount;
import com.emc.nw.model.nwrestapi.Device;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.JobIndication;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.vproxyapi.ApplicationInstance;
import com.emc.nw.model.vproxyapi.ApplicationInstanceEntry;
import com.emc.nw.model.vproxyapi.BrowseRequest;
import com.emc.nw.model.vproxyapi.BrowseSession;
import com.emc.nw.model.vproxyapi.Database;
import com.emc.nw.model.vproxyapi.DefaultDataPaths;
import com.emc.nw.model.vproxyapi.FileList;
import com.emc.nw.model.vproxyapi.MountJob;
import com.emc.nw.model.vproxyapi.Search;
import com.emc.nw.model.vproxyapi.VmGuestLogin;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supports the display of the File System Objects
 */
public class FsObjectServiceImpl extends BaseServiceImpl implements FsObjectService {

	private static final Log log = LogFactory.getLog(FsObjectServiceImpl.class);

	private static final String APP_MSSQL_NAME = "MSSQL";
	/**
	 * Root application path for SQL Server browsing; getAppPath returns it for the top level and
	 * appends a backslash and the URL-encoded instance path below it.
	 */
	private static final String APP_MSSQL_DEFAULT_PATH = "APPLICATIONS:\\SqlServerWriter";

	private final VProxyMount flrMountAdapter;
	
	private final GlobalApi globalAdapter;
	
	/**
	 * Text of the most recent mount or browse-session failure, written by the mount helpers and
	 * put into 500 responses; it is per instance, so every call handled by the same object reads
	 * and overwrites the same value.
	 */
	private String mountErrorMessage;
	
	private final ActivityServiceImpl activityService;
	
	private final NwClientAdapter clientAdapter;
	
	/**
	 * SQL Server instances keyed by instance name, filled when a top-level app browse lists
	 * instances and read by getDataDefaultPath and getLogDefaultPath; being static, it is shared
	 * by all instances of this class.
	 */
	private static Map<String, ApplicationInstance> appInstanceMap = Collections.synchronizedMap(new HashMap<String, ApplicationInstance>());
	
	/**
	 * Result of a mount attempt; getFSObjects maps NEEDS_FLR_AGENT and FAILED_AUTHORIZATION to
	 * distinct response statuses, and FAILED to a 500.
	 */
	private enum MountStates {FAILED, NEEDS_FLR_AGENT, SUCCESS, FAILED_AUTHORIZATION};

	/**
	 * Each service builds its own adapters; flrMountAdapter must be given connection info through
	 * initialize before each use, which every public entry point that mounts or browses does
	 * first.
	 */
	public FsObjectServiceImpl() {
		super();
		this.flrMountAdapter = new VProxyMount();
		this.globalAdapter = new GlobalApi();
		this.activityService = new ActivityServiceImpl();
		this.clientAdapter = new NwClientAdapter();
	}
	

	/**
	 * For a given backup and client, mounts the backup on the target when the top-level
	 * path is requested, then performs the browse operation on the requested path.
	 * 
	 * @param backupId the unique identifier of the backup
	 * @param clientId the unique identifier of the client
	 * @param path     the file system path to browse
	 * @return a <code>FlrResponse</code> with the FS Objects requested
	 * @throws <code>WebApplicationException</code> if the mount fails
	 */
	@Override
	public FlrResponse<List<FSObjBase>> getFSObjects(HttpServletRequest req, String backupId, String cloneId, String clientId,
			String path, String user, String password, boolean isTarget, int pageNumber, int pageSize, 
			String flrAgentUser, String flrAgentPassword, boolean flrKeepAgent, Search search, 
			boolean isAppSpecificMount) throws WebApplicationException {

		List<FSObjBase> fsObjects = new ArrayList<FSObjBase>();
		
		// Start time in milliseconds, used by the "MOUNT" timing log written on each path that
		// returns normally.
		long beginMount = (new Date()).getTime();

		try {
			
			SessionObject sessionObj = this.getSessionObject(req);
			
			// A null path is treated as the top level, the same as "" and "/".
			if(path == null)
				path = "";
			
			// Binds the mount adapter to this session's connection before any mount or browse call
			// below.
			flrMountAdapter.initialize(sessionObj.getConnInfo(), this.globalAdapter);
			activityService.updateMountStatus(sessionObj.getSessionId(), "Mounting...", 0);
			if(sessionObj.getIsAdmin()) {
				// For admins a backupId may arrive as a path, so only its last segment is kept,
				// split on the platform file separator quoted as a literal; on Linux "x/y/123"
				// becomes "123".
				String pattern = Pattern.quote(System.getProperty("file.separator"));
				if(backupId != null) {
					String[] basePaths = backupId.split(pattern);
					backupId = basePaths[basePaths.length-1];
				}
				// An admin must give at least one of the two ids; with neither the call ends in a
				// 500 carrying the current mountErrorMessage.
				if(backupId == null && clientId == null) {
					String debugInfo = String.format("Admin attempting to get fs objects without a client id or backup id", 
							sessionObj.getLoginClient().getId(), clientId);
					log.error(debugInfo);
					throw new WebApplicationException(Response.status(500)
							.entity(new FlrResponse<String>("Fail", mountErrorMessage, debugInfo))
							.build());
				}
				else if(clientId != null) {
					MountStates isMounted = MountStates.SUCCESS;
					log.info("Admin calling get file system objects from client id (" + clientId + ") passed in.  Top-level path = " + path);
					boolean pushConfig = true;
					// Only a top-level, first-page request mounts; deeper paths and later pages
					// rely on a mount registered earlier for this UI session. pushConfig is false
					// only when this call did the mount.
					if((path.equals("/") || path.equals("")) && pageNumber == 1) {
						isMounted = mountBackupOnTarget(sessionObj.getConnInfo(), clientId, backupId,
								cloneId, user, password, flrAgentUser, flrAgentPassword, flrKeepAgent, sessionObj.getSessionId(), isAppSpecificMount, path);
						pushConfig = false;
					}
					// Looked up after the mount, since createVProxyBrowse stores the new entry in
					// FlrMountSessionMap; null when no entry belongs to this UI session.
					FlrMountSessionInfo mountSessionInfo = getMountSessionInfo(sessionObj, backupId, clientId);
					activityService.updateMountStatus(sessionObj.getSessionId(), "Browsing...", 0);
					// Agent and authorization problems come back as "Warning" and
					// "FailedAuthorization" with an empty list rather than an error; any other
					// failure becomes a 500, with a default message built from the state when none
					// was recorded.
					if(!isMounted.equals(MountStates.SUCCESS)) {
						if(isMounted.equals(MountStates.NEEDS_FLR_AGENT)) {
							return new FlrResponse<List<FSObjBase>>("Warning", fsObjects);
						} else if(isMounted.equals(MountStates.FAILED_AUTHORIZATION)){
							return new FlrResponse<List<FSObjBase>>("FailedAuthorization", fsObjects);
						} else if(mountErrorMessage == null || mountErrorMessage.length() == 0) {
							mountErrorMessage = "Mount failed with mount state = '" + isMounted + "'";
						}
						log.error(mountErrorMessage);
						throw new WebApplicationException(Response.status(500)
								.entity(new FlrResponse<String>("Fail", mountErrorMessage, null))
								.build());
					}
					if(isAppSpecificMount) {
						fsObjects = browseApp(path, pageNumber, pageSize, mountSessionInfo, search);
					} else {
						fsObjects = browseTarget(path, pageNumber, pageSize, pushConfig, mountSessionInfo, search);
					}
				}
				else if(backupId != null) {
					log.info("Admin calling get file system objects from backup browse (" + backupId + "). Top-level path = " + path);
					// Backup-only browsing by an admin uses the mount entry bound to the UI
					// session instead of one keyed by VM and backup.
					FlrMountSessionInfo mountSessionInfo = FlrMountSessionMap.getSessionInfoForUISession(sessionObj.getSessionId());
					fsObjects = browseBackup(path, false, pageNumber, pageSize, true, mountSessionInfo, search);
				}
			}
			else { //user is not admin
				if(backupId == null) {
					// A non-admin must name a backup; without one the request fails with a 500.
					throw new WebApplicationException(Response.status(500)
						.entity(new FlrResponse<String>("Fail", mountErrorMessage, null))
						.build());
				}else {//the backup is passed in, etc.
					// For a non-admin the login client id is the VM UUID, so the key is built from
					// that VM; an existing entry is used only if this UI session owns it.
					VmwareVm vm = this.globalAdapter.getVmByUuid(sessionObj.getConnInfo(), sessionObj.getLoginClient().getId());
					String vCenterHostName = vm.getvCenterName();
					String vmMoref = vm.getMorefId();
					String hashKey = vCenterHostName + "^" + vmMoref + "^" + backupId;
					FlrMountSessionInfo mountSessionInfo = null;
					if(FlrMountSessionMap.getMapFlrSessionInfo().containsKey(hashKey) && 
							(FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getUiSessionId().equals(sessionObj.getSessionId()))) {
						mountSessionInfo = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey);
					}
					// Any path other than the top level, or any page after the first, browses the
					// existing mount; isTarget chooses the target browse session over the backup
					// one.
					if(!(path.equals("/") || path.equals("")) || pageNumber != 1) {
						log.info("Get file system objects from backup (" + backupId + "). Top-level path = " + path);
						fsObjects = browseBackup(path, isTarget, pageNumber, pageSize, true, mountSessionInfo, search);
					}
					else if(isTarget) {
						// The mount defaults to the login credentials; a non-empty user replaces
						// both user and password, taking the password as given.
						String mountWithUser = sessionObj.getUserName();
						String mountWithPassword = sessionObj.getPasswd();
						if(user != null && !user.isEmpty()) {
							mountWithUser = user;
							mountWithPassword = password;
						}
						MountStates isMounted = mountBackupOnTarget(sessionObj.getConnInfo(), sessionObj.getLoginClient().getId(), backupId, 
								cloneId, mountWithUser, mountWithPassword, flrAgentUser, flrAgentPassword, flrKeepAgent, sessionObj.getSessionId(), 
								isAppSpecificMount, path);
						if(!isMounted.equals(MountStates.SUCCESS)) {
							if(isMounted.equals(MountStates.NEEDS_FLR_AGENT)) {
								return new FlrResponse<List<FSObjBase>>("Warning", fsObjects);
							} else if(isMounted.equals(MountStates.FAILED_AUTHORIZATION)){
								return new FlrResponse<List<FSObjBase>>("FailedAuthorization", fsObjects);
							} else {
								throw new WebApplicationException(Response.status(500)
										.entity(new FlrResponse<String>("Fail", mountErrorMessage, null))
										.build());
							}
						} else {
							// Read again after the mount, because a new mount replaces the map
							// entry and the earlier lookup may be stale or null.
							if(FlrMountSessionMap.getMapFlrSessionInfo().containsKey(hashKey) && 
									(FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getUiSessionId().equals(sessionObj.getSessionId()))) {
														mountSessionInfo = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey);
							}
							if(isAppSpecificMount) {
								fsObjects = browseApp(path, pageNumber, pageSize, mountSessionInfo, search);
							} else {
								fsObjects = browseTarget(path, pageNumber, pageSize, false, mountSessionInfo, search);
							}
						}
					}
					else {
						// A top-level, first-page request that is not for the target browses the
						// backup without mounting.
						fsObjects = browseBackup(path, isTarget, pageNumber, pageSize, true, mountSessionInfo, search);
					}
				}
			}
			
			// Rewrites drive-letter entries for Windows roots before the list is returned.
			this.processFsObjects(fsObjects);
			
			log.info("Files System get returning fsObects of size: " + fsObjects.size());
			// Elapsed milliseconds as seconds; 12345 ms logs as 12.345.
			float mountTime = (float) (((new Date()).getTime() - beginMount))/1000;
			log.info("MOUNT: User=" + user + ", Time (secs) = " + mountTime);
			return new FlrResponse<List<FSObjBase>>("Success", fsObjects);
			
		} catch(BrowseException be) {
			//for browse exceptions - don't stop - just pass message to UI
			String displayErrorMsg = "empty directory";
			// Browse failures are turned into a display message and returned as "Success" with
			// whatever list was built (empty if the browse threw). The match is by substring, so
			// any message containing "204" reads as an empty directory; unmatched messages pass
			// through unchanged.
			if(be.getMessage().contains("Unable to access file")) {
				displayErrorMsg = "insufficient permissions to view files";
			}
			else if(be.getMessage().contains("204")) {
				displayErrorMsg = "empty directory";
			}
			else if(be.getMessage().contains("Unable to obtain SQL Server instances")) {
				displayErrorMsg = "No SQL Server Instances available on VM. Log out and fix issue on VM.";
			}
			else {
				displayErrorMsg = be.getMessage();
			}
			float mountTime = (float) (((new Date()).getTime() - beginMount))/1000;
			log.info("MOUNT: User=" + user + ", Time (secs) = " + mountTime);
			return new FlrResponse<List<FSObjBase>>("Success", fsObjects, null, displayErrorMsg);
		} catch(WebApplicationException waex) {
			// Rethrown so that the 500 responses built above are not turned into "Success" by the
			// general catch below.
			throw waex;
		} catch(Exception e) {
			// Any other error is logged and still reported as "Success", with the exception
			// message as the display text.
			log.warn("Unable to get File System Objects :" + e.getMessage());
			float mountTime = (float) (((new Date()).getTime() - beginMount))/1000;
			log.info("MOUNT: User=" + user + ", Time (secs) = " + mountTime);
			return new FlrResponse<List<FSObjBase>>("Success", fsObjects, null, e.getMessage());
		}

	}
	
	@Override
	public FlrResponse<List<FSObjBase>> getAppFSObjects(HttpServletRequest req, BrowseRequest browseRequest) throws WebApplicationException {
		// All credentials come from getMountCredentials; user and password are used for the guest
		// login of the app browse session.
		String password = browseRequest.getMountCredentials().getPassword();
		String user = browseRequest.getMountCredentials().getUser();
		String clientId = browseRequest.getClientId();
		String backupClientId = browseRequest.getBackupClientId();
		String path = browseRequest.getPath();
		boolean isTarget = browseRequest.isTarget();
		int pageNumber = browseRequest.getPageNumber();
		int pageSize = browseRequest.getPageSize();
		String flrAgentUser = browseRequest.getMountCredentials().getFlrUser();
		String flrAgentPassword = browseRequest.getMountCredentials().getFlrPass();
		boolean flrKeepAgent = browseRequest.isFlrKeepAgent();
		Search search = browseRequest.getSearch();
		String fullServerBackupTime = browseRequest.getServerBackupTime();
		String vCenter = browseRequest.getvCenter();
		
		try {
			
			SessionObject sessionObj = this.getSessionObject(req);
			
			// A non-admin, or an admin who gives no vCenter, is held to the login VM: vCenter,
			// target client and backup client are all taken from the session.
			if(!sessionObj.getIsAdmin() || vCenter == null || vCenter.equals("")) {
				vCenter = sessionObj.getConnInfo().getvCenter();
				clientId = sessionObj.getLoginClient().getId();
				backupClientId = sessionObj.getLoginClient().getId();
			}
			
			// Resolves the server backup time to a backup id and a clone id, or throws when no
			// backup matches.
			String[] fullBackup = getFullBackupIds(sessionObj, vCenter, backupClientId, fullServerBackupTime);
			
			// Delegates with isAppSpecificMount set, so a top-level, first-page request mounts and
			// opens an application browse session instead of a backup one.
			return this.getFSObjects(req, fullBackup[0], fullBackup[1], clientId, path, user, password, isTarget, pageNumber, 
					pageSize, flrAgentUser, flrAgentPassword, flrKeepAgent, search, true);
			
		} catch(WebApplicationException wae) {
			log.error("WebApplicationException " + wae.getMessage(), wae);
		    throw wae;
		} catch(Exception e) {
			log.error("Exception: " + e.getMessage(), e);
			// Anything other than a WebApplicationException becomes a 500 whose message carries
			// the exception text.
			throw new WebApplicationException(Response.status(500)
					.entity(new FlrResponse<String>("Fail", "Exception: " + e.getMessage(), null))
					.build());
		}
	}
	
	@Override
	public FlrResponse<List<FSObjBase>> getFSObjectsWithExistingMount(HttpServletRequest req, BrowseRequest browseRequest) throws WebApplicationException {

		List<FSObjBase> fsObjects = new ArrayList<FSObjBase>();
		
		String targetClientId = browseRequest.getClientId();
		String path = browseRequest.getPath();
		int pageNumber = browseRequest.getPageNumber();
		int pageSize = browseRequest.getPageSize();
		Search search = browseRequest.getSearch();
		String fullServerBackupTime = browseRequest.getServerBackupTime();
		String backupvCenter = browseRequest.getvCenter();
		String backupClientId = browseRequest.getBackupClientId();
		
		try {
			SessionObject sessionObj = this.getSessionObject(req);
			
			// Same scoping as getAppFSObjects: a non-admin, or a request without a vCenter, uses
			// the login VM for all ids.
			if(!sessionObj.getIsAdmin() || backupvCenter == null || backupvCenter.equals("")) {
				backupvCenter = sessionObj.getConnInfo().getvCenter();
				targetClientId = sessionObj.getLoginClient().getId();
				backupClientId = sessionObj.getLoginClient().getId();
			}
			
			if(path.equals("")){
				// An empty path becomes the two-character backslash root, the same root
				// checkPreviousMounts uses for Windows targets.
				path = "\\\\";
			}
			
			String[] fullBackup = getFullBackupIds(sessionObj, backupvCenter, backupClientId, fullServerBackupTime);
			
			// The key uses the resolved backup id and the target client, so it finds the mount
			// only if a prior getFSObjects call mounted that backup on that VM for this UI
			// session.
			FlrMountSessionInfo mountSessionInfo = getMountSessionInfo(sessionObj, fullBackup[0], targetClientId);
			
			// Browses the target session (browseDestination true) with pushConfig set; no mount is
			// attempted here.
			fsObjects = browseBackup(path, true, pageNumber, pageSize, true, mountSessionInfo, search);
			
			this.processFsObjects(fsObjects);
			
			log.info("Files System with existing mount returning fsObects of size: " + fsObjects.size());
			return new FlrResponse<List<FSObjBase>>("Success", fsObjects);
			
		} catch(BrowseException be) {
			//for browse exceptions - don't stop - just pass message to UI
			String displayErrorMsg = "empty directory";
			if(be.getMessage().contains("Unable to access file")) {
				displayErrorMsg = "insufficient permissions to view files";
			}
			else if(be.getMessage().contains("204")) {
				displayErrorMsg = "empty directory";
			}
			else {
				displayErrorMsg = be.getMessage();
			}
			// As in getFSObjects, a browse failure returns "Success" with a display message.
			return new FlrResponse<List<FSObjBase>>("Success", fsObjects, null, displayErrorMsg);
		} catch(Exception e) {
			log.error("Exception: " + e.getMessage(), e);
			// Unlike getFSObjects, other errors here come back as "Fail" rather than "Success".
			return new FlrResponse<List<FSObjBase>>("Fail", fsObjects, null, e.getMessage());
		}
	}
	
	@Override
	public FlrResponse<String> getDataDefaultPath(String sqlInstance) {
		// Returns "" when the instance has not been cached by a top-level app browse or has no
		// default paths.
		String path = "";
		if(appInstanceMap.containsKey(sqlInstance)) {
			ApplicationInstance instance = appInstanceMap.get(sqlInstance);
			DefaultDataPaths paths = instance.getDefaultDataPaths();
			if(paths != null) {
				path = paths.getDataPath();
			}
		}	
		return new FlrResponse<String>("Success", path);
	}
	
	@Override
	public FlrResponse<String> getLogDefaultPath(String sqlInstance) {
		// Same lookup as getDataDefaultPath but returns the log path.
		String path = "";
		if(appInstanceMap.containsKey(sqlInstance)) {
			ApplicationInstance instance = appInstanceMap.get(sqlInstance);
			DefaultDataPaths paths = instance.getDefaultDataPaths();
			if(paths != null) {
				path = paths.getLogPath();
			}
		}	
		return new FlrResponse<String>("Success", path);
	}
	
	@Override
	public FlrResponse<Boolean> isExistingDatabase(HttpServletRequest req, BrowseRequest browseRequest) throws WebApplicationException {
		
		String backupId = browseRequest.getBackupId();
		String cloneId = browseRequest.getCloneId();
		String clientId = browseRequest.getClientId();
		String backupClientId = browseRequest.getBackupClientId();
		String path = browseRequest.getPath();
		int pageNumber = browseRequest.getPageNumber();
		int pageSize = browseRequest.getPageSize();
		Search search = browseRequest.getSearch();
		String serverBackupTime = browseRequest.getServerBackupTime();
		String vCenter = browseRequest.getvCenter();
		
		try {
			SessionObject sessionObj = this.getSessionObject(req);
			// The mount adapter must be bound to this connection before browseApp runs below.
			flrMountAdapter.initialize(sessionObj.getConnInfo(), this.globalAdapter);
			
			// The path is "instance/database" split at the first slash; "SQL01/Sales" gives
			// instance "SQL01" and database "Sales". A path without a slash makes substring(0, -1)
			// throw, which ends in a 500.
			String targetSqlInstance = path.substring(0, path.indexOf("/"));
			String targetDbName = path.substring(path.indexOf("/") + 1);
			
			log.info("Check if db '" + targetDbName + "' exists in SQL Instance '" + targetSqlInstance + "'");
			
			if(!sessionObj.getIsAdmin() || vCenter == null || vCenter.equals("")) {
				vCenter = sessionObj.getConnInfo().getvCenter();
				clientId = sessionObj.getLoginClient().getId();
				backupClientId = sessionObj.getLoginClient().getId();
			}
			
			HashMap<String, Device> devicesByVolumeId = BackupUtils.getDeviceByVolumeId(sessionObj, this.globalAdapter);
			
			// Same backup resolution as getFullBackupIds: the first backup at the given time, and
			// its clone id when an instance is found.
			List<Backup> backups = clientAdapter.getNwBackupByServerBackupTime(sessionObj.getConnInfo(), vCenter, 
					backupClientId, serverBackupTime);
			if(backups != null && backups.size() > 0) {
				backupId = backups.get(0).getId();
				BackupIntance instance = BackupUtils.getBackupInstance(sessionObj, backups.get(0), cloneId, null, devicesByVolumeId, this.globalAdapter);
				if(instance != null) {
					cloneId = instance.getId();
				}
			} else {
				log.warn("Could not find the full backup with serverBackupTime: " + serverBackupTime);
				throw new Exception("Could not find the full backup with serverBackupTime: " + serverBackupTime);
			}
			
			// A mount for this VM and backup must already exist and belong to this UI session;
			// otherwise the call fails with a 500.
			VmwareVm vm = this.globalAdapter.getVmByUuid(sessionObj.getConnInfo(), clientId);
			String vCenterHostName = vm.getvCenterName();
			String vmMoref = vm.getMorefId();
			String hashKey = vCenterHostName + "^" + vmMoref + "^" + backupId;
			FlrMountSessionInfo mountSessionInfo = null;
			if(FlrMountSessionMap.getMapFlrSessionInfo().containsKey(hashKey) && 
					(FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getUiSessionId().equals(sessionObj.getSessionId()))) {
				mountSessionInfo = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey);
			} else {
				log.warn("Unable to find the mounted backup session.");
				throw new Exception("Unable to find the mounted backup session.");
			}
			
			// Browsing with the instance name as path takes the non-top-level branch of
			// processApplicationInstances, so the result lists that instance's databases.
			List<FSObjBase> fsObjects  = browseApp(targetSqlInstance, pageNumber, pageSize, mountSessionInfo, search);
			
			for(FSObjBase fsObject : fsObjects) {
				// Database names are compared ignoring case; "sales" matches "Sales".
				if(fsObject.getName().equalsIgnoreCase(targetDbName)) {
					return new FlrResponse<Boolean>("Success", true);
				}
			}
			return new FlrResponse<Boolean>("Success", false);
		} catch(Exception e) {
			log.error("Exception: " + e.getMessage(), e);
			throw new WebApplicationException(Response.status(500)
					.entity(new FlrResponse<String>("Fail", "Exception: " + e.getMessage(), null))
					.build());
		}
		
	}
	
	/**
	 * Lists SQL Server instances at the top level or databases below it, using the app browse
	 * session created for an app-specific mount.
	 */
	private List<FSObjBase> browseApp(String path, int pageNumber, int pageSize, 
			FlrMountSessionInfo mountSessionInfo, Search search) throws BrowseException {
		
		log.info(" Browse APP path '" + path + "'");
		
		List<FSObjBase> fileList = new ArrayList<FSObjBase>();
		// Set only by the app branch of createVProxyBrowse, so a file-level mount has no app
		// session id here.
		String appSessionId = mountSessionInfo.getBrowseAppSessionId();
		try { 
			// A new VProxy is built from the stored host and port for each request.
			VProxy vProxy = new VProxy();
			vProxy.setHostname(mountSessionInfo.getvProxy().getHostname());
			vProxy.setVProxyPort(mountSessionInfo.getvProxy().getvProxyPort());
			String appPath = getAppPath(APP_MSSQL_NAME, path);
			
			List<ApplicationInstanceEntry> appList = flrMountAdapter.browseAppMountPoint(appSessionId, 
					APP_MSSQL_NAME, appPath, null, pageNumber, pageSize, vProxy, search);				
			
			fileList = processApplicationInstances(path, appList);

		} catch (UnsupportedEncodingException e) {
			log.error("Error while browsing application system: ", e);
		} 
		return fileList;
	}
	
	private List<FSObjBase> browseTarget(String path, int pageNumber, int pageSize, 
			boolean pushConfig, FlrMountSessionInfo mountSessionInfo, Search search) throws BrowseException {
		// Browses the target side of the mount: the same call as browseBackup with
		// browseDestination fixed to true.
		return browseBackup(path, true, pageNumber, pageSize, pushConfig, mountSessionInfo, search);
	}
	
	private List<FSObjBase> browseBackup(String path, boolean browseDestination, int pageNumber, int pageSize, 
			boolean pushConfig, FlrMountSessionInfo mountSessionInfo, Search search) throws BrowseException {
		List<FSObjBase> fileList = new ArrayList<FSObjBase>();
		
		log.info("Browsing backup " + mountSessionInfo.getBackupId() + " at path '" + path);
		// The backup session is the default; browseDestination switches to the target session.
		// Both ids come from createVProxyBrowse.
		String sessionId = mountSessionInfo.getBrowseBackupSessionId();
		
		if(browseDestination) {
			sessionId = mountSessionInfo.getBrowseTargetSessionId();
		}
			
		try {
			log.info("Calling browseMountPoint");
			VProxy vProxy = new VProxy();
			vProxy.setHostname(mountSessionInfo.getvProxy().getHostname());
			vProxy.setVProxyPort(mountSessionInfo.getvProxy().getvProxyPort());
			// Paging, search and pushConfig go to the vProxy as given; isWindows comes from the
			// stored mount.
			List<FileList> browseResults = flrMountAdapter.browseMountPoint(sessionId, path,
					browseDestination, pageNumber, pageSize, pushConfig, 
					vProxy, search, mountSessionInfo.isWindows());
			
			for(FileList curEntry : browseResults) {
				FSObjBase curObj = new FSObjBase();
				curObj.setName(curEntry.getFileName());
				curObj.setSize(curEntry.getFileSize());
				curObj.setDate(curEntry.getFileModificationTime());
				curObj.setPath(curEntry.getFilePath());
				// An entry is a container only when its type is exactly "directory".
				curObj.setIsContainer(curEntry.getFileType().equals("directory"));
				// The paging markers are copied through so the UI knows whether more pages exist.
				curObj.setNoMoreData(curEntry.isNoMoreData());
				curObj.setTotalObjects(curEntry.getTotalObjects());
			
				fileList.add(curObj);
			}
		} catch (UnsupportedEncodingException e) {
			log.error("Error while browsing files system: ", e);
		} 
		log.info("End of browseMountPont");
		
		return fileList;
	}
	
	/**
	 * Decides whether a usable mount of this backup on this VM already exists for the UI session.
	 * Mount jobs for the backup that do not match the stored entry are cleaned up. SUCCESS means
	 * the stored entry can be used; FAILED tells mountBackupOnTarget to start a new mount.
	 */
	MountStates checkPreviousMounts(NwRestApiInfo connInfo, VmwareVm vm, String hashKey,
			String clientId, String backupId, String uiSessionId, boolean isAppSpecificMount) 
					throws UnsupportedEncodingException, BrowseException {
		String vCenterHostName = vm.getvCenterName();
		String vmMoref = vm.getMorefId();
		String osFamilyType = vm.getOsId();
		boolean isWindows = false;
		// A VM counts as Windows when its OS id contains "win"; a null or empty id leaves it
		// false.
		if(osFamilyType != null && !osFamilyType.equals("")) {
			isWindows = osFamilyType.contains("win");
		}
		List<Job> mountedJobs = globalAdapter.getJobsByBackup(connInfo, backupId);
		String sessionId = "";
		//if a mount session is known for this VM and backup, look up its session id on the vProxy
		if(FlrMountSessionMap.getMapFlrSessionInfo().containsKey(hashKey)) {
			FlrVProxy flrvProxy = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getvProxy();
			VProxy vProxy = new VProxy();
			vProxy.setHostname(flrvProxy.getHostname());
			vProxy.setVProxyPort(flrvProxy.getvProxyPort());
			// Asks the vProxy which mount session it holds for this VM; only done when an entry
			// exists, so sessionId stays "" otherwise.
			sessionId = flrMountAdapter.getMountSession(vCenterHostName,
					vmMoref, vProxy);
		}
		if(mountedJobs.size() > 0) {
			FlrMountSessionInfo mountSessionInfo = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey);
			for(Job currJob : mountedJobs) {
				// A job is cleaned up when there is no stored entry, when its vProxy session
				// differs from the stored one, or when the stored entry belongs to another UI
				// session (the third clause reduces to a non-null entry with a different owner).
				if(mountSessionInfo == null || 
					(!(currJob.getvProxyMountSessionId().equals(mountSessionInfo.getFlrMountSessionId()))) || 
					(!(mountSessionInfo == null || (mountSessionInfo.getUiSessionId().equals(uiSessionId))))) {
					//mount is probably stale - if one is not found for the session  - clean it up and attempt to make a new one
					VProxy vProxy = globalAdapter.getvProxyInfo(connInfo, currJob.getvProxyHostname());
					cleanUpMount(connInfo, currJob.getvProxyMountSessionId(), vProxy, uiSessionId);
					//remove valid session id since mount was cleaned up
					if(mountSessionInfo != null) {
						// Clearing the id forces the final check to fail, so a new mount is made
						// after the existing one was removed.
						sessionId = "";
					}
				}
			}
		}
		//check that session for ui session is the one returned from getMountSession
		if(!sessionId.equals("") && sessionId.equals(
				(FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey)).getFlrMountSessionId())
				&& (FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getUiSessionId().equals(uiSessionId))) {
			FlrMountSessionInfo mountSessionInfo = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey);
			if(isAppSpecificMount) {
				// App mounts are reused without the check browses that file mounts receive below.
				return MountStates.SUCCESS;
			}
			//browse the target and the backup of the existing mount
			if(isWindows) {
				// Browses the first page of 30 at the target root and then at the backup root; a
				// BrowseException here leaves this method, and mountBackupOnTarget then reports
				// FAILED.
				browseTarget("\\\\", 1, 30, true, mountSessionInfo, null);
			} else {
				browseTarget("/", 1, 30, true, mountSessionInfo, null);
			}
			browseBackup("", false, 1, 30, true, mountSessionInfo, null);
			return MountStates.SUCCESS;
		}
		
		return MountStates.FAILED;
	}
	
	/**
	 * Shows progress, waits five seconds and fetches the job again; each caller loop therefore
	 * spends about five seconds per retry.
	 */
	MountJob checkMountProgress(NwRestApiInfo connInfo, MountJob mountJob, 
			String jobId, int retry, String uiSessionId, String displayMountString) throws InterruptedException, UnsupportedEncodingException {
		
		if(mountJob.getMessage()!= null) {
			this.activityService.updateMountStatus(uiSessionId, mountJob.getMessage() , 0);
		} else {
			//Show some activity by adding . for each retry
			for(int i = 0; i < retry; i++) {
				displayMountString = displayMountString + ".";
			}
			this.activityService.updateMountStatus(uiSessionId, displayMountString, 0);
		}
		
		TimeUnit.SECONDS.sleep(5);
		log.info("retrying getMountJob. State = " + mountJob.getState());
		MountJob jobStatus = globalAdapter.getMountJob(connInfo, jobId);
		
		return jobStatus;
		
	}
	
	MountStates checkMountJobError(NwRestApiInfo connInfo, MountJob mountJob, 
			String vProxySessionId, String uiSessionId, VProxy vProxy, String jobId) {
		
		log.info("mountJob info - Flr agent install required: " + mountJob.isvProxyFlrAgentInstallRequired());
		log.info("mountJob info - Invalid User Auth: " + mountJob.isvProxyInvalidUserAuth());
		log.info("mountJob info - Invalid Admin Auth: " + mountJob.isvProxyInvalidAdminAuth());
		
		// A required agent install or bad admin credentials both yield NEEDS_FLR_AGENT after the
		// vProxy session is cancelled.
		if(mountJob.isvProxyFlrAgentInstallRequired() || mountJob.isvProxyInvalidAdminAuth()) {
			log.info("Need flr agent installed.  Cleaning up mount");
			cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
			return MountStates.NEEDS_FLR_AGENT;
		}
		else if(mountJob.isvProxyInvalidUserAuth()) {
			log.info("Mount job vproxy error message contains an authenticate error.  Cleaning up mount.");
			cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
			return MountStates.FAILED_AUTHORIZATION;
		}
		else if(mountJob.getState() == null || mountJob.getState().equals("Completed") || 
				(mountJob.getvProxyMountState().toLowerCase().contains("unmounted"))) {
			
			log.info("mount job state after mount attempt is completed or null or vproxy mount state is unmounted.  Should be active.  Cleaning up mount.");
			try {
				// With no vProxy errors the NetWorker job indication supplies the message; the job
				// is cancelled, and a message mentioning "privileges" yields FAILED_AUTHORIZATION.
				if(mountJob.getvProxyErrorMessages() == null || 
						mountJob.getvProxyErrorMessages().toString().equals("") ||
						mountJob.getvProxyErrorMessages().toString().equals("[]")) {
					JobIndication jobInfo = globalAdapter.getJobIndication(connInfo, jobId);
					log.info("job indication detail: " + jobInfo.getMessage());
					if(jobInfo.getMessage() != null) {
						this.mountErrorMessage = jobInfo.getMessage();
					}
					cleanUpMountForJob(connInfo, mountJob.getId(), uiSessionId);
					if(jobInfo.getMessage() != null && jobInfo.getMessage().contains("privileges")) {
						return MountStates.FAILED_AUTHORIZATION;
					} else {
						return MountStates.FAILED;
					}
				} else {
					// When vProxy errors exist, their text becomes the error message and the
					// vProxy session is cancelled rather than the job.
					this.mountErrorMessage = mountJob.getvProxyErrorMessages().toString();
					cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
					return MountStates.FAILED;
				}
			} catch(Exception e) {
				// A failure while reading the details cancels the job and falls through to the
				// FAILED return below.
				log.error("Couldn't get detail info from jobindication to return", e);
				this.mountErrorMessage = "Mount job failure message: " + e.getMessage();
				cleanUpMountForJob(connInfo, mountJob.getId(), uiSessionId);
			}
		} 
		else
			return MountStates.SUCCESS;
		return MountStates.FAILED;
	}
	
	/**
	 * Opens the vProxy browse sessions on a mount and records them in FlrMountSessionMap. A file
	 * mount gets a target session and a backup session; an app mount gets a target session and an
	 * SQL Server app session. Any failure cancels the vProxy session and returns FAILED.
	 */
	MountStates createVProxyBrowse(NwRestApiInfo connInfo, String vProxySessionId, String uiSessionId, 
			String sessionId, boolean isWindows, VProxy vProxy, 
			String backupId, String vCenterHostName, String vmMoref, 
			String hashKey, MountJob mountJob, boolean isAppSpecificMount, String path, 
			String user, String pw, boolean flrKeepAgent) throws UnsupportedEncodingException, Exception {
		BrowseSession targetBrowseSession = null;
		BrowseSession backupBrowseSession = null;
		BrowseSession targetAppBrowseSession = null;
		
		//Create the vproxy browse target request
		//create vProxy browse session for both values for isDest
		this.activityService.updateMountStatus(uiSessionId, "Creating target browse request...", 0);
		// The target browse session is created in both modes; it is checked only after the
		// mode-specific session.
		targetBrowseSession = flrMountAdapter.postBrowseSession(sessionId, true, isWindows, vProxy);
		if(!isAppSpecificMount) {
			this.activityService.updateMountStatus(uiSessionId, "Creating backup browse request...", 0);
			backupBrowseSession = flrMountAdapter.postBrowseSession(sessionId, false, isWindows, vProxy);
			// A missing backup session or one with an empty id means the mount cannot be browsed.
			if(backupBrowseSession == null || backupBrowseSession.getConfig().getSessionId().equals("")) {
				log.error("Browse backup sessions were not created correctly - possibly a bad mount for sessionid: " + sessionId);
				log.error("mount session error message reads: " + mountErrorMessage);
				cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
				return MountStates.FAILED;
			}
		} else {
			this.activityService.updateMountStatus(uiSessionId, "Creating target app browse request...", 0);
			String appPath = getAppPath(APP_MSSQL_NAME, path);
			// The guest login uses the same credentials as both user and admin, allows agent
			// installation, and removes the agent afterwards unless flrKeepAgent is set.
			VmGuestLogin vmGuestLogin = new VmGuestLogin();
			vmGuestLogin.setVmName(mountJob.getvProxyMountTargetVmName());
			vmGuestLogin.setMorefId(vmMoref);
			vmGuestLogin.setUserName(user);
			vmGuestLogin.setUserPassword(pw);
			vmGuestLogin.setAdminUser(user);
			vmGuestLogin.setAdminPassword(pw);
			vmGuestLogin.setInstallationAuthorized(true);
			vmGuestLogin.setRemoveInstallation(!flrKeepAgent);
			targetAppBrowseSession = flrMountAdapter.postBrowseAppSession(sessionId, vProxy, APP_MSSQL_NAME, appPath, null, vmGuestLogin);
			String browseState = targetAppBrowseSession.getStatus().getState();
			// Only the status state "Failure" counts as an app session failure here.
			if(browseState.equals("Failure")) {
				log.error("Browse target app sessions were not created correctly - possibly a bad mount for sessionid: " + sessionId);
				log.error("Mount session error message reads: " + targetAppBrowseSession.getStatus().getError().getText());
				cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
				return MountStates.FAILED;
			}
		}
		if(targetBrowseSession == null || targetBrowseSession.getConfig().getSessionId().equals("")) {
			log.error("Browse target sessions were not created correctly - possibly a bad mount for sessionid: " + sessionId);
			log.error("mount session error message reads: " + mountErrorMessage);
			cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
			return MountStates.FAILED;
		} else {
			//mount retrieved successfully - set globabl variables
			FlrVProxy flrvProxy = new FlrVProxy();
			// Only host and port are kept, which is enough for the browse methods to rebuild a
			// VProxy.
			flrvProxy.setHostname(vProxy.getHostname());
			flrvProxy.setvProxyPort(vProxy.getVProxyPort());
			FlrMountSessionInfo mountSessionInfo = new FlrMountSessionInfo();
			this.activityService.updateMountStatus(uiSessionId, "Finalizing Mount Session...", 0);
			mountSessionInfo.setBackupId(backupId);
			mountSessionInfo.setBrowseTargetSessionId(targetBrowseSession.getConfig().getSessionId());
			log.info("Setting target session: " + targetBrowseSession.getConfig().getSessionId());
			if(!isAppSpecificMount) {
				mountSessionInfo.setBrowseBackupSessionId(backupBrowseSession.getConfig().getSessionId());
				log.info("Setting backup session: " + backupBrowseSession.getConfig().getSessionId());
			}
			else {
				mountSessionInfo.setBrowseAppSessionId(targetAppBrowseSession.getConfig().getSessionId());
				log.info("Setting target app session: " + targetAppBrowseSession.getConfig().getSessionId());
			}
			mountSessionInfo.setFlrMountSessionId(sessionId);
			mountSessionInfo.setvCenterHostName(vCenterHostName);
			mountSessionInfo.setVmMoref(vmMoref);
			mountSessionInfo.setJobId(Long.toString(mountJob.getId()));
			mountSessionInfo.setWindows(isWindows);
			mountSessionInfo.setUiSessionId(uiSessionId);
			mountSessionInfo.setvProxy(flrvProxy);
			mountSessionInfo.setMessage(mountJob.getMessage());
			//add new active session to the client
			mountSessionInfo.setVmName(mountJob.getvProxyMountTargetVmName());
			// The mount credentials are stored with the session info.
			mountSessionInfo.setUser(user);
			mountSessionInfo.setPw(pw);
			hashKey = vCenterHostName + "^" + vmMoref + "^" + backupId;
			// put replaces any earlier entry for the same VM and backup, so the newest mount wins
			// regardless of which UI session owned the old one.
			FlrMountSessionMap.getMapFlrSessionInfo().put(hashKey, mountSessionInfo);
			return MountStates.SUCCESS;
		}
	}
	
	/**
	 * Builds the vProxy application path; for MSSQL, "/" or "" gives the default root and "SQL01"
	 * gives the root, a backslash and "SQL01". URLEncoder turns a space into "+". Any other app
	 * type, or an error such as a null path, gives "".
	 */
	private String getAppPath(String appType, String path) {
		String appPath = "";
		try {
			if(appType.equalsIgnoreCase(APP_MSSQL_NAME)) {
				if(path.equals("/") || path.equals("")){
					appPath = APP_MSSQL_DEFAULT_PATH;
				} else {
					appPath = APP_MSSQL_DEFAULT_PATH + "\\" + URLEncoder.encode(path, "UTF-8");
				} 
			}
		} catch(Exception e) {
			log.error("Unable to get application path with appType='" + appType + "' and path='" + path + "': " + e.getMessage());
		}
		return appPath;
	}

	
	/**
	 * Returns the stored mount for the client's VM and this backup only when the calling UI
	 * session owns it; otherwise null, which the browse methods receive as is.
	 */
	private FlrMountSessionInfo getMountSessionInfo(SessionObject sessionObj, String backupId, 
			String clientId) throws Exception {
		VmwareVm vm = this.globalAdapter.getVmByUuid(sessionObj.getConnInfo(), clientId);
		String vCenterHostName = vm.getvCenterName();
		String vmMoref = vm.getMorefId();
		String hashKey = vCenterHostName + "^" + vmMoref + "^" + backupId;
		FlrMountSessionInfo mountSessionInfo = null;
		if(FlrMountSessionMap.getMapFlrSessionInfo().containsKey(hashKey) && 
				(FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey).getUiSessionId().equals(sessionObj.getSessionId()))) {
			mountSessionInfo = FlrMountSessionMap.getMapFlrSessionInfo().get(hashKey);
		}
		
		return mountSessionInfo;
	}
	
	/**
	 * Mounts the backup (and clone) on the client's VM and leaves a registered FlrMountSessionInfo
	 * on SUCCESS. An existing mount is reused first; otherwise a NetWorker mount job is created
	 * and polled, its result classified, the vProxy session looked up, and browse sessions opened.
	 * Any exception ends the attempt as FAILED.
	 */
	MountStates mountBackupOnTarget(NwRestApiInfo connInfo, String clientId, String backupId, 
			String cloneId, String user, String pw, 
			String flrAgentUser, String flrAgentPassword, boolean flrKeepAgent, 
			String uiSessionId, boolean isAppSpecificMount, String path) {
		
		BackupOpVmMount mountInfo = new BackupOpVmMount();
		String jobId = null;
		try {
			
			log.info("Mount backup on target: backup=" + backupId + ", clone=" + cloneId + ", client=" + clientId +
						", user=" + user + ", flrAgentUser=" + flrAgentUser);
			
			String sessionId = "";
			VmwareVm vm = this.globalAdapter.getVmByUuid(connInfo, clientId);
			String vCenterHostName = vm.getvCenterName();
			String vmMoref = vm.getMorefId();
			String osFamilyType = vm.getOsId();
			boolean isWindows = false;
			if(osFamilyType != null && !osFamilyType.equals("")) {
				isWindows = osFamilyType.contains("win");
			}
			String hashKey = vCenterHostName + "^" + vmMoref + "^" + backupId;
			
			// A reusable mount for this UI session ends the attempt at once without a new job.
			if(checkPreviousMounts(connInfo, vm, hashKey, clientId, backupId, uiSessionId, isAppSpecificMount) == MountStates.SUCCESS) {
				return MountStates.SUCCESS;
			}
			
			log.info("No current mount exists, so try to create a new one.");
			//no valid browsable mount was found  - attempt to create a new one.
			mountInfo.setTargetVmUserPassword(pw);
			mountInfo.setTargetVmUserId(user);
			mountInfo.setTargetVmName(vm.getName());
			mountInfo.setTargetVmMoref(vmMoref);
			mountInfo.setTargetVCenterHostname(vCenterHostName);
			// Agent credentials are sent only when an agent user is given; then installation is
			// requested, and uninstall afterwards unless flrKeepAgent is set.
			if((flrAgentUser != null) && !(flrAgentUser.equals(""))) {
				mountInfo.setTargetVmAdminUserId(flrAgentUser);
				mountInfo.setTargetVmAdminUserPassword(flrAgentPassword);
				mountInfo.setUninstallFlrAgent(!flrKeepAgent);
				mountInfo.setInstallFlrAgent(true);
			}
			
			Response mountState = this.globalAdapter.generateMount(connInfo, mountInfo, backupId, cloneId, 
					flrAgentUser, flrAgentPassword, flrKeepAgent, clientId);
				
			
			// Only 201 Created is treated as a started job; any other status fails with the
			// response's reason phrase.
			if(mountState.getStatus() == Response.Status.CREATED.getStatusCode()) {
				String displayMountString = "Initiating";
				this.activityService.updateMountStatus(uiSessionId, displayMountString, 0);
				URI locationURI = mountState.getLocation();
				//get the job Id
				String pattern = "/";
				// The job id is the last segment of the Location path; ".../jobs/1234" gives
				// "1234".
				String[] basePaths = locationURI.getPath().split(pattern);
				jobId = basePaths[basePaths.length - 1];
				log.info("Mount job started.  Job Id = " + jobId);
				//using jobId - check to see if the mount is done.  If mounted, then send mount message
				MountJob mountJob = this.globalAdapter.getMountJob(connInfo, jobId);
				String vProxySessionId = mountJob.getvProxyMountSessionId();
				//check to see if the mount is done - poll every 5 seconds up to the retry limit
				
				int retry = 0;
				// First phase: wait for the job to report any state, at most 30 polls of about
				// five seconds each.
				while(mountJob.getState() == null && retry < 30) {
					retry++;
					mountJob = checkMountProgress(connInfo, mountJob, jobId, retry, uiSessionId, displayMountString);
				}
				//job went to null - clean up mount and report failure
				if(mountJob.getState() == null) {
					// A job still without a state goes to checkMountJobError with no vProxy
					// session, so only the job itself can be cancelled.
					return checkMountJobError(connInfo, mountJob, null, uiSessionId, null, jobId);
				}
				//while still in "started" status
				// OR the vproxy mount session id is not set yet and the job is not completed
				while((mountJob.getState().equals("Started") || ((
						mountJob.getvProxyMountSessionId() == null || (mountJob.getvProxyMountSessionId().equals(""))) && !mountJob.getState().equals("Completed"))) && (retry < 30)) {
					// Keeps polling while the job is "Started", or while no vProxy mount session
					// id is set and the job has not completed. The 30-poll limit applies to both.
					retry++;
					mountJob = checkMountProgress(connInfo, mountJob, jobId, retry, uiSessionId, displayMountString);
				}	
				
				//be sure to go from mounting to mounted - for valid session id
				while(mountJob.getState().contains("Active") && 
						mountJob.getvProxyMountState().contains("Mounting") && (retry < 50)) {
					//wait until mount state becomes mounted
					log.info("waiting for job to go from mounting to mounted retry: " + retry);
					// The counter continues from the earlier phases, so this wait for "Mounting"
					// to end adds polls only until the total reaches 50, e.g. 20 more after
					// earlier phases used all 30.
					retry++;
					mountJob = checkMountProgress(connInfo, mountJob, jobId, retry, uiSessionId, displayMountString);
					
				}
				
				// Read again after polling, since the value taken when the job started may have
				// been empty.
				vProxySessionId = mountJob.getvProxyMountSessionId();
				log.info("Mount job info:");
				log.info("   vProxyHostname = " + mountJob.getvProxyHostname());
				log.info("   vProxySessionId = " +  vProxySessionId);
				log.info("   vProxyMountState = " + mountJob.getvProxyMountState());
				log.info("   vProxy Error Msg = " +  mountJob.getvProxyErrorMessages());
				log.info("   NW Job Message = " + mountJob.getMessage());
				
				VProxy vProxy = this.globalAdapter.getvProxyInfo(connInfo, mountJob.getvProxyHostname());

				// The job's error flags are checked before its state, so agent and authorization
				// problems get their own results.
				MountStates jobError = checkMountJobError(connInfo, mountJob, vProxySessionId, uiSessionId, vProxy, jobId);
				if(jobError != MountStates.SUCCESS) {
					return jobError;
				} 
				else if((!(mountJob.getState().contains("Active") || mountJob.getState().contains("Started")))|| (vProxySessionId == null) || 
						((!(mountJob.getvProxyErrorMessages().toString().equals(""))) && 
								(!(mountJob.getvProxyErrorMessages().toString().equals("[]")))) || 
								(mountJob.getvProxyMountState().toLowerCase().contains("fail"))){
						//do not continue
					this.mountErrorMessage = "Mount job failure message: " + mountJob.getvProxyMountState() + ":" + mountJob.getvProxyErrorMessages().toString();
					
					// Reached when the state is neither Active nor Started, the session id is
					// null, vProxy errors are present, or the mount state mentions "fail"; the job
					// is cancelled.
					log.error(mountErrorMessage);
					cleanUpMountForJob(connInfo, mountJob.getId(), uiSessionId);
					return MountStates.FAILED;
				}
				log.info("MountJob vProxySessionId during attempted mount: " + mountJob.getvProxyMountSessionId());
				
				//after mount created, query for the id
				this.activityService.updateMountStatus(uiSessionId, "Query Active Mount Session", 0);				
				try{
					// Confirms the vProxy holds a session for this VM; a read failure cancels the
					// vProxy session and fails.
					sessionId = flrMountAdapter.getMountSession(vCenterHostName,
							vmMoref, 
							mountJob.getvProxyMountSessionId(), vProxy);
				} catch(BrowseException be) {
					log.error("Exception thrown during vproxy read attempt: " + be.getMessage());
					this.mountErrorMessage = be.getMessage();
					cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
					return MountStates.FAILED;
				}
				log.info("getMountSession returned: " + sessionId);
				
				if(sessionId.equals("")) {
					//if no session found - wait for the job to complete, then check for information and return it
					retry = 1;
					// With no session found, waits at most nine more polls for the job to
					// complete, so that checkMountJobError can report the real cause.
					while((!(mountJob.getState().equals("Completed"))) && (retry < 10)) {
						log.info("no session found - waiting for job record to be updated with failure message - retry " + retry);
						retry++;
						mountJob = checkMountProgress(connInfo, mountJob, jobId, retry, uiSessionId, displayMountString);
					}
					jobError = checkMountJobError(connInfo, mountJob, vProxySessionId, uiSessionId, vProxy, jobId);
					if(jobError != MountStates.SUCCESS) {
						return jobError;
					}
					// If the job shows no error, the attempt still fails because no session exists
					// to browse.
					log.error("No session found on job after mount: " + mountJob.getvProxyErrorMessages());
					this.mountErrorMessage = "Mount job failure message: No session found on job after mount attempt.  " +  mountJob.getvProxyErrorMessages();
					cleanUpMount(connInfo, vProxySessionId, vProxy, uiSessionId);
					return MountStates.FAILED;
				}
					
				//Create the vproxy browse target request
				//create vProxy browse session for both values for isDest
				MountStates browseSuccess = createVProxyBrowse(connInfo, vProxySessionId, uiSessionId, 
						vProxySessionId, isWindows, vProxy, backupId, vCenterHostName, 
						vmMoref, hashKey, mountJob, isAppSpecificMount, path, user, pw, flrKeepAgent);
				// vProxySessionId is passed both as the session to clean up and the session to
				// browse; on failure the state from createVProxyBrowse is returned, but the
				// message is replaced with a generic one.
				if(browseSuccess != MountStates.SUCCESS) {
					this.mountErrorMessage = "Mount job failure message: Create vProxy browse requests failed.";
					return browseSuccess;
				}
			}
			else {
				// The reason phrase of a non-201 status is kept, e.g. "Bad Request" for 400.
				this.mountErrorMessage = mountState.getStatusInfo().getReasonPhrase();
				this.mountErrorMessage = "Mount job failure message: " + mountErrorMessage;
				//mount failed
				return MountStates.FAILED;
			}
			
		} catch(Exception e) {
			// Any exception ends the attempt as FAILED and records the message. A mount job that
			// was started is cancelled.
			log.error("Exception thrown during mount attempt: " , e);
			this.mountErrorMessage = "Exception thrown during mount attempt: " + e.getMessage();
			// A job is cancelled only when one was started and its id was parsed.
			if(jobId != null) {
				cleanUpMountForJob(connInfo, Long.parseLong(jobId), uiSessionId);
			}
			return MountStates.FAILED;
		}
		
		// Reached only after the browse sessions were created and stored.
		return MountStates.SUCCESS;
						
	}
	
	/**
	 * Returns the last failure text recorded by this instance.
	 */
	public String getMountErrorMessage() {
		return mountErrorMessage;
	}
	
	
	/**
	 * Clears the UI mount status, then, when both a session id and a vProxy are known, removes the
	 * map entry, cancels the session on the vProxy and unmounts it in NetWorker, in that order.
	 * Errors are logged and not thrown, so callers go on to return their own state.
	 */
	private void cleanUpMount(NwRestApiInfo connInfo, String vProxySessionId, VProxy vProxy, 
			String uiSessionId) {
		// Binds the adapter again, since cleanup can run from paths that did not initialize it.
		flrMountAdapter.initialize(connInfo, globalAdapter);
		try {
			this.activityService.clearMountStatus(uiSessionId);
			//cancel mount session on vProxy
			if(vProxySessionId != null && vProxy != null) {
				FlrMountSessionMap.removeSessionFromMap(vProxySessionId);
				flrMountAdapter.cancelMountSession(vProxySessionId, vProxy);
				//remove mount from NetWorker
				globalAdapter.unmountForSession(connInfo, vProxySessionId);
			}
		} catch (Exception e) {
			log.error("Error attempting to clean up mount", e);
		}
	}
	
	/**
	 * Used when no vProxy session is known: clears the UI status and cancels the NetWorker job by
	 * id; errors are only logged.
	 */
	private void cleanUpMountForJob(NwRestApiInfo connInfo, long jobId, 
			String uiSessionId) {
		try {
			this.activityService.clearMountStatus(uiSessionId);
			//cancel the mount job on NetWorker
			globalAdapter.cancelJob(connInfo, String.valueOf(jobId), "Cleaning up Mount from FLR");
		} catch (Exception e) {
			log.error("Error attempting to clean up job for jobId: " + jobId, e);
		}
	}
	
	private void processFsObjects(List<FSObjBase> fsObjects) {
		//for DOS systems - process the drives
		if(fsObjects.size() > 0 && fsObjects.get(0).getName().contains(":")) {
			List<FSObjBase> newList = new ArrayList<FSObjBase>();
			for(FSObjBase curObj : fsObjects) {
				String drName = curObj.getName();
				curObj.setPath("");
				curObj.setName(drName + "\\");
				newList.add(curObj);
			}
			fsObjects = newList;
		}
	}
	
	/**
	 * At the top level, lists instances as containers, caches each in appInstanceMap, and carries
	 * the default data path as path and the log path as group. Below it, lists every database of
	 * each returned instance.
	 */
	private List<FSObjBase> processApplicationInstances(String path, List<ApplicationInstanceEntry> appList) {
		List<FSObjBase> fileList = new ArrayList<FSObjBase>();
		// The JSON string is built on each call, whatever the log level.
		log.debug("Browse CONTENT = " + this.convertJsonToString(appList));
		sortInstances(appList);
		for(ApplicationInstanceEntry entry : appList) {
			if(path.equals("/") || path.equals("")) {
				//Add instance to map
				appInstanceMap.put(entry.getApplicationInstance().getName(), entry.getApplicationInstance());
				FSObjBase curObj = new FSObjBase();
				curObj.setName(entry.getApplicationInstance().getName());
				DefaultDataPaths paths = entry.getApplicationInstance().getDefaultDataPaths();
				if(paths != null) {
					curObj.setPath(paths.getDataPath());
					curObj.setGroup(paths.getLogPath());
				}
				curObj.setIsContainer(true);
				fileList.add(curObj);
				
			} 
			else {
				//Get easy access to default db paths for selected instance
				if(appInstanceMap.containsKey(entry.getApplicationInstance().getName())) {
					appInstanceMap.remove(entry.getApplicationInstance().getName());
					appInstanceMap.put(entry.getApplicationInstance().getName(), entry.getApplicationInstance());
				}
				//Add Db choices
				for(Database database : entry.getApplicationInstance().getDatabases()) {
					FSObjBase curObj = new FSObjBase();
					curObj.setName(database.getDatabase());
					curObj.setIsContainer(true);
					fileList.add(curObj);
				}
			}
		}
		return fileList;
	}
	
	/**
	 * Serializes with a new ObjectMapper; returns "" when serialization fails.
	 */
	private String convertJsonToString(Object json) {
		String jsonString = "";
		ObjectMapper mapperObj = new ObjectMapper();
		
		try {
			jsonString = mapperObj.writeValueAsString(json);
			
		} catch(Exception e) {
			log.error("Error converting json object to json string: ", e);
		}
		return jsonString;
	}
	
	/**
	 * Sort a ApplicationInstanceEntry from browse results in ascending order by the instances name.
	 */
	private void sortInstances(List<ApplicationInstanceEntry> appList) {
		// Sorts in place ignoring case, so "beta", "Alpha" becomes "Alpha", "beta"; lists of zero
		// or one entry and null lists are left alone.
		if((appList != null) && (appList.size() > 1)) {
			log.info("Instances in list = " + appList.size());
			Collections.sort(appList, new Comparator<ApplicationInstanceEntry>(){
	            public int compare(ApplicationInstanceEntry instance1, ApplicationInstanceEntry instance2)
	            {
	            	String instanceName1 = instance1.getApplicationInstance().getName();
	            	String instanceName2 = instance2.getApplicationInstance().getName();
	            	return instanceName1.compareToIgnoreCase(instanceName2);
	            }
	        });
		}
		else {
			log.info("Less than one instance. Don't need to sort.");
		}
	}
	
	/**
	 * Resolves a server backup time to {backupId, cloneId} from the first matching backup. The
	 * clone id starts as "" and stays "" when BackupUtils finds no instance; no match at all
	 * throws, which callers turn into a failure response.
	 */
	private String[] getFullBackupIds(SessionObject sessionObj, String vCenter, String backupClientId, String
			fullServerBackupTime) throws Exception {
		
		String backupId = "";
		String cloneId = "";
		
		HashMap<String, Device> devicesByVolumeId = BackupUtils.getDeviceByVolumeId(sessionObj, this.globalAdapter);
		
		List<Backup> backups = clientAdapter.getNwBackupByServerBackupTime(sessionObj.getConnInfo(), vCenter, 
				backupClientId, fullServerBackupTime);
		if(backups != null && backups.size() > 0) {
			backupId = backups.get(0).getId();
			BackupIntance instance = BackupUtils.getBackupInstance(sessionObj, backups.get(0), cloneId, null, devicesByVolumeId, this.globalAdapter);
			if(instance != null) {
				cloneId = instance.getId();
			}
		} else {
			log.warn("Could not find the full backup from serverBackupTime: " + fullServerBackupTime);
			throw new Exception("Could not find the full backup from serverBackupTime: " + fullServerBackupTime);
		}
		
		return new String[] {backupId, cloneId};
	}
	
	
}
