/*
 * Authenticates FLR logins from HTTP Basic credentials, opens a servlet session for each one, and
 * tears that session down on close. A user login validates the credentials against the NetWorker
 * REST API. It then finds the VM either from the client and backup request parameters or from the
 * caller's IP, and stores a Client built from that VM. An admin login also requires admin rights
 * and stores only a placeholder client. Both paths end in createSession, which puts a
 * SessionObject on the HttpSession and returns its id in the HEADER_SESSION_NAME response header.
 * Close cancels and unmounts the mounts that FlrMountSessionMap holds for that session id, removes
 * recover log files under the web application root, and invalidates the session.
 */
package com.emc.flr.services.impl;

import com.emc.flr.common.SessionObject;
import com.emc.flr.exceptions.LoginException;
import com.emc.flr.model.Client;
import com.emc.flr.model.FlrMountSessionInfo;
import com.emc.flr.model.FlrMountSessionMap;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.nw.adapter.NwActivityAdapter;
import com.emc.flr.security.LoginError;
import com.emc.flr.services.AuthenticationService;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;
import com.emc.nw.common.nwrestapi.impl.InternalApi;
import com.emc.nw.common.util.NWUtils;
import com.emc.nw.common.vproxyapi.impl.VProxyMount;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;
import com.emc.nw.model.nwrestapi.VProxy;
import com.emc.nw.model.nwrestapi.VmwareVm;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.xml.bind.DatatypeConverter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inherits the session header name and the sessionObject attribute accessors that close relies on.
 */
public class AuthenticationServiceImpl extends BaseServiceImpl implements AuthenticationService{
	
	private static final Log log = LogFactory.getLog(AuthenticationServiceImpl.class);
	
	public static final String WINDOWS_FAMILY_STR = "windowsGuest";
	
   	/**
   	 * The adapters are created once per service instance and shared by every request;
   	 * vProxyAdapter is initialized again with the current session's connection info before each
   	 * cancel.
   	 */
   	private final GlobalApi globalAdapter = new GlobalApi();
   	private final InternalApi internalAdapter = new InternalApi();
   	private final VProxyMount vProxyAdapter = new VProxyMount();

	// Authc Server IP optional parameter
	public static final String REQUEST_PARAM_AUTHC_IP = "authcIp";
	/**
	 * Read only when authcIp is non-blank; a missing or non-numeric value then falls back to
	 * NWUtils.AUTHC_SERVER_DEFAULT_PORT.
	 */
	public static final String REQUEST_PARAM_AUTHC_PORT = "authcPort";
   	
	/**
	 * Any failure surfaces as a WebApplicationException with HTTP 500. A LoginException sends its
	 * error code key and stack trace in the FlrResponse, and any other exception sends the plain
	 * "Fail" code. On success the response data tells whether the VM was judged Windows.
	 */
	@Override
	public FlrResponse<String> authenticateUser(HttpServletRequest req, HttpServletResponse resp) {
		// Stays false when the VM reports no OS id, so such a VM is treated as Linux.
		boolean isWindows = false;
		boolean isNonLocalUser;
		
		try {
			// Throws LoginException NO_CREDENTIALS_PROVIDED when the header is absent, or when it
			// decodes to nothing or to an empty user or password.
			String auth = getAuthorizationHeader(req);
			String[] credentials = getCredentials(auth);
			String user = credentials[0];
			String pass = credentials[1];
			isNonLocalUser = false;		
			String localHost = req.getLocalName();
			String localAddr = req.getLocalAddr();
			String requestorAddress = req.getRemoteAddr();
			long localPort = req.getLocalPort();

			log.info("User=" + user + ", localAddr=" + localAddr + ", localHost=" + localHost +
					 ", remoteAddr=" + requestorAddress + ", port=" + localPort);

			log.info("Memory Stats: " + getMemory());
			
			IpAndPort ipAndPort = parseAuthcIpAndPort(req);
			
			// authorize user's basic login credentials to open FLR
			NwRestApiInfo connInfo = new NwRestApiInfo(localHost, user, pass, localPort, "", ipAndPort.ip, ipAndPort.port);
			// Credentials are checked before any VM lookup, so a failed login never reaches the
			// client search.
			assertValidUserLogin(connInfo);

			String instanceUuid = req.getParameter("client");
			String backupId = req.getParameter("backup");
			log.info("Client instance uuid: " + instanceUuid + " backup: " + backupId);

			VmwareVm currVm;
			// Both parameters must be present for the login-link path; with only one of them the
			// request falls through to the IP-based lookup. On this path requestorAddress is
			// replaced by the VM's address as NetWorker reports it.
			if (instanceUuid != null && backupId != null) {
				isNonLocalUser = true;
				// client and backup given in the login link
				currVm = globalAdapter.getVmByUuid(connInfo, instanceUuid);

				// take the IP address of the VM from the NW server
				requestorAddress = currVm.getIpAddress();
			
			} else {
				// local user
				log.info("Finding client information for IP: " + requestorAddress);
				// The caller's remote address is the only key here, so a login from a machine that
				// is not a known VM depends on how getVmByIPAddress handles no match.
				currVm = globalAdapter.getVmByIPAddress(connInfo, requestorAddress);
				log.info("loaded client vm with id: " + currVm.getUuid());
			}
						
			String osFamilyType = currVm.getOsId();
			if(osFamilyType != null && !osFamilyType.equals("")){
				// Case-sensitive substring test: an OS id containing "win" marks Windows, and
				// anything else, including one with only a capital "Win", marks Linux.
				isWindows = osFamilyType.contains("win");
			}
			
			Client flrVmClientInfo = new Client();
			flrVmClientInfo.setFqn(currVm.getHostname());
			flrVmClientInfo.setId(currVm.getUuid());
			flrVmClientInfo.setIp(currVm.getIpAddress());
			// The Linux and Windows flags are always set as opposites of each other.
			flrVmClientInfo.setLinux(!isWindows);
			flrVmClientInfo.setName(currVm.getName());
			flrVmClientInfo.setRestoreSupported(true);	
			flrVmClientInfo.setvCenterFQDN(currVm.getvCenterName());
			flrVmClientInfo.setWindows(isWindows);

			// Built from the same request values as connInfo; this is the copy the session keeps.
			NwRestApiInfo nwRestApiInfo = new NwRestApiInfo(req.getLocalName(), user, pass, req.getLocalPort(), "", ipAndPort.ip, ipAndPort.port);

			String sessionId = createSession(req, nwRestApiInfo, flrVmClientInfo, false, isNonLocalUser, backupId);

			// The id sent back is the one produced by changeSessionId inside createSession, so it
			// differs from any id the caller held before logging in.
			resp.addHeader(BaseServiceImpl.HEADER_SESSION_NAME, sessionId);
		} catch(LoginException loginEx){
			log.error("FLR user login attempt failed:" + loginEx.getErrorCode().getKey(), loginEx);
			throw new WebApplicationException( Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
					.entity(new FlrResponse<String>(loginEx.getErrorCode().getKey(),null, ExceptionUtils.getStackTrace(loginEx))).build()); 
		}
		catch(Exception e){
			log.error("FLR user login attempt failed", e);
			throw new WebApplicationException( Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
					.entity(new FlrResponse<String>("Fail",null)).build()); 
		}
		// The Windows flag travels as the string "true" or "false".
		return new FlrResponse<String>("Success", Boolean.valueOf(isWindows).toString());
	}
	
	/**
	 * Authentication server override for one request; ip is null when no override is given, and
	 * port is then null as well.
	 */
	private static class IpAndPort
	{
		String ip;
		Long port;
	}
	
	/**
	 * With a blank authcIp both fields stay null whatever authcPort holds. With a non-blank
	 * authcIp and no authcPort, Long.parseLong(null) throws NumberFormatException, so the port
	 * becomes the default.
	 */
	private IpAndPort parseAuthcIpAndPort(HttpServletRequest req)
	{
		IpAndPort ipAndPort = new IpAndPort();
	    ipAndPort.ip = req.getParameter( REQUEST_PARAM_AUTHC_IP );
	    ipAndPort.port = null;
	    
		if ( StringUtils.isBlank(ipAndPort.ip) )
		{
			ipAndPort.ip = null;
		}
		else
		{
			try
			{
				ipAndPort.port = Long.parseLong(req.getParameter(REQUEST_PARAM_AUTHC_PORT));
			}
			catch (NumberFormatException ne) 
			{ 
			   ipAndPort.port = NWUtils.AUTHC_SERVER_DEFAULT_PORT;
			}
		}
		
	    return ipAndPort;
	}
	

	/**
	 * Unlike the user login, no VM is looked up, and createSession stores a placeholder client
	 * with an empty id and marks the session as admin.
	 */
	@Override
	public FlrResponse<String> authenticateAdmin(HttpServletRequest req, HttpServletResponse resp) {
		try {
			String auth = getAuthorizationHeader(req);
			String[] credentials = getCredentials(auth);
			String user = credentials[0];
			String passwd = credentials[1];
			
			log.info("User=" + user + ", localAddr=" + req.getLocalAddr() +
					", localHost=" + req.getLocalName() + ", port=" + req.getLocalPort());
			log.info("Memory Stats: " + getMemory());
			
			IpAndPort ipAndPort = parseAuthcIpAndPort(req);
			NwRestApiInfo nwRestApiInfo = new NwRestApiInfo(req.getLocalName(), user, passwd, req.getLocalPort(), "", ipAndPort.ip, ipAndPort.port);
			
			// authorize user's advanced login credentials to open FLR
			assertValidNetWorkerLogin(nwRestApiInfo);
			
			String sessionId = createSession(req, nwRestApiInfo, null, true, false, null);

			resp.addHeader(BaseServiceImpl.HEADER_SESSION_NAME, sessionId);
		} catch(LoginException loginEx){
			log.error("FLR admin login attempt failed:" + loginEx.getErrorCode().getKey(), loginEx);
			throw new WebApplicationException( Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
					.entity(new FlrResponse<String>(loginEx.getErrorCode().getKey(),null, ExceptionUtils.getStackTrace(loginEx))).build());
		}
		catch(Exception e){
			log.error("FLR admin login attempt failed", e);
			throw new WebApplicationException( Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
					.entity(new FlrResponse<String>("Fail",null)).build()); 
		}
		return new FlrResponse<String>("Success", "");
	}
	
	/**
	 * Close out all the session attributes when user clicks on the 'Close' button: 	
	 */
	@Override
	public FlrResponse<String> authenticateClose(HttpServletRequest req) throws WebApplicationException {
		try{
			SessionObject sessionObj = getSessionObject(req);
			// Mounts are matched by UI session id, which createSession set to the HttpSession id
			// after changing it at login.
			List<FlrMountSessionInfo> activeMountSessions = getActiveMountSessions(sessionObj.getSessionId());
			log.info("Got activeMountSessions.");

			for(FlrMountSessionInfo currMount : activeMountSessions){
				log.info("Current mount jobId: "+ (currMount != null ? currMount.getJobId() : "null"));
				log.debug("Current mount: "+ currMount);
				
				// A new VProxy holding only the host and port of the mount's proxy is what
				// cancelMountSession receives.
				VProxy vProxy = new VProxy();
				vProxy.setHostname(currMount.getvProxy().getHostname());
				vProxy.setVProxyPort(currMount.getvProxy().getvProxyPort());
				
				log.debug("vProxy Host: " + vProxy.getHostname() + ", vProxy Port: " + vProxy.getVProxyPort());

				vProxyAdapter.initialize(sessionObj.getConnInfo(), globalAdapter);
				boolean isRestoreDone = vProxyAdapter.cancelMountSession(
						currMount.getFlrMountSessionId(), vProxy);
				
				log.info("isRestoreDone: "+ isRestoreDone);

				// If cancel restore is done successfully then remove it from Map and unmount it:					
				if (isRestoreDone){
					// cleanup client recover logs
					log.debug("Attempting to deleteAppRecoverLogsByMount()...");
					// Files are matched by the name prefix "flrRecover-" plus the mount id, inside
					// the directory the servlet context maps to "/".
					deleteAppRecoverLogsByMount(currMount.getFlrMountSessionId(), req.getSession().getServletContext().getRealPath("/"));

					log.debug("Dropping flrSessionId from map: " + currMount.getFlrMountSessionId());
					// The entry leaves the map before unmounting, so if unmountForSession throws,
					// the mount is no longer tracked.
					FlrMountSessionMap.removeSessionFromMap(currMount.getFlrMountSessionId());
					globalAdapter.unmountForSession(sessionObj.getConnInfo(),
							currMount.getFlrMountSessionId());
				}
				
			}
			// Runs once per close after all mounts are handled, whatever the cancel results were.
			NwActivityAdapter.clearProxyMap();
			
			// cleanup misc recover logs older than 24 hours
			deleteAppRecoverLogsByAge(System.currentTimeMillis(), req.getSession().getServletContext().getRealPath("/"));

			log.info("CLOSE localHost=" + req.getLocalName());
			// getSession(false) avoids creating a new session only to invalidate it.
			HttpSession httpSession = req.getSession(false);
		
			if (httpSession != null) {
				httpSession.invalidate();
			}

			log.info("Memory Stats: " + getMemory());
			log.info("==========CLOSE COMPLETE ==========");
		}
		catch(Exception e){
			log.error("FLR logout (close) attempt failed", e);
			throw new WebApplicationException( Response.status(HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
					.entity(new FlrResponse<String>("Fail",null)).build()); 
		}

		return new FlrResponse<String>("Success", null);
	}
	
	/**
	 * Delete results are ignored and exceptions are only logged, so close goes on even when files
	 * cannot be removed.
	 */
	private void deleteAppRecoverLogsByMount(String mountSessionId, String tomcatPath) {
		try {
			File dir = new File(tomcatPath);
			if (!dir.isDirectory()) return;
		
			for (File file : dir.listFiles()) {
				if (file.getName().startsWith("flrRecover-" + mountSessionId)) {
					file.delete();
				}
			}
		} catch(Exception e) {
			log.error("Exception cleaning up app recover logs: " + e.getMessage());
		}
	}
	
	/**
	 * A file is deleted when its name starts with "flrRecover-" and it was last modified more than
	 * 86400 seconds ago. For example, one touched 25 hours ago (90000 s) goes, and one touched 23
	 * hours ago stays.
	 */
	private void deleteAppRecoverLogsByAge(long currentTimeMillis, String tomcatPath) {
		// 60*60*24 = 86400, in seconds to match getSecondsFromModification.
		long timeLimit = 60*60*24;  // One day		
	
		try {
			File dir = new File(tomcatPath);
			
			if (!dir.isDirectory()) return;
			
			for (File file : dir.listFiles()) {
				if (file.getName().startsWith("flrRecover-")) {
					if(getSecondsFromModification(file) > timeLimit){
						// remove log file
						file.delete();
					}
				}
			}
		} catch(Exception e) {
			log.error("Exception cleaning up app recover logs: " + e.getMessage());
		}
	}
	
	// Returns the number of seconds since a given file was last modified.
	private long getSecondsFromModification(File f) throws IOException{
	    Path attribPath = f.toPath();
	    BasicFileAttributes basicAttribs =
	        Files.readAttributes(attribPath, BasicFileAttributes.class);
	    // Integer division truncates, so a file modified 1999 ms ago gives 1. A modification time
	    // in the future gives a negative value, which never passes the age limit.
	    return (System.currentTimeMillis()-basicAttribs.lastModifiedTime().to(TimeUnit.MILLISECONDS))/1000L;
	}
	
	/**
	 * A thrown exception and a false result from validateNwLogin both become
	 * LOCAL_CREDENTIALS_INVALID, so the error code does not distinguish a server error from wrong
	 * credentials.
	 */
	private void assertValidUserLogin(NwRestApiInfo connInfo) throws Exception, LoginException {
		boolean isUserAuthorized = false;
		
		try {
			isUserAuthorized = globalAdapter.validateNwLogin(connInfo);
		} catch (Exception e) {
			log.error("Local user login failed: " + e.getMessage());
			throw new LoginException(LoginError.LOCAL_CREDENTIALS_INVALID);
		}
		
		if (!isUserAuthorized) {
			log.error("Local User login failed with given credentials");
				throw new LoginException(LoginError.LOCAL_CREDENTIALS_INVALID);
		}
		
		log.debug("Basic login successful.");
	}

	/**
	 * Exceptions from validateNwLogin become ADVANCED_LOGIN_FAILURE, while a rejected login or
	 * missing admin rights become INVALID_ADVANCED_CREDENTIALS. validateAdminLogin is called even
	 * after a false login result, and its exceptions pass through unwrapped.
	 */
	private void assertValidNetWorkerLogin(NwRestApiInfo nwRestApiInfo) throws Exception, LoginException {
		
		boolean isUserAuthorized = false;
		boolean isAdmin = false;

		try {
			isUserAuthorized = globalAdapter.validateNwLogin(nwRestApiInfo);
		} catch (Exception e) {
			log.error("NetWorker login failed: " + e.getMessage());
			throw new LoginException(LoginError.ADVANCED_LOGIN_FAILURE);
		}
		// check if user has Admin rights:
		isAdmin = internalAdapter.validateAdminLogin(nwRestApiInfo);

		if (!isUserAuthorized || !isAdmin) {
			log.error("NetWorker login failed with given credentials");
				throw new LoginException(LoginError.INVALID_ADVANCED_CREDENTIALS);
		}
	}

	/**
	 * The user-name check runs on the existing session before its id is changed, and the new
	 * SessionObject is keyed by the changed id. A repeat login by the same user, compared
	 * case-insensitively, replaces the stored object. A different user on a live session is
	 * rejected with LOCAL_CREDENTIALS_INVALID.
	 */
	private String createSession(HttpServletRequest req, NwRestApiInfo connInfo, Client client,  boolean isAdmin, boolean isNonLocalUser, String backupId) throws LoginException {
		HttpSession httpSession = req.getSession(true);
		
		// Make sure session user matches
		// it is possible to have an invalid existing session if user closes without hitting close button
		SessionObject sessionObject = (SessionObject)httpSession.getAttribute("sessionObject");
		if (sessionObject != null && !sessionObject.getUserName().equalsIgnoreCase(connInfo.getUser())) {
			log.error(String.format("createSession failed because session already exists with a different user name: session id %s, user in session %s, new user %s", 
					httpSession.getId(), sessionObject.getUserName(), connInfo.getUser()));
			throw new LoginException(LoginError.LOCAL_CREDENTIALS_INVALID);
		}
		// A new session id for each login, so that an id known before the login is not the one authenticated
		req.changeSessionId();
		// Always a new SessionObject, so any state held on an earlier one is dropped.
		sessionObject = new SessionObject(httpSession.getId());
		sessionObject.setClientIp(req.getRemoteAddr());
		
		if(client == null){
			// Admin sessions get a Client with an empty id, so the session's login client is never
			// null.
			client = new Client();
			client.setId("");
		}
		
		sessionObject.setLoginClient(client);
		sessionObject.setUserName(connInfo.getUser());
		// The password is stored in the session next to connInfo, which holds it as well.
		sessionObject.setPasswd(connInfo.getPass());
		sessionObject.setAuthenticated(true);
		sessionObject.setIsAdmin(isAdmin);
		sessionObject.setIsNonLocalUser(isNonLocalUser);
		// This is the caller's port, not the server port used in connInfo.
		sessionObject.setPort(Long.valueOf(req.getRemotePort()));
		sessionObject.setConnInfo(connInfo);		
		httpSession.setAttribute("sessionObject", sessionObject);
		
		return httpSession.getId();
	}
	
	/**
	 * Only the header's presence is checked here; the scheme prefix is stripped in getCredentials.
	 */
	protected String getAuthorizationHeader(HttpServletRequest req) throws LoginException {
		String auth = req.getHeader("Authorization");
		if (auth == null) {
			log.error("No authorization is provided");
			throw new LoginException(LoginError.NO_CREDENTIALS_PROVIDED);
		}
		return auth;
	}

	/**
	 * The split is at the first colon, so a payload of "u:a:b" yields user "u" and password "a:b".
	 * Both parts are trimmed, so whitespace-only values count as missing. A payload with no colon
	 * makes substring throw StringIndexOutOfBoundsException rather than a LoginException, and
	 * authenticateUser then answers with the plain "Fail" code.
	 */
	protected String[] getCredentials(String authorizationBytes) throws LoginException {
		String decoded[];
		// Authorization header format is: Authorization = "Basic" BASE64Encoded(userName:password)		
		authorizationBytes = authorizationBytes.replaceFirst("[B|b]asic ", ""); 
		
		byte[] decodedBytes = DatatypeConverter.parseBase64Binary(authorizationBytes);
		// An empty decoded result is treated the same as a missing header.
		if (decodedBytes == null || decodedBytes.length == 0) {
			
			log.error("Unable to decode Authorization header");
			throw new LoginException(LoginError.NO_CREDENTIALS_PROVIDED);
		}
		
		decoded = new String[2];
		// Bytes become text with the platform default charset.
		String decodedStr = new String(decodedBytes);
		decoded[0] = decodedStr.substring(0, decodedStr.indexOf(":")).trim();
		decoded[1] = decodedStr.substring(decodedStr.indexOf(":") + 1).trim();
	
		if (decoded == null || decoded[0] == null || decoded[0].length() == 0 
				|| decoded[1] == null || decoded[1].length() == 0) {
			log.error("Missing Credentials");
			throw new LoginException(LoginError.NO_CREDENTIALS_PROVIDED);
		}
		return decoded;
	}
	
	/**
	 * Scans every entry of the map held by FlrMountSessionMap. Each entry's UI session id must be
	 * non-null, or the equals test throws.
	 */
	private List<FlrMountSessionInfo> getActiveMountSessions(String sessionId){
		List<FlrMountSessionInfo> retInfo = new ArrayList<FlrMountSessionInfo>();
		
		HashMap<String, FlrMountSessionInfo> currHashMap = FlrMountSessionMap.getMapFlrSessionInfo();
		FlrMountSessionInfo currInfo;
		int k = 0;
		for(String currHashKey : currHashMap.keySet()){
			k++;
			currInfo = FlrMountSessionMap.getMapFlrSessionInfo().get(currHashKey);
			
			log.info("Iteration: "+ k);
			log.debug("Iteration: "+ k +": "+ currInfo + ": "+ (currInfo != null ? currInfo.getUiSessionId() : "unknown"));
			
			if((currInfo.getUiSessionId()).equals(sessionId)){
				retInfo.add(currInfo);
			}
		}
			
		log.debug("retInfo: "+ retInfo);
		
		return retInfo;
	}
	
	/**
	 * Returns available memory stats
	 * @return
	 */
	public String getMemory(){
		String retString = "";

		Runtime runtime = Runtime.getRuntime();
		long maxMemory = runtime.maxMemory();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();

		retString = "Max Memory: " + humanReadableByteCount(maxMemory, true);
		retString += ", Total Memory: " + humanReadableByteCount(totalMemory, true);
		retString += ", Free Memory: " + humanReadableByteCount(freeMemory, true);
		retString += ", Used Memory: " + humanReadableByteCount(totalMemory - freeMemory, true);
		
		return retString;
	}

	/**
	 * UTIL command for above method
	 * @param bytes
	 * @param si
	 * @return
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		try {
    		int unit = si ? 1000 : 1024;
    		if (bytes < unit) return bytes + " by";
    		int exp = (int) (Math.log(bytes) / Math.log(unit));
    		// The prefix string is indexed from exp 1: 'k' for thousands in SI, and 'K' followed
    		// by "i" in binary.
    		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
    		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
		} catch(Exception e) {
			return "Could not determine due to exception: " + e.getMessage(); 
		}
	}
	
	
}
