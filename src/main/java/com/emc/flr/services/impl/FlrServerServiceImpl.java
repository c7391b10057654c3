/*
 * Answers questions about the server and the current session: the host name the request arrived
 * on, the user names held in the session, and the server version fetched through the global REST
 * API using the request's local host and port. getServerInfo and getServerVersion turn any failure
 * into a 500 WebApplicationException with a Fail body, while getNetWorkerName falls back to an
 * empty name and still reports Success.
 */
package com.emc.flr.services.impl;

import com.emc.flr.common.SessionObject;
import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.ServerInfo;
import com.emc.flr.nw.adapter.NwClientAdapter;
import com.emc.flr.nw.adapter.NwCommonAdapter;
import com.emc.flr.services.FlrServerService;
import com.emc.nw.common.nwrestapi.impl.GlobalApi;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlrServerServiceImpl extends BaseServiceImpl implements
		FlrServerService {
	private static final Log log = LogFactory.getLog(FlrServerServiceImpl.class);
	
	private final GlobalApi globalAdapter;	
	NwCommonAdapter commonAdapter = new NwCommonAdapter();
	NwClientAdapter clientAdapter = new NwClientAdapter();
	
	public FlrServerServiceImpl()
	{
		globalAdapter = new GlobalApi();
	}
	
	@Override
	public FlrResponse<String> getNetWorkerName(HttpServletRequest req)
			throws WebApplicationException {
		String netWorkerName = "";
		
		try
		{
			// getLocalName gives the host name of the IP interface on which the request was
			// received.
			netWorkerName = req.getLocalName();
		}
		catch( Exception e )
		{
			log.error( "Getting NetWorker name threw an error: ", e );
		}
		
		return new FlrResponse<String>("Success", netWorkerName );
	}

	@Override
	public FlrResponse<ServerInfo> getServerInfo(HttpServletRequest req)
			throws WebApplicationException 
	{
		ServerInfo svrInfo = new ServerInfo();
		try
		{
			SessionObject sessionObject = getSessionObject(req);
			// The session's user name fills exactly one of the two name fields, depending on
			// whether the session is an admin.
			if (sessionObject.getIsAdmin())
			{
				svrInfo.setNetWorkerUserName(sessionObject.getUserName());
			}
			else
			{
				svrInfo.setClientUserName(sessionObject.getUserName());
			}
			// The NetWorker login always comes from the connection info, for admins and other
			// users alike.
			svrInfo.setNetWorkerLogin(sessionObject.getConnInfo().getUser());
			return new FlrResponse<ServerInfo>("Success", svrInfo);
		}
		catch(Exception e)
		{
			log.error("Unable to get server info", e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<ServerInfo>("Fail", "Unable to get server info", null)).build());
		}
	}

	@Override
	public FlrResponse<String> getServerVersion(HttpServletRequest req)
			throws WebApplicationException {
		String version = null;
		
		try
		{
			// The local port is cast to long to match the parameter type of the version call.
			version = globalAdapter.getVersion(req.getLocalName(), (long) req.getLocalPort());
			return new FlrResponse<String>("Success", version);
		}
		catch(Exception e)
		{
			log.error("Unable to get server version", e);
			throw new WebApplicationException(Response.status(500).entity(new FlrResponse<String>("Fail", "Unable to get server version", null)).build());
		}
	}
	
	
}
