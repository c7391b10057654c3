// Stand-in for the NW client library: a list of vCenters.
package com.emc.nw.model.nwrestapi;

import java.util.ArrayList;
import java.util.List;

public class VCenterList {
	private List<VcenterInfo> vCenters = new ArrayList<>();

	public VCenterList() {}

	public List<VcenterInfo> getVCenters() { return vCenters; }
	public void setVCenters(List<VcenterInfo> vCenters) { this.vCenters = vCenters; }
}
