// Stand-in for the NW client library: an indication (message) of a job.
package com.emc.nw.model.nwrestapi;

public class JobIndication {
	private String message;

	public JobIndication() {}

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
