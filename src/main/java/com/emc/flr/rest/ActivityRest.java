/*
 * Exposes /activities endpoints that list activities, cancel jobs, fetch recover logs and refresh
 * mount status. Each one hands the raw servlet request to an ActivityService from ServiceFactory
 * and returns that service's FlrResponse unchanged. Every endpoint follows the same pattern of
 * log, delegate, log. User and app variants go to separate service methods.
 */
package com.emc.flr.rest;

import com.emc.flr.model.Activity;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.MountStatus;
import com.emc.flr.services.ActivityService;
import com.emc.flr.services.factory.ServiceFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/activities")
public class ActivityRest {

    private static final Log log = LogFactory.getLog(ActivityRest.class);

    /**
     * Taken from ServiceFactory when the resource is constructed. It is protected, so same-package
     * code and subclasses can reach it.
     */
    protected ActivityService activitySvc = ServiceFactory.getActivityService();

    /**
     * GET /activities. The service receives the whole request and builds the list from it.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public FlrResponse<List<Activity>> getActivities (@Context HttpServletRequest req) {

    	log.info("==========AUTHENTICATE USER==========");
    	FlrResponse<List<Activity>> ret = activitySvc.getActivities(req);
    	log.debug("Returning from Get list of Activities.");
    	return ret;
    }

    /**
     * GET /activities/app, the app counterpart, handled by getAppActivities.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/app")
    public FlrResponse<List<Activity>> getAppActivities (@Context HttpServletRequest req) {

    	log.info("==========AUTHENTICATE ADMIN==========");
    	FlrResponse<List<Activity>> ret = activitySvc.getAppActivities(req);
    	log.debug("Returning from Get list of App Activities.");
    	return ret;
    }
    
    /**
     * Both path segments are required, so a URL without a recoverSessionId does not match this
     * route.
     */
    @POST
    @Path("/cancel/{jobId}/{recoverSessionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public FlrResponse<String> cancelJob(@Context HttpServletRequest req, @PathParam("jobId") String jobId, @PathParam("recoverSessionId") String recoverSessionId){
    	log.info("==========CLOSE SESSION==========");
    	FlrResponse<String> ret = activitySvc.cancelJob(req, jobId, recoverSessionId);
    	log.debug("Returning from cancel job.");
    	return ret;
        
    }    
   
    /**
     * Same route shape as cancelJob but under /appcancel, and it goes to the app cancel method.
     */
    @POST
    @Path("/appcancel/{jobId}/{recoverSessionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public FlrResponse<String> cancelAppJob(@Context HttpServletRequest req, @PathParam("jobId") String jobId, @PathParam("recoverSessionId") String recoverSessionId){
    	log.info("cancel job ...");
    	FlrResponse<String> ret = activitySvc.cancelAppJob(req, jobId, recoverSessionId);
    	log.debug("Returning from cancel app job.");
    	return ret;
        
    }
    
    @GET
    @Path("/log/{jobId}/{recoverSessionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public FlrResponse<String> getRecoverLog(@Context HttpServletRequest req, @PathParam("jobId") String jobId, @PathParam("recoverSessionId") String recoverSessionId){
    	log.info("recover log get ...");
    	// The service takes recoverSessionId before jobId, which is the reverse of the URL order.
    	FlrResponse<String> ret = activitySvc.getRecoverLog(req, recoverSessionId, jobId);
    	log.debug("Returning from recover log get.");
    	return ret;
        
    }
    
    @GET
    @Path("/applog/{jobId}/{recoverSessionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public FlrResponse<String> getAppRecoverLog(@Context HttpServletRequest req, @PathParam("jobId") String jobId, @PathParam("recoverSessionId") String recoverSessionId){
    	log.info("recover log get ...");
    	// Uses the same reversed argument order as getRecoverLog.
    	FlrResponse<String> ret = activitySvc.getAppRecoverLog(req, recoverSessionId, jobId);
    	log.debug("Returning from recover app log get.");
    	return ret;
        
    }
    
    /**
     * A POST with no parameters, so the service works out which mount status to refresh from the
     * request alone.
     */
    @POST
    @Path("/refreshmountstatus")
    @Produces(MediaType.APPLICATION_JSON)
    public FlrResponse<MountStatus> refreshMountStatus(@Context HttpServletRequest req){
    	log.debug("refreshing mount job status ...");
    	FlrResponse<MountStatus> ret = activitySvc.refreshMountStatus(req);
    	log.debug("Returning from refreshing mount job status.");
    	return ret;
    }
}
