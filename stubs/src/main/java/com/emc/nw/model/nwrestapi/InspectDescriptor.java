// Stand-in for the NW client library: descriptor of an inspect-backup job's result on the vProxy.
package com.emc.nw.model.nwrestapi;

public class InspectDescriptor {
	private String inspectId;

	public InspectDescriptor() {}

	public String getInspectId() { return inspectId; }
	public void setInspectId(String inspectId) { this.inspectId = inspectId; }
}
