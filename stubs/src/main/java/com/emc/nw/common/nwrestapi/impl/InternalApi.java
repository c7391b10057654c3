// Stand-in for the NW client library: the NW server's internal API (admin rights).
package com.emc.nw.common.nwrestapi.impl;

import com.emc.nw.common.standin.NwStandIn;
import com.emc.nw.model.nwrestapi.NwRestApiInfo;

public class InternalApi {

	public boolean validateAdminLogin(NwRestApiInfo connInfo) {
		return NwStandIn.isUser(connInfo, true);
	}
}
