package com.emc.flr.services.mock;

import com.emc.flr.common.SessionObject;
import com.emc.flr.exceptions.NwRuntimeException;
import com.emc.flr.model.Backup;
import com.emc.flr.model.Client;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shared helpers for the mock services. They look up a client from a backup id or session, and a
 * backup from a client's list.
 */
public class BaseServiceImplMock {
	
	private static final Log log = LogFactory.getLog(BaseServiceImplMock.class);
	
	public static final String FLR_AUTH_HEADER_NAME = "x-flr-authorization";
	public static final String COOKIE_AUTH_HEADER_NAME= "JSESSIONID";
	public static final String AUTHORIZATION_SEPARATOR = ":";
	/**
	 * Backup ids have the form "<clientId>:<rest>", and only the part before the first ':'
	 * identifies the client.
	 */
	public static final String BACKUPID_SEPARATOR = ":"; 

    public Client getClientWithBackupId(String backupId, NwClientAdapter clientAdapter, SessionObject sessionObj) throws Exception {
        
    	Client client = null;
    	String clientId = getClientIdFromBackupId(backupId);
    	// An empty clientId, as from backupId ":x", is rejected with the backupId in the message.
    	if (clientId == null || clientId.length() == 0) {
    		throw new Exception("Unable to get clientId from backupId ("+backupId+")");
    	}
    	
    	client = getClientById(clientId, clientAdapter, sessionObj);
    	
        return client;
    }
    
    public Client getClientById(String clientId, NwClientAdapter clientAdapter, SessionObject sessionObj) throws Exception {
    	Client client = null;
    	// The match is case-insensitive. sessionObj must carry a login client, otherwise this
    	// throws NullPointerException.
    	if (clientId.equalsIgnoreCase(sessionObj.getLoginClient().getId())) {
    		client = sessionObj.getLoginClient();
    	} else {
    		// Not the initially logged in client: look it up through the adapter,
    		// which is only allowed for admins
    		client = getClientFromAdapter(clientId, clientAdapter, sessionObj.getIsAdmin());
    	}
    	
    	return client;
    }
    
    public Client getClientFromAdapter(String clientId, NwClientAdapter clientAdapter, boolean isAdmin) throws Exception {
		Client client = null;

    	// Non-admins are refused before the adapter is called.
    	if (!isAdmin) {
			log.error("You must be a NetWorker admin to access this client ("+clientId+")");
			throw new Exception("Youmust be a NetWorker admin to access this client ("+clientId+")");
		}
    	
    	client = clientAdapter.getClientById(clientId);
    	// A client unknown to the adapter becomes an exception rather than a null result.
    	if (client == null) {
    		throw new Exception("Client with clientId "+clientId+" was not found.");
    	}
    	
		return client;
	}

    /**
     * Extract the clientId portion of the backupId by taking the string
     * before the first ':' character.
     * 
     * @param backupId the backup id
     * @return the trimmed clientId
     */
	public String getClientIdFromBackupId(String backupId) {
		// For example, " host7 :12:3" gives "host7". Without a ':', indexOf returns -1 and
		// substring throws StringIndexOutOfBoundsException. A null backupId throws
		// NullPointerException.
		return backupId.substring(0, backupId.indexOf(BACKUPID_SEPARATOR)).trim();
	}

	/**
     * Get the backup object with the given id that belongs to a client.
     * 
     * @param client the client that has the backup
     * @param backupId the id of the backup that we need
     * @param clientAdapter the adapter used to list the client's backups
     * @return the matching backup, or null if none matches
     * @throws NwRuntimeException
     */
	public Backup getBackupObject(Client client, String backupId, NwClientAdapter clientAdapter) throws NwRuntimeException {
		Backup backup = null;
		
		// Get the backups for this client
		List<Backup> backups = clientAdapter.getClientBackups(new NwRestApiInfo("", "", "", Long.valueOf(0), "", null, null), client);
		// The comparison is case-insensitive and the loop does not stop at a match, so with
		// duplicate ids the last one wins. The result is null when nothing matches.
		for (Backup avamarBackup : backups) {
			// Check if this backup is the one we are looking for
			if (avamarBackup.getId().equalsIgnoreCase(backupId)) {
				// Keep the matching backup
				backup = avamarBackup;
			}
		}
		
		return backup;
	}


}
