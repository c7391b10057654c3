package com.emc.flr.nw.adapter;

import com.emc.flr.model.Activity;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.common.vproxyapi.impl.VProxyMount;
import com.emc.nw.common.vproxyapi.impl.VProxyRecover;
import com.emc.nw.model.nwrestapi.Job;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.Recover;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.nwrestapi.VmwareVm;
import com.emc.nw.model.vproxyapi.MountJob;
import com.emc.nw.model.vproxyapi.MountSessions;
import com.emc.nw.model.vproxyapi.RecoverSession;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains methods to interact with the NetWorker REST APIs and map the responses
 * to activity related Object Models that are used to populate the response payload.
 */
public class NwActivityAdapter extends NwCommonAdapter {

    private static final Log log = LogFactory.getLog(NwActivityAdapter.class);

    private final GlobalApi globalAdapter = new GlobalApi();
    private final VProxyRecover flrRecoverAdapter = new VProxyRecover();
    private final VProxyMount flrMountAdapter = new VProxyMount();

    /*
     * Map of jobId keys to vProxy info
     */
    private static ConcurrentHashMap <String, VProxy> vProxyMap = new ConcurrentHashMap<String, VProxy> ();

    /**
     * Cancel the FLR job.
     *
     * @param connInfo The NetWorker server connection information
     * @param recoverSessionId The recover session ID
     * @param jobId The FLR job ID
     * @return true if cancellation was successful, false otherwise
     * @throws Exception An instance of a subclass of Exception if a resource could not be retrieved
     */
    public boolean cancelJob(NwRestApiInfo connInfo, String recoverSessionId, String jobId) throws Exception {
        log.info("Entering...");

        VProxy vProxy = null;

        // A cached proxy avoids two server round trips. Only proxies with a hostname are cached,
        // so an incomplete lookup is retried next time.
        if (vProxyMap.containsKey(jobId)){
            log.debug("Job is inside map.");
            vProxy = vProxyMap.get(jobId);
        } else {
            log.debug("Calling getMountJob...");
            MountJob currJob = globalAdapter.getMountJob(connInfo, jobId);
            vProxy = globalAdapter.getvProxyInfo(connInfo, currJob.getvProxyHostname());
            if (vProxy.getHostname() != null) {
                vProxyMap.put(jobId, vProxy);
            }
        }

        log.debug("Exiting.");
        // Cancellation goes to the vProxy that holds the recover session, not to the NetWorker
        // server.
        return flrRecoverAdapter.cancelRecoverSession(recoverSessionId, vProxy);
    }

    /**
     * Cancel the application FLR job.
     *
     * @param connInfo The NetWorker server connection information
     * @param recoverSessionId The recover session ID
     * @param jobId The application FLR job ID
     * @return true if cancellation was successful, false otherwise
     * @throws Exception An instance of a subclass of Exception if a resource could not be retrieved
     */
    public boolean cancelAppJob(NwRestApiInfo connInfo, String recoverSessionId, String jobId) throws Exception {

        // Application FLR jobs are cancelled through the server job API with a fixed reason text.
        return globalAdapter.cancelJob(connInfo, jobId, "Request Job Cancel from App FLR");
    }

    /**
     * Gets the log of the recoverSession specified by recoverSessionJob. Retrieves the vProxy associated with this
     * session.
     *
     * @param connInfo The NetWorker server connection information
     * @return The recover session log of the job
     * @throws Exception Thrown when the mount job, vProxy or recover log could not be retrieved
     */
    public String getRecoverLog(NwRestApiInfo connInfo, String recoverSessionId, String path, String jobId) throws Exception {

        VProxy vProxy = null;

        if (vProxyMap.containsKey(jobId)) {
            vProxy = vProxyMap.get(jobId);
        } else {
            MountJob currJob = globalAdapter.getMountJob(connInfo, jobId);
            vProxy = globalAdapter.getvProxyInfo(connInfo, currJob.getvProxyHostname());
            if (vProxy.getHostname() != null) {
                vProxyMap.put(jobId, vProxy);
            }
        }

        return flrRecoverAdapter.getRecoverLog(recoverSessionId, path, vProxy);
    }

    /**
     * Retrieves the log for an application recover session
     * @param connInfo The NetWorker server connection information
     * @param recoverSessionId Recovery session ID
     * @param path Path to log files
     * @param jobId Job ID
     * @return Log file name
     * @throws Exception thrown during Activity retrieval
     */
    public String getAppRecoverLog(NwRestApiInfo connInfo, String recoverSessionId, String path, String jobId) throws Exception {

        VProxy vProxy = null;
        String fileName = "";

        // The job is fetched up front because both the vProxy query and the fallback file name
        // need its session IDs.
        Job job = globalAdapter.getJob(connInfo, jobId);

        if (vProxyMap.containsKey(jobId)) {
            vProxy = vProxyMap.get(jobId);
        } else {
            vProxy = globalAdapter.getvProxyInfo(connInfo, job.getvProxyHostname());
            // A proxy without a hostname is discarded, which sends the method to the fallback name
            // below.
            if (vProxy.getHostname() != null) {
                vProxyMap.put(jobId, vProxy);
            } else {
                vProxy = null;
            }
        }

        // Asking the vProxy needs a non-empty session ID and a resolved proxy. An empty result
        // from it also falls through to the fallback.
        if (recoverSessionId != null && !(recoverSessionId.equals("")) && vProxy != null) {
            fileName = flrRecoverAdapter.getAppRecoverLog(vProxy,
                    path,
                    job.getvProxyMountSessionId(),
                    recoverSessionId);
            if (!(fileName.equals(""))) {
                return fileName;
            }
        }

        /*
         *  Couldn't retrieve from vProxy!
         */
        fileName = "flrRecover-" + job.getvProxyMountSessionId() +
                "-" + job.getvProxyRecoverSessionId() + ".log";
        // Example name: mount session "m1" and recover session "r1" give flrRecover-m1-r1.log,
        // resolved under path.
        File theDir = new File (path + SystemUtils.FILE_SEPARATOR + fileName);
        if (theDir.exists()){
            return fileName;
        } else {
            return fileName;
        }
    }

    /**
     * Retrieves all active file level recovery jobs from the NetWorker server and returns a list of activities
     * that are sent in the response.
     *
     * @param connInfo The NetWorker server connection information
     * @param CID Client ID
     * @param isAdmin Currently logged in user is an admin
     * @return A List of activities (file level recovery jobs) from the NetWorker server
     * @throws Exception thrown during Activity retrieval
     */
    public List<Activity> getActivities(NwRestApiInfo connInfo, String CID, boolean isAdmin) throws Exception {
        log.debug("Retrieving activity list.");

        HashMap<String, Activity> activityMap = new HashMap<>();

        // Re-initialized with the current connection on every call, before any mount adapter
        // query.
        flrMountAdapter.initialize(connInfo, globalAdapter);

        List<Job> nwJobs = globalAdapter.getActiveMountJobs(connInfo);
        log.info("Got " + (nwJobs != null ? nwJobs.size() : -1) + " number of jobs.");

        // Taken once so that every activity in one listing measures running time against the same
        // instant.
        long serverTimeInMillis = Calendar.getInstance().getTimeInMillis();

        for (Job currJob : nwJobs) {

            VProxy vProxy = null;
            if (vProxyMap.containsKey(String.valueOf(currJob.getId()))){
                vProxy = vProxyMap.get(String.valueOf(currJob.getId()));
            } else {
                vProxy = globalAdapter.getvProxyInfo(connInfo, currJob.getvProxyHostname());
                if (vProxy.getHostname() != null) {
                    vProxyMap.put(String.valueOf(currJob.getId()), vProxy);
                }
            }

            log.info("Querying for recoverSessions against mount session: " + currJob.getVProxyMountSessionId());
            List<RecoverSession> recoverSessions = flrMountAdapter.getRecoverSessions(currJob.getVProxyMountSessionId(), vProxy);
            log.info("Got " + (recoverSessions != null ? recoverSessions.size() : -1) + " number of recoverSessions.");

            // loop through each session and transform it to return activity
            Activity activity = null;

            for (RecoverSession currSession : recoverSessions) {
                activity = populateActivity(connInfo, currJob, currSession, serverTimeInMillis, isAdmin);

                if (activity != null) {
                    // Activities are keyed by job ID, so when a job has several recover sessions
                    // only the last one populated is kept.
                    activityMap.put(activity.getId(), activity);
                }
            }
        }

        log.debug("Exiting.");
        return new ArrayList<>(activityMap.values());
    }

    /**
     * Retrieves all active application VBBA recoveries from the NetWorker server and returns a list of activities
     * that are sent in the response.
     *
     * @param connInfo The NetWorker server connection information
     * @param CID Client ID
     * @param isAdmin Currently logged in user is an admin
     * @return A List of activities (VBBA application recoveries) from the NetWorker server
     * @throws Exception thrown during Activity retrieval
     */
    public List<Activity> getAppActivities(NwRestApiInfo connInfo, String CID, boolean isAdmin)
            throws Exception {
        log.debug("Retrieving app activity list.");

        HashMap<String, Activity> activityMap = new HashMap<>();

        flrMountAdapter.initialize(connInfo, globalAdapter);
        List<VProxy> proxies = globalAdapter.getAllVProxies(connInfo);
        log.info("Got " + (proxies != null ? proxies.size() : -1) + " number of vProxies.");

        List<MountSessions> activeMounts = new ArrayList<>();
        // Each collected mount session maps back to the vProxy that reported it, for the
        // session-ID match below.
        HashMap <MountSessions, VProxy> hmMounts = new HashMap<>();

        for (VProxy currProxy : proxies) {
            List<MountSessions> activeMountsForCurrProxy = flrMountAdapter.getMountSessions(currProxy);

            if (activeMountsForCurrProxy != null) {
                for (MountSessions currMount : activeMountsForCurrProxy) {
                    activeMounts.add(currMount);
                    hmMounts.put(currMount, currProxy);
                }
            }
        }
        // With no active mount on any vProxy, the job query is skipped and an empty list is
        // returned.
        if (activeMounts.size() <= 0){
            //  return empty list of activities
            return new ArrayList<>(activityMap.values());
        }
        log.info("Active mounts exist.");

        List<Job> nwJobs = globalAdapter.getFlrRecoverJobs(connInfo);
        log.info ("Got " + (nwJobs != null ? nwJobs.size(): -1) + " number of jobs.");
        long serverTimeInMillis = Calendar.getInstance().getTimeInMillis();

        for (Job currJob : nwJobs) {
            VProxy vProxy = null;

            // A cached job skips the mount-state check entirely and always uses the cached proxy.
            if (vProxyMap.containsKey(String.valueOf(currJob.getId()))) {
                vProxy = vProxyMap.get(String.valueOf(currJob.getId()));
            } else {
                if (currJob.getvProxyMountSessionId() != null){
                    Job mountJob = globalAdapter.getMountJobFromSessionId(connInfo, currJob.getvProxyMountSessionId());
                    // Any state containing "ount" qualifies except "Unmounted", which also
                    // contains that substring. A job whose mount state fails this check keeps a
                    // null vProxy and is skipped below.
                    if (mountJob != null && mountJob.getvProxyMountState().contains("ount") &&
                            !(mountJob.getvProxyMountState().equals("Unmounted"))){
                        boolean foundMatch = false;
                        for (MountSessions currMount: activeMounts) {
                            // If several collected mounts share the session ID, the proxy of the
                            // last one wins.
                            if (currMount.getConfig().getSessionId().equals(mountJob.getVProxyMountSessionId())){
                                vProxy = hmMounts.get(currMount);
                                vProxyMap.put(String.valueOf(currJob.getId()), vProxy);
                                foundMatch = true;
                            }
                        }
                        if (!foundMatch){
                            vProxy = null;
                        }
                    }
                }
            }

            if (vProxy == null){ continue; }

            List<String> recoverSessionIds = new ArrayList<>();
            // A null recover session ID is passed on as is, and populateAppActivity then leaves
            // the activity's session ID unset.
            recoverSessionIds.add(currJob.getvProxyRecoverSessionId());


            // loop through each session and transform it to return activity
            Activity activity = null;

            if (recoverSessionIds.size() > 0) {
                for (String currRecSessionId : recoverSessionIds) {
                    activity = populateAppActivity(connInfo, currJob, serverTimeInMillis, isAdmin, null, currRecSessionId);

                    if (activity != null) {
                        activityMap.put(activity.getId(), activity);
                    }
                }
            } else {
                activity = populateAppActivity(connInfo, currJob, serverTimeInMillis, isAdmin, null, null);

                if (activity != null) {
                    activityMap.put(activity.getId(), activity);
                }
            }
        }

        log.debug("Returning activities map.");
        return new ArrayList<>(activityMap.values());
    }

    /**
     * Creates a new instance of Activity and sets its related fields. Returns the created Activity.
     * If the vm cannot be found, the error is logged and the partly filled Activity is returned.
     *
     * @param connInfo The NetWorker server connection information
     * @param currJob The current job
     * @param session An instance of RecoverSession
     * @param serverTimeInMillis Current time in milliseconds
     * @param isAdmin Currently logged in user is an admin
     * @return An instance of the Activity class corresponding to the FLR job obtained from NetWorker
     */
    private Activity populateActivity(NwRestApiInfo connInfo, Job currJob, RecoverSession session, long serverTimeInMillis,
                                      boolean isAdmin) {
        Activity activity = new Activity();

        try {
            log.debug("Calling getVmByMoref() for moref " + currJob.getVProxyMountTargetVmMoref() + "...");
            VmwareVm vm = globalAdapter.getVmByMoref(connInfo, currJob.getVProxyMountTargetVmMoref(),
                    currJob.getVProxyMountVCenterHostname());
            log.info("Got VM by moref.");
            String osFamilyType = vm.getOsName();

            activity.setRecoverSessionId(session.getConfig().getSessionId());
            activity.setId(currJob.getId().toString());
            activity.setStartTime(session.getStatus().getStartTime());
            String state = "";
            // States not listed here map to FAILURE. A null state throws, and the catch below
            // returns the Activity filled only up to this point.
            switch (session.getStatus().getState()) {
                case "Created":
                case "Queued":
                case "Pending":
                    state = "WAITING";
                    break;
                case "Started":
                case "Active":
                case "Running":
                    state = "RUNNING";
                    break;
                case "Canceled":
                    state = "CANCELED";
                    break;

                case "Completed":
                case "Success":
                    state = "SUCCESS";
                    break;

                default:
                    state = "FAILURE";
                    break;
            }
            activity.setType(state);

            // The check is case-sensitive, and the two flags are always opposite. Any OS name
            // without "win" counts as Linux.
            activity.setWindows(osFamilyType.contains("win"));
            activity.setLinux(!(osFamilyType.contains("win")));

            activity.setStatus(state);

            activity.setClient(currJob.getVProxyMountTargetVmName());
            activity.setClientFqn(vm.getHostname());
            activity.setEndTime(session.getStatus().getEndTime());
            activity.setErrorCode(session.getStatus().getError().getCode());

            // The session's own start and end times are used here, not the job's.
            long elapsedTimeSecs = this.getElapsedTimeSecs(currJob, session, serverTimeInMillis, state);
            activity.setElapsedTimeSecs(elapsedTimeSecs);
            activity.setElapsedTime(this.getElapsedTime(elapsedTimeSecs));

            activity.setErrorDescription(session.getStatus().getError().getText());
            activity.setTargetDirectory(session.getConfig().getTargetDirectory());
            activity.setFilesMoved(session.getStatus().getFilesMoved());
            activity.setBytesMoved(session.getStatus().getBytesMoved());
            activity.setProgress(session.getStatus().getProgress());
        } catch (Exception e) {
            log.error ("Could not find vm for moref: " + currJob.getVProxyMountTargetVmMoref(), e);
        }

        log.debug("Exiting.");
        return activity;
    }

    /**
     * Creates a new instance of Activity and sets its related fields. Returns the created Activity.
     * If the vm cannot be found, the error is logged and the partly filled Activity is returned.
     *
     * @param connInfo The NetWorker server connection information
     * @param currJob The current job
     * @param serverTimeInMillis Current time in milliseconds
     * @param isAdmin Currently logged in user is an admin
     * @param vCenterName Name of vCenter
     * @param recoverSessionID Recovery session ID
     * @return An instance of the Activity class corresponding to the FLR job obtained from NetWorker
     */
    private Activity populateAppActivity(NwRestApiInfo connInfo, Job currJob, long serverTimeInMillis,
                                         boolean isAdmin, String vCenterName, String recoverSessionID) {
        Activity activity = new Activity();
        String morefVm = "";
        String targetVm = "";
        String restorePath = "";
        String targetDatabase = "";
        String targetSqlInstance = "";
        String[] cmdDetails = null;

        try{
            // Tokens are split on single spaces, so any value that contains a space is cut short.
            // The flags "-M" and "-v" take the following token. If a flag is the last token, the
            // index runs past the array and the outer catch returns an empty Activity.
            String[] cmdArgs = currJob.getCommand().split(" ");

            int argCnt = 0;
            for (String currArg : cmdArgs){
                if (currArg.equals("-M")){
                    morefVm = cmdArgs[argCnt+1];
                }
                if (currArg.equals("-v")){
                    targetVm = cmdArgs[argCnt+1];
                }
                argCnt++;
            }
            // For job names starting with VMWARE_APP the details come from the recover resource.
            // If that lookup yields "", the split gives [""] and no key below matches.
            if (currJob.getName().startsWith("VMWARE_APP")){
                String rapItemToRecover = getRapRecoverInfo(connInfo, currJob.getName());
                cmdDetails = rapItemToRecover.split(":");
            } else {
                cmdDetails = currJob.getCommand().split(":");
            }

            String basePath;
            String[] subPath, split;

            argCnt = 0;
            // Parse failures are logged and the activity is still built. Any fields set before the
            // failure are kept, and the combination step below is skipped.
            try{
                for (String currArg : cmdDetails){
                    if (currArg.contains("APPLICATIONS")){
                        basePath = cmdDetails[argCnt+1];
                        subPath = basePath.split(",");
                        //application use-case, get restore path
                        restorePath = subPath[0].substring(22).replaceAll(Matcher.quoteReplacement("\\\\\\\\"), Matcher.quoteReplacement("\\\\"));
                        if (subPath[0].startsWith("\\\\\\\\")){
                            // Each run of four literal backslashes becomes "@", and then every
                            // remaining single backslash does too, so the split below sees one
                            // separator per path level.
                            restorePath = subPath[0].replaceAll(Matcher.quoteReplacement("\\\\\\\\"), "@");
                            restorePath = restorePath.replaceAll(Matcher.quoteReplacement("\\"), "@");
                        } else if (subPath[0].startsWith("\\\\")){
                            // Here only pairs of literal backslashes become "@". A single
                            // backslash stays part of its segment.
                            restorePath = subPath[0].replaceAll(Matcher.quoteReplacement("\\\\"), "@");
                        }
                        // Example: the value \\\\A\B\C becomes @A@B@C at this point and splits
                        // into ["", "A", "B", "C"]. That gives restorePath "\B\" and
                        // targetDatabase "C".
                        subPath = restorePath.split("@");

                        if (subPath.length >= 4) { //simple logic for application path
                            restorePath = "\\" + URLDecoder.decode(subPath[2], "UTF-8") + "\\";
                            // The database name from this path is kept only while none is set yet.
                            // A NewDatabaseName entry that appears earlier in cmdDetails is
                            // therefore not replaced.
                            if (targetDatabase == null || targetDatabase.length() == 0){
                                if (subPath[3].endsWith("\"")){
                                    targetDatabase = subPath[3].substring(0, subPath[3].length()-1);
                                    targetDatabase = URLDecoder.decode(targetDatabase, "UTF-8");
                                } else {
                                    targetDatabase = URLDecoder.decode(subPath[3], "UTF-8");
                                }

                            }
                        }
                    }
                    //try to get db name
                    if (currArg.contains("NewDatabaseName")){//this will override mount
                        basePath = cmdDetails[argCnt+1];
                        split = basePath.split(",");
                        basePath = split[0];
                        if (basePath.contains("\\\"")){ //if delegate host and whitespace are used, could be nested quotations
                            split = basePath.split("\\\"");
                            targetDatabase = split[1];
                            if (targetDatabase.endsWith("\\")){
                                targetDatabase = targetDatabase.substring(0, targetDatabase.length() - 1);
                            }
                        } else if (basePath.contains("\\\"")){
                            split = basePath.split("\\\"");
                            targetDatabase = split[1];
                            if (targetDatabase.endsWith("\\\\")){
                                targetDatabase = targetDatabase.substring(0, targetDatabase.length()-2);
                            }
                        } else if (basePath.startsWith("\"")){
                            if (basePath.endsWith("\"")){
                                targetDatabase = basePath.substring(1, basePath.length()-1);
                            } else if (basePath.endsWith("\"}]")){
                                // A value ending in a quote plus "}]" loses those three characters
                                // and its opening quote.
                                targetDatabase = basePath.substring(1, basePath.length()-3);
                            } else {
                                targetDatabase = basePath;
                            }
                        } else {
                            targetDatabase = basePath;
                        }

                        // URLDecoder turns "+" into a space and decodes %XX sequences. A malformed
                        // sequence throws, and the inner catch below handles it.
                        targetDatabase = URLDecoder.decode(targetDatabase, "UTF-8");
                    }

                    // The key must start with a quote character, so a bare TargetSQLInstance token
                    // does not match.
                    if (currArg.contains("\"TargetSQLInstance")){
                        basePath = cmdDetails[argCnt+1];
                        split = basePath.split(",");
                        basePath = split[0];
                        if (basePath.contains("\\\"")){ //if delegate host and whitespace are used, could be nested quotations
                            // The contains check looks for a backslash followed by a quote, but
                            // the split regex matches the quote alone. For \"X\" the pieces are
                            // ["\", "X\", ...], so split[1] keeps the escaping backslash, which
                            // the next step removes.
                            split = basePath.split("\\\"");
                            targetSqlInstance = split[1];
                            if (targetSqlInstance.endsWith("\\")){
                                targetSqlInstance = targetSqlInstance.substring(0, targetSqlInstance.length() - 1);
                            }
                        } else if (basePath.startsWith("\"")) {
                            // The first and last characters are dropped on the assumption that the
                            // value is closed by a quote.
                            targetSqlInstance = basePath.substring(1, basePath.length() - 1);
                        } else {
                            targetSqlInstance = basePath;
                        }
                        // Runs of four literal backslashes collapse to a single backslash before
                        // decoding. The result is then wrapped in single backslashes.
                        targetSqlInstance = targetSqlInstance.replaceAll(Matcher.quoteReplacement("\\\\\\\\"),
                                Matcher.quoteReplacement("\\"));
                        targetSqlInstance = "\\" + URLDecoder.decode(targetSqlInstance, "UTF-8") + "\\";
                    }

                    argCnt++;
                }
                // a target SQL instance, if given, replaces the parsed base path
                if (targetSqlInstance.length()>0) {
                    restorePath = targetSqlInstance + targetDatabase;
                } else {
                    restorePath+=targetDatabase;
                }

            } catch (Exception e) {
                log.error("Couldn't parse out applications path for target dir info: ", e);
            }

            VmwareVm vm = globalAdapter.getVmByMoref(connInfo, morefVm, vCenterName);
            String osFamilyType = vm.getOsName();

            activity.setId(currJob.getId().toString());
            Calendar st = currJob.getStartTime().toGregorianCalendar();
            activity.setStartTime(st.getTime());
            String state = "";
            switch (currJob.getState()) {
                case "Created":
                case "Queued":
                case "Pending":
                    state = "WAITING";
                    break;
                case "Started":
                case "Active":
                case "Running":
                    state = "RUNNING";
                    break;
                case "Canceled":
                    state = "CANCELED";
                    break;

                case "Completed":
                case "Success":
                    state = "SUCCESS";
                    break;

                default:
                    state = "FAILURE";
                    break;
            }

            // A completion status that does not contain "succ", in any case, forces FAILURE for
            // both status and type, whatever the job state. A null completion status leaves the
            // mapped state in use.
            if (currJob.getCompletionStatus() != null &&
                    !(currJob.getCompletionStatus().toLowerCase().contains("succ"))){
                activity.setStatus("FAILURE");
                activity.setType("FAILURE");
            } else {
                activity.setStatus(state);
                activity.setType(state);
            }


            activity.setWindows(osFamilyType.contains("win"));
            activity.setLinux(!(osFamilyType.contains("win")));

            activity.setClient(targetVm);
            activity.setClientFqn(vm.getHostname());
            if (currJob.getEndTime() != null){
                Calendar et = currJob.getEndTime().toGregorianCalendar();
                activity.setEndTime(et.getTime());
            }
            if (currJob.getExitCode() != null){
                activity.setErrorCode(currJob.getExitCode().intValue());
            } else {
                activity.setErrorCode(0);
            }

            //populate data for appRecover
            activity.setErrorDescription(currJob.getMessage());
            activity.setTargetDirectory(restorePath);

            //set elapsed time info
            try {
                Calendar checkSt = null;
                if (currJob.getStartTime() != null) {
                    checkSt = currJob.getStartTime().toGregorianCalendar();
                }
                Calendar checkEt = null;
                if (currJob.getEndTime() != null) {
                    checkEt = currJob.getEndTime().toGregorianCalendar();
                }

                long elapsedTimeSecs = this.getElapsedTimeSecs(currJob, checkSt, checkEt, serverTimeInMillis, state);
                activity.setElapsedTimeSecs(elapsedTimeSecs);
                activity.setElapsedTime(this.getElapsedTime(elapsedTimeSecs));
            } catch (Exception e){
                log.error("Error trying to set elapsed time for app activity: " + e.getMessage());
            }
            if (currJob.getProgress() != null){
                activity.setProgress(Integer.valueOf(currJob.getProgress()));
            } else {
                activity.setProgress(0);
            }
            // A null or empty session ID leaves the activity's recover session ID unset.
            if (recoverSessionID != null && recoverSessionID.length() > 0){
                activity.setRecoverSessionId(recoverSessionID);
            }

        } catch (Exception e) {
            log.error("Could not populate app activity info for vm: " + morefVm, e);
        }

        return activity;
    }

    /**
     * Obtains the original application recover command used to start this recovery.
     *
     * @param connInfo The NetWorker server connection information
     * @param jobName Name of NetWorker job
     * @return The first item to recover of the recover resource, or an empty string
     */
    private String getRapRecoverInfo (NwRestApiInfo connInfo, String jobName){

        String itemToRecover = "";

        try {
            Recover recover = globalAdapter.getRecoverByName(connInfo, jobName);
            // Only the first item to recover is used. A missing resource or any error yields "".
            if ((recover != null) && (recover.getItemsToRecover().size() > 0)) {
                itemToRecover = (String) recover.getItemsToRecover().get(0);
            }
        } catch (Exception e){
            log.error ("Error getting recover object by name " + jobName, e);
        }

        return itemToRecover;
    }

    /**
     * Calculates and returns the time that has elapsed since a job is started. If the state of the job is
     * SUCCESS, FAILURE or CANCELED and an end time is known, the elapsed time is the time between start and end
     * of the job. Otherwise, the elapsed time is the time from job start until the given server time.
     *
     * @param job   An instance of a NetWorker job
     * @param startTime start time of job
     * @param endTime end time of job
     * @param serverTimeMillis Server time in milliseconds
     * @param state the status of the job.
     * @return The time elapsed (in seconds)
     */
    public long getElapsedTimeSecs(Job job, Calendar startTime, Calendar endTime, long serverTimeMillis, String state) {

        Calendar activatedTime = Calendar.getInstance();
        // A null startTime throws here, and callers must handle that.
        activatedTime.setTime(startTime.getTime());
        long activated = activatedTime.getTimeInMillis();
        long elapse;

        long completed = 0;

        if (endTime != null){
            Calendar completedTime = Calendar.getInstance();
            completedTime.setTime(endTime.getTime());
            completed = completedTime.getTimeInMillis();
        }
        // Waiting and running jobs count up to the server time. A finished job counts up to its
        // end time only when that end time is after the epoch. Otherwise, as with any other state,
        // it also counts to the server time. Example: start 10:00:00.0 and end 10:01:30.4 give
        // 90400 ms, which is 90 s.
        if (state.equals("WAITING") || state.equals("RUNNING")) {
            elapse = serverTimeMillis - activated;
        } else if ((state.equals("SUCCESS") || state.equals("FAILURE") || state.equals("CANCELED")) && completed > 0) {
            elapse = completed - activated;
        } else {
            elapse = serverTimeMillis - activated;
        }

        return getTimeSecs(elapse);

    }

    /**
     * Calculates and returns the time that has elapsed since a recover session is started. If the state is
     * SUCCESS, FAILURE or CANCELED and an end time is known, the elapsed time is the time between start and end
     * of the session. Otherwise, the elapsed time is the time from session start until the given server time.
     *
     * @param job   An instance of a NetWorker job
     * @param session Recovery Session, used for fetching the start and end times
     * @param serverTimeMillis Server time in milliseconds
     * @param state the status of the job.
     * @return The time elapsed (in seconds)
     */
    public long getElapsedTimeSecs(Job job, RecoverSession session, long serverTimeMillis, String state) {

        Calendar activatedTime = Calendar.getInstance();
        activatedTime.setTime(session.getStatus().getStartTime());
        long activated = activatedTime.getTimeInMillis();
        long elapse;

        long completed = 0;

        if (session.getStatus().getEndTime() != null){
            Calendar completedTime = Calendar.getInstance();
            completedTime.setTime(session.getStatus().getEndTime());
            completed = completedTime.getTimeInMillis();
        }
        // The same rules as the Calendar overload, applied to the session's start and end times.
        if (state.equals("WAITING") || state.equals("RUNNING")) {
            elapse = serverTimeMillis - activated;
        } else if ((state.equals("SUCCESS") || state.equals("FAILURE") || state.equals("CANCELED")) && completed > 0) {
            elapse = completed - activated;
        } else {
            elapse = serverTimeMillis - activated;
        }

        return getTimeSecs(elapse);
    }

    /**
     * Calculates the elapsed time in seconds given the time in milliseconds.
     *
     * @param milliseconds time in milliseconds
     * @return The time elapsed (in seconds), rounded to the nearest second
     */
    public long getTimeSecs(long milliseconds) {

        long lMilliseconds = milliseconds;
        // Adding 500 ms rounds halves up for non-negative input: 1499 ms gives 1 s and 1500 ms
        // gives 2 s. Negative input truncates toward zero, so -1200 ms gives 0.
        long lSeconds = (lMilliseconds + 500L) / 1000L;

        return lSeconds;
    }

    /**
     * Calculates the elapsed time from its seconds value and returns an instance of java.util.Date whose
     * hour, minute and second fields hold the elapsed time.
     *
     * @param lSeconds The elapsed time in seconds
     * @return A Date which specifies the elapsed time
     */
    public Date getElapsedTime(long lSeconds) {

        Calendar cal = Calendar.getInstance();

        // After clear() the calendar holds the epoch in the default time zone. The elapsed time is
        // laid onto that date.
        cal.clear();
        // Example: 3725 s sets HOUR 1, MINUTE 2 and SECOND 5. Calendar is lenient by default, so
        // 90000 s (25 hours) rolls over into the next day.
        cal.set(Calendar.HOUR, (int) Math.floor(lSeconds / 3600L));
        cal.set(Calendar.MINUTE, (int) ((lSeconds / 60L) % 60L));
        cal.set(Calendar.SECOND, (int) (lSeconds % 60L));

        return cal.getTime();
    }

    /**
     * Adds value to vProxyMap
     * @param jobId job id
     * @param vproxy vproxy info
     */
    public static void addToVProxyMap(String jobId, VProxy vproxy){
        vProxyMap.put(jobId, vproxy);
    }

    /**
     * Getter vProxyMap
     * @return vProxyMap
     */
    public static ConcurrentHashMap<String, VProxy> getvProxyMap() {
        // Returns the live shared map, so changes through it affect every caller.
        return vProxyMap;
    }

    /**
     * Setter vProxyMap
     * @param vProxyMap map of jobId keys to vProxy info
     */
    public static void setvProxyMap(ConcurrentHashMap<String, VProxy> vProxyMap) {
        NwActivityAdapter.vProxyMap = vProxyMap;
    }

    /**
     * Emptying the map makes later calls fetch vProxy info from the server again.
     */
    public static void clearProxyMap (){
        int origSize = vProxyMap.size();
        vProxyMap.clear();
        log.info ("Cleared Activity Adapter vProxyMap: Original size=" + origSize + ", New size=" + vProxyMap.size());
    }

}
