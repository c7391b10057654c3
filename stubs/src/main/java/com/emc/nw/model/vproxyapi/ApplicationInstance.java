// Stand-in for the NW client library: application (SQL Server) instance in a catalog or app browse.
package com.emc.nw.model.vproxyapi;

import java.util.List;

public class ApplicationInstance {
	private String name;
	private List<Database> databases;
	private DefaultDataPaths defaultDataPaths;

	public ApplicationInstance() {}
	public ApplicationInstance(String name) { this.name = name; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public List<Database> getDatabases() { return databases; }
	public void setDatabases(List<Database> databases) { this.databases = databases; }
	public DefaultDataPaths getDefaultDataPaths() { return defaultDataPaths; }
	public void setDefaultDataPaths(DefaultDataPaths defaultDataPaths) { this.defaultDataPaths = defaultDataPaths; }
}
