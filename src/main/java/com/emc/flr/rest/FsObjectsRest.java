/*
 * Serves file-system browsing under /fsObjects. Every handler logs, hands the servlet request and
 * a JSON BrowseRequest or a query value to one FsObjectService from ServiceFactory, and returns
 * its FlrResponse unchanged. The root POST unpacks the BrowseRequest into separate arguments
 * before calling the service: mount and agent credentials, paging and search. The /app,
 * /isExistingDatabase and /nomount routes pass the whole object through. The two default-path GETs
 * pass only the SQL instance name.
 */
package com.emc.flr.rest;

import com.emc.flr.model.FSObjBase;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.services.FsObjectService;
import com.emc.flr.services.factory.ServiceFactory;
import com.emc.nw.model.vproxyapi.BrowseRequest;
import com.emc.nw.model.vproxyapi.Search;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JAX-RS treats the leading slash as optional, so this matches the same URIs as "/fsObjects".
 */
@Path("fsObjects")
public class FsObjectsRest {

    private static final Log log = LogFactory.getLog(FsObjectsRest.class);
    
    protected FsObjectService fsobjectSvc = ServiceFactory.getFsObjectService(); 
    
    @POST
    @Produces( MediaType.APPLICATION_JSON)
    @Consumes( MediaType.APPLICATION_JSON)
    public FlrResponse<List<FSObjBase>> getFSObjects(@Context HttpServletRequest req, BrowseRequest browseRequest) {
        log.info("Get file system objects ...");
        // Each credential read goes through getMountCredentials(). A body without mount
        // credentials therefore throws NullPointerException here, before the service is reached.
        String password = browseRequest.getMountCredentials().getPassword();
        String user = browseRequest.getMountCredentials().getUser();
        String backupId = browseRequest.getBackupId();
        String cloneId = browseRequest.getCloneId();
        String clientId = browseRequest.getClientId();
        String path = browseRequest.getPath();
        boolean isTarget = browseRequest.isTarget();
        // Paging values are copied as plain ints and are not checked here, so zero or negative
        // page numbers and sizes reach the service as sent.
        int pageNumber = browseRequest.getPageNumber();
        int pageSize = browseRequest.getPageSize();
        String flrAgentUser = browseRequest.getMountCredentials().getFlrUser();
        String flrAgentPassword = browseRequest.getMountCredentials().getFlrPass();
        boolean flrKeepAgent = browseRequest.isFlrKeepAgent();
        Search search = browseRequest.getSearch();
        // The arguments are positional Strings, so their order matters: user comes before password
        // here even though password was read first, and swapping them would still compile. The
        // trailing false is a fixed flag that this route always sends.
        FlrResponse<List<FSObjBase>> ret = fsobjectSvc.getFSObjects(req, backupId, cloneId, clientId, path, user, password, 
                isTarget, pageNumber, pageSize, flrAgentUser, flrAgentPassword, flrKeepAgent, search, false);
        log.debug("Returning from getFSObjects.");
        return ret;
    }
   
    @POST
    @Path("/app")
    @Produces( MediaType.APPLICATION_JSON)
    @Consumes( MediaType.APPLICATION_JSON)
    public FlrResponse<List<FSObjBase>> getAppFSObjects(@Context HttpServletRequest req, BrowseRequest browseRequest) {
        log.info("Get app file system objects ...");
        // Unlike the root POST, the whole BrowseRequest is handed over, so any field checks for
        // this route happen in the service.
        FlrResponse<List<FSObjBase>> ret = fsobjectSvc.getAppFSObjects(req, browseRequest);
        log.debug("Returning from getAppFSObjects.");
        return ret;
    }
    
    @GET
    @Path("/dataDefaultPath")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<String> getDataDefaultPath(@Context HttpServletRequest req, @QueryParam("sqlInstance") String sqlInstance) {
        log.info("getDataDefaultPath");
        // Only the instance name is passed, not the request, so the service sees no request
        // context for this lookup. An absent sqlInstance query value arrives as null.
        FlrResponse<String> ret = fsobjectSvc.getDataDefaultPath(sqlInstance);
        log.debug("Returning from getDataDefaultPath.");
        return ret;
    }
    
	@GET
    @Path("/logDefaultPath")
    @Produces( MediaType.APPLICATION_JSON)
    @Consumes( MediaType.APPLICATION_JSON)
    public FlrResponse<String> getLogDefaultPath(@Context HttpServletRequest req, @QueryParam("sqlInstance") String sqlInstance) {
    	log.info("getLogDefaultPath");
        // Mirrors getDataDefaultPath with the same single sqlInstance argument, asking the service
        // for the log path instead of the data path.
        FlrResponse<String> ret = fsobjectSvc.getLogDefaultPath(sqlInstance);
        log.debug("Returning from getLogDefaultPath.");
        return ret;
    }
    
    @POST
    @Path("/isExistingDatabase")
    @Produces( MediaType.APPLICATION_JSON)
    @Consumes( MediaType.APPLICATION_JSON)    
    public FlrResponse<Boolean> isExistingDatabase(@Context HttpServletRequest req, BrowseRequest browseRequest) {
    	log.info("isExistingDatabase?");
        // The whole BrowseRequest is forwarded, so the service decides which fields identify the
        // database being checked.
        FlrResponse<Boolean> ret = fsobjectSvc.isExistingDatabase(req, browseRequest);
        log.debug("Returning from isExistingDatabase.");
        return ret;
    }
    
    @POST
    @Path("/nomount")
    @Produces( MediaType.APPLICATION_JSON)
    @Consumes( MediaType.APPLICATION_JSON)
    public FlrResponse<List<FSObjBase>> getFSObjectsWithExistingMount(@Context HttpServletRequest req, BrowseRequest browseRequest) {
        log.info("Get file system objects with existing mount...");
        // Served at POST /fsObjects/nomount. It takes the same body as the root POST but passes it
        // whole to a separate service method rather than unpacking it.
        FlrResponse<List<FSObjBase>> ret = fsobjectSvc.getFSObjectsWithExistingMount(req, browseRequest);
        log.debug("Returning from getFSObjectsWithExistingMount.");
        return ret;
    }
     
}
