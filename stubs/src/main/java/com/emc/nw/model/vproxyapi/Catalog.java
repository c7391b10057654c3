// Stand-in for the NW client library: application backup catalog.
package com.emc.nw.model.vproxyapi;

import java.util.List;

public class Catalog {
	private String appType;
	private List<ApplicationInstance> applicationInstances;

	public Catalog() {}

	public String getAppType() { return appType; }
	public void setAppType(String appType) { this.appType = appType; }
	public List<ApplicationInstance> getApplicationInstances() { return applicationInstances; }
	public void setApplicationInstances(List<ApplicationInstance> applicationInstances) { this.applicationInstances = applicationInstances; }
}
