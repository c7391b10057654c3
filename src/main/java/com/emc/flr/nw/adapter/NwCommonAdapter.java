/*
 * Reads REST job ids from response locations and polls a job through GlobalApi.getJob every 5
 * seconds, for at most 60 fetches, until a wanted condition holds. waitForJobInitialState waits
 * for any state to appear. waitForJobSessionId and waitForJobReady call getState() without a null
 * check, so they expect a Job that already has a state, which the first wait ensures. Each wait
 * method returns true or throws. Each keeps its refreshed Job local, so the caller's Job object is
 * not the latest copy.
 */
package com.emc.flr.nw.adapter;

import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;

import jakarta.ws.rs.core.Response;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NwCommonAdapter {

    private static final Log log = LogFactory.getLog(NwCommonAdapter.class);
    private static final String URI_PATH_SEPARATOR = "/";
    
	public static final String JOB_STATE_QUEUED = "Queued";
	public static final String JOB_STATE_STARTED = "Started";
	public static final String JOB_STATE_READY = "Ready";
	public static final String JOB_STATE_ACTIVE = "Active";
	public static final String JOB_STATE_COMPLETED = "Completed";
	       
    /**
     * Example: the path /jobs/1234 gives "1234", and /jobs/1234/ gives the same because split
     * drops trailing empty strings. A null response, a null location or a bare "/" path throws
     * inside the try, so the method logs the error and returns null.
     */
    public String getJobId(Response nwJobResponse) {
        String jobId = null;
        try {
            // the job id is the last segment of the returned location path
            URI locationURI = nwJobResponse.getLocation();
            String[] basePaths = locationURI.getPath().split(URI_PATH_SEPARATOR);
            jobId = basePaths[basePaths.length - 1];
        } catch (Exception e) {
        	log.error("Error getting job id from NW Rest API Response: " + e.getMessage());
        }
        return jobId;
    }
    
    
	/**
	 * The state is checked before any sleep, so a Job that already has a state returns at once. An
	 * InterruptedException from the sleep or any failure from getJob propagates to the caller.
	 */
	public boolean waitForJobInitialState(NwRestApiInfo host, GlobalApi nwGlobalApi, Job nwJob, String jobId)
			throws Exception {
		boolean jobStateExists = false;

		int retry = 0;
		while ((nwJob.getState() == null) && (retry < 60)) { // 60 tries - 5 mins
			retry++;        
			Thread.sleep(5 * 1000);
	
			nwJob = nwGlobalApi.getJob(host, jobId);
		}
		
		if ((nwJob.getState() != null )){
			jobStateExists = true;
		} else {

			log.error("Job '" + jobId + "' is still null after waiting 5 mins or job had error. Stop waiting.");
			throw new Exception("Job '" + jobId + "' is still null after waiting 5 mins or job had error. Stop waiting.");
		}
		return jobStateExists;
	}

	
	/**
	 * Polls while the job is Started, Active or Queued even after a session id has arrived, and
	 * also while the id is null or empty in any other state. Only Completed, an error found by
	 * jobError, or 60 retries stop it early. Example: Active with id "s1" keeps polling, while
	 * Ready with "s1" returns true. Success depends only on a non-empty id.
	 */
	public boolean waitForJobSessionId(NwRestApiInfo host,GlobalApi nwGlobalApi,Job nwJob,String jobId) throws Exception{
		boolean jobSessionIdExists = false;
		
		int retry = 0;
		log.info("Waiting for Inspect Backup job.  State = '" + nwJob.getState() +"'");
		
		// keep waiting (up to 60 tries, while the job is not completed and has no error) while the
		// job is Started, Active or Queued or there is no session id
		while ((nwJob.getState().equals(JOB_STATE_STARTED) || nwJob.getState().equals(JOB_STATE_ACTIVE) || nwJob.getState().equals(JOB_STATE_QUEUED)
				|| ((nwJob.getvProxyMountSessionId() == null) || nwJob.getvProxyMountSessionId().equals(""))) && !nwJob.getState().equals(JOB_STATE_COMPLETED) && (retry < 60)
				&& !jobError(nwJob, jobId)) {
			
			retry++;
			Thread.sleep(5 * 1000);
	
			nwJob = nwGlobalApi.getJob(host, jobId);	
		}
		
		if ((nwJob.getvProxyMountSessionId() != null) && (nwJob.getvProxyMountSessionId().length() > 0 )){
			jobSessionIdExists = true;
		} else {
			// need to throw exception
			if (nwJob.getState().equals(JOB_STATE_COMPLETED)) {
				// job is completed without session id
				log.error("Job '" + jobId + "' Completed without becoming Ready.");
				throw new Exception("Job completed without being ready: "+nwJob.getvProxyErrorMessages().toString());
			}
			
			// This is reached both on timeout and when jobError stopped the loop, so the message
			// shows the current state rather than the error text.
			log.error("Job '" + jobId + "' does not have a session id yet. Stop waiting. Current state is '" + nwJob.getState() + "'.");
			throw new Exception("Job taking too long. Stop waiting. Job state = " + nwJob.getState());
		}
		return jobSessionIdExists;
	}
	
	/**
	 * Polls while the state contains Active or Started or equals Queued and the mount state is
	 * missing or lacks Ready. Any other state, such as Completed, or an error from jobError ends
	 * the loop, and only the mount state then decides the result. Example: Active with mount
	 * "Mounting" keeps polling, and Active with "Ready" returns true.
	 */
	public boolean waitForJobReady(NwRestApiInfo host, GlobalApi nwGlobalApi, Job nwJob, String jobId) throws Exception {
		boolean jobReady = (nwJob.getvProxyMountState() != null) && (nwJob.getvProxyMountState().contains(JOB_STATE_READY));
		int retry = 0;
		log.info("Waiting for Inspect Backup job.  State = '" + nwJob.getState() +"'");

		// keep retrying when job state is Active, Started or Queued and the mount is not Ready, until we time out
		while ( (nwJob.getState().contains(JOB_STATE_ACTIVE) || nwJob.getState().contains(JOB_STATE_STARTED) || nwJob.getState().equals(JOB_STATE_QUEUED))
				&& ((nwJob.getvProxyMountState() == null) || (!nwJob.getvProxyMountState().contains(JOB_STATE_READY))) && (retry < 60) && (!jobError(nwJob, jobId)) ){
			retry++;
			Thread.sleep(5 * 1000);
	
			nwJob = nwGlobalApi.getJob(host, jobId);
		}
		
		// if mountState does not contain Ready, fail
		if ((nwJob.getvProxyMountState() != null) && (nwJob.getvProxyMountState().contains(JOB_STATE_READY))){
			jobReady = true;
		} else {
			// mount state is not ready
			// need to throw exception
			log.error("Job '" + jobId + "' is not ready yet. Job state = " + nwJob.getState());
			throw new Exception("Job taking too long. Stop waiting. Job state = " + nwJob.getState());
		}
		return jobReady;
	}
	
	/**
	 * Null error messages, or messages whose text is empty or "[]", mean no error. Any other text
	 * is logged at debug level and stops both wait loops.
	 */
	private boolean jobError(Job nwJob, String jobId){
		if ((nwJob.getvProxyErrorMessages() != null)
				&& (!nwJob.getvProxyErrorMessages().toString().equals(""))
				&& (!nwJob.getvProxyErrorMessages().toString().equals("[]"))) {
				
			log.debug("Job '" + jobId + "' failed with error: " + nwJob.getvProxyErrorMessages().toString());
			return true;
		}
		
		return false;
	}
}
