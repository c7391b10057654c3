/*
 * Exposes POST /authenticate endpoints for user login, admin login and session close. Each one
 * delegates to an AuthenticationService from ServiceFactory and returns its FlrResponse.
 */
package com.emc.flr.rest;

import com.emc.flr.model.FlrResponse;
import com.emc.flr.services.AuthenticationService;
import com.emc.flr.services.factory.ServiceFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/authenticate")
public class AuthenticationRest {

    private static final Log log = LogFactory.getLog(AuthenticationRest.class);

    /**
     * Obtained from ServiceFactory when the resource is constructed.
     */
    protected AuthenticationService service = ServiceFactory.getAuthenticationService();

    /**
     * POST /authenticate/user. The servlet response is passed to the service along with the
     * request, so the service can write to it directly.
     */
    @POST
    @Path("/user")
    @Produces(MediaType.APPLICATION_JSON)
    public FlrResponse<String> user (@Context HttpServletRequest req, @Context HttpServletResponse resp) {

    	log.debug("/authenticate/user rest service called");
    	FlrResponse<String> ret = service.authenticateUser(req, resp);
    	log.debug("Returning from ==========AUTHENTICATE USER==========.");
    	return ret;
    }

    /**
     * POST /authenticate/admin, handled like the user route but by authenticateAdmin.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/admin")
    public FlrResponse<String> admin (@Context HttpServletRequest req, @Context HttpServletResponse resp) {

    	log.debug("/authenticate/admin rest service called");
    	FlrResponse<String> ret = service.authenticateAdmin(req, resp);
    	log.debug("Returning from /authenticate/user rest service.");
    	return ret;
    }

    /**
     * POST /authenticate/close. authenticateClose receives only the request, not the response.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/close")
    public FlrResponse<String> close(@Context HttpServletRequest req){
    	log.info("==========CLOSE SESSION==========");
    	FlrResponse<String> ret = service.authenticateClose(req);
    	log.debug("Returning from ==========CLOSE SESSION==========.");
    	return ret;
        
    }

    
}
