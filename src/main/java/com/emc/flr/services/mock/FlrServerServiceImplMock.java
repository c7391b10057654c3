/*
 * Returns fixed server details, namely a server name, a pair of user names and a version string,
 * each wrapped in a "Success" response whatever the request holds.
 */
package com.emc.flr.services.mock;

import com.emc.flr.model.FlrResponse;
import com.emc.flr.model.ServerInfo;
import com.emc.flr.services.FlrServerService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;

public class FlrServerServiceImplMock extends BaseServiceImplMock implements FlrServerService
{
	//
	// REST API calls
	//
	
	@Override
	public FlrResponse<String> getNetWorkerName(HttpServletRequest req)
		throws WebApplicationException
	{
		String nwSrvName = "lava12179-vCenter";
		return new FlrResponse<String>("Success", nwSrvName);
	}	

	@Override
	public FlrResponse<ServerInfo> getServerInfo(HttpServletRequest req)
		  throws WebApplicationException
	{
		// The two user-name strings go straight to the ServerInfo constructor.
		ServerInfo svrInfo = new ServerInfo("clientUser", "netWorkerUser");
		return new FlrResponse<ServerInfo>("Success", svrInfo);
	}
	
	@Override
	public FlrResponse<String> getServerVersion(HttpServletRequest req)
			throws WebApplicationException
	{
		// The same literal is returned on every call.
		String version = "1.1.0.130_7.1.0.235_2.0.0.237";
		return new FlrResponse<String>("Success", version);
	}	

}
