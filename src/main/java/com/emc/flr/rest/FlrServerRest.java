/*
 * Serves FLR server status under /flrServer as JSON. ping and the locale endpoint build their
 * FlrResponse locally. The NetWorker name, server info and version are delegated to an
 * FlrServerService, which is taken from ServiceFactory when the instance is constructed.
 */
package com.emc.flr.rest;

import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.ServerInfo;
import com.emc.flr.services.FlrServerService;
import com.emc.flr.services.factory.ServiceFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/flrServer")
public class FlrServerRest {

    private static final Log log = LogFactory.getLog(FlrServerRest.class);
    
    protected FlrServerService flrServerSvc = ServiceFactory.getFlrServerService();
    
    /**
     * Answers from constants alone and touches neither the request nor flrServerSvc. It returns a
     * fixed "Success" result code with a null second argument.
     */
    @POST
    @Path("/ping") 
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<String> ping() {
        log.debug("Ping");
        FlrResponse<String> ret = new FlrResponse<String> ("Success", null);
        log.debug("Returning from ping.");
        return ret;
    }

    @GET
    @Path("/netWorkerName")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<String> getNetWorkerName(@Context HttpServletRequest req) {
        log.debug("Get NetWorker Name");
        FlrResponse<String> ret = flrServerSvc.getNetWorkerName(req);
        log.debug("Returning from getNetWorkerName.");
        return ret;
    }

    @GET
    @Path("/info")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<ServerInfo> getInfo(@Context HttpServletRequest req) {
        log.debug("Get FLR server info");
        FlrResponse<ServerInfo> ret = flrServerSvc.getServerInfo(req);
        log.debug("Returning from getInfo.");
        return ret;
    }

    @GET
    @Path("/version")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<String> getVersionInfo(@Context HttpServletRequest req) {
        log.debug("Get FLR server version info");
        FlrResponse<String> ret = flrServerSvc.getServerVersion(req);
        log.debug("Returning from getVersionInfo.");
        return ret;
    }

    @GET
    @Path("/locale")
    @Produces( MediaType.APPLICATION_JSON)
    public FlrResponse<String> getServerLocale(@Context HttpServletRequest req) {
        log.debug("Get FLR server locale info");
        // The locale comes from JVM system properties, not from the caller's request headers. With
        // user.language "en" and user.country "US", toString gives "en_US"; a missing country
        // falls back to "", which gives just "en".
        Locale currLocal = new Locale(System.getProperty("user.language"), System.getProperty("user.country", ""));
        // Built with setters rather than the two-argument constructor used by ping. The locale
        // text goes into the response string and "Success" into the result code.
        FlrResponse<String> currResponse = new FlrResponse<String>();
        currResponse.setResponseString(currLocal.toString());
        currResponse.setResultCode("Success");
        log.debug("Returning from getServerLocale.");
        return currResponse;
    }

}
