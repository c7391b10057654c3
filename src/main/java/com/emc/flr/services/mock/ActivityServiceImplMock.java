/*
 * Serves canned activity data for the activity endpoints without contacting any backend. The log,
 * cancel and mount-status calls return a "Success" response at once, and both activity listings
 * build the same ten generated records. The only state is one adapter instance, which turns the
 * fixed start/end gap into a seconds count and an elapsed-time value. Request, job and session
 * arguments are ignored throughout.
 */
package com.emc.flr.services.mock;

import com.emc.flr.model.Activity;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.MountStatus;
import com.emc.flr.nw.adapter.NwActivityAdapter;
import com.emc.flr.services.ActivityService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ActivityServiceImplMock implements ActivityService {
	
	/**
	 * Shared by every call on this instance. Only its time-conversion helpers are used, so it
	 * holds no per-request data here.
	 */
	NwActivityAdapter adptr = new NwActivityAdapter();

	@Override
	public FlrResponse<String> getRecoverLog(HttpServletRequest req, String jobId, String recoverSessionId)
			throws WebApplicationException {		
		// Returns success with a null payload whatever job or session id is passed, as do the
		// three cancel and log methods after it.
		return new FlrResponse<String>("Success", null);
	}

	@Override
	public FlrResponse<String> getAppRecoverLog(HttpServletRequest req, String jobId, String recoverSessionId)
			throws WebApplicationException {
		
		return new FlrResponse<String>("Success", null);
	}


	@Override
	public FlrResponse<String> cancelJob(HttpServletRequest req, String jobId, String recoverSessionId)
			throws WebApplicationException {
		
		return new FlrResponse<String>("Success", null);
	}
	
	@Override
	public FlrResponse<String> cancelAppJob(HttpServletRequest req, String jobId, String recoverSessionId)
			throws WebApplicationException {
		
		return new FlrResponse<String>("Success", null);
	}

	@Override
	public FlrResponse<MountStatus> refreshMountStatus(HttpServletRequest req) throws WebApplicationException {
		 
		// The MountStatus carries whatever defaults its constructor sets, since nothing is filled
		// in here.
		return new FlrResponse<MountStatus>("Success", new MountStatus());
	}

	@Override
	public FlrResponse<List<Activity>> getActivities(HttpServletRequest req) throws WebApplicationException {
			
		// Builds ten records with ids 123 through 132. Even ids become Windows clients and odd ids
		// Linux ones, five of each, so i = 124 yields client windowspc-124 with FQN
		// windowspc-124.corp.example, windows=true and linux=false.
		List<Activity> activityList = new ArrayList<Activity>();
		// Create 10 activities
		for (int i = 123; i < 133; i++) {
			Activity activity = new Activity();
			activity.setId(String.valueOf(i));
			activity.setType("restore");
			activity.setStatus("RUNNING");
			
			// Set fields for start and end times
		    TimeZone tz = TimeZone.getTimeZone("Navajo");
			// Calendar.getInstance starts from the current moment, and set overwrites only year
			// through second, so the millisecond field keeps its current value. Month argument 1
			// is the second month because Calendar months count from zero.
			java.util.Calendar calStart = Calendar.getInstance();
			calStart.setTimeZone(tz);
			calStart.set(2014,1,1,1,10,20);
			java.util.Calendar calEnd = Calendar.getInstance();
			calEnd.setTimeZone(tz);
			calEnd.set(2014,1,1,1,30,50);
			
			activity.setClient(i%2 == 0 ? ("windowspc-"+i) : ("linuxbox-"+i));
			activity.setClientFqn(i%2 == 0 ? ("windowspc-"+i+".corp.example") : ("linuxbox-"+i+".corp.example"));
			activity.setLinux(i%2 == 0 ? false : true);
			activity.setWindows(i%2 == 0 ? true : false);
			
			// Set start, end and elapsed time
			activity.setStartTime(new Date(calStart.getTimeInMillis()));
			activity.setEndTime(new Date(calEnd.getTimeInMillis()));
			// The set fields differ by 20 minutes 30 seconds, about 1,230,000 ms. The adapter
			// turns that difference into the seconds value, which is stored alongside the
			// formatted elapsed time.
			long secs = adptr.getTimeSecs(calEnd.getTimeInMillis()-calStart.getTimeInMillis());
			activity.setElapsedTime(adptr.getElapsedTime(secs));
			activity.setElapsedTimeSecs(secs);
			
			activityList.add(activity);
		}
		return new FlrResponse<List<Activity>>("Success", activityList);
	}

	@Override
	public FlrResponse<List<Activity>> getAppActivities(HttpServletRequest req) throws WebApplicationException {
		// Same generation as getActivities, field for field, so a change to one listing's test
		// data has to be repeated here to keep them alike.
		List<Activity> activityList = new ArrayList<Activity>();
		// Create 10 activities
		for (int i = 123; i < 133; i++) {
			Activity activity = new Activity();
			activity.setId(String.valueOf(i));
			activity.setType("restore");
			activity.setStatus("RUNNING");
			
			// Set fields for start and end times
		    TimeZone tz = TimeZone.getTimeZone("Navajo");
			java.util.Calendar calStart = Calendar.getInstance();
			calStart.setTimeZone(tz);
			calStart.set(2014,1,1,1,10,20);
			java.util.Calendar calEnd = Calendar.getInstance();
			calEnd.setTimeZone(tz);
			calEnd.set(2014,1,1,1,30,50);
			
			activity.setClient(i%2 == 0 ? ("windowspc-"+i) : ("linuxbox-"+i));
			activity.setClientFqn(i%2 == 0 ? ("windowspc-"+i+".corp.example") : ("linuxbox-"+i+".corp.example"));
			activity.setLinux(i%2 == 0 ? false : true);
			activity.setWindows(i%2 == 0 ? true : false);
			
			// Set start, end and elapsed time
			activity.setStartTime(new Date(calStart.getTimeInMillis()));
			activity.setEndTime(new Date(calEnd.getTimeInMillis()));
			long secs = adptr.getTimeSecs(calEnd.getTimeInMillis()-calStart.getTimeInMillis());
			activity.setElapsedTime(adptr.getElapsedTime(secs));
			activity.setElapsedTimeSecs(secs);
			
			activityList.add(activity);
		}
		return new FlrResponse<List<Activity>>("Success", activityList);
	}

	
}
