/*
 * Keeps one process-wide map of mount sessions behind static synchronized methods, which all lock
 * on the FlrMountSessionMap class.
 */
package com.emc.flr.model;

import java.util.HashMap;

/**
 * Holds the active mount sessions of all UI sessions, keyed "vCenter^moref^backupId".
 */
public class FlrMountSessionMap {

	private static final HashMap<String, FlrMountSessionInfo> mapFlrSessionInfo = new HashMap<String, FlrMountSessionInfo>();

	/**
	 * Returns the shared map itself, not a copy, so entries put through it are the ones the other
	 * two methods search.
	 */
	public static synchronized HashMap<String, FlrMountSessionInfo> getMapFlrSessionInfo() {
		return mapFlrSessionInfo;
	}

	public static synchronized void removeSessionFromMap(String flrMountSessionId) {
		if (flrMountSessionId == null) {
			return;
		}
		// Removes every entry with this mount session id, not just the first, through the map's
		// value view. Null values are skipped.
		mapFlrSessionInfo.values().removeIf(info -> info != null && flrMountSessionId.equals(info.getFlrMountSessionId()));
	}

	/**
	 * HashMap iteration order is unspecified, so if two entries share a UI session, either may be
	 * returned. Null means none matched, which is always the case for a null argument.
	 */
	public static synchronized FlrMountSessionInfo getSessionInfoForUISession(String uiSessionId) {
		for (FlrMountSessionInfo info : mapFlrSessionInfo.values()) {
			if (info != null && info.getUiSessionId() != null && info.getUiSessionId().equals(uiSessionId)) {
				return info;
			}
		}
		return null;
	}
}
