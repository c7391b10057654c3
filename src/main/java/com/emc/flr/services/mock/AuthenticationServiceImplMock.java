/*
 * Stands in for the real login. It takes credentials from the request through the inherited
 * header-parsing helpers and, without checking them, records a fixed client and the user name in
 * the HTTP session. It then hands the session id back in the x-flr-authorization response header.
 * Later requests find the login through the session attribute "sessionObject", and closing is left
 * to the parent class.
 */
package com.emc.flr.services.mock;

import com.emc.flr.common.SessionObject;
import com.emc.flr.model.Client;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.services.AuthenticationService;
import com.emc.flr.services.impl.AuthenticationServiceImpl;
import com.emc.nw.utils.MCCipherHelper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;

/**
 * Inherits header parsing and close handling from the real implementation and overrides only the
 * two login paths.
 */
public class AuthenticationServiceImplMock extends AuthenticationServiceImpl implements AuthenticationService {
		
	@Override
	public FlrResponse<String> authenticateUser(HttpServletRequest req, HttpServletResponse resp) throws WebApplicationException {
		
		// Declared outside the try so the session code below can read the parsed pair. Reaching
		// that code means a header was present and parsing gave a non-empty array.
		String []credentials = null;
		try {
			String authorization = super.getAuthorizationHeader(req);
			if (authorization == null) {
				return new FlrResponse<String>("Fail", null);
			}
			
			// credentials[0] = username, credentials[1] = password
			credentials = super.getCredentials(authorization);
			if (credentials == null || credentials.length == 0) {
				return new FlrResponse<String>("Fail", null);
			}
		
		} catch (Exception e) {
			// Any parsing failure becomes a plain "Fail" response instead of propagating as a
			// WebApplicationException.
			return new FlrResponse<String>("Fail", null);
		}
		
		// Fixed login client, whatever the user sent: id 123, Windows, with restore allowed.
		Client client = new Client();
		client.setName("abc");
		client.setFqn("def");
		client.setId("123");
		client.setLinux(false);
		client.setRestoreSupported(true);
		client.setWindows(true);
		
		// getSession(true) reuses the caller's session or creates one, so the id sent back in the
		// header is the one the container tracks.
		HttpSession httpsession = req.getSession(true);
		SessionObject sessionObj = new SessionObject(httpsession.getId());
		sessionObj.setClientIp(req.getRemoteAddr());
		sessionObj.setLoginClient(client);
		sessionObj.setUserName(credentials[0]);
		// The password goes into the session only in the form that the cipher helper's
		// encryptPreference returns.
		String encPass = MCCipherHelper.getInstance().encryptPreference(credentials[1], "mcserver:/usr/local/avamar/lib:com/avamar/mc/dpn/users/MCUSERAP");
		sessionObj.setPasswd(encPass);
		sessionObj.setAuthenticated(true);
		sessionObj.setIsAdmin(false);
		// This attribute name and the response header are how later requests tie back to this
		// login.
		httpsession.setAttribute("sessionObject", sessionObj);
		
		// Set the header with sessionId
		resp.addHeader("x-flr-authorization", sessionObj.getSessionId());
		
		return new FlrResponse<String>("Success", null);
	}

	/**
	 * Same flow as authenticateUser, except the login client carries only an empty id, with no
	 * name, FQN or platform flags.
	 */
	@Override
	public FlrResponse<String> authenticateAdmin(HttpServletRequest req, HttpServletResponse resp)
			throws WebApplicationException {
		
		String []credentials = null;
		
		try {
			String authorization = getAuthorizationHeader(req);
			if (authorization == null) {
				return new FlrResponse<String>("Fail", null);
			}
			credentials = getCredentials(authorization);
			if (credentials == null || credentials.length == 0) {
				return new FlrResponse<String>("Fail", null);
			}
		} catch (Exception e) {
			return new FlrResponse<String>("Fail", null);
		}
		
		Client client = new Client();
		client.setId("");
		HttpSession httpsession = req.getSession(true);
		SessionObject sessionObj = new SessionObject(httpsession.getId());
		sessionObj.setClientIp(req.getRemoteAddr());
		sessionObj.setLoginClient(client);
		sessionObj.setUserName(credentials[0]);
		String encPass = MCCipherHelper.getInstance().encryptPreference(credentials[1], "mcserver:/usr/local/avamar/lib:com/avamar/mc/dpn/users/MCUSERAP");
		sessionObj.setPasswd(encPass);
		sessionObj.setAuthenticated(true);
		sessionObj.setIsAdmin(false);
		httpsession.setAttribute("sessionObject", sessionObj);
		
		// Set the header with sessionId
		resp.addHeader("x-flr-authorization", sessionObj.getSessionId());
		
		return new FlrResponse<String>("Success", null);
	}

	@Override
	public FlrResponse<String> authenticateClose(HttpServletRequest req) throws WebApplicationException {
		
		// Delegates so that session teardown matches the real service.
		return super.authenticateClose(req);
	}

}
