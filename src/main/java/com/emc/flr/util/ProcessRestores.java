package com.emc.flr.util;

import com.emc.flr.model.RestoreAppRequest;
import com.emc.nw.model.nwrestapi.Backup;
import com.emc.nw.model.nwrestapi.Device;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Process Restores Class
 * 
 */

public class ProcessRestores extends Thread {
    
    private static final Log  log = LogFactory.getLog(ProcessRestores.class);
	ProcessRestoresUtil util;
    List<RestoreAppRequest> appRestores = null;
    HashMap<String, Backup> backupsByStartTime = null;
    HashMap<String, Device> devicesByVolumeId = null;
    String jobId = null;

	/**
	 * Constructor
	 * 
	 * @param restores
	 * @param jobId
	 * @param devicesByVolumeId
	 * @param backupsByStartTime
	 * @param util
	 */
    public ProcessRestores (List<RestoreAppRequest> restores, String jobId, 
    		HashMap<String, Device> devicesByVolumeId,
    		HashMap<String, Backup> backupsByStartTime,
    		ProcessRestoresUtil util) {
        this.appRestores = restores;
        this.jobId = jobId;
        this.devicesByVolumeId = devicesByVolumeId;
        this.backupsByStartTime = backupsByStartTime;
        this.util = util;
    }

	/**
	 * Runs the restore thread
	 */
    @Override
    public void run () {
    	// Requests run strictly one after another, and each job is waited on before the next
    	// starts. When jobId is passed in, the first request is not run; that pass only waits for
    	// the given job.
    	int count = 1;
        try {
        	// Make sure previous jobs are finished before starting the next job 
        	for (RestoreAppRequest curRequest : appRestores) {
        		// First pass waits for the already started job, if one was given
        		if (count == 1 && jobId != null && jobId.length() > 0) {      					
        			util.waitForRestoreToFinish(jobId);
        		} else {
        			jobId = util.runRestore(curRequest, devicesByVolumeId, backupsByStartTime);
        			util.waitForRestoreToFinish(jobId);
        		}
        		count++;
        	}
        } catch (Exception e) {
        	// One failure ends the whole batch, so the remaining requests are not run, and only
        	// the message is logged.
        	log.error("Failed restore attempt: " + e.getMessage());
        }
        
	}

}
