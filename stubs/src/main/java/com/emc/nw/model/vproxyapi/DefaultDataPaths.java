// Stand-in for the NW client library: default data and log paths of an application instance.
package com.emc.nw.model.vproxyapi;

public class DefaultDataPaths {
	private String dataPath;
	private String logPath;

	public DefaultDataPaths() {}

	public String getDataPath() { return dataPath; }
	public void setDataPath(String dataPath) { this.dataPath = dataPath; }
	public String getLogPath() { return logPath; }
	public void setLogPath(String logPath) { this.logPath = logPath; }
}
