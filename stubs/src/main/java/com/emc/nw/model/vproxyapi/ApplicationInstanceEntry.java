// Stand-in for the NW client library: one entry of a vProxy application browse listing.
package com.emc.nw.model.vproxyapi;

public class ApplicationInstanceEntry {
	private ApplicationInstance applicationInstance;

	public ApplicationInstanceEntry() {}

	public ApplicationInstance getApplicationInstance() { return applicationInstance; }
	public void setApplicationInstance(ApplicationInstance applicationInstance) { this.applicationInstance = applicationInstance; }
}
