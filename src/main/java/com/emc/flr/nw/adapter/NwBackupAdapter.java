/*
 * Wraps the backup REST API for file-level recovery: it fetches backups and backup instances,
 * browses a backup's contents with retries, and starts an inspect job on an application backup.
 * The lookup methods log failures and return null, so callers must check the result. browseBackup
 * polls a BrowseXmlParser until the browse reports COMPLETE or ERROR or the attempts run out.
 * inspectAppBackup creates a job, reads it back by id, then waits for it in stages through
 * waitForInspectBackupJob, cancelling the job if waiting fails.
 */
package com.emc.flr.nw.adapter;

import com.emc.flr.exceptions.NwRuntimeException;
import com.emc.flr.model.Browse;
import com.emc.flr.nw.browse.BrowseXmlParser;
import com.emc.nw.common.nwrestapi.impl.BackupApi;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.BackupIntance;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;

import jakarta.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NwBackupAdapter extends NwCommonAdapter {
	private static final Log log = LogFactory.getLog(NwBackupAdapter.class);

	/**
	 * Total number of browse attempts; each pass of the loop uses one before it tries.
	 */
	private static final int BROWSE_RETRY_COUNT_DEFAULT = 6;
	/**
	 * Minimum wait in seconds between in-progress polls; a larger check-back time from the browse
	 * overrides it.
	 */
	private static final int BROWSE_RETRY_WAIT_SECONDS_DEFAULT = 3;

	private final BackupApi nwBackupApi = new BackupApi();
	private final GlobalApi nwGlobalApi = new GlobalApi();

	/**
	 * Any exception from the API call is logged and null is returned instead of being propagated.
	 */
	public Backup getBackupById(NwRestApiInfo connInfo, String backupId) throws NwRuntimeException {
		Backup nwBackup = null;
		try {
			nwBackup = nwBackupApi.getBackupDetailFromId(connInfo, backupId);
		} catch (Exception ex) {
			log.error("Unable to fetch backup with id '" + backupId + "'", ex);
		}
		return nwBackup;
	}

	/**
	 * Returns null without calling the API if either id is null, and also when the call throws.
	 */
	public BackupIntance getBackupInstance(NwRestApiInfo connInfo, String backupId, String instanceId) throws NwRuntimeException {
		BackupIntance nwBackupInstance = null;
		try {
			if(backupId != null && instanceId != null) {
				nwBackupInstance = nwBackupApi.getBackupInstance(connInfo, backupId, instanceId);
			}
		} catch (Exception ex) {
			log.error("Unable to fetch backup with backupId='" + backupId + "' and instanceId='" + instanceId + "'", ex);
		}
		return nwBackupInstance;
	}
	
	public BrowseXmlParser browseBackup(com.emc.flr.model.Backup backup, String path) throws NwRuntimeException {
		int checkBackupCount = BROWSE_RETRY_COUNT_DEFAULT;
		int retryWaitSeconds = BROWSE_RETRY_WAIT_SECONDS_DEFAULT;
		BrowseXmlParser parser = null;
		com.emc.flr.model.Browse browse = null;
        String xml = null;
        
		do {
			try {
				// Decremented first so the loop ends after six attempts; the retry number logged
				// is the count of attempts made so far.
				checkBackupCount = checkBackupCount - 1;
				log.debug("XML: " + xml);
				parser = new BrowseXmlParser(backup, xml);
				browse = parser.getBrowse();
				//If browse asks to check back later, wait and then check again
				
				if (browse != null && browse.getCheckBackTime() > 0) {
					try {
						log.debug("Browse backup " + backup.getLabelNum() + " retry: " +
								(BROWSE_RETRY_COUNT_DEFAULT - checkBackupCount));
						// Waits the longer of the browse's check-back time and the default, e.g. a
						// check-back of 1 waits 3 seconds, while 10 waits 10.
						int retryWaitTime = (browse.getCheckBackTime() > retryWaitSeconds)?
								browse.getCheckBackTime() : retryWaitSeconds;
						Thread.sleep(retryWaitTime * 1000L);
					} catch (InterruptedException ex) {
						log.warn("Thread error, unable wait for check backup time", ex);
					}
				}
			} catch (Exception ex) {
				// A failed attempt pauses one second before the next, but not after the last
				// attempt.
				if (checkBackupCount > 0) {
					try {
						log.debug("Null retry: " + (BROWSE_RETRY_COUNT_DEFAULT - checkBackupCount));
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						log.warn("Thread error, unable wait for check backup time", e);
					}
				}
			}
		} while (checkBackupCount > 0 && (browse == null || browse.getStatus() == Browse.BrowseStatus.INPROGRESS));
		if (browse != null && browse.getStatus() == Browse.BrowseStatus.COMPLETE) {
			return parser;
		}else{
			// An ERROR status passes on the browse's own description; a null or still in-progress
			// result after all attempts reports proxies as unavailable.
			throw new NwRuntimeException(browse != null && browse.getStatus() == Browse.BrowseStatus.ERROR ? browse.getStatusDesc() : "Unable to browse as proxies are unavailable");
		}
	}

	public boolean doRestore(String restoreClientFqn, com.emc.flr.model.Backup backup,
			String[] files, String[] destDirs, String username, String password) throws NwRuntimeException {
			return false;
	}

	public Job inspectAppBackup(NwRestApiInfo connInfo, String vcenterFQDN, String clientId, String primaryId, String cloneId) throws Exception {
		Job nwJob = null;
		// Only a 201 Created status counts as the job being created; any other status is thrown as
		// an exception.
		Response inspectState = nwBackupApi.inspectAppBackupSession(connInfo, vcenterFQDN, clientId, primaryId, cloneId);
		//Check for 'create job' call result
		if (inspectState.getStatus() == Response.Status.CREATED.getStatusCode()) {
			// Get the job for this.
			String jobId = getJobId(inspectState);
			nwJob = nwGlobalApi.getJob(connInfo, jobId);

			log.info("InspectBackup job started.  Job Id = " + nwJob.getId());
			// Wait for the inspect job to become Ready; cancel it on failure.
			try {
				if (!waitForInspectBackupJob(connInfo, nwGlobalApi, nwJob, jobId)) {
					throw new Exception("Inspect app backup job " + jobId + " did not become Ready.");
				}
				// Fetched again so the returned Job shows its state after it became Ready rather
				// than the state read at creation.
				nwJob = nwGlobalApi.getJob(connInfo, jobId);
				log.info("Inspect app backup job " + jobId +" Ready.");
			} catch (Exception e) {
				// Any failure while waiting, including the job not becoming Ready, cancels the job
				// before the error is rethrown wrapped.
				nwGlobalApi.cancelJob(connInfo, jobId, "Exception during inspect backup call");
				throw new Exception(e);
			}
		}else{
			throw new Exception("Bad response status = "+ inspectState.getStatus());
		}
		return nwJob;
	}

	/**
	 * Stages run in order: initial state, then session id, then Ready; a false from an earlier
	 * stage returns false without running the later ones.
	 */
	private boolean waitForInspectBackupJob(NwRestApiInfo host,
			GlobalApi nwGlobalApi, Job nwJob, String jobId)
					throws Exception {
		boolean jobCompleted=false;
		if(!waitForJobInitialState(host, nwGlobalApi, nwJob, jobId)) { return false; }
		 //Once we have some session ID, start monitoring its state
		if(!waitForJobSessionId(host, nwGlobalApi, nwJob, jobId)) {return false; }

		//Now waiting for job completion
		if(waitForJobReady(host, nwGlobalApi, nwJob, jobId)) { jobCompleted=true; };

		return jobCompleted;
	}
}
