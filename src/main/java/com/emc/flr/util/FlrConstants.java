/*
 * Holds the storage type names that backup and recovery lookups accept.
 */
package com.emc.flr.util;

public class FlrConstants {
	/**
	 * Matched by exact, case-sensitive equals against volume types and device media types.
	 */
	public static final String[] DeviceTypes = {"Data Domain","Smart Scale"};
	
	
}
