/*
 * Implements the activity operations by resolving the caller's SessionObject from the request and
 * passing its connection info to an NwActivityAdapter. The adapter's result is then wrapped in an
 * FlrResponse. Any exception along the way, including a failed session lookup, is logged and
 * turned into HTTP 500 with a "Fail" body and no data. A class-wide map keeps mount progress per
 * UI session id: updateMountStatus and clearMountStatus write it, and refreshMountStatus reads it
 * for the request's session. Activity lists come back newest first.
 */
package com.emc.flr.services.impl;

import com.emc.flr.common.SessionObject;
import com.emc.flr.model.Activity;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.MountStatus;
import com.emc.flr.nw.adapter.NwActivityAdapter;
import com.emc.flr.services.ActivityService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivityServiceImpl extends BaseServiceImpl implements ActivityService
{
	 private static final Log log = LogFactory.getLog(ActivityServiceImpl.class);
	 /**
	  * One adapter per service instance; every remote call in this class goes through it.
	  */
	 NwActivityAdapter adptr = new NwActivityAdapter();
	 /**
	  * Static, so all instances share the same entries; the synchronized wrapper locks each single
	  * get, put and remove on the map.
	  */
	 private static Map <String, MountStatus> mountStatus = Collections.synchronizedMap(new HashMap<String, MountStatus>());
	 
	 public ActivityServiceImpl() {
	    }
	 
	 /**
	  * After removal, getMountStatus falls back to its default; an unknown id leaves the map
	  * unchanged.
	  */
	 public void clearMountStatus(String uiSessionId) {
		 if (mountStatus.containsKey(uiSessionId)) {
			 mountStatus.remove(uiSessionId);
		 }
	 }
	 
	 /**
	  * Stores a new MountStatus instead of changing the old one. For example, ("s1", "Mounting",
	  * 40) replaces any entry for s1 with desc Mounting and 40 percent.
	  */
	 public void updateMountStatus(String uiSessionId, String newMountStatus, int newMountPercent) {
		 MountStatus ms = new MountStatus();
		 ms.setDesc(newMountStatus);
		 ms.setPercentComplete(newMountPercent);
		 mountStatus.put(uiSessionId, ms);
	 }
	 
	 /**
	  * Returns the stored object when one is present. Otherwise it builds a default of "No Active
	  * Status" at 0 percent without storing it, so the map holds only entries put by
	  * updateMountStatus.
	  */
	 public MountStatus getMountStatus(String uiSessionId) {
		 if (mountStatus.containsKey(uiSessionId)) {
			 return mountStatus.get(uiSessionId);
		 } else {
			 MountStatus ms = new MountStatus();
			 ms.setDesc("No Active Status");
			 ms.setPercentComplete(0);
			 return ms;
		 }
	 
	 }
	
	@Override
	public FlrResponse<String> cancelJob(HttpServletRequest req, String jobId,
			String recoverSessionId) throws WebApplicationException
	{			
	     boolean isSuccess = true;
	     
	     try
	     {
	    	 log.debug("Cancel activity.");
	    	 SessionObject sessionObj = getSessionObject(req);
	    	 
	    	 log.debug("Attempting to cancel job...");
	         // The adapter takes the recover session id before the job id, the reverse of this
	         // method's parameter order.
	         isSuccess = adptr.cancelJob(sessionObj.getConnInfo(), recoverSessionId, jobId );
	         log.info("Attempt to cancel job succeeded=" + isSuccess);
	     }
	     catch ( Exception e ) 
	     {
	    	 log.warn("Unable to cancel activity:"+e.getMessage());
	    	 // A failed session lookup and a failed adapter call both end here, so the client sees
	    	 // 500 rather than a normal response.
	    	 throw new WebApplicationException(  Response.status( 500 ).entity( 
	    			 new FlrResponse <String> ( "Fail", null ) ).build( ) );
	     }
	     
	      // If the adapter returns false, the call still completes normally, with status Fail.
	      return new FlrResponse <String> ( isSuccess ? "Success" : "Fail", 
					null);
	}

	@Override
	public FlrResponse<String> cancelAppJob(HttpServletRequest req, String jobId,
			String recoverSessionId) throws WebApplicationException
	{			
	     boolean isSuccess = true;
	     
	     try
	     {
	    	 log.debug("Cancel app activity. ");
	    	 SessionObject sessionObj = getSessionObject(req);
	    	 
	    	 log.debug("Attempting to cancel app job...");
	         // Same argument swap as cancelJob: recover session id first, then job id.
	         isSuccess = adptr.cancelAppJob(sessionObj.getConnInfo(), recoverSessionId, jobId);
	         log.info("Job cancel attempt succeeded=" + isSuccess);
	     }
	     catch ( Exception e ) 
	     {
	    	 log.warn("Unable to cancel app activity:"+e.getMessage());
	    	 throw new WebApplicationException(  Response.status( 500 ).entity( 
	    			 new FlrResponse <String> ( "Fail", null ) ).build( ) );
	     }
	     
	     return new FlrResponse <String> ( isSuccess ? "Success" : "Fail", null);
	}

	@Override
	public FlrResponse<String> getAppRecoverLog(HttpServletRequest req, String recoverSessionId,
			String jobId) throws WebApplicationException
	{			
	     String urlFileName = "";
	     
	     try
	     {
	    	 log.info("Get app recover log activity. ");
	    	 SessionObject sessionObj = getSessionObject(req);
	    	 
	    	 // Passes the web application's root directory on disk to the adapter; getRealPath can
	    	 // return null when the application is not deployed as an unpacked directory.
	    	 String path = req.getServletContext().getRealPath("/");
	    	 
	    	 String recoverLogInfo = adptr.getAppRecoverLog(
	    			 sessionObj.getConnInfo(), 
	    			 recoverSessionId, 
	    			 path,
	    			 jobId
	    			 );
	    	 
	    	 urlFileName = "https://"+req.getLocalName()+":"+req.getLocalPort()+"/flr/"+recoverLogInfo;
	     }
	     catch ( Exception e ) 
	     {
	    	 log.warn("Unable to retrieve app recover log :"+e.getMessage());
	    	 throw new WebApplicationException(  Response.status( 500 ).entity( 
	    			 new FlrResponse <String> ( "Fail", null ) ).build( ) );
	     }
	     
	     return new FlrResponse <String> ( !urlFileName.equals("") ? "Success" : "Fail", 
					urlFileName);
	}

	@Override
	public FlrResponse<String> getRecoverLog(HttpServletRequest req, String recoverSessionId,
			String jobId) throws WebApplicationException
	{			
	     String urlFileName = "";
	     
	     try
	     {
	    	 log.info("Get recover log activity. ");
	    	 SessionObject sessionObj = getSessionObject(req);
	    	 
	    	 String path = req.getServletContext().getRealPath("/");
	    	 
	    	 // Same flow as getAppRecoverLog, but calls the adapter's non-app log method.
	    	 String recoverLogInfo = adptr.getRecoverLog(
	    			 sessionObj.getConnInfo(), 
	    			 recoverSessionId, 
	    			 path,
	    			 jobId
	    			 );
	    	 
	    	 urlFileName = "https://"+req.getLocalName()+":"+req.getLocalPort()+"/flr/"+recoverLogInfo;
	     }
	     catch ( Exception e ) 
	     {
	    	 log.warn("Unable to retrieve recover log :"+e.getMessage());
	    	 throw new WebApplicationException(  Response.status( 500 ).entity( 
	    			 new FlrResponse <String> ( "Fail", null ) ).build( ) );
	     }
	     
	     return new FlrResponse <String> ( !urlFileName.equals("") ? "Success" : "Fail", 
					urlFileName);
	}
	
	@Override
	public FlrResponse<List<Activity>> getAppActivities(HttpServletRequest req) throws WebApplicationException
	{
		List<Activity> activityList = null;
	
		try
		{	
			log.debug("Getting app activities. ");
			SessionObject sessionObj = getSessionObject(req);
			
			// Admins get every client's activities because a null client id is passed. Other users
			// are limited to the id of their session's login client.
			if (sessionObj.getIsAdmin()) {
				log.debug("Querying activityList for admin user..");
				activityList = adptr.getAppActivities(sessionObj.getConnInfo(), null, sessionObj.getIsAdmin( ));
			} else {
				log.debug("Querying activityList for normal user..");
				activityList = adptr.getAppActivities(sessionObj.getConnInfo(), sessionObj.getLoginClient().getId(), sessionObj.getIsAdmin( ));
		   }
		   // Sorts by start time ascending and then reverses, giving newest first: starts 10:00,
		   // 12:00 and 11:00 become 12:00, 11:00, 10:00. A null list or a null start time throws
		   // here and ends in the 500 path.
		   Collections.sort(activityList, new Comparator<Activity>() {
		       @Override
		       public int compare(Activity activity1, Activity activity2) {
		           return  activity1.getStartTime().compareTo(activity2.getStartTime());
		       }});

		   Collections.reverse(activityList);
		}
		 catch ( Exception e ) 
		{
			log.warn("Unable to get activities:"+e.getMessage(),e);
			throw new WebApplicationException(  Response.status( 500 ).entity( 
	    			 new FlrResponse <String> ( "Fail", null ) ).build( ) );
		}
		
		log.debug("Returning activityList for normal user..");
		return new FlrResponse <List<Activity>> ( "Success", activityList);
	}
	
	/**
	 * Builds an Activity from fixed values. The name fills both client fields and the id fills
	 * both id and recover session id. Start, end and elapsed time are all set to now, and the
	 * status is running with zero bytes moved.
	 */
	private Activity createFakeActivity(String name, String id){
		Activity fakeActivity = new Activity();
		fakeActivity.setBytesMoved( 0L );
		fakeActivity.setClient(name);
		fakeActivity.setClientFqn(name);
		fakeActivity.setElapsedTime(new Date());
		fakeActivity.setElapsedTimeSecs(35L);
		fakeActivity.setEndTime(new Date());
		fakeActivity.setErrorCode(0);
		fakeActivity.setErrorDescription("Error Desc. goes here");
		fakeActivity.setId(id);
		fakeActivity.setLinux(false);
		fakeActivity.setRecoverSessionId(id);
		fakeActivity.setStartTime(new Date());
		fakeActivity.setStatus("running");
		fakeActivity.setTargetDirectory("targetDir");
		fakeActivity.setType("type");
		
		return fakeActivity;		
	}
	
	@Override
	public FlrResponse<List<Activity>> getActivities(HttpServletRequest req) throws WebApplicationException
	{
		List<Activity> activityList = null;
	
		try
		{	
			log.debug("Getting activities. ");
			SessionObject sessionObj = getSessionObject(req);
			
			// Same scoping and newest-first order as getAppActivities, but calls the adapter's
			// non-app activity query.
			if (sessionObj.getIsAdmin()) {
				log.debug("Querying activityList for admin user..");
				activityList = adptr.getActivities(sessionObj.getConnInfo(), null, sessionObj.getIsAdmin( ));
			} else {
				log.debug("Querying activityList for normal user..");
				activityList = adptr.getActivities(sessionObj.getConnInfo(), sessionObj.getLoginClient().getId(), sessionObj.getIsAdmin( ));
		   }
		   Collections.sort(activityList, new Comparator<Activity>() {
		       @Override
		       public int compare(Activity activity1, Activity activity2) {
		           return  activity1.getStartTime().compareTo(activity2.getStartTime());
		       }});

		   Collections.reverse(activityList);
		}
		 catch ( Exception e ) 
		{
			log.warn("Unable to get activities:"+e.getMessage(),e);
			throw new WebApplicationException(  Response.status( 500 ).entity( 
	    			 new FlrResponse <String> ( "Fail", null ) ).build( ) );
		}
		
		log.debug("Returning activityList.");
		return new FlrResponse <List<Activity>> ( "Success", activityList);
	}
	
	/**
	 * Return the current mount status for the currently logged in session, if it exists.
	 */
	@Override
	public FlrResponse<MountStatus> refreshMountStatus(HttpServletRequest req) throws WebApplicationException
	{
	     boolean isSuccess = true;
	     MountStatus newStatus = new MountStatus();
	     
	     try
	     {
	    	 log.debug("Refresh mount status activity. ");
	    	 SessionObject sessionObj = getSessionObject(req);
	    	 
	         // The map is keyed by the session object's id, so progress appears only if
	         // updateMountStatus was called with that same id; otherwise the default status is
	         // returned.
	         newStatus = getMountStatus(sessionObj.getSessionId());
	    	 
	     }
	     catch ( Exception e ) 
	     {
	    	 log.warn("Unable to get updated mount status"+e.getMessage());
	    	 throw new WebApplicationException(  Response.status( 500 ).entity( 
	    			 new FlrResponse <String> ( "Fail", null ) ).build( ) );
	     }
	      log.debug("Returning from refresh mount status. ");
	      return new FlrResponse <MountStatus> ( isSuccess ? "Success" : "Fail", 
					newStatus);
	}
	
}
