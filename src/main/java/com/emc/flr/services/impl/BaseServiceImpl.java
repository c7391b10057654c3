/*
 * Helpers shared by FLR service implementations: reading and writing the SessionObject kept under
 * the "sessionObject" session attribute, resolving which client a request may act on, finding a
 * backup, and simple file lookup and deletion. Client resolution runs from getClientWithBackupId
 * through getClientById to getClientFromAdapter. A non-admin session always gets the client stored
 * at login, and only an admin session looks the id up through the adapter.
 */
package com.emc.flr.services.impl;

import com.emc.flr.common.SessionObject;
import com.emc.flr.exceptions.NwRuntimeException;
import com.emc.flr.model.Backup;
import com.emc.flr.model.Client;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseServiceImpl{

	private static final Log log = LogFactory.getLog(BaseServiceImpl.class);
	/**
	 * Response header in which the login services return the session id.
	 */
	public static final String HEADER_SESSION_NAME = "x-flr-authorization";
	public static final String COOKIE_SESSION_NAME = "JSESSIONID";
	public static final String AUTHORIZATION_SEPARATOR = ":";
	/**
	 * A backup id carries its client id before the first colon.
	 */
	public static final String BACKUPID_SEPARATOR = ":";
	
	
	/**
	 * Prefer this method, ensures user has access to the client
	 * @param backupId
	 * @return
	 * @throws Exception
	 */
	public Client getClientWithBackupId(String backupId, NwClientAdapter clientAdapter, SessionObject sessionObj) throws Exception{
		Client client = null;
		String clientId = getClientIdFromBackupId(backupId);
		if(clientId == null || clientId.length() == 0){
			throw new Exception("Unable to get clientId from backupId ("+ backupId +")");
		}
		client = getClientById(clientId, clientAdapter, sessionObj);
		return client;
	}
	
	/**
	 * Prefer getClientWithBackupId.  Validates user has access to client
	 * Returns the Client for the given clientId.
	 * Checks if user is admin or not.  Returns the session's login client if user is not NetWorker Admin
	 * @param clientId
	 * @return
	 * @throws Exception
	 */
	public Client getClientById(String clientId, NwClientAdapter clientAdapter, SessionObject sessionObj) throws Exception{
		Client client = null;
		if(sessionObj.getIsAdmin()){
			client = getClientFromAdapter(clientId, clientAdapter, sessionObj.getIsAdmin());	
		}else{
			client = sessionObj.getLoginClient();
		}
		return client;
	}
	
	/**
	 * Returns the client from the client adapter
	 * @param clientId
	 * @return
	 * @throws Exception 
	 */
	public Client getClientFromAdapter(String clientId, NwClientAdapter clientAdapter, boolean isAdmin) throws Exception{
		Client client = null;
		if(!isAdmin){
			log.error("You must be a NetWorker admin to access this client ("+ clientId +")");
			throw new Exception("Youmust be a NetWorker admin to access this client ("+ clientId +")");
		}
		client = clientAdapter.getClientById(clientId);
		if(client == null){
			throw new Exception("Client with clientId "+ clientId +" was not found.");
		}
		return client;
	}
	
	/**
	 * Parse out and returns the clientId from the backupId separated by the BACKUPID_SEPARATOR.
	 * @param backupId clientId + separator + rest of the backup id
	 * @return the clientId, or null when the backupId has no separator
	 */
	public String getClientIdFromBackupId(String backupId){
		if(backupId.indexOf(BACKUPID_SEPARATOR) < 0){
			return null;
		}
		return backupId.substring(0,backupId.indexOf(BACKUPID_SEPARATOR)).trim();
	}
	
	/**
	 * Ids are compared case-insensitively and the last match wins; the result is null when nothing
	 * matches.
	 */
	public Backup getBackupObject(NwRestApiInfo connInfo, Client client, String backupId, NwClientAdapter clientAdapter) throws NwRuntimeException{
		Backup backup = null;
		List<Backup> backups = clientAdapter.getClientBackups(connInfo, client);
		for(Backup avamarBackup : backups){
			if(avamarBackup.getId().equalsIgnoreCase(backupId)){
				backup = avamarBackup;
			}
		}
		return backup;
	}
	
	/**
	 * getSession() creates a session when none exists, so a request without one gets null here
	 * rather than an exception.
	 */
	public SessionObject getSessionObject(HttpServletRequest httpServletRequest){
		return (SessionObject)httpServletRequest.getSession().getAttribute("sessionObject");
	}
	
	public void setSessionObject(HttpServletRequest httpServletRequest, SessionObject sessionObject){
		httpServletRequest.getSession().setAttribute("sessionObject", sessionObject);
	}
	
	/**
	 * Returns null instead of a File when nothing exists at the path.
	 */
	public File getFile(String dir, String filename) {
		String filePath = dir + SystemUtils.FILE_SEPARATOR + filename;
		File file = new File(filePath);
		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}
	
	/**
	 * Null is ignored and the boolean result of delete is discarded, so a failed delete is silent.
	 */
	public void deleteFile(File file) {
		try {
			if(file != null){
				file.delete();
			}
		} catch (Exception e) {
			log.error("Unable to delete the file '"+ file.getAbsolutePath() +"': "+ e.getMessage());
		} 
	}
}
