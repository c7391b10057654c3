// Stand-in for the NW client library: shared NW constants.
package com.emc.nw.common.util;

public class NWUtils {
	public static final long AUTHC_SERVER_DEFAULT_PORT = 9090;
}
