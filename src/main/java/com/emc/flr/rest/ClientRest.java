/*
 * Exposes client and vCenter lookups as JSON endpoints under /clients. Each handler logs its
 * entry, passes the injected servlet request and any path, query or body values to one
 * ClientService, and returns that service's FlrResponse unchanged. The service comes from
 * ServiceFactory when an instance is built, so the handlers share no other state and need no call
 * order. getClients and getAppClients both reach the same service method; they differ only in a
 * boolean flag and in whether a DateFilter from the body is passed.
 */
package com.emc.flr.rest;

import com.emc.flr.model.Client;
import com.emc.flr.model.DateFilter;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.VCenterInfo;
import com.emc.flr.services.ClientService;
import com.emc.flr.services.factory.ServiceFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/clients")
public class ClientRest {

    private static final Log log = LogFactory.getLog(ClientRest.class);
    
    /**
     * Set from ServiceFactory during construction. It is protected and non-final, so a subclass or
     * test can replace it before a handler runs.
     */
    protected ClientService clientSvc = ServiceFactory.getClientService(); 

    /**
     * JAX-RS matching prefers literal path segments over templates, so GET /clients/client reaches
     * this handler rather than getClient with clientId "client".
     */
    @GET
    @Path("/client")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<Client> getLoginClient(@Context HttpServletRequest req) {
        log.info("Get login client");
        FlrResponse<Client> ret = clientSvc.getLoginClient(req);
        log.debug("Returning from getLoginClient.");
        return ret;
    }

    /**
     * Any other single segment binds to clientId, so GET /clients/vm-42 passes "vm-42". A client
     * whose id is literally "client" cannot be fetched through this route.
     */
    @GET
    @Path("/{clientId}")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<Client> getClient(@Context HttpServletRequest req, @PathParam("clientId")String clientId) {
        log.info("Get specified client");
        FlrResponse<Client> ret = clientSvc.getClient(req, clientId);
        log.debug("Returning from getClient.");
        return ret;
    }

    @GET
    @Path("/allclients")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<List<Client>> getAllClients(@Context HttpServletRequest req, 
            @QueryParam("compatibleWithClientId") String compatibleWithClientId) {
        // The query parameter is optional. When it is absent the value is null, the log message
        // reads "filtered by null", and null is still handed to the service.
        log.info("Get list of all vm clients filtered by " + compatibleWithClientId);
        FlrResponse<List<Client>> ret = clientSvc.getAllClients(req, compatibleWithClientId);
        log.debug("Returning from getAllClients.");
        return ret;
    }
    
    @GET
    @Path("/allvcenters")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<List<VCenterInfo>> getAllVCenters(@Context HttpServletRequest req) {
        log.info("Get list of all vCenters");
        FlrResponse<List<VCenterInfo>> ret = clientSvc.getAllVCenters(req);
        log.debug("Returning from getAllVCenters.");
        return ret;
    }
    
    @GET
    @Path("/allvcenterswithbackups")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<List<VCenterInfo>> getAllVCentersWithBackups(@Context HttpServletRequest req) {
        log.info("Get list of all vCenters with full backups");
        FlrResponse<List<VCenterInfo>> ret = clientSvc.getAllVCentersWithFullBackups(req);
        log.debug("Returning from getAllVCentersWithBackups.");
        return ret;
    }
    
    @GET
    @Path("/allclientswithbackups")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<List<Client>> getAllClientsWithBackups(@Context HttpServletRequest req, @QueryParam("vCenter")String vCenter) {
        // The vCenter query value is passed on as given, so an absent parameter reaches
        // getAllProtectedVms as null.
        log.info("Get all protected VMs for vCenter '"+vCenter+"'");
        FlrResponse<List<Client>> ret = clientSvc.getAllProtectedVms(req, vCenter);
        log.debug("Returning from getAllClientsWithBackups.");
        return ret;
    }
    
    @GET
    @Path("/allvcenterswithappbackups")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<List<VCenterInfo>> getAllVCentersWithAppBackups(@Context HttpServletRequest req) {
        log.info("Get list of all vCenters that have Application Consistent backups.");
        FlrResponse<List<VCenterInfo>> ret = clientSvc.getAllVCentersWithAppBackups(req);
        log.debug("Returning from getAllVCentersWithAppBackups.");
        return ret;
    }
    
    /**
     * Declared as consuming JSON, but the handler reads no body and forwards only the servlet
     * request to the service.
     */
    @POST
    @Path("/refreshvcenters")
    @Produces( MediaType.APPLICATION_JSON)
    @Consumes( MediaType.APPLICATION_JSON)
    public FlrResponse<Boolean> refreshAllVCenters(@Context HttpServletRequest req) {
        log.info("refresh all vCenters");
        FlrResponse<Boolean> ret = clientSvc.refreshAllVCenters(req);
        log.debug("Returning from refreshAllVCenters.");
        return ret;
    }
    
    @POST
    @Produces( MediaType.APPLICATION_JSON)
    @Consumes( MediaType.APPLICATION_JSON)
    public FlrResponse<List<Client>> getClients(@Context HttpServletRequest req, @QueryParam("clientId") String clientId,
    		@QueryParam("vCenter") String vCenter, DateFilter dateFilter) {
        log.info("Get list of clients with backups filtered by " + clientId);
        // Passing false here and true in getAppClients is the only flag that separates the two
        // listings inside getClients.
        FlrResponse<List<Client>> ret = clientSvc.getClients(req, clientId, vCenter, false, dateFilter);
        log.debug("Returning from getClients.");
        return ret;
    }

    @GET
    @Path("/app")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<List<Client>> getAppClients(@Context HttpServletRequest req, @QueryParam("clientId") String clientId, @QueryParam("vCenter") String vCenter) {
        log.info("Get list of clients with backups filtered by " + clientId);
        // This route is a GET with no body, so it passes null where getClients passes the
        // DateFilter.
        FlrResponse<List<Client>> ret = clientSvc.getClients(req, clientId, vCenter, true, null);
        log.debug("Returning from getAppClients.");
        return ret;
    }
}
